/*
 * Stand-in for the ad network's view (its SDK cannot be had here): a plain object that
 * holds the view's address and draws nothing.
 */
package unnamed;

public final class AdView {

    private final String address;

    public AdView(String address) {
        this.address = address;
    }

    public final void draw() {
    }

    public final void release() {
    }
}
