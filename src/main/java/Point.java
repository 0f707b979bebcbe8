/**
 * The view: x and y are its width and height, posX and posY its top left in the level, top and
 * w where it starts on the screen.
 */
public final class Point {
	public int x, y;
	public int posX, posY;
	public int top, w;
	// a locked view stays where it is
	public boolean locked;

	public final void follow( Entity e ) {
		follow( e, true );
	}

	/**
	 * Puts e at the middle, two thirds down; without snap it moves a quarter of the way.
	 */
	public final void follow( Entity e, boolean snap ) {
		if ( locked )
			return;

		int tx = e.x - ( x >> 1 );
		// For example, a 240 by 320 view puts e 120 pixels in and 213 pixels down.
		int ty = e.y - ( y * 2 / 3 );

		if ( snap )
			setPos( tx, ty );
		else
			setPos( posX + ( tx - posX ) / 4, posY + ( ty - posY ) / 4 );
	}

	public final boolean overlaps( int ax, int ay, int aw, int ah ) {
		// The edges are exclusive, so a box that only touches the view does not overlap it.
		return ax < posX + x && ax + aw > posX && ay < posY + y && ay + ah > posY;
	}

	// kept inside the level
	public final void setPos( int px, int py ) {
		// Clamped to the level's edge first, then to 0, so a level smaller than the view gives 0.
		posX = Math.max( 0, Math.min( px, Game.level.width - x ) );
		posY = Math.max( 0, Math.min( py, Game.level.height - y ) );
	}
}
