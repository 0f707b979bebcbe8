/**
 * One level: its terrain, its entities by group and the player; loaded from /level<slot>.txt.
 */
public final class Level {
	public Player player;
	public Point view;
	/**
	 * 18 groups, each empty until load. The group decides which class readEntity builds.
	 */
	public Entity[][] entities = new Entity[ 18 ][ 0 ];
	public int[] counts = new int[ 18 ];
	// ladders, climbed in state 6
	public Rect[] landings;
	public int landingCount;
	// places where the prone player is hidden
	public Rect[] hidingPlaces;
	public int hidingPlaceCount;
	public int headshots;
	public boolean dirty, frozen;
	public int width, height;
	// ms played, for the score
	public long time;
	// terrain: its boxes, their kinds (1 wall, 2 floor) and their sides, left then right
	public Rect[] walls = new Rect[ 0 ];
	public int[] kinds;
	public Ground[] grounds;
	public FrameSprite explosion;
	Sprite[] effects = new Sprite[ 8 ];

	/**
	 * The file holds: width, height, hasWeapon, groundY, the machine gun's and the rifle's
	 * rounds; the terrain (count, then l t r b kind); the ladders and the hiding places (count,
	 * then l t r b); the player (x, y, facing, flipped); then for each group 0 to 17 a count and
	 * its entities: x, y, facing, locked message, link count and links (group, index), then what
	 * the group's class reads.
	 */
	public final void load( int slot ) {
		// Slot n reads /level<n>.txt.
		Game.open( "/level" + slot + ".txt" );
		width = Game.readInt();
		height = Game.readInt();
		Game.hasWeapon = Game.readInt();
		Game.groundY = Game.readInt();
		int gunRounds = Game.readInt(), rifleRounds = Game.readInt();

		// Terrain must be read first: readRects with true also fills kinds and grounds, which
		// Door's constructor and collide use.
		walls = readRects( Game.readInt(), true );
		landingCount = Game.readInt();
		landings = readRects( landingCount, false );
		hidingPlaceCount = Game.readInt();
		hidingPlaces = readRects( hidingPlaceCount, false );

		// Java evaluates arguments left to right, so x, y, facing and flipped are read in file
		// order.
		player = new Player( Game.readInt(), Game.readInt(), (byte)Game.readInt(), Game.readBoolean() );
		explosion = new FrameSprite();

		for ( int g = 0; g < 18; ++g ) {
			counts[ g ] = Game.readInt();
			// Every array is sized exactly by its count, and counts[g] bounds every loop over a
			// group.
			entities[ g ] = new Entity[ counts[ g ] ];

			for ( int i = 0; i < counts[ g ]; ++i )
				entities[ g ][ i ] = readEntity( g );
		}

		// A second pass, so every entity of every group exists before any reset runs.
		for ( int g = 0; g < 18; ++g )
			for ( int i = 0; i < counts[ g ]; ++i )
				entities[ g ][ i ].reset();

		headshots = 0;
		time = 0;
		frozen = false;
		// clear shows an empty message of 0 ms and sets dirty, so the Hud text is rebuilt.
		clear();
		player.reset();
		// the level's kit, beside what the testers' keys gave
		player.ammo[ 1 ] = Math.max( player.ammo[ 1 ], gunRounds );
		player.ammo[ 2 ] = Math.max( player.ammo[ 2 ], rifleRounds );
		// |= keeps armed true once it is set, whatever the rounds.
		player.armed |= player.ammo[ 1 ] > 0;
		player.updateAmmoState();
	}

	private Rect[] readRects( int count, boolean terrain ) {
		Rect[] list = new Rect[ count ];

		if ( terrain ) {
			kinds = new int[ count ];
			// Two sides per box: the left at 2i and the right at 2i + 1.
			grounds = new Ground[ count * 2 ];
		}

		for ( int i = 0; i < count; ++i ) {
			Rect r = list[ i ] = new Rect( Game.readInt(), Game.readInt(), Game.readInt(), Game.readInt() );

			if ( terrain ) {
				kinds[ i ] = Game.readInt();
				grounds[ i * 2 ] = new Ground( r.left, r.top );
				grounds[ i * 2 + 1 ] = new Ground( r.right, r.top );
			}
		}
		return list;
	}

