/*
 * Runs the title screen and the in-game menu pages. update() advances the timers and paintTitle()
 * draws the title or scrolling text chosen by mode. handleInput() reads key bits from Game, moves
 * selected within itemCounts[phase] and, on fire, calls actionPerformed(), which hands off to one
 * select method per phase. Those methods change phase, subState and pendingIndex or write Game
 * flags, and paint() draws the page that phase names: an info page picked by pendingIndex, the
 * image viewer, or a centred item list with the selected row underlined. The constructor fills the
 * row tables once through initItems().
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameMenu {

	// indices dos submenus
	static final byte SM_MAIN = 0;
	static final byte SM_OPTIONS = 1;
	static final byte SM_LEVELS = 2;
	static final byte SM_OTHER = 3;
	static final byte SM_INFO = 4;	
	static final byte SM_IMAGE = 5;

	static final byte MODE_TITLE = 0;
	static final byte MODE_TEXT = 1;
	
	/**
	 * Rows per submenu, indexed by the SM_ constants. handleInput wraps selected inside this
	 * count, so it must not exceed the filled length of the matching itemIds row, which is at most
	 * 7.
	 */
	public int[] itemCounts = new int[ 6 ];
	
	public int selected;
	/**
	 * Text ids laid out as [submenu][row]. The option rows are rewritten in place when a setting
	 * is toggled, so the label always matches the flag.
	 */
	public int[][] itemIds = new int[ 6 ][ 7 ];
	/**
	 * Title text id for the confirmation page, indexed by subState (0..4).
	 */
	public int[] labelIds = new int[ 5 ];
	public ListPanel panel;
	public SpriteSheet sheet;
	/**
	 * A value of -1 means no earlier frame, so the first update after enter() uses a dt of 0.
	 */
	public long lastTime;
	/**
	 * Adds up elapsed ms; blinkOn flips each time it passes 500.
	 */
	public long blinkTimer;
	/**
	 * Adds up elapsed ms in text mode; the scroll advances each time it passes 4000.
	 */
	public long autoTimer;
	public boolean blinkOn;
	// tipo da confirmacao mostrada no submenu SM_OTHER
	public int subState;
	public int phase;
	/**
	 * In SM_INFO it picks which page paintInfo draws. During the subState 4 confirmation it keeps
	 * the image index so that cancel can return to that image.
	 */
	public int pendingIndex;
	public int mode;
	/**
	 * First text line handed to drawLines, kept within 0..panel.maxScroll.
	 */
	public int scroll;
	public Image image;

	public GameMenu() {
		panel = Game.menuPanel;
		sheet = Game.sheets[ 7 ];
		
		initItems();
	}
	
	/**
	 * With first true, the title sheet is shown. Otherwise the scrolling text is shown, and the
	 * level and HUD are frozen while it is up.
	 */
	public final void enter( boolean first ) {
		Game.setColor( 0, 0, 0 );
		Game.fillRect( 0, 0, Game.screenWidth, Game.screenHeight );
		
		if ( first ) {
			// The sheet is loaded only once; later calls reuse the image already held.
			if ( sheet.image == null )
				sheet.load( "/title.png" );
			
			mode = MODE_TITLE;
		} else {
			mode = MODE_TEXT;
			Game.level.frozen = true;
			Game.hud.locked = true;			
		}

		lastTime = -1;
		blinkTimer = 0;
		autoTimer = 0;

		Sound.play( 11 );
	}
	
		
	/**
	 * Dispatches a fire press by phase. SM_INFO has no case here because handleInput sends that
	 * phase to scrollList and returns before it gets here.
	 */
	private final void actionPerformed() {
		switch ( phase ) {
			case SM_MAIN:
				selectMain();
			break;

			case SM_OPTIONS:
				selectOptions();
			break;

			case SM_LEVELS:
				selectLevel();
			break;

			case SM_OTHER:
				selectConfirm();
			break;

			case SM_IMAGE:
				selectImage();
			break;
		}
	}

	// menu principal
	private void selectMain() {
		// Switches on the text id of the highlighted row, not its position. This lets the 6-row
		// and 7-row layouts from initItems share one handler.
		switch ( itemIds[ SM_MAIN ][ selected ] ) {
			case 53:
				phase = SM_INFO;
				pendingIndex = 0;
			return;

			case 54:
				phase = SM_OTHER;
				// Opens the two-row confirmation with row 1 highlighted, so an immediate fire
				// press takes the second row's path.
				selected = 1;
				subState = 1;
			return;

			case 55:
				phase = SM_INFO;
				pendingIndex = 1;
			return;

			case 57:
				phase = SM_OPTIONS;
				selected = 0;
			return;

			case 58:
				phase = SM_INFO;
				pendingIndex = 2;
			return;

			case 111:
				phase = SM_LEVELS;

				// With unlock 8 all six level rows are listed; otherwise only Game.levelsOpen rows
				// are shown. For example, levelsOpen 3 shows ids 99..101.
				if ( Game.isUnlocked( 8 ) )
					itemCounts[ SM_LEVELS ] = 6;
				else
					itemCounts[ SM_LEVELS ] = Game.levelsOpen;

				selected = 0;
			break;

			case 126:
				// Game.progress picks the target. A value of 1 shows info page 3, a value of 3
				// opens the image viewer at image 0, and any other value goes to the subState 4
				// confirmation.
				if ( Game.progress == 1 ) {
					phase = SM_INFO;
					pendingIndex = 3;
					return;
				}

				if ( Game.progress == 3 ) {
					// Drops the old image and asks for a collection before decoding the new one.
					// If the load fails, image stays null.
					image = null;
					System.gc();
					phase = SM_IMAGE;
					selected = 0;
					try {
						image = Image.createImage( "/game_" + selected + ".png" );
						return;
					}
					catch ( Exception e ) {
						return;
					}
				}

				phase = SM_OTHER;
				selected = 0;
				subState = 4;
			return;
		}
	}

	// escolha de uma das imagens: pede confirmacao para abrir o endereco
	private void selectImage() {
		phase = SM_OTHER;
		// Copies the URL for the chosen image. pendingIndex keeps that index so a cancel can
		// reopen the same image.
		Game.url = Game.urls[ selected ];
		pendingIndex = selected;
		selected = 0;
		subState = 4;
		Game.level.dirty = true;
	}

	// tela de confirmacao (sim / nao)
	private void selectConfirm() {
		// Row id 74 runs the action for the current subState; any other row falls through to the
		// return paths below.
		if ( itemIds[ SM_OTHER ][ selected ] == 74 ) {
			switch ( subState ) {
				case 1:
					Game.screenState = 13;
				break;

				case 3:
					resetScores();
					resetMenu();
				break;

				case 4:
					try {
						System.out.println( "performing request for " + Game.url );
						// MIDP platformRequest asks the device to open the URL. The code then
						// waits 500 ms and yields before destroyApp(true) ends the MIDlet. If
						// anything throws, the stack trace is printed and the menu stays up.
						EA_MoHA_MIDlet.instance.platformRequest( Game.url );
						Thread.sleep( 500L );
						Thread.yield();
						EA_MoHA_MIDlet.instance.destroyApp( true );
					}
					catch ( Exception e ) {
						e.printStackTrace();
					}
				break;
			}
			return;
		}

		// Path taken when row 74 is not selected. For subState 1 it returns to the main menu, and
		// for subState 3 it returns to options. For subState 4 it returns to the viewer when
		// progress is 3, and to the main menu otherwise.
		switch ( subState ) {
			case 1:
				resetMenu();
			return;

			case 3:
				phase = SM_OPTIONS;
				selected = 0;
			return;

			case 4:
				if ( Game.progress == 3 ) {
					phase = SM_IMAGE;
					Game.requestRedraw();
					selected = pendingIndex;
					return;
				}

				resetMenu();
			break;
		}
	}

	// menu de opcoes
	private void selectOptions() {
		// Each setting has two ids, one per state, and both cases flip the flag and store the id
		// for the new state. For example, when soundOn is true the row shows 47; a press makes it
		// false and stores 48.
		switch ( itemIds[ SM_OPTIONS ][ selected ] ) {
			// sound
			case 47:
			case 48:	
				Game.soundOn = !Game.soundOn;
				
				if ( Game.soundOn ) {
					itemIds[ SM_OPTIONS ][ selected ] = 47;
					Game.playSound( 5 );
					return;
				} 
				itemIds[ SM_OPTIONS ][ selected ] = 48;
			return;

			// vibe
			case 49:
			case 50:
				Game.vibeOn = !Game.vibeOn;

				if ( Game.vibeOn ) {
					itemIds[ SM_OPTIONS ][ selected ] = 49;
					Sound.reset();
					return;
				}
				itemIds[ SM_OPTIONS ][ selected ] = 50;
			break;

			// musica
			case 51:
			case 52:
				Game.musicOn = !Game.musicOn;
				
				if ( Game.musicOn ) {
					itemIds[ SM_OPTIONS ][ selected ] = 51;
					return;
				} 
				itemIds[ SM_OPTIONS ][ selected ] = 52;
			return;

			// pede confirmacao para apagar os recordes
			case 59:
				phase = SM_OTHER;
				selected = 1;
				subState = 3;
			return;
		}
	}

	// inicia a fase escolhida
	private void selectLevel() {
		// Starts the level whose slot equals the highlighted row. It unfreezes the level and HUD,
		// stores the slot and sets screenState to 2.
		Game.playing = false;
		Game.level.clear();
		Game.level.frozen = false;
		Game.hud.locked = false;
		Game.level.dirty = true;
		Game.selectedSlot = selected;
		Sound.play();
		Game.requestRedraw();
		Game.screenState = 2;
	}
	

	/**
	 * Measures dt with Game.clock() since the previous call. In text mode the scroll steps up
	 * every time autoTimer passes 4000 ms, and wraps to 0 once it is at maxScroll. With maxScroll
	 * 2 the sequence is 0, 1, 2, 0.
	 */
	public final void update() {
		long dt = 0;
		long time = Game.clock();
		
		if ( lastTime != -1 )
			dt = time - lastTime;

		switch ( mode ) {
			case MODE_TEXT:
				autoTimer += dt;
				
				if ( autoTimer > 4000 ) {
					panel.setStyle( (byte)1, 0 );
					
					if( scroll == panel.maxScroll ) {
						scroll = 0;
						
					}
					else if ( panel.canScroll ) {
						++scroll;
						
						if ( scroll > panel.maxScroll )
							--scroll;
					}
					
					autoTimer = 0;
				}
			break;
		}
		
		blinkTimer += dt;
		
		// The blink flips when more than 500 ms has built up. The leftover time is dropped because
		// the timer is reset to 0.
		if (blinkTimer > 500) {
			blinkTimer = 0;
			blinkOn = !blinkOn;
		}
		
		lastTime = time;
		// Key bit 16 leaves this screen. The first time, selectedSlot goes from -1 to 0; later
		// presses set gotoMenu only when the HUD is ready. Either way screenState becomes 2, and
		// the key is released so the same press is not handled twice.
		if ( Game.isPressed( 16 ) ) {
			if ( Game.selectedSlot == -1)
				Game.selectedSlot = 0;
			else {
				if ( Game.hud.ready )
					Game.gotoMenu = true;
			}
			Game.screenState = 2;
			Sound.play();
			Game.releaseInput( 16 );
		}		
	}

	public final void paintTitle() {
		Point v = Game.viewport;

		switch ( mode ) {
			case MODE_TITLE:
				sheet.draw( 0, 0 );
			break;

			case MODE_TEXT:
				Game.setColor( 0, 0, 0 );
				Game.fillRect( 0, 0, Game.screenWidth, Game.screenHeight );
				// Text area runs from y 42 down to 75 px above the bottom edge.
				int top = Game.screenHeight - 42 - 75;
				panel.setStyle( (byte)1, 0 );
				panel.layOut( 34, 220, top );
				panel.drawLines( scroll, v.x + v.w >> 1, 42, 12, v );
				// Frames 0 and 2 of sheet 8 are centred horizontally. One is drawn at y -10, the
				// other ends exactly at viewport y + top.
				Game.sheets[ 8 ].drawFrame( 0, ( Game.screenWidth >> 1 ) - ( Game.sheets[ 8 ].widths[ 0 ] >> 1 ), -10, 0, v, true );
				Game.sheets[ 8 ].drawFrame( 2, ( Game.screenWidth >> 1 ) - ( Game.sheets[ 8 ].widths[ 2 ] >> 1 ), v.y + v.top - Game.sheets[ 8 ].heights[ 2 ], 0, v, true );
			break;
		}

		// texto piscante
		if ( blinkOn ) {
			if ( Game.textStyle != 1 )
				panel.setStyle( (byte)0, 0 );
			else
				panel.setStyle( (byte)1, 0 );

			// The prompt row is drawn only during the on half of the blink cycle.
			panel.drawRow( 105, v.x + v.w >> 1, Game.screenHeight, 24, v, -1, false );
		}
	}
	
	public final void handleInput() {
		if ( Game.isPressed( 8192 ) ) {
			// SM_MAIN is the only phase not listed, so back from the main menu resumes play. It
			// clears the level and unfreezes the level and HUD.
			if ( phase != SM_OTHER 
				&& phase != SM_LEVELS 
				&& phase != SM_OPTIONS
				&& phase != SM_IMAGE
				&& phase != SM_INFO ) {
				// volta pro jogo
				Game.playing = false;
				Game.level.clear();
				Game.level.dirty = true;
				Game.level.frozen = false;
				Game.hud.locked = false;
				Game.requestRedraw();
				return;
			}

			if ( phase == SM_OTHER && subState == 3 ) {
				phase = SM_OPTIONS;
				selected = 0;
				Game.requestRedraw();
				return;
			}

			if ( phase == SM_OTHER && subState == 4 && Game.progress == 3 ) {
				phase = SM_IMAGE;
				selected = pendingIndex;
				Game.requestRedraw();
				return;
			}

			// Leaving the viewer frees the image and returns to the main menu with row 4 selected,
			// which holds id 126 in the 7-row layout.
			if ( phase == SM_IMAGE ) {
				image = null;
				System.gc();
				
				phase = SM_MAIN;
				selected = 4;
				
				Game.requestRedraw();
				Game.level.dirty = true;
				return;
			}

			// volta pro menu
			resetMenu();
			Game.requestRedraw();
			return;
		} 

		// Info pages have no selection; their keys scroll the text instead.
		if ( phase == SM_INFO ) {
			scrollList();
			return;			
		}

		// Key bit 1 moves up and wraps: on the 4-row options page, 0 becomes 3. The key is
		// released even in the viewer, where nothing moves.
		if ( Game.isPressed( 1 ) ) {
			if ( phase != SM_IMAGE ) {
				selected--;

				if ( selected < 0 )
					selected = itemCounts[ phase ] - 1;
			}
			
			Game.releaseInput( 1 );
		}

		// Down wraps from the row count back to 0.
		if ( Game.isPressed( 2 ) && phase != SM_IMAGE ) {
			selected++;

			if ( selected == itemCounts[ phase ] )
				selected = 0;
			
			Game.releaseInput( 2 );
		}

		if ( Game.isPressed( 16 ) ) {
			actionPerformed();
			Game.requestRedraw();
		}

		// Key bit 16384 acts as fire except in the viewer, where it cycles through images 0, 1 and
		// 2. Images 0 and 1 load /game_N.png and image 2 loads /logo.png; a failed load leaves
		// image null.
		if ( Game.isPressed( 16384 ) ) {
			if ( phase != SM_IMAGE )
				actionPerformed();
			else {
				// passa para a proxima imagem
				selected++;
				if ( selected == itemCounts[ phase ] )
					selected = 0;
				image = null;
				System.gc();
				
				try {
					if ( selected < 2 ) 
						image = Image.createImage( "/game_" + selected + ".png" );
					else
						image = Image.createImage( "/logo.png" );
				}
				catch ( Exception e ) {

				}					
			
			}
				
			Game.requestRedraw();
		}
	}
	
	/**
	 * Fills a 14 px strip at the bottom of the screen in whatever colour is currently set.
	 */
	private static void clearHud() {
		Game.fillRect( 0, Game.screenHeight - 14, Game.screenWidth, 14 );
	}
	
	public final void paint( Point v ) {
		if ( phase == SM_INFO ) {
			paintInfo( v );

			return;
		}
		else if ( phase == SM_IMAGE ) {
			paintImage( v );
			
			return;
		}
		
		clearHud();
		
		int y;

		if ( phase == SM_OTHER ) {
			// titulo da confirmacao
			panel.setStyle( (byte)0, 0 );
			// labelIds[subState] picks the title text drawn above the confirmation rows.
			panel.layOut( labelIds[ subState ], v.x - 10, v.y );
			panel.drawLines( 0, v.x >> 1, v.top + 40, 8, v );
			
			// Pushes the rows down by three line pitches minus 5, making room for the title.
			y = ( panel.lineHeight + panel.lineGap ) * 3 - 5;
		}
		else {
			y = 10;
		}

		panel.setStyle( (byte)0, 3 );
		// Height used to centre the list. Row i is drawn at (screenHeight - blockHeight)/2 +
		// i*pitch + y. With lineHeight 14, gap 2 and 4 rows: 16*4 - 4 = 60, so on a 320 px screen
		// row 0 sits at 130 + y.
		final int blockHeight = ( panel.lineHeight + panel.lineGap ) * itemCounts[ phase ] - ( panel.lineGap << 1 );

		for ( int i = 0; i < itemCounts[ phase ]; ++i ) {
			panel.setStyle( (byte)0, 3 );

			int width = panel.drawRow(  itemIds[ phase ][ i ],
										Game.screenWidth >> 1, 
										( ( Game.screenHeight - blockHeight ) >> 1 ) + i * ( panel.lineHeight + panel.lineGap ) + y,
										12,
										v, 
										-1,
										false );

			// sublinha o item selecionado
			if ( i == selected ) {
				// The underline is 8 px wider than the drawn text, centred, and sits 10 px below
				// the row's y.
				width += 8;
				Game.setColor( 231, 211, 132 );
				int y2 = ( ( Game.screenHeight - blockHeight ) >> 1 ) + i * ( panel.lineHeight + panel.lineGap ) + y + 10;
				final int x = ( Game.screenWidth - width ) >> 1;
				
				Game.drawLine( x, y2, x + width, y2 );
			}
		}
		
		Game.setSoftKeys( 114, 116 );
	}


	/**
	 * When progress is not 0, id 126 is inserted at row 4, giving seven main rows instead of six.
	 * The level row count set here is recomputed each time selectMain opens that page.
	 */
	private void initItems() {
		if ( Game.progress != 0 ) {
			itemIds[ SM_MAIN ][ 0 ] = 111;
			itemIds[ SM_MAIN ][ 1 ] = 58;
			itemIds[ SM_MAIN ][ 2 ] = 57;
			itemIds[ SM_MAIN ][ 3 ] = 53;
			itemIds[ SM_MAIN ][ 4 ] = 126;
			itemIds[ SM_MAIN ][ 5 ] = 55;
			itemIds[ SM_MAIN ][ 6 ] = 54;
			itemCounts[ SM_MAIN ] = 7;
		}
		else {
			itemIds[ SM_MAIN ][ 0 ] = 111;
			itemIds[ SM_MAIN ][ 1 ] = 58;
			itemIds[ SM_MAIN ][ 2 ] = 57;
			itemIds[ SM_MAIN ][ 3 ] = 53;
			itemIds[ SM_MAIN ][ 4 ] = 55;
			itemIds[ SM_MAIN ][ 5 ] = 54;
			itemCounts[ SM_MAIN ] = 6;
		}
			
		itemIds[ SM_OTHER ][ 0 ] = 74;
		itemIds[ SM_OTHER ][ 1 ] = 75;
		itemCounts[ SM_OTHER ] = 2;
			
			
		itemIds[ SM_OPTIONS ][ 0 ] = ( Game.soundOn ? 47 : 48 );
		itemIds[ SM_OPTIONS ][ 1 ] = ( Game.vibeOn ? 49 : 50 );
		itemIds[ SM_OPTIONS ][ 2 ] = ( Game.musicOn ? 51 : 52 );
		itemIds[ SM_OPTIONS ][ 3 ] = 59;
		itemCounts[ SM_OPTIONS ] = 4;
	
		itemIds[ SM_LEVELS ][ 0 ] = 99;
		itemIds[ SM_LEVELS ][ 1 ] = 100;
		itemIds[ SM_LEVELS ][ 2 ] = 101;
		itemIds[ SM_LEVELS ][ 3 ] = 102;
		itemIds[ SM_LEVELS ][ 4 ] = 103;
		itemIds[ SM_LEVELS ][ 5 ] = 104;	
		itemCounts[ SM_LEVELS ] = Game.levelsOpen;
		
		itemCounts[ SM_IMAGE ] = 3;
		
		labelIds[ 0 ] = 79;
		labelIds[ 1 ] = 79;
		labelIds[ 2 ] = 76;
		labelIds[ 3 ] = 80;
		labelIds[ 4 ] = 128;
	}
	
	/**
	 * Returns to the main page at row 0 with scroll 0. It sets Game.playing and clears the level.
	 */
	public final void resetMenu() {
		Game.playing = true;
		Game.level.clear();
		Game.level.dirty = true;
		phase = SM_MAIN;
		selected = 0;
		
		panel.setStyle( (byte)0, 0 );
		
		scroll = 0;
	}

	/**
	 * pendingIndex 0 selects text 34 and 1 selects 35. The text is laid out 220 wide starting at y
	 * 77, with a hint drawn below it.
	 */
	private void paintTextPage( Point v ) {
		int id;
		if ( pendingIndex == 0 )
			id = 34;
		else
			id = 35;
		int top = Game.screenHeight - 77 - 75;
		panel.setStyle( (byte)1, 0 );
		panel.layOut( id, 220, top );
		panel.drawLines( scroll, v.x + v.w >> 1, 77, 12, v );
		panel.drawHint( v.x + v.w >> 1, Game.screenHeight - 75 + 12, v );
	}

	/**
	 * Only slots holding a score of 0 or more are drawn, so after resetScores nothing is shown.
	 * Rows are 2*lineHeight - 12 apart; for example, lineHeight 14 gives a 16 px step.
	 */
	private void paintScores( Point v ) {
		panel.setStyle( (byte)1, 0 );
		
		for ( int i = 0; i < 6; ++i ) {
			if ( Game.scores[ i ] >= 0L ) {
				panel.drawRow( 99 + i, 13, 40 + v.top + ( i * ( ( panel.lineHeight << 1 ) - 12 ) ), 2, v, -1, false );
				Game.drawMedal( true, i, 139, 40 + v.top + ( i * ( ( panel.lineHeight << 1 ) - 12 ) ), 0L );
				String str = String.valueOf( Game.scores[ i ] );
				panel.drawText( str, v.x + v.w - 25 - 20, 40 + v.top + ( i * ( ( panel.lineHeight << 1 ) - 12 ) ), 1, v, -1, false );
			}
		}
	}
	
	private void paintInfo( Point v ) {
		clearHud();
		Game.setSoftKeys( 114, -1 );		
		
		switch ( pendingIndex ) {
			case 0:
			case 1:	
				paintTextPage( v );
			return;

			case 2:
				paintScores( v );
				Game.setSoftKeys( 114, -1 );
			return;
			
			case 3:
				panel.setStyle( (byte)1, 0 );
				panel.layOut( 127, v.x + v.w - 20, v.y );
				panel.drawLines( 0, v.x + v.w >> 1, -10 + v.top, 12, v );			
			return;

			case 4:
				panel.setStyle( (byte)1, 0 );
				panel.layOut( 128, v.x + v.w - 20, v.y );
				panel.drawLines( 0, v.x + v.w >> 1, -10 + v.top, 12, v );	
			break;
		}
	}

	/**
	 * Images 0 and 1 are drawn top-aligned with caption 129; image 2 is drawn centred with caption
	 * 130.
	 */
	private void paintImage( Point v ) {
		Game.setColor( 0, 0, 0 );
		Game.fillRect( 0, 0, Game.screenWidth, Game.screenHeight );
		int id;
		if ( selected < 2 ) {
			Game.gfx.drawImage( image, Game.screenWidth >> 1, 0, Graphics.HCENTER | Graphics.TOP );
			clearHud();
			id = 129;
		}
		else {			
			Game.gfx.drawImage( image, Game.screenWidth >> 1, Game.screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER );
			clearHud();
			id = 130;
		}
		
		panel.setStyle( (byte)1, 0 );
		panel.layOut( id, 230, 50 );
		
		panel.drawLines( 0, v.x + v.w >> 1, Game.screenHeight - 64, 24, v );
		Game.setSoftKeys( 114, 113 );
	}

	/**
	 * Fire or down advances the scroll only when panel.canScroll, clamped at maxScroll. Up
	 * decrements the scroll with a floor of 0. A redraw is requested on every call.
	 */
	private void scrollList() {
		if ( ( Game.isPressed( 16 ) || Game.isPressed( 2 ) ) && panel.canScroll ) {
			scroll++;			
			
			if ( scroll > panel.maxScroll )
					scroll--;
		}
			
		if ( Game.isPressed( 1 ) ) {
			scroll--;
			
			if ( scroll < 0 )
				scroll = 0;
		}
		
		Game.requestRedraw();
	}		
	
	/**
	 * A value of -1 marks an empty slot, which paintScores skips.
	 */
	private static void resetScores() {
		for ( int i = 0; i < 6; ++i )
			Game.scores[ i ] = -1L;
	}
}
