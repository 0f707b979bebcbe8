/*
 * Drives the player through slot 0 with held and tapped keys: walking, turning, drops, climbs and
 * jumps, ladders, lying down, cover and pushing a crate. at() places him by x, y and facing and
 * updates the hitbox without a step. standing() holds in state 0 when the ledge under him has y
 * one below his feet, the same floor.y - 1 rule that Mover uses to set a fallen load down.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/**
 * The player's moves in the first level, driven by the keys.
 */
public class MoveTest {
	private Player at( int x, int y, int direction ) throws Exception {
		Player p = Phone.play( 0 ).player;
		p.x = x;
		p.y = y;
		p.direction = (byte)direction;
		p.updateHitbox();
		return p;
	}

	private static boolean standing( Player p ) {
		// ledgeAt must find a ledge here; if it returns null, this line throws rather than
		// returning false.
		return p.state == 0 && Game.level.ledgeAt( p.x, p.y ).y == p.y + 1;
	}

	@Test
	public void walkTurnFallAndLand() throws Exception {
		Player p = at( 100, 289, 0 );
		Phone.hold( Phone.RIGHT, 500 );
		assertTrue( p.x > 120 );
		assertEquals( 0, p.state );
		Phone.tap( Phone.LEFT );
		Phone.run( 300 );
		assertEquals( 1, p.direction );

		// off the right end of the step: a drop of 24
		p = at( 296, 265, 0 );
		// From 296, on the step's top at 265, he walks off and lands 24 lower at 289.
		Phone.hold( Phone.RIGHT, 300 );
		Phone.run( 500 );
		assertEquals( 289, p.y );
		assertTrue( standing( p ) );
	}

	@Test
	public void aDropOfMoreThan110Kills() throws Exception {
		// From 590 he walks into the pit. The drop exceeds 110, so he dies with cause 1 and
		// animation 16, and the game ends in screen state 1, mode 8.
		Player p = at( 590, 289, 0 );
		Phone.hold( Phone.RIGHT, 400 );
		Phone.run( 1000 );
		// the view follows him down to the pit's floor
		assertTrue( Game.viewport.overlaps( p.x, p.y, 1, 1 ) );
		Phone.run( 2000 );
		assertEquals( 1, p.deathCause );
		assertEquals( 16, p.animIndex );
		assertEquals( 1, Game.screenState );
		assertEquals( 8, Game.mode );
	}

	@Test
	public void upStepsClimbsOrJumps() throws Exception {
		// At 180, UP climbs (actionParam 25) onto the step at 265. At 365, UP gives state 18 and
		// he reaches 239, on the high block whose top LevelTest finds at 240.
		Player p = at( 180, 289, 0 );
		Phone.tap( Phone.UP );
		assertEquals( 25, p.actionParam );
		Phone.run( 1500 );
		assertEquals( 265, p.y );
		assertTrue( standing( p ) );

		p = at( 365, 289, 0 );
		Phone.tap( Phone.UP );
		assertEquals( 18, p.state );
		Phone.run( 1500 );
		assertEquals( 239, p.y );
		assertTrue( standing( p ) );

		// the gap: nothing in reach, so a jump over it
		p = at( 594, 289, 0 );
		Phone.tap( Phone.UP );
		// State 3 is the jump, and he lands at 624 or beyond.
		assertEquals( 3, p.state );
		Phone.run( 1500 );
		assertTrue( p.x >= 624 );
		assertTrue( standing( p ) );
	}

	@Test
	public void ladderUpOffAndDownAgain() throws Exception {
		// At 722 the ladder is in reach: UP snaps x to 728 (actionParam 4), and a held UP climbs
		// to 189, on the floor at 190 that LevelTest finds under the ladder.
		Player p = at( 722, 289, 0 );
		Phone.tap( Phone.UP );
		assertEquals( 4, p.actionParam );
		assertEquals( 728, p.x );
		Phone.hold( Phone.UP, 2500 );
		Phone.run( 500 );
		assertEquals( 189, p.y );
		assertTrue( standing( p ) );

		// At the top, DOWN starts the way down (actionParam 7) and reaches ladder state 6, and a
		// held DOWN brings him back to 289.
		Phone.tap( Phone.DOWN );
		assertEquals( 7, p.actionParam );
		Phone.run( 600 );
		assertEquals( 6, p.state );
		Phone.hold( Phone.DOWN, 2500 );
		Phone.run( 300 );
		assertEquals( 289, p.y );
		assertTrue( standing( p ) );

		// on it again, then two downs let go
		p.y = 250;
		// setState(6) puts him on the ladder at 250 directly. Two quick DOWNs give state 11, and
		// he drops to a floor.
		p.setState( 6 );
		Phone.tap( Phone.DOWN );
		Phone.tap( Phone.DOWN );
		assertEquals( 11, p.state );
		Phone.run( 500 );
		assertTrue( standing( p ) );
	}

	@Test
	public void lieDownCrawlAndStandUp() throws Exception {
		// DOWN lies him down (actionParam 10) into state 4, with a hitbox whose bottom minus top
		// is 12. Crawling, turning and standing up follow.
		Player p = at( 100, 289, 0 );
		Phone.tap( Phone.DOWN );
		assertEquals( 10, p.actionParam );
		Phone.run( 400 );
		assertEquals( 4, p.state );
		assertEquals( 12, p.hitbox.bottom - p.hitbox.top );
		Phone.hold( Phone.RIGHT, 500 );
		assertTrue( p.x > 100 );
		Phone.tap( Phone.LEFT );
		Phone.run( 300 );
		assertEquals( 1, p.direction );
		Phone.tap( Phone.UP );
		Phone.run( 400 );
		assertTrue( standing( p ) );

		// facing left against the face of the high block, he lies clear of it
		p = at( 529, 289, 1 );
		Phone.tap( Phone.DOWN );
		assertEquals( 560, p.x );

		// with the crate just behind, he stands up where he lies
		p = at( 837, 289, 0 );
		Phone.tap( Phone.DOWN );
		Phone.run( 400 );
		Phone.tap( Phone.UP );
		Phone.run( 400 );
		// With no room to go back, x stays at 837.
		assertEquals( 837, p.x );
	}

	@Test
	public void coverHidesUntilUp() throws Exception {
		// DOWN at 670 takes cover: state 16 at x 660 and hidden. UP returns to state 0 and clears
		// hidden.
		Player p = at( 670, 289, 0 );
		Phone.tap( Phone.DOWN );
		assertEquals( 16, p.state );
		assertEquals( 660, p.x );
		assertTrue( p.hidden );
		Phone.tap( Phone.UP );
		assertEquals( 0, p.state );
		assertFalse( p.hidden );
	}

	@Test
	public void walkingIntoACratePushesIt() throws Exception {
		Player p = at( 760, 289, 0 );
		// The crate is member 0 of group 9 and starts at 800. It moves in steps of 4 and stays
		// ahead of him, so his x + 8 stays left of crate.x - 10.
		Ladder crate = (Ladder)Game.level.entities[ 9 ][ 0 ];
		Phone.hold( Phone.RIGHT, 1500 );
		assertTrue( crate.x > 800 );
		assertEquals( 0, ( crate.x - 800 ) % 4 );
		assertTrue( p.x + 8 < crate.x - 16 + 6 );
		// After 3 s more the crate is held short of 952 and he is back in state 0.
		Phone.hold( Phone.RIGHT, 3000 );
		// stopped by the wall
		assertEquals( 0, p.state );
		assertTrue( crate.x + 16 < 952 );
	}
}
