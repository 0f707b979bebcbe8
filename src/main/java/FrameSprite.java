public final class FrameSprite extends Sprite {

	public FrameSprite() {
		super( 0, 0, (byte)0 );
		sheet = Game.sheets[ 9 ];
		animations = Game.frameAnims;

		state = 0;
	}

	public final void tick( long delta ) {
		if ( state == 0 )
			return;

		// Plays until done, then goes idle and resets to animation 0.
		play( 7, delta );

		if ( finished() ) {
			state = 0;
			setAnimation( 0 );
		}
	}

	public final void start( int x, int y ) {
		this.x = x;
		this.y = y;
		this.state = 1;
	}

	public final void paint( Point v ) {
		if ( state == 0 )
			return;

		if ( sheet == null )
			return;
		
		Animation anim = animations[ animIndex ];
		Frame frame = anim.frames[ frameIndex ];
		int offset = 0;
		int count = frame.count;
		int[] f = frame.data;
		int part, offX, offY;
		int drawX;
		
		// cada parte e desenhada duas vezes, a segunda espelhada ao lado da primeira
		for ( int i = 0; i < count; ++i ) {
			// Low byte is the part index. Bits 8 to 15 are x and bits 16 to 23 are y, as signed
			// bytes. Example: 0x00FE0203 gives part 3, offX 2, offY -2.
			part = f[ offset ];
			offset++;
			
			offX = (byte)( ( part >> 8 ) & 0xFF );
			offY = (byte)( ( part >> 16 ) & 0xFF );
			part = ( part & 0xFF );
			
			drawX = ( x + offX );

			// When mirrored, the offset is measured leftward from x.
			if ( ( direction & 1 ) != 0 )
				drawX = ( x - ( offX + sheet.widths[ part ] ) );

			sheet.drawPart( part, drawX, y + offY, direction, v );

			drawX += sheet.widths[ part ];

			// The second copy is drawn just right of the first with the mirror bit flipped.
			sheet.drawPart( part, drawX, y + offY, direction ^ 1, v );			
		}
	}
}
