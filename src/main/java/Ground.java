/**
 * A side of a piece of terrain: x is the face, y the top of the terrain.
 */
public final class Ground extends Ledge {
	public int x;

	/**
	 * Each terrain box gives two of these: its left and its right edge, both at its top.
	 */
	public Ground( int x, int y ) {
		this.x = x;
		this.y = y;
	}
}
