/*
 * Checks the objects that the player works across several slots: elevators in group 13 with their
 * goal and y, a detonator that sets off rubble (group 3), a door (group 5) and a load (group 12),
 * passages between places, and the objective of group 17 in every slot. at() plays a slot and
 * places the player by x and y without a step, and entity() reads a member of a group by index.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/**
 * Elevators, detonators, passages and the objective.
 */
public class ObjectTest {
	private static Player at( int slot, int x, int y ) throws Exception {
		Player p = Phone.play( slot ).player;
		p.x = x;
		p.y = y;
		p.updateHitbox();
		return p;
	}

	private static Entity entity( int group, int i ) {
		return Game.level.entities[ group ][ i ];
	}

	@Test
	public void callAnElevatorAndRideItUp() throws Exception {
		// UP at 390 calls elevator 0: a message opens and its goal is set to 289, his floor. After
		// 1.5 s it stands there in state 0.
		Player p = at( 2, 390, 289 );
		Switch lift = (Switch)entity( 13, 0 );
		Phone.tap( Phone.UP );
		assertTrue( Game.dialog.isOpen() );
		assertEquals( 289, lift.goal );
		Phone.run( 1500 );
		assertEquals( 289, lift.y );
		assertEquals( 0, lift.state );

		// up waits on it (22) and, still down, rides
		Phone.game.keyPressed( Phone.UP );
		Phone.step();
		// Up while the elevator is down gives state 23 with x moved to 400. Lamp 1 of group 16
		// shows animation 19 during the ride.
		assertEquals( 23, p.state );
		assertEquals( 400, p.x );
		Phone.run( 200 );
		Sprite lamp = (Sprite)entity( 16, 1 );
		assertEquals( 19, lamp.animIndex );
		Phone.run( 1500 );
		Phone.game.keyReleased( Phone.UP );
		// Both reach 189 while the key is still held, and he stays in state 0 there without acting
		// again.
		assertEquals( 189, p.y );
		assertEquals( 189, lift.y );
		// the held key does not act after the ride
		assertEquals( 0, p.state );
		Phone.run( 200 );
		assertEquals( 0, p.state );
		assertEquals( 189, p.y );
	}

	@Test
	public void aLockedElevatorShowsItsMessage() throws Exception {
		// At 880 on floor 189, elevator 1 stays in state 0, shows its message and leaves him in
		// state 0.
		Player p = at( 2, 880, 189 );
		Phone.tap( Phone.UP );
		assertTrue( Game.dialog.isOpen() );
		assertEquals( 0, ( (Switch)entity( 13, 1 ) ).state );
		assertEquals( 0, p.state );
	}

	@Test
	public void aDetonatorTriggersWhatItLinks() throws Exception {
		// Fire at 605 works the detonator: state 15 with x 586, then a view locked at posX 0. The
		// rubble takes pose 31, clearing the box used in LevelTest, elevator 0 gets goal 289, the
		// door opens to state 2 and the explosion reaches state 1. The load ends at 189, one above
		// its floor, as Mover places it. Phase becomes 1.
		Player p = at( 2, 605, 189 );
		Block rubble = (Block)entity( 3, 0 );
		Door door = (Door)entity( 5, 0 );
		Mover load = (Mover)entity( 12, 0 );
		Phone.tap( Phone.FIRE );
		assertEquals( 15, p.state );
		assertEquals( 586, p.x );
		Phone.run( 800 );
		// the view waits on the door while it opens
		assertEquals( 0, Game.viewport.posX );
		assertTrue( Game.viewport.locked );
		Phone.run( 500 );
		assertEquals( 31, rubble.pose );
		assertEquals( -1, Game.level.collide( new Rect( 700, 150, 740, 189 ), 1 ) );
		assertEquals( 289, ( (Switch)entity( 13, 0 ) ).goal );
		assertNotEquals( 0, door.state );
		assertEquals( 1, Game.level.explosion.state );
		assertEquals( 0, p.state );
		assertFalse( Game.viewport.locked );
		Phone.run( 1500 );
		assertEquals( 2, door.state );
		assertEquals( 189, load.y );
		assertEquals( 11, ( (Sprite)entity( 4, 0 ) ).animIndex );
		assertEquals( 1, p.phase );
	}

