public final class Animation {
	public Frame[] frames;
	public int frameCount;

	/**
	 * Reads a list of animations: its size, how many follow, then for each its index, its frame
	 * count and the frames (duration, dx, dy, mirrored, part count, then part, offX, offY each).
	 */
	public static Animation[] load( String path ) {
		Game.open( path );
		Animation[] list = new Animation[ Game.readInt() ];

		for ( int n = Game.readInt(); n > 0; --n ) {
			Animation a = new Animation();
			// Each animation gives its own index, so they may come in any order. An index the file
			// never names stays null in the list.
			list[ Game.readInt() ] = a;
			a.frameCount = Game.readInt();
			a.frames = new Frame[ a.frameCount ];

			for ( int i = 0; i < a.frameCount; ++i ) {
				Frame f = new Frame();
				f.duration = Game.readInt();
				// The file gives ints. They are cut to 16 bits when stored, so a value outside the
				// short range wraps.
				f.dx = (short)Game.readInt();
				f.dy = (short)Game.readInt();
				f.mirrored = Game.readBoolean();
				f.count = Game.readInt();
				f.data = new int[ f.count ];

				// same packing as FrameSprite decodes: part, then offX and offY as signed bytes
				for ( int j = 0; j < f.count; ++j )
					f.data[ j ] = Game.readInt() | ( ( Game.readInt() & 0xFF ) << 8 ) | ( ( Game.readInt() & 0xFF ) << 16 );

				a.frames[ i ] = f;
			}
		}
		return list;
	}
}
