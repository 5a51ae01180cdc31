/*
 * Full-screen canvas that runs the game loop and passes painting, updates and key events to one of
 * three screens: menu (0), match (1) or bowling (2), chosen by the screen byte. A background
 * thread started in the constructor repaints and then updates the active screen about every 60 ms
 * while the canvas is visible. setScreen switches screens, and on the way back to the menu it
 * drops the match screen's loaded assets and the shared image caches. In landscape orientation, a
 * prompt to rotate the phone replaces all other drawing.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import com.draletix.j2me.midlet.GameMidlet;

/**
 * The main canvas of the game.
 * It holds references to the screens and forwards painting, updates and
 * key events to the active one.
 */
public final class GameCanvas extends Canvas implements Runnable {
	private Thread thread;
        static GameMidlet midlet;
	static CricketGameScreen menuScreen;
	static GameScreen gameScreen;
	private BowlingScreen bowlingScreen;
	private byte screen = 0;
	/**
	 * Written by the system's show and hide callbacks and read by the loop thread, which is why it
	 * is volatile.
	 */
	private volatile boolean visible;
	private boolean landscape = false;
	/**
	 * Guards paint against being entered again while it is still running.
	 */
	private boolean painting = false;

	public GameCanvas(GameMidlet midlet) {
            this.midlet=midlet;
            setFullScreenMode(true);
            MenuScreen.setSize(getWidth(), getHeight());
            menuScreen = new CricketGameScreen (this);
            gameScreen = new GameScreen (this);
            bowlingScreen = new BowlingScreen (this);

            // The thread starts before the first setScreen call, but it skips all work until
            // showNotify marks the canvas visible.
            thread = new Thread(this);
            thread.start();

            setScreen ((byte)0, (byte)0);
	}

	public final void hideNotify () {
		visible = false;
		SoundManager.pause();
		if (menuScreen != null) {
			CricketGameScreen.stopMusic();
		}
	}

	public final void showNotify () {
		visible = true;
		if (menuScreen != null) {
			CricketGameScreen.startMenuMusic ();
		}
	}

	/**
	 * Loops while thread still refers to the running thread. Each pass paints, then updates, then
	 * sleeps whatever is left of a 60 ms frame: a 45 ms pass sleeps 15 ms, and an overrun sleeps
	 * 0. Exceptions are printed and the loop carries on.
	 */
	public final void run () {
		while (thread == Thread.currentThread()) {
			if (!visible) {
				continue;
			}

			try {
				// When the canvas is not shown and the match screen is in state 18, it is moved to
				// state 19.
				if (!isShown() && screen == 1 && GameScreen.state == 18) {
					gameScreen.setState ((byte)19);
				}

				long st = System.currentTimeMillis();
				repaint ();
				// serviceRepaints waits for the pending paint to finish, so the update below never
				// overlaps the paint for the same frame.
				serviceRepaints ();

				switch (screen) {
					case 0:
						if (menuScreen != null) {
							menuScreen.update ();
						}
						break;

					case 1:
						if (gameScreen != null) {
							gameScreen.update ();
						}
						break;
					
					case 2:
						if (bowlingScreen != null) {
							bowlingScreen.update();
						}
						break;
				}
	
				st = 60 - (System.currentTimeMillis () - st);
				if (st < 0) {
					st = 0;
				}

				Thread.sleep (st);
			} catch (Exception e) {
				System.out.println ("Error in MainCanvas.run() :- "+e);
			}
		}
	}

	/**
	 * Only records the orientation; paint reads the flag on its next call.
	 */
	public final void sizeChanged(int w, int h) {
		setFullScreenMode(true);
		if (w > h) {
			landscape = true;
		} else {
			landscape = false;
		}
	}

