/**
 * The sight of slow mode: the arrows move it, x eases to targetX, size is its reach.
 */
public final class Dash extends Entity {
	public int targetX, size;

	public final void start() {
		Player p = Game.level.player;
		x = targetX = p.x + ( p.direction == 0 ? 40 : -40 );
		y = p.hitbox.top + 8;
		size = 24;
	}

	public final void advance( long delta ) {
		// One pixel per 6 ms. With delta capped at 200 ms, that is at most 33 per update.
		int step = (int)( delta / 6 );
		Point v = Game.viewport;

		if ( Game.isPressed( 4 ) )
			targetX -= step;

		if ( Game.isPressed( 8 ) )
			targetX += step;

		if ( Game.isPressed( 1 ) )
			y -= step;

		if ( Game.isPressed( 2 ) )
			y += step;

		targetX = Math.max( 0, Math.min( targetX, Game.level.width ) );
		// The sight stays within the rows the view shows, posY to posY + v.y.
		y = Math.max( v.posY, Math.min( y, v.posY + v.y ) );
		// x closes half the gap each update, so a gap of 40 moves 20, then 10, then 5. A gap of 1
		// stays.
		x += ( targetX - x ) / 2;
	}

	// the sight rests on a wall
	public final boolean isBlocked() {
		return Game.level.collide( new Rect( x, y, x, y ), 1 ) != -1;
	}

	// the kick of a shot
	public final boolean trigger() {
		y -= 6;
		return true;
	}
}
