/**
 * A crate (group 9) that the player pushes along the floor.
 */
public final class Ladder extends Sprite {
	public Ladder( int x, int y ) {
		super( x, y, (byte)0 );
		animations = Game.itemAnims;
		sheet = Game.sheets[ 6 ];
		setAnimation( 2 );
	}

	// nothing solid in the way and floor under the whole crate
	public final boolean canShift( int dx ) {
		Level l = Game.level;
		Ledge left = l.ledgeAt( x + dx - 16, y );
		Ledge right = l.ledgeAt( x + dx + 16, y );

		// The crate is 32 wide and 24 high at the new x. Both ends need a terrain top exactly one
		// row below y.
		return l.collide( new Rect( x + dx - 16, y - 24, x + dx + 16, y ), 1, this ) == -1
				&& left != null && left.y == y + 1 && right != null && right.y == y + 1;
	}

	public final void shift( int dx ) {
		x += dx;
	}
}