	/**
	 * A paint call that arrives while another is in progress is dropped.
	 */
	public final void paint (Graphics g) {
		if (painting) {
			return;
		}

		painting = true;

		if (landscape) {
			g.setColor(0x00000000);
			g.fillRect (0, 0, getWidth(), getHeight());
			g.setColor(0x00FFFFFF);
			g.drawString ("The game cannot be played in landscape mode.", getWidth() >> 1, getHeight() >> 1, Graphics.HCENTER | Graphics.TOP);
			g.drawString ("Please rotate the phone.", getWidth() >> 1, (getHeight() >> 1) + 25, Graphics.HCENTER | Graphics.TOP);
		} else {

			switch (screen) {
				case 0:
					if (menuScreen != null) {
						menuScreen.paint (g);
					}
					break;

				case 1:
					if (gameScreen != null) {
						gameScreen.paint (g);
					}
					break;
				case 2:
					if (bowlingScreen != null) {
						bowlingScreen.paint (g);    
					}
					break;
	
			}
		}

		painting = false;
	}

	/**
	 * Makes a screen active and passes the state on to it. Entering the menu clears the match
	 * screen's asset fields and the static BattingShot and Resources caches, so those assets must
	 * be loaded again before screen 1 is used. The match screen object itself is kept, so a new
	 * one is built only when gameScreen is null.
	 */
	public final void setScreen (byte screen, byte state) {
		this.screen = screen;

		switch (this.screen) {
			case 0:
				if (menuScreen == null) {
					menuScreen = new CricketGameScreen (this);
				}

				if (gameScreen != null) {
					gameScreen.imageCache = null;
					gameScreen.soundData = null;
					gameScreen.fontData = null;
					gameScreen.menuImage = null;
					gameScreen.spriteBank = null;
					gameScreen.tableData = null;
					gameScreen.playerData = null;
                                        gameScreen.bowlerData = null;
					gameScreen.pitchImage = null;
					gameScreen.scoreImage = null;
					GameScreen.shadowData = null;
					gameScreen.crowdImage = null;
					gameScreen.umpireData = null;
					gameScreen.fieldData = null;
					gameScreen.ballData = null;
					gameScreen.batData = null;
					GameScreen.trailData = null;
					gameScreen.cloudData = null;
					gameScreen.wicketData = null;
					gameScreen.netData = null;
					gameScreen.stumpData = null;
					gameScreen.bannerData = null;
					gameScreen.hudData = null;
					gameScreen.leftData = null;
					gameScreen.rightData = null;
					BattingShot.frames = null;
					Resources.cache = null;
					Resources.sprites = null;
					Resources.fonts = null;
					gameScreen.tempData = null;
				}

				menuScreen.setState (state);
				break;
			
			case 1:
				if (gameScreen == null) {
					gameScreen = new GameScreen (this);
					CricketGameScreen.startGameMusic ();
				}

				gameScreen.setState (state);
				break;
			case 2:
				bowlingScreen.setState (state);
			
		}
	}

	/**
	 * Keys reach only the active screen; an unknown screen code drops them.
	 */
	public final void keyPressed (int ch) {
		switch (screen) {
			case 0:
				if (menuScreen != null) {
					menuScreen.keyPressed (ch);
				}
				break;
			case 1:
				if (gameScreen != null) {
					gameScreen.keyPressed (ch);
				}
				break;
			case 2:
				if(bowlingScreen != null){
					bowlingScreen.keyPressed(ch);
				}
				
		}
	}

	public final void keyReleased (int ch) {
		switch (screen) {
			case 0:
				if (menuScreen != null) {
					menuScreen.keyReleased (ch);
				}
				break;
			case 1:
				if (gameScreen != null) {
					gameScreen.keyReleased (ch);
				}
				break;
			case 2:
				if ( bowlingScreen != null){
					bowlingScreen.keyReleased(ch);
				}
		}
	}

	/**
	 * Does nothing when vibration is switched off in MenuScreen; otherwise it asks the display to
	 * vibrate for interval milliseconds.
	 */
	public static void vibrate (int interval) {
		if (MenuScreen.vibrationOn == 0) {
			return;
		}

		GameMidlet.display.vibrate (interval);
	}
}
