package net.ixtalio.casinopack.common;

/** A hit area on the screen, given by its left, top, right and bottom edges. */
public class Rect {
	public int x;
	public int y;
	public int right;
	public int bottom;

	public Rect(int left, int top, int right, int bottom) {
		this.x = left;
		this.y = top;
		this.right = right;
		this.bottom = bottom;
	}

	/** True when the point lies inside the area, edges included. */
	public boolean contains(int px, int py) {
		return px >= x && px <= right && py >= y && py <= bottom;
	}
}
