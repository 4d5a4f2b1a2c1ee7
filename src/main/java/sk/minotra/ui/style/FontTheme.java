/*
 * Paints a button as Theme does, then draws its text in a bitmap font, one row for each
 * newline-separated part, at the widget's left edge. Text is skipped when it is null or the widget
 * is not ready, and setFont must be called before any text is painted.
 */
package sk.minotra.ui.style;

import javax.microedition.lcdui.Graphics;

import sk.minotra.ui.Bounds;
import sk.minotra.ui.Button;
import sk.minotra.ui.Widget;
import sk.minotra.ui.text.BitmapFont;

/**
 * Theme that paints a button's text too, a line under another.
 */
public final class FontTheme extends Theme {
	
	private BitmapFont font;
	
	/** Space between lines */
	private int leading;
	
	
	public final void setFont(BitmapFont f) {
		font = f;
	}
	
	
	public final void setLeading(int l) {
		leading = l;
	}
	
	
	public final void paint(Graphics g, Bounds clip, Widget w) {
		super.paint(g, clip, w);
		String text = ((Button) w).getText();
		if (text == null || !w.isReady())
			return;
		int y = w.getBounds().y, start = 0, end;
		do {
			// An end of -1 marks the last part: it runs to the text's end and stops the loop. For
			// example, "AB\nC" draws AB at y and C at y plus the font height plus the leading.
			end = text.indexOf('\n', start);
			char[] line = text.substring(start, end < 0 ? text.length() : end).toCharArray();
			font.drawChars(g, line, w.getBounds().x, y, Graphics.TOP | Graphics.LEFT);
			y += font.getHeight() + leading;
			start = end + 1;
		} while (end >= 0);
	}
	
}
