/**
 * Rubble that bars the way (group 3): solid until a detonator blows it (pose 31).
 */
public final class Block extends Sprite {
	public int pose;

	public Block( int x, int y ) {
		super( x, y, (byte)0 );
		animations = Game.itemAnims;
		sheet = Game.sheets[ 3 ];
	}

	public final void reset() {
		pose = 0;
		setAnimation( 0 );
	}

	public final void tick( long delta ) {
		// This runs only once after the blast: animIndex is no longer 0 from then on.
		if ( pose == 31 && animIndex == 0 )
			setAnimation( 1 );
	}

	public final boolean trigger() {
		Game.level.explosion.start( x, y );
		Game.playSound( 0 );
		return true;
	}
}
