package unnamed;

public final class AdView {

	public final void draw() {
	}

	public final void release() {
	}
}
