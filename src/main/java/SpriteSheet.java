import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An image cut into parts.
 */
public final class SpriteSheet {
	public Image image;
	public int[] widths, heights;
	// where each part sits in the image
	public int[] partX, partY;

	public final void load( String path ) {
		try {
			// A failed load leaves image null, and every draw then does nothing.
			image = Image.createImage( path );
		}
		catch ( Exception e ) {
			image = null;
		}
	}

	public final void draw( int x, int y ) {
		if ( image != null )
			Game.gfx.drawImage( image, x, y, Graphics.TOP | Graphics.LEFT );
	}

	public final void drawPart( int part, int x, int y, int flags, Point v ) {
		drawFrame( part, x, y, flags, v, false );
	}

	/**
	 * Draws a part at x, y: on the screen itself when screen is set, else in level coordinates
	 * seen through v. Flag bit 0 mirrors it.
	 */
	public final void drawFrame( int part, int x, int y, int flags, Point v, boolean screen ) {
		if ( image == null )
			return;

		if ( !screen ) {
			// Level to screen: with posX 300, w 0 and x 420, the part is drawn at screen x 120.
			x += v.w - v.posX;
			y += v.top - v.posY;
		}
		Game.gfx.drawRegion( image, partX[ part ], partY[ part ], widths[ part ], heights[ part ],
				( flags & 1 ) != 0 ? javax.microedition.lcdui.game.Sprite.TRANS_MIRROR : 0, x, y, Graphics.TOP | Graphics.LEFT );
	}

	/**
	 * Reads the sheets: how many, then for each its index and its parts (x, y, w, h each); a
	 * sheet with no parts shares those of sheet 0. Sheet n's image is /sheet<n>.png.
	 */
	public static SpriteSheet[] loadAll( String path ) {
		Game.open( path );
		// The first number sizes the array and the second says how many sheets follow. Unlisted
		// indices stay null.
		SpriteSheet[] list = new SpriteSheet[ Game.readInt() ];

		for ( int n = Game.readInt(); n > 0; --n ) {
			int index = Game.readInt();
			// A repeated index replaces the sheet read earlier under it.
			SpriteSheet s = list[ index ] = new SpriteSheet();
			int count = Game.readInt();

			// Uses the very arrays of sheet 0, so sheet 0 must already be read, or this throws.
			if ( count == 0 ) {
				s.partX = list[ 0 ].partX;
				s.partY = list[ 0 ].partY;
				s.widths = list[ 0 ].widths;
				s.heights = list[ 0 ].heights;
			}
			else {
				s.partX = new int[ count ];
				s.partY = new int[ count ];
				s.widths = new int[ count ];
				s.heights = new int[ count ];

				for ( int i = 0; i < count; ++i ) {
					s.partX[ i ] = Game.readInt();
					s.partY[ i ] = Game.readInt();
					s.widths[ i ] = Game.readInt();
					s.heights[ i ] = Game.readInt();
				}
			}
			// For example, sheet 12 is /sheet12.png.
			s.load( "/sheet" + index + ".png" );
		}
		return list;
	}
}
