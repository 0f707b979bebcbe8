import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Text from the string table (/strings.txt, "id text" a line, | breaks a line), laid out in a
 * box and drawn line by line.
 */
public final class ListPanel {
	/**
	 * Indexed by setStyle's colour argument, so valid colours are 0 to 3.
	 */
	private static final int[] COLOURS = { 0xFFFFFF, 0xD8D8D8, 0xFF6040, 0xE7D384 };
	/**
	 * Shared by every panel and filled by the first one built; later panels reuse it.
	 */
	private static String[] table;

	public int lineHeight, lineGap = 2;
	public int maxScroll;
	public boolean canScroll;
	private Font font;
	private int colour;
	// the text laid out by layOut, and what it was laid out for
	private String[] lines = new String[ 0 ];
	private int laidId = -1, laidWidth, laidHeight;
	private Font laidFont;

	public ListPanel() {
		if ( table == null ) {
			// Ids must be 0 to 255; a larger id throws while reading. A repeated id keeps the last
			// text read.
			table = new String[ 256 ];
			Game.open( "/strings.txt" );

			for ( String s; ( s = Game.readLine() ) != null; ) {
				int space = s.indexOf( ' ' );

				// A line whose first character is a space, or that has no space, or that starts
				// with # is skipped. Otherwise the part before the first space must parse as a
				// number or parseInt throws.
				if ( space > 0 && s.charAt( 0 ) != '#' )
					table[ Integer.parseInt( s.substring( 0, space ) ) ] = s.substring( space + 1 );
			}
		}
		setStyle( (byte)0, 0 );
	}

	public static String text( int id ) {
		// An id with no line gives empty text, which lays out as one empty line.
		return ( table[ id ] == null ) ? "" : table[ id ];
	}

	// weight 0 is bold, 1 plain; colour picks one of COLOURS
	public final void setStyle( byte weight, int colour ) {
		font = Font.getFont( Font.FACE_PROPORTIONAL, weight == 0 ? Font.STYLE_BOLD : Font.STYLE_PLAIN, Font.SIZE_SMALL );
		lineHeight = font.getHeight();
		this.colour = COLOURS[ colour ];
	}

	/**
	 * Lays text textId out in lines of at most width pixels; what does not fit in height can be
	 * scrolled to.
	 */
	public final void layOut( int textId, int width, int height ) {
		// the menus lay their text out on every paint: the same layout is kept
		if ( textId == laidId && width == laidWidth && height == laidHeight && font == laidFont )
			return;

		laidId = textId;
		laidWidth = width;
		laidHeight = height;
		laidFont = font;
		java.util.Vector out = new java.util.Vector();
		// The trailing | closes the last piece, so "a|b" splits into "a" and "b".
		String rest = text( textId ) + "|";

		for ( int end; ( end = rest.indexOf( '|' ) ) >= 0; rest = rest.substring( end + 1 ) ) {
			String line = "";

			// The trailing space lets indexOf find the end of the last word.
			for ( String words = rest.substring( 0, end ) + " "; words.length() > 0; ) {
				int space = words.indexOf( ' ' );
				String word = words.substring( 0, space );
				words = words.substring( space + 1 );

				// Only a non-empty line is broken, so a word wider than width sits alone on a line
				// that overflows.
				if ( line.length() > 0 && font.stringWidth( line + " " + word ) > width ) {
					out.addElement( line );
					line = word;
				}
				else
					line = ( line.length() > 0 ) ? line + " " + word : word;
			}
			out.addElement( line );
		}
		lines = new String[ out.size() ];
		out.copyInto( lines );
		// Lines that do not fit: with lineHeight 12 and lineGap 2, a height of 70 holds 5 lines,
		// so 8 lines give maxScroll 3.
		maxScroll = Math.max( 0, lines.length - height / ( lineHeight + lineGap ) );
		canScroll = maxScroll > 0;
	}

	// count lines of the laid out text from firstLine, centred on x
	public final void drawLines( int firstLine, int x, int y, int count, Point v ) {
		// Stops at the last line, so count may run past the end.
		for ( int i = 0; i < count && firstLine + i < lines.length; ++i )
			drawText( lines[ firstLine + i ], x, y + i * ( lineHeight + lineGap ), 12, v, -1, false );
	}

	public final int drawRow( int textId, int x, int y, int anchor, Point v, int width, boolean shadow ) {
		return drawText( text( textId ), x, y, anchor, v, width, shadow );
	}

	/**
	 * Anchor bits: 1 x is the right end, 2 the left end, 8 the middle; 4 y is the middle, 16 the
	 * bottom, else the top. Returns the width drawn.
	 */
	public final int drawText( String s, int x, int y, int anchor, Point v, int width, boolean shadow ) {
		int w = font.stringWidth( s );

		// Bit 8 wins over bit 1. With neither set, x is the left end.
		if ( ( anchor & 8 ) != 0 )
			x -= w >> 1;
		else if ( ( anchor & 1 ) != 0 )
			x -= w;

		if ( ( anchor & 4 ) != 0 )
			y -= lineHeight >> 1;
		else if ( ( anchor & 16 ) != 0 )
			y -= lineHeight;

		Graphics g = Game.gfx;
		g.setFont( font );
		g.setColor( colour );
		g.drawString( s, x, y, Graphics.TOP | Graphics.LEFT );
		return w;
	}

	// arrows telling that the text scrolls
	public final void drawHint( int x, int y, Point v ) {
		if ( !canScroll )
			return;

		Game.gfx.setColor( colour );
		// An up arrow left of x and a down arrow right of it.
		Game.gfx.fillTriangle( x - 14, y + 6, x - 8, y, x - 2, y + 6 );
		Game.gfx.fillTriangle( x + 2, y, x + 14, y, x + 8, y + 6 );
	}
}
