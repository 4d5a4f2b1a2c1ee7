package sk.minotra.ui.style;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import sk.minotra.ui.Bounds;
import sk.minotra.ui.ComponentGroup;
import sk.minotra.ui.GameContext;
import sk.minotra.ui.Widget;

/**
 * Context of groups and scenes; paints nothing of its own.
 */
public final class Layout implements GameContext {
	
	public final short getValue(short index, Widget w) {
		return 0;
	}
	
	
	public final void paint(Graphics g, Bounds clip, Widget w) {
	}
	
	
	/**
	 * Copy of the group's bounds.
	 */
	public final Bounds boundsFor(ComponentGroup group) {
		return new Bounds(group.getBounds());
	}
	
	
	/**
	 * New image of the group's size with the group drawn into it.
	 */
	public final Image render(ComponentGroup group) {
		Bounds b = group.getBounds();
		Image image = Image.createImage(b.width, b.height);
		Graphics g = image.getGraphics();
		g.translate(-b.x, -b.y);
		group.invalidate();
		group.render(g, new Bounds(b));
		return image;
	}
	
}
