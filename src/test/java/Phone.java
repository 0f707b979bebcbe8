import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.device.j2se.J2SEDevice;

/**
 * The emulator without a window, and a game driven update by update with the phone's key codes.
 */
public class Phone {
	public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
	private static boolean started;
	public static Game game;

	public static void start() throws Exception {
		// Set up once per run; later calls do nothing.
		if ( !started ) {
			// the emulator's settings of its own, apart from those of a window run
			System.setProperty( "user.home", System.getProperty( "java.io.tmpdir" ) + "/phone-tests" );
			Headless h = new Headless();
			// Reflection reaches the emulator field to pass arguments: records in memory and a 240
			// by 320 device.
			Field f = Headless.class.getDeclaredField( "emulator" );
			f.setAccessible( true );
			( (Common)f.get( h ) ).initParams( new ArrayList<String>( Arrays.asList( "--rms", "memory", "--resizableDevice", "240", "320" ) ), null, J2SEDevice.class );
			started = true;
		}
	}

	// a new game on the title screen, with nothing saved
	public static Game newGame() throws Exception {
		start();
		try {
			// This throws when no such store exists, so the failure is ignored.
			javax.microedition.rms.RecordStore.deleteRecordStore( "moha" );
		}
		catch ( Exception e ) {
		}
		// Static state lives on from the previous test, so it is reset before the game is built.
		Game.screenState = 0;
		Game.selectedSlot = -1;
		Game.playing = false;
		Game.progress = 0;
		Game.levelsOpen = 1;
		Arrays.fill( Game.scores, -1L );
		game = new Game( new EA_MoHA_MIDlet() );
		// no sound device here
		Game.soundOn = Game.musicOn = false;
		return game;
	}

	// an update and a paint, as the loop makes them
	public static void step() {
		Game.update( 50 );
		Game.paintAll();
	}

	// runs updates of 50 ms for about time ms
	public static void run( int time ) {
		// Rounds up to whole steps: a time of 120 gives three steps, so 150 ms.
		for ( int t = 0; t < time; t += 50 )
			step();
	}

	public static void tap( int code ) {
		game.keyPressed( code );
		game.keyReleased( code );
		step();
	}

	public static void hold( int code, int time ) {
		game.keyPressed( code );
		run( time );
		game.keyReleased( code );
		step();
	}

	// starts level slot from the title screen
	public static Level play( int slot ) throws Exception {
		newGame();
		tap( FIRE );
		step();
		Game.selectedSlot = slot;
		Game.screenState = 2;
		step();
		return Game.level;
	}
}
