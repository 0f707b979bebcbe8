/**
 * A passage (group 15): refs[0] links it to the passage it leads out of. The player takes the
 * way it leads out facing facing, with flipped.
 */
public final class Creature extends Sprite {
	public boolean flipped;
	public byte facing;

	public Creature( int x, int y, byte direction, boolean flipped ) {
		super( x, y, direction );
		this.flipped = flipped;
		// facing keeps the direction read from the file. The player takes it when leaving this
		// way.
		facing = direction;
		animations = Game.itemAnims;
		sheet = Game.sheets[ 10 ];
		setAnimation( 8 );
	}

	// open (state 1) while the player goes through
	public final void tick( long delta ) {
		play( state == 0 ? 8 : 9, delta );
	}
}
