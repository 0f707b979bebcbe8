import org.junit.Test;

public class ScratchTest {
	static void dump( String what ) {
		Player p = Game.level.player;
		System.out.println( what + ": x=" + p.x + " y=" + p.y + " state=" + p.state + " act=" + p.actionParam + " anim=" + p.animIndex + "/" + p.frameIndex + " phase=" + p.phase );
	}

	@Test
	public void scratch() throws Exception {
		Level l = Phone.play( 0 );
		Player p = l.player;
		p.x = 365; p.updateHitbox();
		dump( "start" );
		Phone.tap( Phone.UP );
		for ( int i = 0; i < 30; ++i ) { Game.update( 50 ); dump( "t" + i ); }
	}
}
