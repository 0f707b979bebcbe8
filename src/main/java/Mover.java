/**
 * A load hanging over the floor (group 12): woken (state 1) it falls to the floor (state 2).
 */
public final class Mover extends Sprite {
	public Mover( int x, int y ) {
		super( x, y, (byte)0 );
		animations = Game.itemAnims;
		sheet = Game.sheets[ 12 ];
		setAnimation( 7 );
	}

	public final void tick( long delta ) {
		if ( state != 1 )
			return;

		// The floor is looked up from just below the position before the step.
		Ledge floor = Game.level.ledgeAt( x, y + 1 );
		// A fixed 8 pixels per tick, whatever delta is.
		y += 8;

		if ( floor == null || y >= floor.y - 1 ) {
			// It lands one above the floor's top. With no floor it stops after its first step.
			y = ( floor == null ) ? y : floor.y - 1;
			state = 2;
		}
	}
}
