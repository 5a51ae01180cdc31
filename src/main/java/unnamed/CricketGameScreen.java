/*
 * Drives the game's front end as a state machine: setState enters a state and prepares its data,
 * update runs once per frame to read keys and choose the next state, and paint draws the current
 * state. The flow runs from an advertisement through a sound prompt, a logo, a splash and resource
 * loading into the main menu. From there it passes through the play, difficulty, overs or
 * challenge menus until canvas.setScreen hands over to another screen. The two loading states run
 * on a background thread started by startLoader, and update polls the shared loaded flag that run
 * sets before it moves on.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.util.Vector;

import com.draletix.j2me.midlet.AppInfo;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CricketGameScreen extends MenuScreen implements Runnable {
	/**
	 * Advertisement parts filled in by loadContent from the parsed ad. adLoaded stays false until
	 * that has run, and both the intro key handling and the intro drawing wait on it.
	 */
	private Image adImage = null;
    private String adText = "";
    private AdView adView = null;
    private boolean adLoaded = false;
    /**
     * True while the options screen shows its reset confirmation. While it is set, update accepts
     * only 0x8000 (reset, then close) or 0x10000 (close), and paint draws the question instead of
     * the options.
     */
    private boolean resetConfirmShown=false;
	private static final byte STATE_SWITCH_SCREEN	= -100;
	private static final byte STATE_INTRO			= 0;
	private static final byte STATE_SOUND			= 1;
	private static final byte STATE_LOGO			= 2;
	private static final byte STATE_LOADSPLASH		= 3;
    private static final byte STATE_SPLASH			= 4;
	private static final byte STATE_LOADRES			= 5;
	/**
	 * The main menu turns its selected row into a state as STATE_MAIN_MENU + selectedIndex + 1.
	 * Values 7 to 12 must therefore stay consecutive and in the order of the main menu rows: row 0
	 * opens STATE_PLAY_MENU and row 5 opens STATE_QUIT_CONF.
	 */
	private static final byte STATE_MAIN_MENU		= 6;
	private static final byte STATE_PLAY_MENU		= 7;
	private static final byte STATE_FEATURES		= 8;
	private static final byte STATE_OPTIONS			= 9;
	private static final byte STATE_TUTORIAL		= 10;
	private static final byte STATE_ABOUTUS			= 11;
	private static final byte STATE_QUIT_CONF		= 12;
	private static final byte STATE_DIFFICULTY		= 13;
	private static final byte STATE_CHALLENGES		= 14;
	private static final byte STATE_OVERS			= 15;
	private static final byte STATE_RESUME			= 16;
	private static final byte STATE_EXIT			= 127;
	/**
	 * subState values: NORM_SUB is plain menu navigation and ACTION_SEL marks a confirmation step.
	 * setState always resets subState to 0, which is NORM_SUB.
	 */
	private static final byte NORM_SUB				= 0;
	private static final byte ACTION_SEL			= 1;

	private static final byte MENU_QUICK_MATCH	= 0;
	private static final byte MENU_CHALLENGE	= 1;

	private static final byte ITEM_SOUND	= 0;
	private static final byte ITEM_VIB		= 1;
	private static final byte ITEM_RESET	= 2;

	private Image titleImage;

	private String selectedItemText = "";
	/**
	 * x position of the scrolling title text on the features screen, moved 2 pixels left per
	 * update.
	 */
	private int scrollOffset;

	private SqaSprite logoSprite;

	/**
	 * Rows of menuTexts[3] shown by the features screen; menuItemIndex 0 to 2 picks one of them.
	 */
	private int[] menuItemIndices = { 1, 3, 4 };

	public CricketGameScreen(GameCanvas canvas) {
		super(canvas);
	}
	
	/**
	 * Switches to stateId, keeps the old state in previousState and resets subState to 0, then
	 * runs the setup for the new state. Menu states copy their row of menuTexts into menuItems and
	 * reset selectedIndex. The two loading states start the background loader.
	 */
	public 	final void setState(byte stateId) {
		previousState = state;
		state = stateId;
		subState = 0;

		switch (state) {
			// Lands in the main menu state and asks the canvas for screen 2 with argument 0. The
			// early return skips the shared setup below.
			case STATE_SWITCH_SCREEN:
				state = STATE_MAIN_MENU;
				canvas.setScreen((byte) 2, (byte) 0);
				return;

			case STATE_INTRO: {
				// request the advertisement for this screen size
				String serverUrl = AppInfo.getServerUrl();
				String gameId = AppInfo.getGameId();
				// The ad URL carries the game id and the screen size. The request runs on its own,
				// and update polls it for data each frame.
				String url = serverUrl + "adWrapServlet?gid=" + gameId + "&wd=" + screenWidth + "&ht=" + screenHeight
						+ "&msisdn=5550001234&reqID=101";
				adRequest = new AdRequest(url);
				adRequest.start();
				return;
			}

			case STATE_SOUND: {
				// Both bitmap fonts are built from the same glyph image, palette and description
				// file, so font and altFont start out alike. They must exist before STATE_SOUND is
				// painted.
				ImageLoader loader = new ImageLoader();
				loader.load("/fonts/descfont");
				loader.prepare(new int[] {0xffffff, 0}, new int[] {0xffffff, 0}, false);
				Image fontImage = loader.getImage(0);
				font = new BitmapFont(fontImage, "/fonts/descfont.txt", 6);
				loader.load("/fonts/descfont");
				loader.prepare(new int[] {0xffffff, 0}, new int[] {0xffffff, 0}, false);
				Image altFontImage = loader.getImage(0);
				altFont = new BitmapFont(altFontImage, "/fonts/descfont.txt", 6);
				return;
			}

			case STATE_LOGO:
				// loaded is false while the logo sprite is created. If creation throws, the
				// exception is dropped and loaded still becomes true.
				loaded = false;
				try {
					logoSprite = new SqaSprite("logo/synLogo.png");
				} catch (Exception e) {
				}
				loaded = true;
				break;

			case STATE_LOADSPLASH:
				// The splash images are loaded on the loader thread, and update moves on once
				// loaded is true.
				startLoader();
				break;

			case STATE_SPLASH:
				SoundManager.play(0, -1);
				break;

			case STATE_LOADRES:
				startLoader();
	            break;

			case STATE_MAIN_MENU:
				SoundManager.play(0, -1);
				// menuItems gets its own array, so writes to it leave menuTexts[1] untouched.
				menuItems = new String[menuTexts[1].length];
				System.arraycopy(menuTexts[1], 0, menuItems, 0, menuItems.length);
				selectedIndex = 0;
				break;

			case STATE_PLAY_MENU:
				menuItems = new String[menuTexts[2].length];
				System.arraycopy(menuTexts[2], 0, menuItems, 0, menuItems.length);
				selectedIndex = 0;
				break;

			case STATE_FEATURES:
				loaded = false;
				selectedIndex = 0;
				menuItemIndex = 0;
				menuItemCount = 3;
				// Starts on menuTexts[3][1], wrapped to the screen width less 30 pixels. The title
				// scroll starts just off the right edge at screenWidth + 10.
				wrappedLines = MenuLayout.wrap(menuTexts[3][menuItemIndices[menuItemIndex]], screenWidth - 30, MenuLayout.menuFont);
				selectedItemText = menuTexts[3][1];
				scrollOffset = screenWidth+10;
				loaded = true;
				break;

			case STATE_OPTIONS:
				selectedIndex = 0;
				break;

			case STATE_TUTORIAL:
				selectedIndex = 0;
				startTutorial();
				break;

			case STATE_ABOUTUS:
				selectedIndex = 0;
				// The About text joins the app name, the version and menuTexts[3][2], with the ^v
				// and ^^ sequences passed through to MenuLayout.wrap.
				String tmp = AppInfo.getName() + " ^v " + AppInfo.getVersion() + " ^^" + menuTexts[3][2];
				wrappedLines = MenuLayout.wrap(tmp, screenWidth - 30, MenuLayout.menuFont);
				break;

			case STATE_QUIT_CONF:
				selectedIndex = 0;
				break;

			case STATE_DIFFICULTY:
				menuItems = new String[menuTexts[4].length];
				System.arraycopy(menuTexts[4], 0, menuItems, 0, menuItems.length);
				selectedIndex = 0;
				break;

			case STATE_CHALLENGES:
                   menuItems=new String[menuTexts[8].length];
   				   System.arraycopy(menuTexts[8], 0, menuItems, 0, menuItems.length);
   					selectedIndex = 0;

					// Builds three challenge setups. For each row, paint shows index 0 minus index
					// 2 as the target, index 1 minus index 4 as overs left, and 10 minus index 3
					// as wickets left. Index 0 is a random multiple of 20 plus a small random
					// amount, so row 0's target is just the randomRange(8, 12) amount it
					// subtracts.
					matchSetup[0][0] = MenuLayout.randomRange(6, 12, true)*20+  MenuLayout.randomRange(5, 20, true) ;
					matchSetup[0][1] = 20;
					matchSetup[0][2] =matchSetup[0][0]-  MenuLayout.randomRange(8, 12, true) ;
					matchSetup[0][3] = MenuLayout.randomRange(8, 9, true);
					matchSetup[0][4] = 19;
					matchSetup[0][5] = 3;
					matchSetup[0][6] = 0;

					matchSetup[1][0] = MenuLayout.randomRange(6, 12, true)*20+    MenuLayout.randomRange(5, 30, true) ;
					matchSetup[1][1] = 20;
					// Row 1's target is the randomRange(20, 40) amount subtracted, and its overs
					// left come to 20 - 17 = 3.
					matchSetup[1][2] =  matchSetup[1][0]- MenuLayout.randomRange(20, 40, true) ;
					matchSetup[1][3] = MenuLayout.randomRange(6, 8, true);
					matchSetup[1][4] = 17;
					matchSetup[1][5] = -1;
					matchSetup[1][6] = 0;

					matchSetup[2][0] = MenuLayout.randomRange(6, 12, true)*20 +MenuLayout.randomRange(5, 20, true) ;
					matchSetup[2][1] = 10 ;
					// Row 2's target depends on the difficulty picked just before: selectedMode 0
					// gives 12, 1 gives 24 and 2 gives 36. With 10 and 9 stored, overs left is 1.
					// The difficulty state sets selectedMode before calling
					// setState(STATE_CHALLENGES), and this setup relies on that order.
					matchSetup[2][2] = matchSetup[2][0]- (selectedMode*12+12);
					matchSetup[2][3] = MenuLayout.randomRange(6, 8, true);
					matchSetup[2][4] = 9;
					matchSetup[2][5] = -1;
					matchSetup[2][6] = 0;
                    break;

			case STATE_OVERS:
				menuItems = new String[menuTexts[7].length];
				System.arraycopy(menuTexts[7], 0, menuItems, 0, menuItems.length);
				selectedIndex = 0;
				break;

			case STATE_RESUME:
				// Fixed labels: index 0 resumes the saved game, and index 1 starts over after a
				// confirmation.
				menuItems = new String[] {"RESUME", "NEW"};
				selectedIndex = 0;
				break;

			case STATE_EXIT:
				return;
		}
	}


	/**
	 * Reads input through processInput, then handles keysPressed for the current state. In the
	 * menus, 0x404 moves to the previous row and 0x900 to the next, both wrapping, while 0x4020 or
	 * 0x8000 chooses. In most states 0x10000 leads back toward an earlier menu. The tests are
	 * chained with else, so only one branch acts per frame.
	 */
	public 	final void update() {
		processInput();

		switch (state) {
			case STATE_SWITCH_SCREEN:
				if ((keysPressed & 0x10000) != 0) {
					setState(STATE_MAIN_MENU);
				}
				break;

			case STATE_INTRO:
				// parse the downloaded advertisement
				if (adRequest != null && adRequest.getData() != null) {
					AdParser parser = new AdParser();
					adContent = parser.parse(new ByteArrayInputStream(adRequest.getData()));
					loadContent(adContent);
					adRequest = null;
				}
					// The 0x8000 key is ignored until the ad has loaded. Leaving releases the ad
					// view before the sound prompt is set up.
					if ((keysPressed & 0x8000) != 0 && adLoaded) {
						if (adView != null) {
                            adView.release();
                            adView = null;
                        }
						setState(STATE_SOUND);
					}
					break;

            case STATE_SOUND:
                    // Both keys go to the logo and start the intro and crack tracks. 0x8000 passes
                    // 100 to playTracks and 0x10000 passes 0.
                    if ((keysPressed & 0x8000) != 0) {
                        setState(STATE_LOGO);
                        SoundManager.playTracks(new String[] {
                                "/sounds/intro.mid",
                                "/sounds/crack.mid"
                        }, 100);
                    } else if ((keysPressed & 0x10000) != 0) {
                        setState(STATE_LOGO);
                        SoundManager.playTracks(new String[] {
                                "/sounds/intro.mid",
                                "/sounds/crack.mid"
                        }, 0);
                    }
            break;

			case STATE_LOGO:
				// subState counts frames from 0. The logo stays for 32 updates; on the 33rd the
				// sprite is dropped and loading starts.
				if (subState < 32) {
					subState++;
				} else {
					logoSprite = null;
					setState(STATE_LOADSPLASH);
				}
				break;

			case STATE_LOADSPLASH:
				// Waits for run on the loader thread to set loaded.
				if (loaded) {
					setState(STATE_SPLASH);
				}
				break;

			case STATE_SPLASH:
				// 0xdffff covers every bit below 0x100000 except 0x20000, so nearly any key leaves
				// the splash.
				if ((keysPressed & 0xdffff) != 0) {
					setState(STATE_LOADRES);
				}
				break;

			case STATE_LOADRES:
				if (loaded) {
					setState(STATE_MAIN_MENU);
				}
				break;
			
			case STATE_MAIN_MENU:
				
				if ((keysPressed & 0x10000) != 0) {
					subState=NORM_SUB;
				}
				else if ((keysPressed & 0x404) != 0) {
					if (subState == NORM_SUB) {
						if (selectedIndex > 0) {
							selectedIndex--;
						} else {
							// Wraps around: with six rows, moving back from row 0 lands on row 5.
							selectedIndex = (byte) (menuItems.length - 1);
						}
					}
				} 
				else if ((keysPressed & 0x900) != 0) {
					if (subState == NORM_SUB) {
						if (selectedIndex < menuItems.length - 1) {
							selectedIndex++;
						} else {
							selectedIndex = 0;
						}
					}
				} 
				else if ((keysPressed & 0x4020) != 0 || 
				(keysPressed & 0x8000) != 0) {
					SoundManager.stop(0);
					// Example: row 2 gives state 6 + 2 + 1 = 9, which is STATE_OPTIONS. Menu music
					// stops before leaving.
					setState((byte) (STATE_MAIN_MENU + selectedIndex + 1));
				}

                   break;

			case STATE_PLAY_MENU:
				if ((keysPressed & 0x10000) != 0) {
					if (subState == NORM_SUB) {
						setState(STATE_MAIN_MENU);
					} else {
						subState =NORM_SUB;
					}
				} else if ((keysPressed & 0x404) != 0) {
					if (subState == NORM_SUB) {
						if (selectedIndex > 0) {
							selectedIndex--;
						} else {
							selectedIndex = (byte) (menuItems.length - 1);
						}
					}
				} else if ((keysPressed & 0x900) != 0) {
					if (subState == NORM_SUB) {
						if (selectedIndex < menuItems.length - 1) {
							selectedIndex++;
						} else {
							selectedIndex = 0;
						}
					}
				} else if ((keysPressed & 0x4020) != 0  || (keysPressed & 0x8000) != 0 ) {
					// selectionMode remembers quick match or challenge for the difficulty and
					// overs screens. A quick match with a saved game (hasSavedGame not 0) asks
					// about resuming first.
					selectionMode = selectedIndex;
					if (selectionMode == MENU_QUICK_MATCH) {
						if (hasSavedGame == 0) {
							setState(STATE_DIFFICULTY);
						} else {
							setState(STATE_RESUME);
						}
					} else if (selectionMode == MENU_CHALLENGE) {
						setState(STATE_DIFFICULTY);
					}
				}
				break;

			case STATE_FEATURES:
				if ((keysPressed & 0x10000) != 0) {
					setState(STATE_MAIN_MENU);
				} else if ((keysPressed & 0x1010) != 0) {
					arrowState = 1;
					// Adds menuItemCount - 1 instead of subtracting 1, so the modulo never sees a
					// negative value. From 0 it gives (0 + 2) % 3 = 2, which shows
					// menuTexts[3][4]. arrowState 1 or 2 marks which arrow is held.
					menuItemIndex = (byte) ((menuItemIndex + menuItemCount - 1) % menuItemCount);
					wrappedLines = MenuLayout.wrap(menuTexts[3][menuItemIndices[menuItemIndex]], screenWidth - 30, MenuLayout.menuFont);
				} else if ((keysPressed & 0x2040) != 0) {
					arrowState = 2;
					menuItemIndex = (byte) ((menuItemIndex + 1) % menuItemCount);
					wrappedLines = MenuLayout.wrap(menuTexts[3][menuItemIndices[menuItemIndex]], screenWidth - 30, MenuLayout.menuFont);
				}
				// arrow keys released: back to the idle arrow frame
				if ((keysReleased & 0x1010) != 0) {
					arrowState = 0;
				} else if ((keysReleased & 0x2040) != 0) {
					arrowState = 0;
				}
				// scroll the title text
				if (scrollOffset > 0 - font.stringWidth(selectedItemText) - 10) {
					scrollOffset -= 2;
				} else {
					scrollOffset = screenWidth+10;
				}
				break;

			case STATE_OPTIONS:
				if (resetConfirmShown){
					if ((keysPressed & 0x8000) != 0) {
					    	resetHighScore();
							resetConfirmShown=false;
					}
					else if ((keysPressed & 0x10000) != 0) {
						resetConfirmShown=false;
					}
				}
				else{
			
				if ((keysPressed & 0x10000) != 0) {
					setState(STATE_MAIN_MENU);
				} 

				else if ((keysPressed & 0x404) != 0) {
					// The options have three fixed rows, and previous and next wrap with modulo 3:
					// previous from 0 is (0 + 2) % 3 = 2.
					selectedIndex =(byte)( (selectedIndex + 3 - 1) % 3);
				} else if ((keysPressed & 0x900) != 0) {
					selectedIndex = (byte) ((selectedIndex + 1) % 3);
				} else if ((keysPressed & 0x4020) != 0 || (keysPressed & 0x8000) != 0) {
					if (selectedIndex == ITEM_SOUND) {
							// Volume steps by 10 and wraps to 0 once it reaches 100: 90 goes to
							// 100, and 100 goes to 0.
							int volume = SoundManager.getVolume();
							if (volume < 100) {
                            SoundManager.setVolume(volume + 10);
							} else {
                            SoundManager.setVolume(0);
							}
                        } else if (selectedIndex == ITEM_VIB) {
				    	// vibrationOn toggles between 0 and 1 and is saved at once. Turning it on
				    	// vibrates for 200 ms.
				    	vibrationOn = (byte)(1-vibrationOn) ;
				    	saveSettings();
				    	if (vibrationOn == 1) {
                        GameCanvas.vibrate(200);
						}
                        } else if (selectedIndex == ITEM_RESET) {
                    	// Reset only opens the confirmation; resetHighScore runs when the
                    	// confirmation is accepted.
                    	resetConfirmShown=true;
                        }
					}
				}
				break;

			case STATE_TUTORIAL:
				if ((keysPressed & 0x10000) != 0) {
					setState(STATE_MAIN_MENU);
				}
				break;

			case STATE_ABOUTUS:
				if ((keysPressed & 0x10000) != 0) {
					setState(STATE_MAIN_MENU);
				}
				break;

			case STATE_QUIT_CONF:
				if ((keysPressed & 0x8000) != 0) {
					// Ends the game state and stops all sounds before asking the midlet to exit.
					endGame();
					SoundManager.stopAll();
					GameCanvas.midlet.exitGame(true);
				} else if ((keysPressed & 0x10000) != 0) {
					setState(STATE_MAIN_MENU);
				}
				break;

			case STATE_DIFFICULTY:
				if ((keysPressed & 0x10000) != 0) {
					setState(STATE_PLAY_MENU);
				} else if ((keysPressed & 0x404) != 0) {
					if (subState == NORM_SUB) {
						if (selectedIndex > 0) {
							selectedIndex--;
						} else {
							selectedIndex = (byte) (menuItems.length - 1);
						}
					}

				} else if ((keysPressed & 0x900) != 0) {
					if (subState == NORM_SUB) {
						if (selectedIndex < menuItems.length - 1) {
							selectedIndex++;
						} else {
							selectedIndex = 0;
						}
					}
				} else if ((keysPressed & 0x4020) != 0 || (keysPressed & 0x8000) != 0) {
					// selectedMode keeps the difficulty, while the next screen depends on
					// selectionMode from the play menu.
					selectedMode=selectedIndex;
					if (selectionMode==MENU_QUICK_MATCH)
					setState(STATE_OVERS);
					else if (selectionMode==MENU_CHALLENGE)
					   setState(STATE_CHALLENGES);
				}
				break;

			case STATE_CHALLENGES:
				if ((keysPressed & 0x10000) != 0) {
					setState(STATE_PLAY_MENU);
				} else if ((keysPressed & 0x404) != 0) {
					if (subState == NORM_SUB) {
						if (selectedIndex > 0) {
							selectedIndex--;
						} else {
							selectedIndex = (byte) (menuItems.length - 1);
						}
					}

				} else if ((keysPressed & 0x900) != 0) {
					if (subState == NORM_SUB) {
						if (selectedIndex < menuItems.length - 1) {
							selectedIndex++;
						} else {
							selectedIndex = 0;
						}
					}
				} else if ((keysPressed & 0x4020) != 0 || (keysPressed & 0x8000) != 0) {
					// selectedRow records the chosen challenge row, then the canvas switches to
					// screen 1 with argument 20.
					selectedRow = selectedIndex;
					canvas.setScreen((byte) 1, (byte) 20);
				}
				break;

			case STATE_OVERS:
				if ((keysPressed & 0x10000) != 0) {
					setState(STATE_PLAY_MENU);
				} else if ((keysPressed & 0x404) != 0) {
					if (subState == NORM_SUB) {
						if (selectedIndex > 0) {
							selectedIndex--;
						} else {
							selectedIndex = (byte) (menuItems.length - 1);
						}
					}

				} else if ((keysPressed & 0x900) != 0) {
					if (subState == NORM_SUB) {
						if (selectedIndex < menuItems.length - 1) {
							selectedIndex++;
						} else {
							selectedIndex = 0;
						}
					}
				} else if ((keysPressed & 0x4020) != 0 || (keysPressed & 0x8000) != 0) {
					selectedRow = selectedIndex;
					// Rows 0, 1 and 2 set 5, 10 and 20 overs; any other row keeps the previous
					// overCount.
					if (selectedIndex == 0) {
						overCount = 5;
					} else if (selectedIndex == 1) {
						overCount = 10;
					} else if (selectedIndex == 2) {
						overCount = 20;
					}
					if (selectionMode == MENU_QUICK_MATCH) {
						canvas.setScreen((byte) 1, (byte) 20);
					} else if (selectionMode == MENU_CHALLENGE) {
						setState(STATE_CHALLENGES);
					}
				}
				break;

			case STATE_RESUME:
				if ((keysPressed & 0x404) != 0) {
					if (subState == NORM_SUB) {
						if (selectedIndex > 0) {
							selectedIndex--;
						} else {
							selectedIndex = (byte) (menuItems.length - 1);
						}
					}
				} else if ((keysPressed & 0x900) != 0) {
					if (subState == NORM_SUB) {
						if (selectedIndex < menuItems.length - 1) {
							selectedIndex++;
						} else {
							selectedIndex = 0;
						}
					}
				} else if ((keysPressed & 0x4020) != 0) {
					// With 0x4020, row 0 resumes through screen 1 with argument 26, and row 1 only
					// opens the confirmation. A second 0x4020 there does nothing; only 0x8000
					// confirms.
					if (selectedIndex == 0) {
						canvas.setScreen((byte) 1, (byte) 26);
					} else if (selectedIndex == 1 && subState == NORM_SUB) {
						// ask before discarding the saved game
						subState = ACTION_SEL;
						wrappedLines = BitmapFont.wrap(font, menuTexts[0][15], screenWidth - 30);
					}
				} else if ((keysPressed & 0x8000) != 0) {
					if (selectedIndex == 0) {
						canvas.setScreen((byte) 1, (byte) 26);
					} else if (selectedIndex == 1) {
						if (subState == NORM_SUB) {
							subState = ACTION_SEL;
							wrappedLines = BitmapFont.wrap(font, menuTexts[0][15], screenWidth - 30);
						} else if (subState == ACTION_SEL) {
							// A confirmed new game clears the saved-game flag and ends the game
							// before the difficulty menu.
							hasSavedGame = 0;
							endGame();
							setState(STATE_DIFFICULTY);
						}
					}
				} else if ((keysPressed & 0x10000) != 0) {
					// Leaves to the play menu, or first closes an open confirmation.
					if (subState == NORM_SUB) {
						setState(STATE_PLAY_MENU);
					} else if (subState == ACTION_SEL) {
						subState = NORM_SUB;
					}
				}
				break;

			case STATE_EXIT:
				break;
        }
    }


	/**
	 * Counts frames in frameTick and clears the screen to white with the menu font and a black
	 * pen, then draws the current state. The blinking texts depend on frameTick.
	 */
	public 	final void paint(Graphics g) {
        frameTick++;
        g.setFont(MenuLayout.menuFont);
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(0xffffff);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.setFont(MenuLayout.menuFont);
        g.setColor(0x000000);

        switch (state) {
        	case STATE_SWITCH_SCREEN:
        		drawSoftKeys(g, null, menuTexts[0][5]);
        		break;

        	case STATE_INTRO:
        			g.drawString("Advertisement", screenWidth >>1 , 25,
                        Graphics.HCENTER | Graphics.TOP);
    			
   				// Until loadContent runs, only the waiting text shows. After that the image is
   				// centred, the text sits 40 pixels above the bottom, and the ad view draws itself.
   				if (!adLoaded) {
                       g.drawString("please wait ...",
                               screenWidth >> 1, screenHeight >> 1,
                               Graphics.HCENTER | Graphics.TOP);
                   }
   				  else {
                      // draw the Ad components
                      if (adImage != null) {
                          g.drawImage(adImage, screenWidth >> 1, screenHeight >> 1, Graphics.VCENTER | Graphics.HCENTER );
                      }
                      if (adText != null && !adText.equals("")) {
                           g.drawString(adText,  
                                   screenWidth >> 1,  screenHeight - 40,  
                                   Graphics.HCENTER | Graphics.BOTTOM);
                      }
                      if (adView != null) {
                          adView.draw();
                      }
                    
                      drawSoftKeys(g, menuTexts[0][4], null);
                  }
        		break;

        	case STATE_SOUND:
        		drawPanel(g, false, false);
        		font.drawString(g, menuTexts[0][6], screenWidth >> 1, screenHeight >> 1, Graphics.HCENTER
        				| Graphics.VCENTER);
        		drawSoftKeys(g, menuTexts[0][2], menuTexts[0][3]);
        		break;

			case STATE_LOGO:
				// Skips drawing while the logo sprite is being created.
				if (!loaded) {
					return;
				}
				g.setColor(0xffffff);
				g.fillRect(0, 0, screenWidth, screenHeight);
				logoSprite.drawFrame(g, 0, screenWidth >> 1, screenHeight >> 1, Graphics.HCENTER
						| Graphics.VCENTER);
				break;

			case STATE_LOADSPLASH:
				g.setColor(0x05254E);
				g.fillRect(0, 0, screenWidth, screenHeight);
				// Shown whenever frameTick % 4 is not 0, so the text is visible three frames out
				// of four.
				if (frameTick % 4 != 0) { // blink.
					altFont.drawString(g, menuTexts[0][8], screenWidth >> 1, screenHeight >> 1, Graphics.HCENTER
							| Graphics.VCENTER);
				}
				break;

			case STATE_SPLASH:
				g.drawImage(splashImage, 0, 0, Graphics.LEFT | Graphics.TOP);
				g.drawImage(titleImage, 0, screenHeight, Graphics.LEFT | Graphics.BOTTOM);
				if (frameTick % 4 != 0) { // blink.
					font.drawString(g, "Press Any Key", screenWidth >> 1, screenHeight - 5, Graphics.HCENTER | Graphics.BOTTOM);
				}
				break;

			case STATE_LOADRES:
				g.setColor(0x05254E);
				g.fillRect(0, 0, screenWidth, screenHeight);
				if (frameTick % 4 != 0) { // blink.
					altFont.drawString(g, menuTexts[0][8], screenWidth >> 1, screenHeight >> 1, Graphics.HCENTER
							| Graphics.VCENTER);
				}
				break;

			case STATE_MAIN_MENU:
				drawPanel(g, false, true);
				drawMenuItems(g, menuItems, screenWidth >> 1, 70, Graphics.HCENTER | Graphics.TOP);
				drawSoftKeys(g, "select", null);
				break;

			case STATE_PLAY_MENU:
	            drawPanel(g, false, true);
				drawMenuItems(g, menuItems, screenWidth >> 1, 70, Graphics.HCENTER | Graphics.TOP);
				if (subState == ACTION_SEL) {
					// pop-up box
					g.setColor(0xffffff);
					// The pop-up grows with the wrapped lines. With screenHeight 320, two lines
					// and rowHeight 12, the box starts at 320 - 20 - 24 - 15 = 261 and is 34
					// pixels high.
					g.fillRect(10, screenHeight - 20 - (wrappedLines.size() * rowHeight) - 15, screenWidth - 20, (wrappedLines.size() * rowHeight + 10));
					g.setColor(0x000000);
					g.drawRect(10, screenHeight - 20 - (wrappedLines.size() * rowHeight) - 15, screenWidth - 20, (wrappedLines.size() * rowHeight + 10));
					g.setColor(0x000000);
					MenuLayout.drawWrapped(g, wrappedLines, 10, rowHeight, screenWidth >> 1, screenHeight - 30 - (wrappedLines.size() * rowHeight),
							Graphics.HCENTER | Graphics.TOP, 0, MenuLayout.menuFont);
					drawSoftKeys(g, null, menuTexts[0][0]);
				} else {
					drawSoftKeys(g, "select", menuTexts[0][5]);
				}
				break;

			case STATE_FEATURES:
				if (!loaded)
					return;
				drawPanel(g, false, true);
				drawBackdrop(g);
				drawHighlight(g, 0, 15);
				font.drawString(g, menuTexts[1][1], screenWidth >> 1, 17, Graphics.HCENTER | Graphics.TOP);
				drawSoftKeys(g, null, menuTexts[0][5]);//Softkey.
				break;

			case STATE_OPTIONS:
				// While the reset question is up, it replaces the options view and the case ends
				// early.
				if (resetConfirmShown) {
					drawPanel(g, false, true);
					g.setColor(0xC3AF43);
					g.fillRect(screenWidth >> 3, (screenHeight >> 1) - (screenHeight >> 4), screenWidth - (screenWidth >> 2),
							(screenHeight >> 3));
					altFont.drawString(g, "Are you sure you want", screenWidth >> 1, (screenHeight >> 1) - 10, Graphics.HCENTER | Graphics.VCENTER);
					altFont.drawString(g, "to reset high score?", screenWidth >> 1, (screenHeight >> 1) + 10, Graphics.HCENTER | Graphics.VCENTER);
					drawSoftKeys(g, menuTexts[0][2], menuTexts[0][3]);
					break;
				}
				drawPanel(g, true, true);
    			font.drawString(g, menuTexts[1][2], screenWidth >>1,25, Graphics.HCENTER| Graphics.TOP);
    			g.setColor(0x000000);
    		int highlightY;
            // The highlight frame is drawn over the plain button of the selected row. Rows are 24
            // pixels apart, and their text sits 4 pixels lower.
            if (selectedIndex == 0) {
                highlightY = 108;
            } else if (selectedIndex == 1) {
                highlightY = 132;
            } else {
                highlightY = 156;
            }
				buttonSprite.drawFrame(g, 0, screenWidth >> 1, 108, Graphics.HCENTER | Graphics.TOP);
				buttonSprite.drawFrame(g, 0, screenWidth >> 1, 132, Graphics.HCENTER | Graphics.TOP);
				buttonSprite.drawFrame(g, 0, screenWidth >> 1, 156, Graphics.HCENTER | Graphics.TOP);

                buttonSprite.drawFrame(g, 1, screenWidth >> 1, highlightY, Graphics.HCENTER
						| Graphics.TOP);	

	              // Sound
	            if (selectedIndex == 0) {
					font.drawString(g,menuTexts[0][11] , (screenWidth >> 1) - 10, 112, Graphics.RIGHT | Graphics.TOP);
					font.drawString(g, ":", screenWidth >> 1, 112, Graphics.LEFT | Graphics.TOP);
					font.drawString(g, SoundManager.getVolume()+"", (screenWidth >> 1) + 10, 112, Graphics.LEFT | Graphics.TOP);
				} else {
					font.drawString(g,menuTexts[0][11] , (screenWidth >> 1) - 10, 112, Graphics.RIGHT | Graphics.TOP);
					font.drawString(g, ":", screenWidth >> 1, 112, Graphics.LEFT | Graphics.TOP);
					font.drawString(g, SoundManager.getVolume()+"", (screenWidth >> 1) + 10, 112, Graphics.LEFT | Graphics.TOP);
				}
			
				// Vibrator
	            font.drawString(g,menuTexts[0][12] , (screenWidth >> 1) - 10, 136, Graphics.RIGHT | Graphics.TOP);
				font.drawString(g, ":", screenWidth >> 1, 136, Graphics.LEFT | Graphics.TOP);
				// vibrationOn, 0 or 1, picks the label at menuTexts[0][17] or menuTexts[0][18].
				font.drawString(g,menuTexts[0][17+vibrationOn] , (screenWidth >> 1) + 10, 136, Graphics.LEFT | Graphics.TOP);

				// Reset HighScore
				font.drawString(g,"Reset High Score" , (screenWidth >> 1) , 160, Graphics.HCENTER | Graphics.TOP);

    			drawSoftKeys(g, "change", menuTexts[0][5]);//Softkey.
				break;

			case STATE_TUTORIAL:
				drawPanel(g, true, true);
				font.drawString(g, menuTexts[1][3], screenWidth >> 1, 25, Graphics.HCENTER | Graphics.TOP);
				drawBanner(g, 80);
				drawSoftKeys(g, null, menuTexts[0][5]);//Softkey.
				break;

			case STATE_ABOUTUS:
				drawPanel(g, true, true);
				font.drawString(g,menuTexts[1][4], screenWidth >>1,25, Graphics.TOP|Graphics.HCENTER );
				BitmapFont.drawList(g, font, wrappedLines, 20, 10, screenWidth >> 1, 60, Graphics.HCENTER | Graphics.TOP, 0);
				drawSoftKeys(g, null, menuTexts[0][5]);//Softkey.
				break;	

			case STATE_QUIT_CONF:
				drawPanel(g, false, true);
				g.setColor(0x000000);
				g.fillRect(screenWidth >> 3, (screenHeight >> 1) - (screenHeight >> 4), screenWidth - (screenWidth >> 2), 
																			(screenHeight >> 3));
				altFont.drawString(g, menuTexts[0][7], screenWidth >> 1, (screenHeight >> 1), Graphics.HCENTER | Graphics.VCENTER);
				drawSoftKeys(g, menuTexts[0][2], menuTexts[0][3]);
				break;

			case STATE_DIFFICULTY:
				drawPanel(g, false, true);
				drawMenuItems(g, menuItems, screenWidth >> 1, 70, Graphics.HCENTER | Graphics.TOP);
				drawSoftKeys(g, "select", menuTexts[0][5]);//Softkey.
				break;

			case STATE_CHALLENGES:
				drawPanel(g, false, true);
				drawMenuItems(g, menuItems, screenWidth >> 1, 70, Graphics.HCENTER | Graphics.TOP);
				g.setColor(0x00608D);
				// The clip is narrowed to the status box, then reset to the full screen before the
				// soft keys, which lie outside the box.
				g.setClip(24, 179, screenWidth-50+2, 72);
				g.fillRect(25, 180, screenWidth-50, 70); //Draw the status box.
				g.setColor(0x000000);
				g.drawRect(25, 180, screenWidth-50, 70); //Draw the status box.
				// The values follow the row under the cursor, taken from the matchSetup rows built
				// when the state was entered.
				font.drawString(g,"TARGET : " +(matchSetup[selectedIndex][0]-matchSetup[selectedIndex][2]), screenWidth>>1, 190 , Graphics.HCENTER | Graphics.TOP);
				if (selectedIndex == 0) {
					font.drawString(g,"BALLS LEFT : " + 2, screenWidth>>1, 210 , Graphics.HCENTER | Graphics.TOP);
				} else {					
					font.drawString(g,"OVERS LEFT  : " + (matchSetup[selectedIndex][1] - matchSetup[selectedIndex][4]), screenWidth>>1, 210 , Graphics.HCENTER | Graphics.TOP);
				}
				font.drawString(g,"WICKETS LEFT : " + (10-matchSetup[selectedIndex][3]), screenWidth>>1, 230 , Graphics.HCENTER | Graphics.TOP);
				g.setClip(0, 0, screenWidth, screenHeight);
				drawSoftKeys(g, "select", menuTexts[0][5]);//Softkey.
				break;

			case STATE_OVERS:
				drawPanel(g, false, true);
				drawMenuItems(g, menuItems, screenWidth >> 1, 70, Graphics.HCENTER | Graphics.TOP);
				drawSoftKeys(g, "select", menuTexts[0][5]);//Softkey.
				break;

			case STATE_RESUME:
				drawPanel(g, false, true);
				drawMenuItems(g, menuItems, screenWidth >> 1, 70, Graphics.HCENTER | Graphics.TOP);
				if (subState == NORM_SUB) {
					drawSoftKeys(g, "select", menuTexts[0][5]);
				} else if (subState == ACTION_SEL) {
					// confirmation pop-up
					g.setColor(0x00608D);
					// Same box geometry as the play menu pop-up, but the text starts 5 pixels
					// lower.
					g.fillRect(10, screenHeight - 20 - (wrappedLines.size() * rowHeight) - 15, screenWidth - 20, (wrappedLines.size() * rowHeight + 10));
					g.setColor(0xffffff);
					g.drawRect(10, screenHeight - 20 - (wrappedLines.size() * rowHeight) - 15, screenWidth - 20, (wrappedLines.size() * rowHeight + 10));
					BitmapFont.drawList(g, font, wrappedLines, 10, rowHeight, screenWidth >> 1, screenHeight - 25 - (wrappedLines.size() * rowHeight),
							Graphics.HCENTER | Graphics.TOP, 0);
					drawSoftKeys(g, menuTexts[0][2], menuTexts[0][3]);
				}
				break;

			case STATE_EXIT:
				ExitScreen.paint(g);
				break;
              }
	}
		
	/**
	 * Draws each item as a button with its text, on rows at 70 + i * 24 with the text 2 pixels
	 * lower. The row at selectedIndex uses button frame 1 and the others use frame 0. Three items
	 * land at 70, 94 and 118.
	 */
	private void drawMenuItems(Graphics g, String[] items, int x, int yOffset, int anchor) {
		for (int i = 0; i < items.length; i++) {
			if (i == selectedIndex) {
				buttonSprite.drawFrame(g, 1, screenWidth >> 1, 70 + i* 24, Graphics.HCENTER
						| Graphics.TOP);
				font.drawString(g, items[i], x+1, 72 + i* 24 , Graphics.HCENTER | Graphics.TOP);
			} else {
				buttonSprite.drawFrame(g, 0, screenWidth >> 1, 70 + i* 24, Graphics.HCENTER
						| Graphics.TOP);
				font.drawString(g, items[i], x+1, 72 + i* 24 , Graphics.HCENTER | Graphics.TOP);
			}
		}
	}


		/**
		 * Sorts the parsed ad parts by type into the image, the text and the view. A later part of
		 * the same type replaces an earlier one, and parts of other types are ignored. adLoaded is
		 * set even when the vector is empty, which still lets the intro continue.
		 */
		private void loadContent(Vector content)
    {
        Object obj = null;
        for (int i=0; i<content.size(); i++)
        {
            obj = content.elementAt(i);
            if (obj instanceof Image)
                adImage = (Image)obj;
            else if (obj instanceof String)
                adText = (String)obj;
            else if (obj instanceof AdView)
                adView = (AdView)obj;
        }
        adLoaded = true;
    }


		/**
		 * loaded is cleared before the thread starts, so update cannot advance on a stale true
		 * value and run enters its loop.
		 */
		private void startLoader() {
			loaded = false;
			new Thread(this).start();
		}

	/**
	 * Loader thread: does the loading for the current state once, then sets loaded, which ends the
	 * loop. Other states just set loaded. Loading failures are caught, so loaded is still set.
	 */
	public final void run() {
		while (!loaded)
		{
			switch(state)
			{
				case STATE_LOADSPLASH:
					// splash and title images
					try {
						splashImage = MenuLayout.loadImage("/menu/splash.png");
						titleImage = MenuLayout.loadImage("/menu/title.png");
					} catch (Exception e) {
						System.out.println("Exception while creating images in Menu Screen Splash Load" + e.toString());
					}
					startMenu();
					break;

				case STATE_LOADRES:
					try {
						// The title image is released once the splash has been shown, and the
						// splash image is reloaded only if it is missing.
						titleImage = null;
						if (splashImage == null) {
							splashImage = MenuLayout.loadImage("/menu/splash.png");
						}

						arrowSprite = new SqaSprite("menu/arrows.sqa");
						teamLogosSprite = new SqaSprite("elements/teamLogos.sqa");
						buttonSprite = new SqaSprite("menu/buttons.sqa");
						instructionsSprite = new SqaSprite("menu/instructions.sqa");
						MenuLayout.loadImage("/menu/zenga.png");
						
						ImageLoader load = new ImageLoader();
						load.load("/batting/stance");
						load.prepare(Palette.colors[12], Palette.colors[12], false);
						stanceImage = load.getImage(0);

						// translucent overlay band
						bandHeight = Math.max(1, screenHeight >> 8);
						int[] starline = new int[screenWidth * bandHeight];
						for (int i = 0; i < starline.length; i++) {
							starline[i] = 0xB2787878;
						}
						overlayImage = Image.createRGBImage(starline, screenWidth, bandHeight, true);

						starline = new int[screenWidth * 100];
						for (int i = 0; i < starline.length; i++) {
							starline[i] = 0xAA88944D;
						}
						Image.createRGBImage(starline, screenWidth, 100, true);
					} catch (Exception e) {
					}
					break;

				default:
					break;
			}
			loaded = true;
		}
	}

	/**
	 * Stops sound 0, the track that the menu states start with play(0, -1).
	 */
	public static void stopMusic() {
        SoundManager.stop(0);
    }


    /**
     * Restarts the menu track only when state is the splash or the main menu, the two states whose
     * setup starts it.
     */
    public static void startMenuMusic() {
        if (state == STATE_SPLASH || state == STATE_MAIN_MENU) {
            SoundManager.play(0, -1);
        }
    }
}
