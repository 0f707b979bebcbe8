/**
 * Item that, once in state 2, saves the camera position and player facing, then wakes two groups
 * of entities. It wakes group-12 movers standing up to 200 px above it and group-4 sprites within
 * 200 px on both axes. In state 3, each tick it finds the first ref in group 5, 13 or 15 and
 * either follows it with the camera or waits until it is in view. It then tries that ref's
 * trigger, and retries on the next tick while the trigger fails. Once the trigger succeeds it
 * triggers every ref, restores the camera and player, and ends in state 4.
 */
public final class Pickup extends Sprite {
	public boolean playerFlipped, fixedView;
	public int savedX,savedY;
	public boolean savedFlipped;
	
	public Pickup( int x, int y, byte flags ) {
		super( x, y, flags );
		// define que sera usar uma animação de item
		animations = Game.itemAnims;
		sheet = Game.sheets[ 5 ];
	}

	public final void reset() {
		state = 0;
		setAnimation( 4 );
	}

	public final void tick( long delta ) {
		Point v = Game.viewport;
		Player player = Game.level.player;

		switch ( state ) {
			case 2:
				savedX = v.posX;
				savedY = v.posY;
				savedFlipped = player.flipped;
				state = 3;
				int count = Game.level.counts[ 12 ];
				Mover m;

				for ( int i = 0; i < count; i++ ) {
					m = (Mover) Game.level.entities[ 12 ][ i ];

					// Only movers above the item count: y - m.y must lie strictly between 0 and
					// 200.
					if ( ( Math.abs( m.x - x ) < 200 ) && ( y - m.y < 200 ) && ( y - m.y > 0 ) ) {
						m.state = 1;
					}
				}

				count = Game.level.counts[ 4 ];
				Sprite e;

				for ( int i = 0; i < count; i++ ) {
					e = (Sprite) Game.level.entities[ 4 ][ i ];

					if ( ( Math.abs( e.x - x ) < 200 ) && ( Math.abs( e.y - y ) < 200 ) ) {
						e.state = 1;
					}
				}

				break;
			case 3:
				moveAlongPath();

				break;
		}
	}

	private final void moveAlongPath() {		
		Level level = Game.level;
		Point v = Game.viewport;
		Player p = Game.level.player;
		p.flipped = playerFlipped;

		int target = 0;
		Entity e = null;

		for ( int i = 0; i < refCount; i++ ) {
			target = refs[ i ];
			// Each ref packs the entity group in its high 16 bits and the index in its low 16. For
			// example, 0x30002 names entities[3][2].
			e = level.entities[ target >> 16 ][ target & 0xFFFF ];

			if ( ( target >> 16 ) == 3 ) {
				( (Block)e ).pose = 31;
			}
		}
		
		int group = 0;
		
		// procura o primeiro item cuja camada controla o movimento da camera
		for ( int i = 0; i < refCount; i++ ) {
			target = refs[ i ];
			group = target >> 16;
			e = level.entities[ group ][ target & 0xFFFF ];
			
			if ( group == 5 || group == 15 || group == 13 )
				break;
		}

		if ( e != null ) {
			if ( fixedView ) {
				// With fixedView the camera stays put, and the method returns until the target
				// lies inside the view.
				if ( !v.overlaps( e.x - ( v.x >> 1 ), e.y - v.y - 8, 16, 16 ) )
					return;
			}
			else {
				v.follow( e );
			}				
			
			if ( !e.trigger() ) {
				v.locked = true;
				
				return;
			}
			
			// aciona todos os sub-itens
			for ( int k = 0; k < refCount; k++ ) {
				target = refs[ k ];						
				e = level.entities[ target >> 16 ][ target & 0xffff ];
				e.trigger();					
			}				
		}
		
		state = 4;
		v.locked = false;
		v.setPos( savedX, savedY );
		p.flipped = savedFlipped;
		p.setState( 0 );
	}

	// the plunger goes down
	public final void use() {
		setAnimation( 5 );
		Game.playSound( 1 );
	}

	public final void readFlags() {
		// Read order must match the level data: playerFlipped first, then fixedView.
		playerFlipped = Game.readBoolean();
		fixedView = Game.readBoolean();
	}
}
