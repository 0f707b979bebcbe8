/*
 * Plays the second level (slot 1) through the Phone helpers and checks the player's weapons and
 * ammo, guards who spot and shoot him, grass cover, a front shield, slow-mode aiming, a mount from
 * behind and a grab. Each test begins with at(), which plays the level again, places the player
 * and takes one step. Guards are then read back by index from entity group 1.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * Weapons, guards, the sight of slow mode and attacks from behind, in the second level.
 */
public class CombatTest {
	/**
	 * A nonzero digit is pressed before p.reset() and released after it, so the reset happens
	 * while that key is down. A digit of 0 presses nothing.
	 */
	private static Player at( int x, int digit ) throws Exception {
		Player p = Phone.play( 1 ).player;

		if ( digit > 0 ) {
			Phone.game.keyPressed( digit );
			p.reset();
			Phone.game.keyReleased( digit );
		}
		p.x = x;
		p.updateHitbox();
		Phone.step();
		return p;
	}

	/**
	 * Guards are the members of group 1 in the level's order. The cast fails if that slot holds
	 * anything else.
	 */
	private static Enemy guard( int i ) {
		return (Enemy)Game.level.entities[ 1 ][ i ];
	}

	@Test
	public void weaponsChangeFireAndRunOut() throws Exception {
		// Star cycles the weapon from 1 to 0, back to 1, then to 0 again. The shots below
		// therefore use weapon 0, which starts with 2 rounds: one shot leaves 1.
		Player p = at( 330, Canvas.KEY_NUM7 );
		assertEquals( 1, p.weaponIndex );
		Phone.tap( Canvas.KEY_STAR );
		assertEquals( 0, p.weaponIndex );
		Phone.tap( Canvas.KEY_STAR );
		assertEquals( 1, p.weaponIndex );
		Phone.tap( Canvas.KEY_STAR );

		// the guard at 420 has seen the player: two shots down it
		assertEquals( 1, guard( 0 ).alerted );
		Phone.tap( Phone.FIRE );
		Phone.run( 700 );
		assertEquals( 1, p.ammo[ 0 ] );
		assertTrue( guard( 0 ).isAlive() );
		Phone.tap( Phone.FIRE );
		Phone.run( 700 );
		assertFalse( guard( 0 ).isAlive() );
		// When weapon 0 reaches 0 rounds, weaponIndex moves on by itself to 1, which still has
		// rounds.
		assertEquals( 0, p.ammo[ 0 ] );
		// the next weapon with ammo is taken
		assertEquals( 1, p.weaponIndex );

		// Weapon 0 is already empty and weapon 1 is emptied here, so fire opens the dialog instead
		// of shooting.
		p.ammo[ 1 ] = 0;
		p.weaponIndex = 0;
		Phone.tap( Phone.FIRE );
		assertTrue( Game.dialog.isOpen() );
	}

	@Test
	public void theLevelGivesItsKit() throws Exception {
		// Slot 1 hands out weapon 1 with 10 rounds and weapon 2 with 2. Slot 0 gives neither.
		Player p = at( 100, 0 );
		assertTrue( p.armed );
		assertEquals( 1, p.weaponIndex );
		assertEquals( 10, p.ammo[ 1 ] );
		assertEquals( 2, p.ammo[ 2 ] );
		// none where there is nobody to shoot
		p = Phone.play( 0 ).player;
		assertFalse( p.armed );
		assertEquals( 0, p.weaponIndex );
		assertEquals( 0, p.ammo[ 1 ] + p.ammo[ 2 ] );
	}

	@Test
	public void aMissLeavesAnImpactOnTheWall() throws Exception {
		// The player faces left (direction 1) with weapon 0. The loop steps until ammo[0] drops
		// from 2, for at most 20 steps, so the impact exists before effects[0] is read.
		Player p = at( 100, 0 );
		p.direction = 1;
		p.weaponIndex = 0;
		Phone.tap( Phone.FIRE );
		for ( int i = 0; i < 20 && p.ammo[ 0 ] == 2; ++i )
			Phone.step();
		Sprite fx = Game.level.effects[ 0 ];
		assertEquals( 17, fx.animIndex );
		// on the face of the left wall
		assertEquals( 7, fx.x );
	}

	@Test
	public void aGuardThatSeesThePlayerShootsHim() throws Exception {
		// No key is pressed at 330, yet after 2.2 s he is dead with cause 2 and animation 36. Two
		// seconds more bring screen state 1 in mode 8, the same end that the fall and the blast
		// deaths reach.
		Player p = at( 330, 0 );
		Phone.run( 2200 );
		assertEquals( 2, p.deathCause );
		assertEquals( 36, p.animIndex );
		assertEquals( 1, p.attackState.state );
		Phone.run( 2000 );
		assertEquals( 1, Game.screenState );
		assertEquals( 8, Game.mode );
	}

