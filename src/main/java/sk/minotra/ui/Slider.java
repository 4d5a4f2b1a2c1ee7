/*
 * A focusable entry in a SliderGroup: arrow keys or, when the group allows them, the 2 and 8
 * number keys move focus and scroll the group to the newly focused slider. Taps either focus or
 * click, and vertical drags scroll the group within limits. Key handling casts the parent to
 * SliderGroup, so it must be one.
 */
package sk.minotra.ui;

import javax.microedition.lcdui.Canvas;

public final class Slider extends Widget {
	
	private boolean selectable;
	private boolean dragging = false;
	private int dragStartY;
	private boolean visible = true;
	
	
	/**
	 * Create slider object.
	 */
	public Slider(GameContext context, Object data, boolean interactive, boolean enabled) {
		super(context);
		selectable = interactive;
		setData(data);
		visible = enabled;
	}
	
	
	public final boolean isVisible() {
		return visible;
	}
	
	
	public final boolean handleKey(short action, int key, int gameAction) {
		if (action == 1)
			return false;
		
		Widget previous = getParent().getFocused();
		SliderGroup group = (SliderGroup) getParent();
		boolean numberKeys = group.isNumberKeysEnabled();
		if (gameAction == Canvas.DOWN || (key == Canvas.KEY_NUM8 && numberKeys)) {
			/* Select next */
			getParent().focusNext();
			// If focus did not move, as at the last slider, and the parent is active, the key is
			// reported as unhandled.
			if (previous == getParent().getFocused() && getParent().isActive())
				return false;
		} else if (gameAction == Canvas.UP || (key == Canvas.KEY_NUM2 && numberKeys) ) {
			/* Select previous */
			getParent().focusPrevious();
			if (previous == getParent().getFocused() && getParent().isActive())
				return false;
		} else
			return false;
		
		// Reached after focus moved, or when it stayed but the parent is inactive; scrolls the
		// group to the focused slider.
		group.scrollTo((Slider) group.getFocused());
		
		return true;
	}
	
	
	public final boolean isInteractive() {
		return selectable;
	}
	
	
	public final boolean onTap(int x, int y) {
		// The first tap on an unfocused interactive slider only focuses it; a tap on a focused or
		// non-interactive one sends a click to the parent's click listener.
		if (selectable && getParent().getFocused() != this)
			getParent().focus(this);
		else
			getParent().dispatch(getParent().getClickListener(), EVENT_CLICK);
		return true;
	}
	
	
	public final void onDragStart(int x, int y) {
		dragStartY = y;
	}
	
	
	public final void onDragEnd(int x, int y) {
		if (getParent() instanceof SliderGroup) {
			int dy = y - dragStartY;
			SliderGroup group = (SliderGroup) getParent();
			// Scrolls only if, after shifting by dy, the first slider's top stays at or above the
			// group top and the last slider's top at or below it; with group y 100 and first y
			// 100, a dy of 20 gives 120 and is refused.
			if (group.getFirst().getBounds().getY() + dy <= group.getBounds().getY()
					&& group.getLast().getBounds().y + dy >= group.getBounds().y) {
				group.scrollBy(dy);
				group.invalidate();
				// The start moves only when a scroll is accepted, so a refused drag keeps
				// measuring from the original press.
				dragStartY = y;
			}
		}
	}
	
}
