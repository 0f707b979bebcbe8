/**
 * The message of Level.showMessage: a text at x, y of the view for some ms.
 */
public final class Dialog {
	private int textId, x, y;
	private long left;

	public final void show( int textId, int x, int y, int ms ) {
		this.textId = textId;
		this.x = x;
		this.y = y;
		left = ms;
	}

	public final boolean isOpen() {
		return left > 0;
	}

	public final void update( long delta ) {
		// left may drop below 0. isOpen only asks whether it is above 0, so a show of 0 ms stays
		// closed.
		left -= delta;
	}

	public final void paint( Point v ) {
		if ( !isOpen() )
			return;

		ListPanel p = Game.menuPanel;
		p.setStyle( (byte)0, 3 );
		p.drawRow( textId, v.w + x, v.top + y, 12, v, -1, false );
	}
}
