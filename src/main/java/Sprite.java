/**
 * An entity drawn from a sheet through its animations.
 */
public class Sprite extends Entity {
	public Animation[] animations;
	public SpriteSheet sheet;
	public int animIndex, frameIndex;
	public long elapsed, timer;
	public boolean mirrored;
	// bit 0 faces left and mirrors the parts
	public byte direction;
	// the animation has run to its end once
	private boolean done;

	public Sprite( int x, int y, byte direction ) {
		this.x = x;
		this.y = y;
		this.direction = direction;
	}

	/**
	 * Switches to anim if needed and runs it for delta ms. True on the update where a frame
	 * begins. The last frame wraps to the first, except a frame of duration 0, which holds.
	 */
	public final boolean play( int anim, long delta ) {
		// Switching starts at frame 0 and counts as a new frame; this update's delta is not used.
		if ( anim != animIndex ) {
			setAnimation( anim );
			return true;
		}
		Animation a = animations[ animIndex ];

		// A frame of duration 0 holds for good, and the animation counts as finished.
		if ( a.frames[ frameIndex ].duration == 0 ) {
			done = true;
			return false;
		}
		elapsed += delta;

		// advanceFrame zeroes elapsed, so time past a frame's end is not carried into the next
		// frame.
		if ( elapsed < a.frames[ frameIndex ].duration )
			return false;

		// done stays set after wrapping until setAnimation clears it.
		if ( ++frameIndex >= a.frameCount ) {
			frameIndex = 0;
			done = true;
		}
		advanceFrame();
		return true;
	}

	public final boolean finished() {
		// True on a holding frame even before play has run.
		return done || animations[ animIndex ].frames[ frameIndex ].duration == 0;
	}

	public final void setAnimation( int anim ) {
		animIndex = anim;
		frameIndex = 0;
		done = false;
		advanceFrame();
	}

	public void advanceFrame() {
		elapsed = 0;
		mirrored = animations[ animIndex ].frames[ frameIndex ].mirrored;
	}

	// once woken (state 1), a sprite goes on to its next animation
	public void tick( long delta ) {
		if ( state == 1 ) {
			state = 2;
			// The next animation must exist in the array.
			setAnimation( animIndex + 1 );
		}
		play( animIndex, delta );
	}

	public void draw( Point v ) {
		Frame f = animations[ animIndex ].frames[ frameIndex ];
		// Facing left and a mirrored frame cancel out, so the part is drawn unflipped.
		int flip = ( direction & 1 ) ^ ( mirrored ? 1 : 0 );

		for ( int i = 0; i < f.count; ++i ) {
			// Each entry packs the part in the low byte and signed x and y offsets in the next two
			// bytes. For example, 0x00FE0305 is part 5 at x +3, y -2.
			int part = f.data[ i ] & 0xFF;
			int offX = (byte)( f.data[ i ] >> 8 );
			// When flipped, the offset runs leftward and the part's width is taken off, so its
			// right edge sits at x - offX.
			int drawX = ( flip != 0 ) ? x - offX - sheet.widths[ part ] : x + offX;

			sheet.drawPart( part, drawX, y + (byte)( f.data[ i ] >> 16 ), flip, v );
		}
	}

	/**
	 * The player stands in front, within half a view's width (what the screen shows ahead of him),
	 * on this floor, not hidden and with no wall between.
	 */
	public final boolean canSeePlayer() {
		Player p = Game.level.player;
		int dx = p.x - x;

		if ( ( direction & 1 ) != 0 )
			dx = -dx;

		// dx must be strictly positive, so a player at the same x is not seen.
		return !p.hidden && p.phase != 0 && p.state != 14 && dx > 0 && dx < ( Game.viewport.x >> 1 )
				&& Math.abs( p.y - y ) < 20 && !Game.level.isBlocked( Math.min( x, p.x ), Math.max( x, p.x ), y - 31 );
	}
}
