package unnamed;

public final class SoundManager {

	private SoundManager() {
	}

	public static void playTracks(String[] paths, int volume) {
	}

	public static void play(int track, int loop) {
	}

	public static void stop(int track) {
	}

	public static void stopAll() {
	}

	public static void pause() {
	}

	public static void release() {
	}

	public static int getVolume() {
		return 0;
	}

	public static void setVolume(int volume) {
	}
}
