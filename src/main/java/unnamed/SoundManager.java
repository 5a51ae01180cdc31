package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * The game's tracks as MMAPI players. A phone without sound (or without a track) plays
 * nothing: every failing player call is passed over.
 */
public final class SoundManager {

	private static Player[] players;
	private static int volume;

	private SoundManager() {
	}

	/** makes a player a track, at volume (0..100) */
	public static void playTracks(String[] paths, int volume) {
		release();
		SoundManager.volume = volume;
		players = new Player[paths.length];
		for (int i = 0; i < paths.length; i++) {
			try {
				InputStream in = SoundManager.class.getResourceAsStream(paths[i]);
				players[i] = Manager.createPlayer(in, "audio/midi");
				players[i].realize();
				players[i].prefetch();
			} catch (Throwable e) {
				if (players[i] != null) {
					players[i].close();
				}
				players[i] = null;
			}
		}
	}

	/** starts a track, loop times (-1 for ever); nothing while the volume is 0 */
	public static void play(int track, int loop) {
		if (players == null || players[track] == null || volume == 0) {
			return;
		}
		try {
			if (players[track].getState() != Player.STARTED) {
				players[track].setLoopCount(loop);
				setLevel(players[track]);
				players[track].start();
			}
		} catch (Throwable e) {
		}
	}

	public static void stop(int track) {
		if (players == null || players[track] == null) {
			return;
		}
		try {
			players[track].stop();
		} catch (Throwable e) {
		}
	}

	public static void stopAll() {
		for (int i = 0; players != null && i < players.length; i++) {
			stop(i);
		}
	}

	public static void pause() {
		stopAll();
	}

	public static void release() {
		for (int i = 0; players != null && i < players.length; i++) {
			try {
				players[i].close();
			} catch (Throwable e) {
			}
		}
		players = null;
	}

	public static int getVolume() {
		return volume;
	}

	/** sets the volume (0..100) and saves it with the settings */
	public static void setVolume(int volume) {
		SoundManager.volume = volume;
		for (int i = 0; players != null && i < players.length; i++) {
			setLevel(players[i]);
		}
		MenuScreen.saveSettings();
	}

	private static void setLevel(Player player) {
		try {
			VolumeControl control = (VolumeControl) player.getControl("VolumeControl");
			control.setLevel(volume);
		} catch (Throwable e) {
		}
	}
}
