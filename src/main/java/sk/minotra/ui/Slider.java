package sk.minotra.ui;

public final class Slider extends Widget {
	
	private boolean selectable;
	private boolean dragging = false;
	private int dragStartY;
	private boolean visible = true;
	
	
	/**
	 * Create slider object.
	 */
	public Slider(GameContext k, Object data, boolean interactive, boolean enabled) {
		super(k);
		selectable = interactive;
		setData(data);
		visible = enabled;
	}
	
	
	public final boolean updateState() {
		return visible;
	}
	
	
	public final boolean handleKey(short action, int key, int type) {
		if (action == 1)
			return false;
		
		Widget tmp = getParent().getFocused();
		SliderGroup s = (SliderGroup) getParent();
		boolean ber = s.isNumberKeysEnabled();
		if (type == 6 || (key == 56 && ber)) {
			/* Select next */
			getParent().focusNext();
			if (tmp == getParent().getFocused() && getParent().isActive())
				return false;
		} else if (type == 1 || (key == 50 && ber) ) {
			/* Select previous */
			getParent().focusPrevious();
			if (tmp == getParent().getFocused() && getParent().isActive())
				return false;
		} else
			return false;
		
		((SliderGroup) getParent()).scrollTo((Slider) ((SliderGroup) getParent()).getFocused());
		
		return true;
	}
	
	
	public final boolean isInteractive() {
		return selectable;
	}
	
	
	public final boolean onTap(int x, int y) {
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
			int dx = y - dragStartY;
			SliderGroup sg = (SliderGroup) getParent();
			if (sg.getFirst().getBounds().getY() + dx <= sg.getBounds().getY()
					&& sg.getLast().getBounds().y + dx >= sg.getBounds().y) {
				sg.scrollBy(dx);
				sg.invalidate();
				dragStartY = y;
			}
		}
	}
	
}
