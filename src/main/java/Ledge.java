/**
 * The top of a piece of terrain: y is the floor that stands on it.
 */
public class Ledge {
	/**
	 * For a Ground this is the top of its terrain box.
	 */
	public int y;
}
