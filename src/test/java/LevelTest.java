/*
 * Checks the level queries that the moves rely on: collide against a kind, groundAt, ledgeAt and
 * ledgeInRange above and below, the view's clamping and its lock, and a timed message. Levels come
 * from Phone.play by slot.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/**
 * The rules of the level that the moves rest on.
 */
public class LevelTest {
	@Test
	public void floorsAreKind2AndRubbleIsSolidUntilBlown() throws Exception {
		Level l = Phone.play( 2 );
		// the middle floor
		Rect slab = new Rect( 500, 192, 510, 196 );
		// collide returns -1 for no hit. The slab answers to kind 2 but not to kind 1.
		assertNotEquals( -1, l.collide( slab, 2 ) );
		assertEquals( -1, l.collide( slab, 1 ) );
		Rect atRubble = new Rect( 715, 150, 725, 160 );
		assertNotEquals( -1, l.collide( atRubble, 1 ) );
		( (Block)l.entities[ 3 ][ 0 ] ).pose = 31;
		assertEquals( -1, l.collide( atRubble, 3 ) );
	}

	@Test
	public void groundAndLedgesAreFoundOnTheRightSide() throws Exception {
		Level l = Phone.play( 0 );
		// the high block 380 to 520, top 240
		assertEquals( 380, l.groundAt( 260, 300, 450, false ).x );
		assertEquals( 520, l.groundAt( 260, 450, 600, true ).x );
		assertNull( l.groundAt( 200, 300, 450, false ) );
		assertEquals( 240, l.ledgeAt( 400, 100 ).y );
		assertEquals( 290, l.ledgeAt( 400, 250 ).y );
		// the nearest floor above 289 and the nearest below 100, under the ladder
		assertEquals( 190, l.ledgeInRange( 728, 0, 289, true ).y );
		assertEquals( 190, l.ledgeInRange( 728, 100, 400, false ).y );
	}

	@Test
	public void theViewStaysInTheLevelAndStaysPutWhileLocked() throws Exception {
		Level l = Phone.play( 0 );
		Point v = Game.viewport;
		assertSame( v, l.view );
		l.player.x = 950;
		v.follow( l.player );
		// From setPos, posX = min(950 - x/2, width - x), and the second term wins once x exceeds
		// 20, so the assert shows a level width of 960. The lock keeps that value even with the
		// player moved to 100.
		assertEquals( 960 - v.x, v.posX );
		v.locked = true;
		l.player.x = 100;
		v.follow( l.player );
		assertEquals( 960 - v.x, v.posX );
		v.locked = false;
		v.setPos( -50, -50 );
		assertEquals( 0, v.posX );
		assertEquals( 0, v.posY );
	}

	@Test
	public void aMessageStaysUpForItsTime() throws Exception {
		Level l = Phone.play( 0 );
		l.showMessage( 2, 121, 120, 100, 300 );
		assertTrue( Game.dialog.isOpen() );
		// the player waits it out
		Phone.hold( Phone.RIGHT, 200 );
		// He stays at 40 while the message is up, and 200 ms more close it.
		assertEquals( 40, l.player.x );
		Phone.run( 200 );
		assertFalse( Game.dialog.isOpen() );
	}
}
