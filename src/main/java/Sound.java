import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;

/**
 * Tones: music (a track is one tone, played as it starts) while musicOn, effects while soundOn,
 * and a shake for blasts and deaths while vibeOn.
 */
public final class Sound {
	private static int track = -1;

	public static void play( int t ) {
		track = t;
		play();
	}

	// plays the current track again
	public static void play() {
		if ( Game.musicOn && track >= 0 )
			tone( 48 + track, 400 );
	}

	// tones end by themselves: nothing runs on to stop
	public static void stop() {
	}

	// no track any more
	public static void reset() {
		track = -1;
	}

	public static void effect( int n ) {
		if ( Game.soundOn )
			tone( 72 - n * 3, 120 );

		if ( Game.vibeOn && n == 0 )
			Display.getDisplay( EA_MoHA_MIDlet.instance ).vibrate( 300 );
	}

	private static void tone( int note, int ms ) {
		try {
			Manager.playTone( note, ms, 70 );
		}
		catch ( Exception e ) {
		}
	}
}