	private Entity readEntity( int group ) {
		int x = Game.readInt();
		int y = Game.readInt();
		byte dir = (byte)Game.readInt();
		int locked = Game.readInt();
		int count = Game.readInt();
		int[] refs = new int[ count ];

		for ( int i = 0; i < count; ++i )
			refs[ i ] = ( Game.readInt() << 16 ) | Game.readInt();

		Entity e;

		switch ( group ) {
			case 1:
				e = new Enemy( x, y, dir, Game.readInt() );
			break;
			case 3:
				e = new Block( x, y );
			break;
			case 5:
				e = new Door( x, y );
			break;
			case 8:
				e = new Entity();
			break;
			case 9:
				e = new Ladder( x, y );
			break;
			case 10:
				Pickup p = new Pickup( x, y, dir );
				p.readFlags();
				e = p;
			break;
			case 12:
				e = new Mover( x, y );
			break;
			case 13:
				// The three extra numbers follow the links in argument order.
				e = new Switch( x, y, dir, Game.readInt(), Game.readInt(), (byte)Game.readInt() );
			break;
			case 15:
				e = new Creature( x, y, dir, Game.readBoolean() );
			break;
			case 17:
				e = new Boss( x, y );
			break;
			default:
				// groups 4, 11 and 16: plain sprites that read their first animation
				Sprite s = new Sprite( x, y, dir );
				s.animations = Game.itemAnims;
				s.sheet = Game.sheets[ 5 ];
				s.setAnimation( Game.readInt() );
				e = s;
		}
		// The position is set here for every class, since group 8 is a bare Entity built without
		// one.
		e.x = x;
		e.y = y;
		e.lockedMessage = locked;
		e.refs = refs;
		e.refCount = count;
		return e;
	}

	// drops the effects and the message
	public final void clear() {
		for ( int i = 0; i < effects.length; ++i )
			effects[ i ] = null;

		Game.dialog.show( 0, 0, 0, 0 );
		dirty = true;
	}

	public final void update( long delta ) {
		if ( frozen )
			return;

		// Only updates while unfrozen count, both for play and for the score.
		time += delta;
		player.update( delta );

		for ( int g = 0; g < 18; ++g )
			for ( int i = 0; i < counts[ g ]; ++i )
				entities[ g ][ i ].tick( delta );

		explosion.tick( delta );

		// A slot is freed once its animation has finished, so spawnFx can reuse it.
		for ( int i = 0; i < effects.length; ++i )
			if ( effects[ i ] != null && effects[ i ].play( effects[ i ].animIndex, delta ) && effects[ i ].finished() )
				effects[ i ] = null;

		// the walk to the end place that Player.updateRetreat sets; its steps are opposite to the offsets
		if ( player.dashX != 0 || player.dashY != 0 ) {
			player.inputLocked = true;
			// Remainders under 3 are taken at once, else one step against dashStepX. With dashX 10
			// and dashStepX -4, the steps are 4, 4, 2. dashY has no such remainder step.
			int s = Math.abs( player.dashX ) < 3 ? player.dashX : -player.dashStepX;
			player.x += s;
			player.dashX -= s;
			s = ( player.dashY == 0 ) ? 0 : -player.dashStepY;
			player.y += s;
			player.dashY -= s;
			player.updateHitbox();
		}
		else if ( player.boss != null && player.boss.state == 4 && player.state != 33 )
			Game.levelDone = true;

		// a blast kills the player within its reach
		if ( explosion.state != 0 && Math.abs( player.x - explosion.x ) < 60 && Math.abs( player.y - explosion.y ) < 60 )
			player.die( 4 );

		// In states 19 and 20 the view follows the sight instead of the player.
		view.follow( player.state == 19 || player.state == 20 ? (Entity)Game.dash : player, false );
	}

