/*
 * Checks the title screen and the menu over a running level, driven by key taps through Phone.
 * menu() plays slot 0, sets the saved progress, builds a new GameMenu and opens it with the right
 * soft key. Tests then find their place by the string id of the selected row,
 * itemIds[phase][selected]. Phases reached here: 0 for the main rows, 1 after row 57, 2 for the
 * level list, 3 for a yes-or-no question, 4 for text and 5 for an image.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/**
 * The title, the menus over a running level and the text after a level.
 */
public class MenuTest {
	private static GameMenu menu() throws Exception {
		return menu( 0 );
	}

	// the menu of a game started with progress saved
	private static GameMenu menu( int progress ) throws Exception {
		Phone.play( 0 );
		// Progress is set before the menu is created and opened.
		Game.progress = progress;
		Game.menu = new GameMenu();
		Phone.tap( Phone.SOFT_RIGHT );
		assertTrue( Game.playing );
		return Game.menu;
	}

	private static int row( GameMenu m ) {
		return m.itemIds[ m.phase ][ m.selected ];
	}

	// moves to the row showing id and selects it
	private static void choose( GameMenu m, int id ) {
		// This makes at most 8 taps. The assert fails if id is never reached, for example when the
		// phase has no such row.
		for ( int i = 0; i < 8 && row( m ) != id; ++i )
			Phone.tap( Phone.DOWN );

		assertEquals( id, row( m ) );
		Phone.tap( Phone.FIRE );
	}

	@Test
	public void titleBlinksAndFireStarts() throws Exception {
		Phone.newGame();
		GameMenu m = Game.menu;
		boolean blink = m.blinkOn;
		// Backdating lastTime by 600 ms makes the next step flip blinkOn. Fire then leads to
		// screen state 3.
		m.lastTime = Game.clock() - 600;
		Phone.step();
		assertNotEquals( blink, m.blinkOn );
		Phone.tap( Phone.FIRE );
		Phone.step();
		assertEquals( 3, Game.screenState );
	}

	@Test
	public void mainMenuMovesWrapsAndGoesBack() throws Exception {
		GameMenu m = menu();
		// Six rows and a trailing 0. UP from row 0 wraps to index 5, the last real row, and a DOWN
		// held for 500 ms ends back at 0.
		assertArrayEquals( new int[] { 111, 58, 57, 53, 55, 54, 0 }, m.itemIds[ 0 ] );
		Phone.tap( Phone.UP );
		assertEquals( 5, m.selected );
		Phone.game.keyPressed( Phone.DOWN );
		Phone.run( 500 );
		Phone.game.keyReleased( Phone.DOWN );
		assertEquals( 0, m.selected );
		// The left soft key leaves the menu: the level is not frozen and the player walks again.
		Phone.tap( Phone.SOFT_LEFT );
		assertFalse( Game.playing );
		assertFalse( Game.level.frozen );
		int x = Game.level.player.x;
		Phone.hold( Phone.RIGHT, 300 );
		assertTrue( Game.level.player.x > x );
	}

	@Test
	public void optionsFlipAndAreKept() throws Exception {
		GameMenu m = menu();
		// Row 0 of phase 1 shows 47 while sound is on. After the reload below it shows 48 with
		// sound off.
		choose( m, 57 );
		assertEquals( 1, m.phase );
		Phone.tap( Phone.FIRE );
		assertEquals( 47, row( m ) );
		assertTrue( Game.soundOn );
		Phone.tap( Phone.FIRE );
		assertFalse( Game.soundOn );
		Phone.tap( Phone.DOWN );
		Phone.tap( Phone.FIRE );
		assertEquals( 50, row( m ) );
		boolean music = Game.musicOn;
		Phone.tap( Phone.DOWN );
		Phone.tap( Phone.FIRE );
		assertEquals( music, !Game.musicOn );
		Phone.tap( Phone.SOFT_LEFT );
		Phone.tap( Phone.SOFT_LEFT );
		assertFalse( Game.playing );

		// read back at the next start
		Game.vibeOn = Game.musicOn = true;
		Game.load();
		assertFalse( Game.vibeOn );
		assertEquals( !music, Game.musicOn );
		assertEquals( 48, new GameMenu().itemIds[ 1 ][ 0 ] );
	}

	@Test
	public void eraseRecordsAsksFirst() throws Exception {
		// scores[2] is set to 500 to show whether erase ran. FIRE on the default answer keeps it,
		// and the left soft key also backs out to phase 1. UP then FIRE sets it to -1 and returns
		// to phase 0.
		GameMenu m = menu();
		Game.scores[ 2 ] = 500;
		choose( m, 57 );
		choose( m, 59 );
		assertEquals( 3, m.phase );
		// no
		Phone.tap( Phone.FIRE );
		assertEquals( 1, m.phase );
		assertEquals( 500, Game.scores[ 2 ] );
		choose( m, 59 );
		Phone.tap( Phone.SOFT_LEFT );
		assertEquals( 1, m.phase );
		choose( m, 59 );
		Phone.tap( Phone.UP );
		Phone.tap( Phone.FIRE );
		assertEquals( -1, Game.scores[ 2 ] );
		assertEquals( 0, m.phase );
	}

