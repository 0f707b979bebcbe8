/**
 * What is left where the player fell: shown from the death state (13) until the level restarts.
 */
public final class AttackState extends Sprite {
	public AttackState( int x, int y, byte direction ) {
		super( x, y, direction );
		animations = Game.itemAnims;
		sheet = Game.sheets[ 13 ];
	}

	public final void reset() {
		state = 0;
	}

	public final void setState( int direction, int x, int y ) {
		this.direction = (byte)direction;
		this.x = x;
		this.y = y;
		// State 1 is what makes update play animation 26. Reset sets it back to 0.
		state = 1;
		setAnimation( 26 );
	}

	public final void update( long delta ) {
		if ( state != 0 )
			play( 26, delta );
	}
}
