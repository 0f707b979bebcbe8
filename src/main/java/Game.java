import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * The full-screen canvas: the loop, the keys, the drawing helpers and the state the classes
 * share. screenState: 0 title, 1 text after a level, 2 start selectedSlot, 3 level running (the
 * menu over it while playing), 13 exit.
 */
public final class Game extends Canvas implements Runnable {
	public static Game instance;
	public static int screenWidth, screenHeight, textStyle;
	public static Graphics gfx;

	public static Level level;
	public static Point viewport;
	public static Hud hud;
	public static Dialog dialog;
	public static Dash dash;
	public static GameMenu menu;
	public static ListPanel menuPanel;
	public static SpriteSheet[] sheets;
	public static Animation[] animations, itemAnims, frameAnims;

	// the key bits of the previous update
	public static int input;
	// the key bits acting now, those down on the keypad and presses not yet seen by an update
	private static int keys, held, latched;

	public static int screenState, selectedSlot = -1, mode, countdown;
	public static boolean playing, gotoMenu, levelDone;

	public static int progress, levelsOpen = 1, hasWeapon, groundY;
	public static long[] scores = { -1L, -1L, -1L, -1L, -1L, -1L };
	public static String url;
	public static String[] urls = new String[ 3 ];
	public static boolean soundOn = true, vibeOn = true, musicOn = true;

	private static long lastTime = -1;
	private static Image buffer;
	// the data file being read
	private static byte[] data;
	private static int pos;

	public Game( EA_MoHA_MIDlet midlet ) {
		instance = this;
		setFullScreenMode( true );
		screenWidth = getWidth();
		screenHeight = getHeight();
		buffer = Image.createImage( screenWidth, screenHeight );
		gfx = buffer.getGraphics();

		for ( int i = 0; i < 3; ++i )
			urls[ i ] = midlet.getAppProperty( "URL-" + i );

		url = urls[ 0 ];
		load();

		sheets = SpriteSheet.loadAll( "/sheets.txt" );
		animations = Animation.load( "/player.txt" );
		itemAnims = Animation.load( "/items.txt" );
		frameAnims = Animation.load( "/frames.txt" );

		menuPanel = new ListPanel();
		viewport = new Point();
		viewport.x = screenWidth;
		// The level view leaves the bottom 14 rows for the strip that Hud draws.
		viewport.y = screenHeight - 14;
		level = new Level();
		level.view = viewport;
		hud = new Hud();
		dialog = new Dialog();
		dash = new Dash();
		menu = new GameMenu();
		menu.enter( true );
	}

	public final void run() {
		while ( screenState != 13 ) {
			long now = clock();
			// The first update after start or resetTimer gets 0. A long stall counts as 200 ms at
			// most, so nothing moves further in one update.
			long delta = ( lastTime < 0 ) ? 0 : Math.min( now - lastTime, 200 );
			lastTime = now;

			update( delta );
			paintAll();
			repaint();
			serviceRepaints();

			try {
				// This aims at one update per 50 ms. It always sleeps at least 5 ms, even when the
				// update ran long.
				Thread.sleep( Math.max( 5, 50 - ( clock() - now ) ) );
			}
			catch ( InterruptedException e ) {
			}
		}
		// Reached once screenState is 13, also when destroyApp set it.
		EA_MoHA_MIDlet.instance.destroyApp( true );
	}

	public static void update( long delta ) {
		input = keys;
		// keys keeps only the bits still held, plus every press since the last update. A press
		// released before the update is still seen once. A bit cleared by releaseInput comes back
		// only with a new press.
		keys = ( keys & held ) | latched;
		latched = 0;

		switch ( screenState ) {
			case 0:
			case 1:
				menu.update();
			break;

			case 2:
				// State 2 lasts one update: the level loads here, and the next update already runs
				// it.
				level.load( selectedSlot );
				levelDone = false;
				mode = 0;
				hud.ready = false;
				screenState = 3;

				if ( gotoMenu ) {
					gotoMenu = false;
					menu.resetMenu();
				}
			break;

			case 3:
				if ( playing ) {
					// the menu acts once per press
					menu.handleInput();
					releaseInput( -1 );

					// When the menu has just turned playing off, the records and flags are
					// written.
					if ( !playing )
						save();
					break;
				}

				// Either soft key opens the menu. The keys are released so that the same press
				// does not act in it.
				if ( isPressed( 8192 | 16384 ) ) {
					releaseInput( -1 );
					menu.resetMenu();
					break;
				}
				dialog.update( delta );

				// countdown stops growing once it reaches 768. The last step may take it past
				// that.
				if ( countdown < 768 )
					countdown += delta;

				level.update( delta );

				if ( levelDone )
					finishLevel();
			break;
		}
	}

