/*
 * Entry point: the first start creates the Game canvas, shows it and runs its loop on a new
 * thread; destroying it stops that loop and saves progress.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class EA_MoHA_MIDlet extends MIDlet {
	public static EA_MoHA_MIDlet instance;
	private Game game;

	public EA_MoHA_MIDlet() {
		instance = this;
	}

	protected final void startApp() {
		if ( game == null ) {
			game = new Game( this );
			Display.getDisplay( this ).setCurrent( game );
			new Thread( game ).start();
		}
	}

	protected final void pauseApp() {
	}

	public final void destroyApp( boolean unconditional ) {
		if ( game == null )
			return;

		// Cleared first, so the destroyApp call made by Game.run once its loop sees state 13
		// returns at once.
		game = null;
		Game.screenState = 13;
		Game.save();
		notifyDestroyed();
	}
}
