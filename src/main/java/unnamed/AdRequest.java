package unnamed;

public final class AdRequest {

	public AdRequest(String url) {
	}

	public final void start() {
	}

	public final byte[] getData() {
		return null;
	}
}
