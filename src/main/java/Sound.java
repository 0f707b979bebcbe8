import javax.microedition.media.Manager;

/**
 * Music as tones: each track is one tone, played when the track starts.
 */
public final class Sound {
	private static int track = -1;

	public static void play( int t ) {
		track = t;
		play();
	}

	// plays the current track again
	public static void play() {
		if ( Game.musicOn && track >= 0 ) {
			try {
				Manager.playTone( 48 + track, 400, 60 );
			}
			catch ( Exception e ) {
			}
		}
	}

	// tones end by themselves: nothing runs on to stop
	public static void stop() {
	}

	// no track any more
	public static void reset() {
		track = -1;
	}
}
