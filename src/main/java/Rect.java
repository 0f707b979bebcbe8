/**
 * A box in level coordinates, edges included.
 */
public final class Rect {
	public int left, top, right, bottom;

	public Rect() {
	}

	public Rect( Rect r ) {
		this( r.left, r.top, r.right, r.bottom );
	}

	public Rect( int left, int top, int right, int bottom ) {
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}

	public final boolean overlaps( int l, int t, int r, int b ) {
		// Edges count as inside, so two boxes that only touch still overlap: a right of 10 and an
		// l of 10 pass the <= and >= tests.
		return l <= right && r >= left && t <= bottom && b >= top;
	}
}
