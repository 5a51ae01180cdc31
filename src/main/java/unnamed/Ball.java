package unnamed;

public final class Ball {

	public final void setDelivery(int delivery) {
	}

	public final void setFrame(int frame) {
	}
}
