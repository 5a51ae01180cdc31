package unnamed;

public final class Palette {

	public static final int[][] colors = new int[13][];
}
