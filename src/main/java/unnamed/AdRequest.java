package unnamed;

/** fetches an advert on its own thread through DataFetcher */
public final class AdRequest implements Runnable {

	private String url;
	private volatile byte[] data;

	public AdRequest(String url) {
		this.url = url;
	}

	public final void start() {
		new Thread(this).start();
	}

	public final void run() {
		DataFetcher fetcher = DataFetcher.getInstance();
		fetcher.fetch(url);
		if (fetcher.getState() == 3) {
			data = fetcher.takeData();
		} else {
			data = new byte[0];
		}
	}

	/** the advert's bytes: null while loading, empty when the fetch failed */
	public final byte[] getData() {
		return data;
	}
}
