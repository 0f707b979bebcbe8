/**
 * The level's objective (group 17). States: 0 waiting, 1 the player comes to it, 2 charge
 * set, 3 blowing up, 4 done.
 */
public final class Boss extends Sprite {
	public Boss( int x, int y ) {
		super( x, y, (byte)0 );
		animations = Game.itemAnims;
		sheet = Game.sheets[ 11 ];
		setAnimation( 14 );
	}

	public final void begin() {
		state = 1;
	}

	public final void advance() {
		state = 2;
		timer = 0;
		setAnimation( 15 );
	}

	public final void tick( long delta ) {
		play( animIndex, delta );

		// The charge burns 1.5 s, counted from the 0 that advance set.
		if ( state == 2 && ( timer += delta ) > 1500 ) {
			state = 3;
			setAnimation( 28 );
			Game.level.explosion.start( x, y );
			Game.playSound( 0 );
		}
		else if ( state == 3 && Game.level.explosion.state == 0 )
			state = 4;
	}
}
