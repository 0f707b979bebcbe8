/**
 * A guard (group 1). States: 0 on guard, 1 alerted and firing, 4 down, 7 let go by the player
 * (then down), 11 mounted, 12 grabbed.
 */
public final class Enemy extends Sprite {
	/**
	 * What a kind of guard is: kind 2 wears a shield in front and can be mounted from behind.
	 */
	public static final class Def {
		public int kind, hp, sheet;

		Def( int kind, int hp, int sheet ) {
			this.kind = kind;
			this.hp = hp;
			this.sheet = sheet;
		}
	}

	/**
	 * Indexed by the kind read from the level file. The three kinds have 2, 3 and 4 hp, and kind 2
	 * uses sheet 14.
	 */
	private static final Def[] DEFS = { new Def( 0, 2, 1 ), new Def( 1, 3, 1 ), new Def( 2, 4, 14 ) };

	public Def def;
	public int alerted;
	private int hp;

	public Enemy( int x, int y, byte direction, int kind ) {
		super( x, y, direction );
		def = DEFS[ kind ];
		hp = def.hp;
		animations = Game.itemAnims;
		sheet = Game.sheets[ def.sheet ];
		setAnimation( 22 );
	}

	public final boolean isAlive() {
		return hp > 0;
	}

	public final void hit( int damage, boolean silent ) {
		// A guard already down takes no more hits, so hp stays at 0 and state 4 is kept.
		if ( !isAlive() )
			return;

		hp -= damage;
		alerted = 1;

		// a guard down is on alert no more
		if ( hp <= 0 ) {
			hp = 0;
			alerted = 0;
			state = 4;
		}
		else if ( state == 0 )
			state = 1;
	}

	public final void grab() {
		state = 12;
		setAnimation( 25 );
	}

	public final void release() {
		state = 1;
	}

	public final void tick( long delta ) {
		Player p = Game.level.player;

		switch ( state ) {
			case 0:
				play( 22, delta );

				if ( canSeePlayer() ) {
					alerted = 1;
					state = 1;
					timer = 0;
				}
			break;

			case 1:
				play( 23, delta );
				// The guard turns to the player every update: direction 1 means the player is to
				// the left.
				direction = (byte)( ( p.x < x ) ? 1 : 0 );
				timer += delta;

				// a shot every 2 s, which kills a player it reaches
				if ( timer > 2000 ) {
					timer = 0;

					// The shot goes off only if the player is still in sight when 2 s run out. The
					// timer restarts either way.
					if ( canSeePlayer() ) {
						Game.playSound( 6 );
						p.die( 2 );
					}
				}
			break;

			case 4:
				play( 24, delta );
			break;

			case 7:
				// let go by the player, it is out
				hit( hp, true );
			break;

			case 11:
				// held by the player, it is no target of his
				alerted = 0;
			break;

			case 12:
				// the player is hidden while this plays, then comes back
				play( 25, delta );

				if ( finished() ) {
					// Kind 2 lives through the grab and goes back to its guard animation. The
					// others go down.
					if ( def.kind != 2 )
						hit( hp, true );
					else
						setAnimation( 22 );

					p.endGrab();
				}
			break;
		}
	}
}