	// the result of the level: a won one scores, opens the next and raises progress
	private static void finishLevel() {
		levelDone = false;

		// In mode 8 nothing is scored or opened, but the records are still saved.
		if ( mode != 8 ) {
			// Example: 250 s played is 250000 ms, and 10000 - 2500 gives 7500, plus 1000 per
			// headshot. From 1000 s on, the time part is 0.
			long score = Math.max( 0, 10000 - level.time / 100 ) + 1000L * level.headshots;

			// Records start at -1, so the first win is always stored, even with a score of 0.
			if ( score > scores[ selectedSlot ] )
				scores[ selectedSlot ] = score;

			// Winning slot s opens s + 2 levels, at most 6. Slot 0 opens 2, and slot 4 opens all
			// 6.
			levelsOpen = Math.max( levelsOpen, Math.min( 6, selectedSlot + 2 ) );
			// Example: slot 0 gives 0, slots 1 and 2 give 1, and slot 5 gives 3. progress never
			// goes down.
			progress = Math.max( progress, ( selectedSlot + 1 ) / 2 );
		}
		save();
		hud.ready = true;
		// a new menu, so that its rows show the new progress
		menu = new GameMenu();
		menu.enter( false );
		screenState = 1;
	}

	static void paintAll() {
		switch ( screenState ) {
			case 0:
			case 1:
				menu.paintTitle();
			break;

			case 3:
				if ( playing ) {
					setColor( 0, 0, 0 );
					fillRect( 0, 0, screenWidth, screenHeight );
					menu.paint( viewport );
					break;
				}
				level.paint( viewport );
				hud.paint();
			break;
		}
	}

	protected final void paint( Graphics g ) {
		g.drawImage( buffer, 0, 0, Graphics.TOP | Graphics.LEFT );
	}

	protected final void keyPressed( int code ) {
		int bit = keyBit( code );
		held |= bit;
		latched |= bit;
	}

	protected final void keyReleased( int code ) {
		held &= ~keyBit( code );
	}

	/**
	 * Arrows 1 up, 2 down, 4 left, 8 right, fire 16, * 64 (change weapon), # 1024 (slow mode),
	 * soft keys 8192 and 16384; the digits are only held (isHeld).
	 */
	private int keyBit( int code ) {
		if ( code >= KEY_NUM0 && code <= KEY_NUM9 )
			return 1 << ( 20 + code - KEY_NUM0 );

		switch ( code ) {
			case KEY_STAR:
				return 64;
			case KEY_POUND:
				return 1024;
			// These codes are checked before getGameAction, so they never turn into a game action.
			case -6:
				return 8192;
			case -7:
				return 16384;
		}

		switch ( getGameAction( code ) ) {
			case UP:
				return 1;
			case DOWN:
				return 2;
			case LEFT:
				return 4;
			case RIGHT:
				return 8;
			case FIRE:
				return 16;
		}
		return 0;
	}

	public static boolean isPressed( int mask ) {
		return ( keys & mask ) != 0;
	}

	// the keys in mask stop acting until pressed again
	public static void releaseInput( int mask ) {
		keys &= ~mask;
	}

	public static boolean isHeld( int digit ) {
		return ( held & ( 1 << ( 20 + digit ) ) ) != 0;
	}

	public static long clock() {
		return System.currentTimeMillis();
	}

	// the next update runs no time
	public static void resetTimer() {
		// update then gets a delta of 0, so the time before it is not played as game time.
		lastTime = -1;
	}

	public static void resetView() {
		viewport.follow( level.player, true );
	}

	// levels open once progress is p: 2p + 2, all of them (8) when every level is won
	public static boolean isUnlocked( int levels ) {
		return progress * 2 + 2 >= levels;
	}

	public static void playSound( int n ) {
		Sound.effect( n );
	}

	public static void setColor( int r, int g, int b ) {
		gfx.setColor( r, g, b );
	}

	public static void fillRect( int x, int y, int w, int h ) {
		gfx.fillRect( x, y, w, h );
	}

	public static void drawLine( int x1, int y1, int x2, int y2 ) {
		gfx.drawLine( x1, y1, x2, y2 );
	}