	/**
	 * Index of the first solid in box whose kind is in mask, -1 for none. Closed doors, blocks
	 * not blown and crates are walls.
	 */
	public final int collide( Rect box, int mask ) {
		return collide( box, mask, null );
	}

	public final int collide( Rect box, int mask, Entity except ) {
		// Terrain is checked first, so its index wins. An entity gives walls.length + group * 100
		// + i: with 20 boxes, crate 2 of group 9 gives 922.
		for ( int i = 0; i < walls.length; ++i )
			if ( ( kinds[ i ] & mask ) != 0 && walls[ i ].overlaps( box.left, box.top, box.right, box.bottom ) )
				return i;

		// Entities count only as kind 1.
		if ( ( mask & 1 ) == 0 )
			return -1;

		// Groups 3 to 9 are scanned, but only 3, 5 and 9 can be solid.
		for ( int g = 3; g <= 9; ++g ) {
			for ( int i = 0; i < counts[ g ]; ++i ) {
				Entity e = entities[ g ][ i ];
				boolean solid = ( g == 3 && ( (Block)e ).pose != 31 ) || ( g == 5 && e.state == 0 ) || g == 9;
				// Doors are 12 wide and 47 high, blocks 32 by 47, crates 32 by 24. All stand on
				// e.y.
				int half = ( g == 5 ) ? 6 : 16;

				if ( solid && e != except && box.overlaps( e.x - half, e.y - ( g == 9 ? 24 : 47 ), e.x + half, e.y ) )
					return walls.length + g * 100 + i;
			}
		}
		return -1;
	}

	/**
	 * The nearest side of terrain at height y with its face between x1 and x2: right sides
	 * (terrain to the left) from the right when fromRight, else left sides from the left.
	 */
	public final Ground groundAt( int y, int x1, int x2, boolean fromRight ) {
		Ground best = null;

		for ( int i = 0; i < walls.length; ++i ) {
			Rect r = walls[ i ];
			Ground g = grounds[ i * 2 + ( fromRight ? 1 : 0 ) ];

			// A side counts when y lies within its box's height and its face lies between x1 and
			// x2.
			if ( r.top <= y && y <= r.bottom && x1 <= g.x && g.x <= x2 && ( best == null || ( fromRight ? g.x > best.x : g.x < best.x ) ) )
				best = g;
		}
		return best;
	}

	// the first floor at or below y under x
	public final Ledge ledgeAt( int x, int y ) {
		return ledgeInRange( x, y, Integer.MAX_VALUE, false );
	}

	/**
	 * The floor under x with its top between y1 and y2: the lowest one when up, else the highest.
	 */
	public final Ledge ledgeInRange( int x, int y1, int y2, boolean up ) {
		Ledge best = null;

		for ( int i = 0; i < walls.length; ++i ) {
			Rect r = walls[ i ];

			// up keeps the largest top, the lowest floor, since y grows downward. Otherwise it
			// keeps the smallest.
			if ( r.left <= x && x <= r.right && y1 <= r.top && r.top <= y2 && ( best == null || ( up ? r.top > best.y : r.top < best.y ) ) )
				best = grounds[ i * 2 ];
		}
		return best;
	}

	public final boolean isBlocked( int x1, int x2, int y ) {
		return collide( new Rect( x1, y, x2, y ), 1 ) != -1;
	}