	@Test
	public void theGrassHidesThePronePlayer() throws Exception {
		// Lying down at 270 and crawling right past 320 keeps him in state 4 and hidden, so guard
		// 0 stays unalerted. Standing up alerts it within 400 ms.
		Player p = at( 270, 0 );
		Phone.tap( Phone.DOWN );
		Phone.run( 400 );
		Phone.hold( Phone.RIGHT, 2000 );
		assertTrue( p.x > 320 );
		assertEquals( 4, p.state );
		assertTrue( p.hidden );
		assertEquals( 0, guard( 0 ).alerted );
		Phone.tap( Phone.UP );
		Phone.run( 400 );
		assertEquals( 1, guard( 0 ).alerted );
	}

	@Test
	public void aShieldedGuardTakesNoShotFromTheFront() throws Exception {
		// Guard 0 is killed with hit(10, false) first. Shielded guard 1 is then turned toward him
		// and alerted, and the player is put in state 9 directly. The round is spent (2 to 1) and
		// the guard lives.
		Player p = at( 560, 0 );
		guard( 0 ).hit( 10, false );
		Enemy shield = guard( 1 );
		shield.direction = 1;
		shield.alerted = 1;
		p.setState( 9 );
		p.weaponIndex = 0;
		Phone.tap( Phone.FIRE );
		Phone.run( 300 );
		assertTrue( shield.isAlive() );
		assertEquals( 1, p.ammo[ 0 ] );
	}

	@Test
	public void slowModeSightHitsAndCountsAHeadshot() throws Exception {
		// Pound enters state 19, in which RIGHT moves the sight d. Placing it at x 420, y 289 - 36
		// = 253, then firing kills guard 0 and counts one headshot. State 20 lasts while the
		// message is up and returns to 19 after 500 ms.
		Player p = at( 330, Canvas.KEY_NUM5 );
		Phone.tap( Canvas.KEY_POUND );
		assertEquals( 19, p.state );
		Dash d = Game.dash;
		int x = d.x;
		Phone.hold( Phone.RIGHT, 300 );
		assertTrue( d.x > x );
		d.x = d.targetX = 420;
		d.y = 289 - 36;
		Phone.tap( Phone.FIRE );
		assertFalse( guard( 0 ).isAlive() );
		assertEquals( 1, Game.level.headshots );
		assertTrue( Game.dialog.isOpen() );
		assertEquals( 20, p.state );
		Phone.run( 500 );
		assertEquals( 19, p.state );
		// the message is over before the key acts again
		Phone.run( 800 );
		Phone.tap( Canvas.KEY_POUND );
		assertEquals( 0, p.state );
	}

	@Test
	public void mountAShieldedGuardFromBehindTurnItAndShoot() throws Exception {
		// Fire at 595 behind the shielded guard 1 puts the player in state 27 and the guard in 11,
		// and snaps x to 620. Held fire then kills guard 2, LEFT turns the mount to direction 1,
		// and UP gets him off with guard 1 dead.
		Player p = at( 595, 0 );
		guard( 0 ).hit( 10, false );
		Phone.tap( Phone.FIRE );
		assertEquals( 27, p.state );
		assertEquals( 11, guard( 1 ).state );
		assertEquals( 620, p.x );
		Phone.run( 100 );
		assertEquals( 1, guard( 2 ).alerted );
		Phone.hold( Phone.FIRE, 800 );
		assertFalse( guard( 2 ).isAlive() );
		Phone.tap( Phone.LEFT );
		Phone.run( 400 );
		assertEquals( 1, guard( 1 ).direction );
		Phone.tap( Phone.UP );
		assertEquals( 0, p.state );
		assertFalse( guard( 1 ).isAlive() );
	}

	@Test
	public void grabAGuardInReach() throws Exception {
		// With alerted guard 0 in reach at 400, fire grabs it (state 14). In that state
		// canSeePlayer is false for the guard; 1.2 s later he is back in 0 and the guard is dead.
		Player p = at( 400, 0 );
		Enemy e = guard( 0 );
		e.alerted = 1;
		Phone.tap( Phone.FIRE );
		assertEquals( 14, p.state );
		assertFalse( e.canSeePlayer() );
		Phone.run( 1200 );
		assertEquals( 0, p.state );
		assertFalse( e.isAlive() );
	}
}
