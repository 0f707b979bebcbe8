/*
 * Starts the MIDlet on the headless emulator and lets its own loop run in real time, then checks
 * that a fire tap on the title screen opens slot 0 with the player on a ledge.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest {
	@Test
	public void titleThenFireStartsTheFirstLevelStanding() throws Exception {
		Phone.start();
		EA_MoHA_MIDlet midlet = new EA_MoHA_MIDlet();
		midlet.startApp();
		// The sleeps give the game's loop time to run its updates.
		Thread.sleep( 300 );
		assertEquals( 0, Game.screenState );
		assertNotNull( Game.sheets[ 7 ].image );

		Game.instance.keyPressed( Phone.FIRE );
		Game.instance.keyReleased( Phone.FIRE );
		Thread.sleep( 400 );
		assertEquals( 3, Game.screenState );
		assertEquals( 0, Game.selectedSlot );
		Player p = Game.level.player;
		assertEquals( 0, p.state );
		// The ledge found at the player's position has its y one below the player's, so the player
		// rests on it.
		assertEquals( p.y + 1, Game.level.ledgeAt( p.x, p.y ).y );
		midlet.destroyApp( true );
		// the loop ends before the next test drives the game itself
		Thread.sleep( 200 );
	}
}
