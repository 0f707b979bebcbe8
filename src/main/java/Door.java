/**
 * A gate (group 5): solid while closed (state 0); a detonator opens it (1 opening, 2 open).
 */
public final class Door extends Sprite {
	// the ledge it stands on, which cannot be climbed
	public Ground ground;

	public Door( int x, int y ) {
		super( x, y, (byte)0 );
		animations = Game.itemAnims;
		sheet = Game.sheets[ 4 ];
		// It looks one row below the door, for left sides within 40 either way, and takes the
		// leftmost.
		ground = Game.level.groundAt( y + 1, x - 40, x + 40, false );
	}

	public final void reset() {
		state = 0;
		setAnimation( 3 );
	}

	public final void tick( long delta ) {
		// The open animation 27 must finish before the door counts as open and stops being solid.
		if ( state == 1 && play( 27, delta ) && finished() ) {
			state = 2;
			setAnimation( 6 );
		}
	}

	// the chain waits on a door until it is open
	public final boolean trigger() {
		if ( state == 0 ) {
			state = 1;
			setAnimation( 27 );
		}
		return state == 2;
	}
}
