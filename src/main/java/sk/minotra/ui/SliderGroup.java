package sk.minotra.ui;

import javax.microedition.lcdui.Graphics;

/**
 * Group of sliders scrolled to keep the focused one in view.
 */
public class SliderGroup extends ComponentGroup {
	
	/** Do keys 2 and 8 move the focus */
	private boolean numberKeys;
	
	
	public SliderGroup(GameContext context, Graphics g, boolean numberKeys) {
		super(context, g);
		this.numberKeys = numberKeys;
	}
	
	
	public final boolean isNumberKeysEnabled() {
		return numberKeys;
	}
	
	
	public final Widget getFirst() {
		return child(0);
	}
	
	
	public final Widget getLast() {
		return child(children.size() - 1);
	}
	
	
	/**
	 * Move every child vertically.
	 */
	public final void scrollBy(int dy) {
		for (int i = 0; i < children.size(); i++)
			child(i).getBounds().y += dy;
		invalidate();
	}
	
	
	/**
	 * Scroll the slider into view.
	 */
	public final void scrollTo(Slider s) {
		Bounds b = s.getBounds();
		if (b.y < getBounds().y)
			scrollBy(getBounds().y - b.y);
		else if (b.getBottom() > getBounds().getBottom())
			scrollBy(getBounds().getBottom() - b.getBottom());
	}
	
}