	// a wall on the line between the two points, each step a box a by b around it
	public final boolean rayBlocked( int x1, int y1, int x2, int y2, int a, int b ) {
		// About one check every 4 pixels, both ends included. A 40-pixel line gives 11 steps and
		// 12 boxes. steps is at least 1, so the divisions are safe.
		int steps = Math.max( Math.abs( x2 - x1 ), Math.abs( y2 - y1 ) ) / 4 + 1;

		for ( int i = 0; i <= steps; ++i ) {
			int px = x1 + ( x2 - x1 ) * i / steps;
			int py = y1 + ( y2 - y1 ) * i / steps;

			if ( collide( new Rect( px - a, py - b, px + a, py + b ), 1 ) != -1 )
				return true;
		}
		return false;
	}

	// plays anim once at x, y from the item animations
	public final void spawnFx( int x, int y, int anim, byte dir ) {
		for ( int i = 0; i < effects.length; ++i ) {
			// With all 8 slots busy, the effect is not shown.
			if ( effects[ i ] == null ) {
				Sprite s = effects[ i ] = new Sprite( x, y, dir );
				s.animations = Game.itemAnims;
				s.sheet = Game.sheets[ 13 ];
				s.setAnimation( anim );
				return;
			}
		}
	}

	// a text at x, y of the view for ms; the kind is the same for every message
	public final void showMessage( int kind, int textId, int x, int y, int ms ) {
		Game.dialog.show( textId, x, y, ms );
	}

	public final void paint( Point v ) {
		// v.w and v.top place the view on the screen. posX and posY are the level point at its
		// corner.
		int ox = v.w - v.posX;
		int oy = v.top - v.posY;

		// Drawing is clipped to the view, so nothing covers the bottom strip. The full screen is
		// restored at the end.
		Game.gfx.setClip( v.w, v.top, v.x, v.y );
		Game.setColor( 24, 28, 40 );
		Game.fillRect( v.w, v.top, v.x, v.y );

		for ( int i = 0; i < hidingPlaceCount; ++i )
			box( hidingPlaces[ i ], ox, oy, 30, 70, 30, true );

		for ( int i = 0; i < walls.length; ++i )
			box( walls[ i ], ox, oy, kinds[ i ] == 1 ? 110 : 140, kinds[ i ] == 1 ? 110 : 100, kinds[ i ] == 1 ? 120 : 60, true );

		for ( int i = 0; i < landingCount; ++i )
			box( landings[ i ], ox, oy, 200, 170, 60, false );

		for ( int g = 0; g < 18; ++g ) {
			for ( int i = 0; i < counts[ g ]; ++i ) {
				Entity e = entities[ g ][ i ];

				if ( e instanceof Sprite )
					( (Sprite)e ).draw( v );
				else {
					// a cover spot
					Game.setColor( 90, 160, 90 );
					Game.fillRect( e.x - 10 + ox, e.y - 20 + oy, 20, 20 );
				}
			}
		}

		if ( player.attackState.state != 0 )
			player.attackState.draw( v );

		player.draw( v );

		for ( int i = 0; i < effects.length; ++i )
			if ( effects[ i ] != null )
				effects[ i ].draw( v );

		explosion.paint( v );

		// the sight of slow mode
		if ( player.state == 19 || player.state == 20 ) {
			Dash d = Game.dash;
			Game.setColor( 255, 60, 60 );
			Game.drawLine( d.x - d.size + ox, d.y + oy, d.x + d.size + ox, d.y + oy );
			Game.drawLine( d.x + ox, d.y - d.size + oy, d.x + ox, d.y + d.size + oy );
		}

		Game.dialog.paint( v );
		Game.gfx.setClip( 0, 0, Game.screenWidth, Game.screenHeight );
	}

	private static void box( Rect r, int ox, int oy, int red, int green, int blue, boolean fill ) {
		Game.setColor( red, green, blue );

		// Filled boxes include both edges, hence the + 1. drawRect already covers one pixel more
		// than its size.
		if ( fill )
			Game.fillRect( r.left + ox, r.top + oy, r.right - r.left + 1, r.bottom - r.top + 1 );
		else
			Game.gfx.drawRect( r.left + ox, r.top + oy, r.right - r.left, r.bottom - r.top );
	}
}
