package unnamed;

/**
 * The ball in flight down the pitch, from the bowler's hand (frame 0) to the
 * batsman's crease (frame FLIGHT_FRAMES); any later frame means no ball in play.
 */
public final class Ball {

	static final int FLIGHT_FRAMES = 24;

	/** the delivery being bowled, -1 none */
	int delivery = -1;
	int frame = FLIGHT_FRAMES + 1;
	/** where the ball leaves the hand and where it reaches the crease */
	int startX;
	int startY;
	int endX;
	int endY;
	/** the frame at which it pitches, and how high it bounces */
	int bounceFrame = FLIGHT_FRAMES / 2;
	int bounceHeight;

	public final void setDelivery(int delivery) {
		this.delivery = delivery;
	}

	public final void setFrame(int frame) {
		this.frame = frame;
	}

	/** sets the flight from the release point to the crease */
	final void setPath(int fromX, int fromY, int toX, int toY, int pitchFrame, int height) {
		startX = fromX;
		startY = fromY;
		endX = toX;
		endY = toY;
		bounceFrame = pitchFrame;
		bounceHeight = height;
	}

	final void update() {
		if (inFlight()) {
			frame++;
		}
	}

	final boolean inFlight() {
		return delivery >= 0 && frame <= FLIGHT_FRAMES;
	}

	/** true once the ball has reached the crease */
	final boolean arrived() {
		return delivery >= 0 && frame >= FLIGHT_FRAMES;
	}

	final int getX() {
		return startX + (endX - startX) * Math.min(frame, FLIGHT_FRAMES) / FLIGHT_FRAMES;
	}

	/** the ground position along the pitch, lifted by the bounce after pitching */
	final int getY() {
		int f = Math.min(frame, FLIGHT_FRAMES);
		int y = startY + (endY - startY) * f / FLIGHT_FRAMES;
		if (f > bounceFrame && bounceFrame < FLIGHT_FRAMES) {
			int t = f - bounceFrame;
			int span = FLIGHT_FRAMES - bounceFrame;
			y -= bounceHeight * t * (2 * span - t) / (span * span);
		}
		return y;
	}
}
