/**
 * One frame of an animation: its parts, the move it makes when it begins and how long it lasts
 * (0 holds it, which ends the animation).
 */
public final class Frame {
	public int count;
	public int[] data;
	/**
	 * Read as ints and cut to 16 bits.
	 */
	public short dx, dy;
	/**
	 * Any number but 0 in the file sets it.
	 */
	public boolean mirrored;
	public int duration;
}
