package unnamed;

public abstract class Sprite {

	int x;
	int y;
	byte mode;
	int stage;
	int frameIndex;
	int frameTime;
	int frameCount;
	boolean finished;

	protected Sprite(int x, int y, byte mode) {
		this.x = x;
		this.y = y;
		this.mode = mode;
	}
}