	@Test
	public void aDetonatorWaitsForItsDoorInViewAndABlastKills() throws Exception {
		// In slot 4 the player waits in state 26 while the view is locked on the opening door.
		// Once the door is in state 2 the lock ends and he returns to 0. From 700 the blast kills
		// him: cause 4, animation 35.
		Player p = at( 4, 300, 289 );
		Door door = (Door)entity( 5, 0 );
		Phone.run( 1500 );
		Phone.tap( Phone.FIRE );
		Phone.run( 800 );
		assertEquals( 1, door.state );
		assertTrue( Game.viewport.locked );
		assertEquals( 26, p.state );
		Phone.run( 800 );
		assertEquals( 2, door.state );
		assertFalse( Game.viewport.locked );
		assertEquals( 0, p.state );

		p = at( 4, 700, 289 );
		Phone.tap( Phone.FIRE );
		Phone.run( 1000 );
		assertEquals( 4, p.deathCause );
		assertEquals( 35, p.animIndex );
		Phone.run( 2000 );
		assertEquals( 8, Game.mode );
	}

	@Test
	public void aPassageLeadsToTheOneItLinks() throws Exception {
		// UP at 205 enters the passage (state 24) and comes out at the linked one, at 700 on floor
		// 189.
		Player p = at( 3, 205, 289 );
		Phone.tap( Phone.UP );
		assertEquals( 24, p.state );
		Phone.run( 1200 );
		assertEquals( 700, p.x );
		assertEquals( 189, p.y );
		assertEquals( 0, p.state );
	}

	@Test
	public void barredNowhereAndBlockedPassages() throws Exception {
		// At 320, UP only shows a message. At 420 he enters (24) but comes back at 420 with a
		// message. At 920 a crate before the passage keeps him out of state 24.
		Player p = at( 3, 320, 289 );
		Phone.tap( Phone.UP );
		assertEquals( 0, p.state );
		assertTrue( Game.dialog.isOpen() );

		p = at( 3, 420, 289 );
		Phone.tap( Phone.UP );
		assertEquals( 24, p.state );
		Phone.run( 600 );
		assertEquals( 420, p.x );
		assertTrue( Game.dialog.isOpen() );

		// a crate before it
		p = at( 3, 920, 289 );
		Phone.tap( Phone.UP );
		assertNotEquals( 24, p.state );
	}

	@Test
	public void theObjectiveBlownWinsEachLevel() throws Exception {
		// Slots run from 5 down to 0, so slot 0 is played last and its menu follows. Fire 40 to
		// the left of the objective gives state 32, then 33 after 2 s. After 6 s more comes the
		// win: screen state 1, mode 0, and a score above 0 for the slot.
		for ( int slot = 5; slot >= 0; --slot ) {
			Boss objective = (Boss)Phone.play( slot ).entities[ 17 ][ 0 ];
			Player p = at( slot, objective.x - 40, objective.y );
			Phone.tap( Phone.FIRE );
			assertEquals( 32, p.state );
			Phone.run( 2000 );
			assertEquals( 33, p.state );
			Phone.run( 6000 );
			// the end place is on his floor
			assertEquals( objective.y, p.y );
			assertEquals( 28, ( (Sprite)entity( 17, 0 ) ).animIndex );
			assertEquals( 1, Game.screenState );
			assertEquals( 0, Game.mode );
			assertTrue( Game.scores[ slot ] > 0 );
		}

		// fire goes to the menu, where the level list has the next level open
		Phone.tap( Phone.FIRE );
		Phone.step();
		assertTrue( Game.playing );
		Phone.tap( Phone.FIRE );
		assertEquals( 2, Game.menu.itemCounts[ 2 ] );
		Game.scores[ 0 ] = -1;
		Game.load();
		assertTrue( Game.scores[ 0 ] > 0 );
	}
}