	// the labels of the two soft keys in the bottom strip, -1 for none
	public static void setSoftKeys( int left, int right ) {
		menuPanel.setStyle( (byte)0, 0 );

		if ( left >= 0 )
			menuPanel.drawRow( left, 2, screenHeight, 18, viewport, -1, false );

		if ( right >= 0 )
			menuPanel.drawRow( right, screenWidth - 2, screenHeight, 17, viewport, -1, false );
	}

	// the medal of a finished level's row
	public static void drawMedal( boolean won, int slot, int x, int y, long time ) {
		if ( won && scores[ slot ] >= 0 ) {
			setColor( 231, 211, 132 );
			gfx.fillArc( x, y + 2, 9, 9, 0, 360 );
		}
	}

	public static void requestRedraw() {
		if ( instance != null )
			instance.repaint();
	}

	// reading a data file: whole numbers apart by white space, # to the line end is a comment
	public static void open( String path ) {
		try {
			InputStream in = Game.class.getResourceAsStream( path );
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] b = new byte[ 512 ];

			// Copies in 512-byte pieces until read gives no more bytes.
			for ( int n; ( n = in.read( b ) ) > 0; )
				out.write( b, 0, n );

			in.close();
			data = out.toByteArray();
		}
		catch ( Exception e ) {
			// Any failure becomes one runtime error naming the path. That includes a missing file,
			// whose stream is null.
			throw new RuntimeException( "no " + path );
		}
		// readInt and readLine share this position. It resets only after the whole file has been
		// read.
		pos = 0;
	}

	public static int readInt() {
		// Skips control characters, spaces and comments. A comment runs to its newline, and the
		// next step passes over that.
		while ( data[ pos ] <= ' ' || data[ pos ] == '#' ) {
			if ( data[ pos ] == '#' )
				while ( data[ pos ] != '\n' )
					++pos;
			++pos;
		}
		// Only a minus right before the digits counts. A lone minus gives 0.
		boolean minus = data[ pos ] == '-';

		if ( minus )
			++pos;

		int n = 0;

		// Stops at the first non-digit. Beyond the int range the value wraps.
		while ( pos < data.length && data[ pos ] >= '0' && data[ pos ] <= '9' )
			n = n * 10 + data[ pos++ ] - '0';

		return minus ? -n : n;
	}

	public static boolean readBoolean() {
		return readInt() != 0;
	}

	// the rest of the line, trimmed; null at the end of the file
	public static String readLine() {
		if ( pos >= data.length )
			return null;

		int start = pos;

		while ( pos < data.length && data[ pos ] != '\n' )
			++pos;

		try {
			// pos++ also steps over the newline, so the next read starts on the following line.
			return new String( data, start, pos++ - start, "UTF-8" ).trim();
		}
		catch ( Exception e ) {
			return "";
		}
	}

	// records, open levels, progress and the sound, vibration and music flags
	public static void save() {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream( bytes );

			// The layout is six longs, two ints and three booleans. load reads them in the same
			// order, so the two must change together.
			for ( int i = 0; i < 6; ++i )
				out.writeLong( scores[ i ] );

			out.writeInt( levelsOpen );
			out.writeInt( progress );
			out.writeBoolean( soundOn );
			out.writeBoolean( vibeOn );
			out.writeBoolean( musicOn );

			RecordStore rs = RecordStore.openRecordStore( "moha", true );
			byte[] b = bytes.toByteArray();

			// The store holds one record, id 1: the first save adds it and later saves overwrite
			// it.
			if ( rs.getNumRecords() == 0 )
				rs.addRecord( b, 0, b.length );
			else
				rs.setRecord( 1, b, 0, b.length );

			rs.closeRecordStore();
		}
		catch ( Exception e ) {
			// A failed save is only printed. The game goes on with the values in memory.
			e.printStackTrace();
		}
	}

	public static void load() {
		try {
			RecordStore rs = RecordStore.openRecordStore( "moha", true );

			// With no record yet the defaults stay: records -1, one level open, progress 0 and
			// every flag on.
			if ( rs.getNumRecords() > 0 ) {
				DataInputStream in = new DataInputStream( new java.io.ByteArrayInputStream( rs.getRecord( 1 ) ) );

				for ( int i = 0; i < 6; ++i )
					scores[ i ] = in.readLong();

				levelsOpen = in.readInt();
				progress = in.readInt();
				soundOn = in.readBoolean();
				vibeOn = in.readBoolean();
				musicOn = in.readBoolean();
			}
			rs.closeRecordStore();
		}
		catch ( Exception e ) {
			e.printStackTrace();
		}
	}
}