	@Test
	public void levelsListTheOpenOnesAndStartTheChosen() throws Exception {
		// With levelsOpen at 3 the list holds 3 rows. UP from the first wraps to the last, id 101,
		// which starts slot 2. Its two group-13 entities are the two elevators that ObjectTest
		// uses in that slot.
		GameMenu m = menu();
		Game.levelsOpen = 3;
		choose( m, 111 );
		assertEquals( 3, m.itemCounts[ 2 ] );
		Phone.tap( Phone.UP );
		assertEquals( 101, row( m ) );
		Phone.tap( Phone.FIRE );
		Phone.step();
		assertFalse( Game.playing );
		assertEquals( 2, Game.selectedSlot );
		assertEquals( 2, Game.level.counts[ 13 ] );
	}

	@Test
	public void helpScrollsWithinItsText() throws Exception {
		GameMenu m = menu();
		// Help is phase 4. One step comes first so the panel has laid its text out and set
		// canScroll and maxScroll. UP at 0 stays at 0, and 40 DOWNs stop at maxScroll.
		choose( m, 53 );
		assertEquals( 4, m.phase );
		Phone.step();
		Phone.tap( Phone.UP );
		assertEquals( 0, m.scroll );
		ListPanel panel = Game.menuPanel;
		assertTrue( panel.canScroll );

		for ( int i = 0; i < 40; ++i )
			Phone.tap( Phone.DOWN );

		assertEquals( panel.maxScroll, m.scroll );
		Phone.tap( Phone.UP );
		assertEquals( panel.maxScroll - 1, m.scroll );
		Phone.tap( Phone.SOFT_LEFT );
		assertEquals( 0, m.phase );
	}

	@Test
	public void exitAsksAndYesEndsTheGame() throws Exception {
		// FIRE on the default answer returns to phase 0. UP then FIRE answers yes, and screen
		// state 13 follows.
		GameMenu m = menu();
		choose( m, 54 );
		assertEquals( 3, m.phase );
		Phone.tap( Phone.FIRE );
		assertEquals( 0, m.phase );
		choose( m, 54 );
		Phone.tap( Phone.UP );
		Phone.tap( Phone.FIRE );
		assertEquals( 13, Game.screenState );
	}

	@Test
	public void extrasFollowProgress() throws Exception {
		// With progress 1 the fifth main row is 126, and it opens text (phase 4) with pendingIndex
		// 3. With progress 3 the same row opens images (phase 5), where the right soft key steps
		// selected forward.
		GameMenu m = menu( 1 );
		assertEquals( 126, m.itemIds[ 0 ][ 4 ] );
		choose( m, 126 );
		assertEquals( 4, m.phase );
		assertEquals( 3, m.pendingIndex );
		Phone.tap( Phone.SOFT_LEFT );

		Game.progress = 3;
		choose( m, 126 );
		assertEquals( 5, m.phase );
		assertNotNull( m.image );
		Phone.tap( Phone.SOFT_RIGHT );
		assertEquals( 1, m.selected );
		Phone.tap( Phone.SOFT_RIGHT );
		assertEquals( 2, m.selected );
		// as the .jad gives it
		Game.urls[ 2 ] = "http://localhost/2";
		// Fire on an image asks first (phase 3) and sets Game.url from urls[selected].
		Phone.tap( Phone.FIRE );
		assertEquals( 3, m.phase );
		assertEquals( "http://localhost/2", Game.url );
		// no: back to the same image
		Phone.tap( Phone.DOWN );
		Phone.tap( Phone.FIRE );
		assertEquals( 5, m.phase );
		assertEquals( 2, m.selected );
	}

	@Test
	public void textAfterALevelScrollsAndFireGoesToTheMenu() throws Exception {
		// A fall death (cause 1) leads in 2 s to screen state 1 with the menu in MODE_TEXT. An
		// autoTimer of 4001 makes the next step scroll one line, and at maxScroll the scroll wraps
		// to 0. Fire then brings back phase 0 over the running level.
		Player p = Phone.play( 0 ).player;
		p.die( 1 );
		Phone.run( 2000 );
		assertEquals( 1, Game.screenState );
		GameMenu m = Game.menu;
		assertEquals( GameMenu.MODE_TEXT, m.mode );
		Phone.step();
		m.autoTimer = 4001;
		Phone.step();
		assertEquals( 1, m.scroll );
		m.scroll = Game.menuPanel.maxScroll;
		m.autoTimer = 4001;
		Phone.step();
		assertEquals( 0, m.scroll );
		Phone.tap( Phone.FIRE );
		Phone.step();
		assertTrue( Game.playing );
		assertEquals( 0, m.phase );
	}
}
