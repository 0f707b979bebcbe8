/**
 * The bottom strip while a level runs: the weapon and its ammo.
 */
public final class Hud {
	public boolean locked;
	// the level's result is known
	public boolean ready;
	private String text = "";

	public final void paint() {
		if ( locked )
			return;

		Player p = Game.level.player;

		// The text is built only when the level marks it dirty, and kept otherwise. clear sets
		// dirty, so each loaded level rebuilds it.
		if ( Game.level.dirty ) {
			text = ListPanel.text( 106 + p.weaponIndex ) + "  " + p.ammo[ p.weaponIndex ];
			Game.level.dirty = false;
		}
		Game.setColor( 0, 0, 0 );
		Game.fillRect( 0, Game.screenHeight - 14, Game.screenWidth, 14 );
		Game.menuPanel.setStyle( (byte)0, 0 );
		Game.menuPanel.drawText( text, 2, Game.screenHeight, 18, Game.viewport, -1, false );
		Game.setSoftKeys( -1, 112 );
	}
}
