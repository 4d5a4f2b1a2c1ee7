package sk.minotra.ui.text;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Font drawn from a strip of glyph images.
 */
public final class BitmapFont {
	
	private Image strip;
	private char[] glyphs;
	private short[] widths;
	private int[] offsets;
	private int spacing;
	
	
	/**
	 * Glyph i starts in the strip after the widths of the glyphs before it, 
	 * each followed by the padding.
	 */
	public BitmapFont(Image strip, char[] glyphs, short[] widths, int spacing, int padding) {
		this.strip = strip;
		this.glyphs = glyphs;
		this.widths = widths;
		this.spacing = spacing;
		offsets = new int[glyphs.length];
		for (int i = 1; i < glyphs.length; i++)
			offsets[i] = offsets[i - 1] + widths[i - 1] + padding;
	}
	
	
	private int indexOf(char c) {
		for (int i = 0; i < glyphs.length; i++)
			if (glyphs[i] == c)
				return i;
		return -1;
	}
	
	
	/**
	 * Draw the characters from the top left point; unknown ones are skipped.
	 */
	public final void drawChars(Graphics g, char[] chars, int x, int y, int anchor) {
		for (int i = 0; i < chars.length; i++) {
			int k = indexOf(chars[i]);
			if (k < 0)
				continue;
			g.drawRegion(strip, offsets[k], 0, widths[k], strip.getHeight(), Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.LEFT);
			x += widths[k] + spacing;
		}
	}
	
	
	public final int getTextWidth(char[] chars) {
		int w = 0;
		for (int i = 0; i < chars.length; i++) {
			int k = indexOf(chars[i]);
			if (k >= 0)
				w += widths[k] + spacing;
		}
		return (w > 0 ? w - spacing : 0);
	}
	
	
	public final int getHeight() {
		return strip.getHeight();
	}
	
}
