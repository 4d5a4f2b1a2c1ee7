/*
 * Mutable rectangle with public fields, whose right and bottom edges are exclusive, as contains
 * uses < for them. intersection returns a new rectangle or null, while union grows this one in
 * place.
 */
package sk.minotra.ui;

/**
 * Rectangle.
 */
public final class Bounds {
	
	public int x, y, width, height;
	
	
	public Bounds(int x, int y, int w, int h) {
		this.x = x;
		this.y = y;
		width = w;
		height = h;
	}
	
	
	public Bounds(Bounds b) {
		this(b.x, b.y, b.width, b.height);
	}
	
	
	public final int getX() {
		return x;
	}
	
	
	public final int getY() {
		return y;
	}
	
	
	public final int getRight() {
		return x + width;
	}
	
	
	public final int getBottom() {
		return y + height;
	}
	
	
	/**
	 * Common part of both, or null when they are apart.
	 */
	public final Bounds intersection(Bounds b) {
		int l = Math.max(x, b.x), t = Math.max(y, b.y);
		int r = Math.min(getRight(), b.getRight()), d = Math.min(getBottom(), b.getBottom());
		// Rectangles that only touch share no area: x ranges 0..10 and 10..20 give r = l = 10, so
		// the result is null.
		if (r <= l || d <= t)
			return null;
		return new Bounds(l, t, r - l, d - t);
	}
	
	
	public final boolean intersects(Bounds b) {
		return intersection(b) != null;
	}
	
	
	/**
	 * Grow this to cover the other one too.
	 */
	public final void union(Bounds b) {
		// The right and bottom edges are taken before x and y move: (10,10,5,5) with (0,0,4,4)
		// becomes (0,0,15,15).
		int r = Math.max(getRight(), b.getRight()), d = Math.max(getBottom(), b.getBottom());
		x = Math.min(x, b.x);
		y = Math.min(y, b.y);
		width = r - x;
		height = d - y;
	}
	
	
	public final boolean sameAs(Bounds b) {
		// A null argument compares as different.
		return b != null && b.x == x && b.y == y && b.width == width && b.height == height;
	}
	
	
	public final boolean contains(int px, int py) {
		return px >= x && py >= y && px < getRight() && py < getBottom();
	}
	
}
