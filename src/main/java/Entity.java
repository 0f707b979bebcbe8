/**
 * Any object of a level: its place, its state and the links a detonator follows.
 */
public class Entity {
	public int x, y, state;
	// each link packs the group in the high 16 bits and the index in the low 16
	public int[] refs;
	public int refCount;
	// text shown while locked, 0 once open
	public int lockedMessage;

	public final boolean isLocked() {
		return lockedMessage != 0;
	}

	/**
	 * A linked detonator went off: what was locked opens. False asks to be triggered again.
	 */
	public boolean trigger() {
		// Clearing the message is what unlocks, since isLocked tests it. An entity read with 0
		// starts unlocked.
		lockedMessage = 0;
		return true;
	}

	public void tick( long delta ) {
	}

	public void reset() {
		state = 0;
	}
}
