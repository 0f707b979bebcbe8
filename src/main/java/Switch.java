/**
 * Moves vertically toward goal, carries the player while the player is in state 23, and sets alert
 * states on nearby entities in group 16.
 */
public final class Switch extends Sprite {
	// topo da area em que os inimigos sao alertados
	public int top;
	// destino ao ser acionado (fim da area vigiada)
	public int bottom;
	// posicao de destino do movimento atual
	public int goal;
	public int homeX, homeY;
	public byte defaultState;
	public Player target = Game.level.player;
	
	public Switch( int x, int y, byte flags, int top, int bottom, byte defaultState ) {
		super( x, y, flags );
		this.top = top;
		this.bottom = bottom;
		// define que sera usar uma animação de item
		animations = Game.itemAnims;
		sheet = Game.sheets[ 5 ];
		
		homeX = x;
		homeY = y;
		this.defaultState = defaultState;
	}
	
	/**
	 * Affects entities within 44 px horizontally and with y from top - 50 to bottom. Each is
	 * alerted only when its animation differs, so a running one is not restarted.
	 */
	private final void alertNearby( int anim ) {
		int c = Game.level.counts[ 16 ];
		Sprite s;
		
		for ( int i = 0; i < c; ++i ) {
			s = (Sprite)Game.level.entities[ 16 ][ i ];
			
			if ( s.x >= x - 44 && s.x <= x + 44 
					&& s.y >= top - 50 && s.y <= bottom )
				if ( s.animIndex != anim )
					s.setAnimation( anim );
		}
	}	
	
	public final void tick( long delta ) {
		if ( state == 0 ) {
			if ( canSeePlayer() )
				alertNearby( 21 );
			else
				alertNearby( 18 );
			
			play( 16, delta );
			
			return;
		}

		timer += delta;
		
		// Movement starts only after more than 90 ms on the timer.
		if ( timer <= 90 )
			return;
		
		boolean up = false;

		if ( y < goal ) {
			// Moves 6 px per tick and snaps to goal. Example: y 100 and goal 110 go to 106, then
			// 112, which is clamped to 110.
			y += 6;
		
			if ( target.state == 23 ) {
				target.y = y;
				target.updateHitbox();
			}			 
			
			// chegou ao destino
			if ( y >= goal ) {
				y = goal;
				state = 0;

				if ( target.state == 23 ) {
					// Held up and down keys are consumed so they do not act as soon as the player
					// is released.
					Game.releaseInput( 1 );
					Game.releaseInput( 2 );
					target.y = y;
					target.setState( 0 );
					target.updateHitbox();
				}

				alertNearby( 18 );
				
				return;
			}
		} 
		
		if ( y > goal ) {
			y -= 6;
			up = true;

			if ( target.state == 23 ) {
				target.y = y;
				target.updateHitbox();
			}

			if ( y <= goal ) {
				y = goal;
				state = 0;

				if ( target.state == 23 ) {
					Game.releaseInput( 1 );
					Game.releaseInput( 2 );
					target.y = y;
					target.setState( 0 );
					target.updateHitbox();
				}
				
				alertNearby( 18 );

				return;
			}
		}

		// up is set when y decreases, which gives alert 19, and 20 otherwise.
		if ( up )
			alertNearby( 19 );
		else
			alertNearby( 20 );
	}
	
	public final void setGoal( int g ) {
		goal = g;
		state = 1;
	}
	
	public final boolean trigger() {
		setGoal( bottom );
		
		Game.level.showMessage( 2, 119, Game.viewport.x >> 1, Game.viewport.top + ( Game.viewport.y >> 1 ) - 15, 2000 );
		
		// Always succeeds, so a Pickup chain never waits on a Switch.
		return true;
	}	

	public final void reset() {
		state = 0;
		x = homeX;
		y = homeY;
	}
}
