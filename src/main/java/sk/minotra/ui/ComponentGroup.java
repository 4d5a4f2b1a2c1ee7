/*
 * Widget that holds children in order, the last added being on top, and tracks one focused child.
 * A key goes to the focused child first; if the child does not consume it, the arrow keys move the
 * focus among interactive children. Taps and drags go to the topmost child under the point. When
 * the group or any child is dirty, render repaints the group and then every child. finishRender
 * and advanceAnimation each walk the whole tree.
 */
package sk.minotra.ui;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Widget holding other widgets, one of which has the focus.
 */
public class ComponentGroup extends Widget {
	
	/** Focus change event sent to the click listener */
	public static final short EVENT_FOCUS = 13;
	
	private Graphics graphics;
	/**
	 * Package-private and ordered: the order sets paint order, focus order and the hit-test order.
	 */
	Vector children = new Vector();
	private Widget focused;
	private ResizeHandler resizeHandler;
	
	
	public ComponentGroup(GameContext context, Graphics g) {
		super(context);
		graphics = g;
	}
	
	
	public final Graphics getGraphics() {
		return graphics;
	}
	
	
	public final void setResizeHandler(ResizeHandler h) {
		resizeHandler = h;
	}
	
	
	public final ResizeHandler getResizeHandler() {
		return resizeHandler;
	}
	
	
	final Widget child(int i) {
		return (Widget) children.elementAt(i);
	}
	
	
	public final void addChild(Widget w) {
		insertChild(children.size(), w);
	}
	
	
	/**
	 * Insert the widget at the index.
	 */
	public final void insertChild(int index, Widget w) {
		// The index must lie in 0..size; the child's parent is set to this group.
		children.insertElementAt(w, index);
		w.setParent(this);
		invalidate();
	}
	
	
	public final void remove(Widget w) {
		children.removeElement(w);
		// Removing the focused child leaves nothing focused, so focusNext starts again from the
		// first child.
		if (focused == w)
			focused = null;
		invalidate();
	}
	
	
	/**
	 * Direct child of the type, or null.
	 */
	public final Widget getByType(int type) {
		// Searches only direct children and returns the first match.
		for (int i = 0; i < children.size(); i++)
			if (child(i).getType() == type)
				return child(i);
		return null;
	}
	
	
	public final void focus(Widget w) {
		focused = w;
		// The focus change is sent to the click listener, not a focus listener.
		dispatch(getClickListener(), EVENT_FOCUS);
	}
	
	
	public final Widget getFocused() {
		return focused;
	}
	
	
	/**
	 * Focus the next interactive child, without wrapping.
	 */
	public final boolean focusNext() {
		// With nothing focused, indexOf gives -1, so the search starts at child 0.
		for (int i = children.indexOf(focused) + 1; i < children.size(); i++)
			if (child(i).isInteractive()) {
				focus(child(i));
				return true;
			}
		return false;
	}
	
	
	/**
	 * Focus the previous interactive child, without wrapping.
	 */
	public final boolean focusPrevious() {
		// With nothing focused, the search starts from the last child.
		int i = (focused == null ? children.size() : children.indexOf(focused));
		while (--i >= 0)
			if (child(i).isInteractive()) {
				focus(child(i));
				return true;
			}
		return false;
	}
	
	
	/**
	 * Interactive when a child is.
	 */
	public boolean isInteractive() {
		for (int i = 0; i < children.size(); i++)
			if (child(i).isInteractive())
				return true;
		return false;
	}
	
	
	public boolean handleKey(short action, int key, int gameAction) {
		if (focused != null && focused.handleKey(action, key, gameAction))
			return true;
		if (action != 0)
			return false;
		// Up or left moves back, down or right moves forward; at either end false is returned and
		// the key stays unhandled.
		if (gameAction == Canvas.UP || gameAction == Canvas.LEFT)
			return focusPrevious();
		if (gameAction == Canvas.DOWN || gameAction == Canvas.RIGHT)
			return focusNext();
		return false;
	}
	
	
	/**
	 * Topmost child under the point.
	 */
	private Widget childAt(int x, int y) {
		// Searched from the end, so a child added later and overlapping wins the point.
		for (int i = children.size() - 1; i >= 0; i--)
			if (child(i).getBounds().contains(x, y))
				return child(i);
		return null;
	}
	
	
	public boolean onTap(int x, int y) {
		Widget w = childAt(x, y);
		return w != null && w.onTap(x, y);
	}
	
	
	public void onDragStart(int x, int y) {
		Widget w = childAt(x, y);
		if (w != null)
			w.onDragStart(x, y);
	}
	
	
	public void onDragEnd(int x, int y) {
		Widget w = childAt(x, y);
		if (w != null)
			w.onDragEnd(x, y);
	}
	
	
	public boolean isDirty() {
		if (super.isDirty())
			return true;
		for (int i = 0; i < children.size(); i++)
			if (child(i).isDirty())
				return true;
		return false;
	}
	
	
	/**
	 * When it or a child changed, its host paints and then every child 
	 * inside the clip.
	 */
	public Bounds render(Graphics g, Bounds clip) {
		// A clean group draws like a plain widget.
		if (!isDirty())
			return super.render(g, clip);
		// The group's own paint can cover its children, so the group and every child are marked
		// dirty and redrawn inside the returned area.
		invalidate();
		Bounds b = super.render(g, clip);
		if (b != null)
			for (int i = 0; i < children.size(); i++) {
				child(i).invalidate();
				child(i).render(g, b);
			}
		return b;
	}
	
	
	/**
	 * Validate the group and its children.
	 */
	public final void finishRender() {
		// Runs after painting to clear dirty flags through all nested groups.
		validate();
		for (int i = 0; i < children.size(); i++)
			if (child(i) instanceof ComponentGroup)
				((ComponentGroup) child(i)).finishRender();
			else
				child(i).validate();
	}
	
	
	protected void advanceAnimation() {
		super.advanceAnimation();
		for (int i = 0; i < children.size(); i++)
			child(i).advanceAnimation();
	}
	
}
