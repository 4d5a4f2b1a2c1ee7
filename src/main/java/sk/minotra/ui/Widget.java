package sk.minotra.ui;

import javax.microedition.lcdui.Graphics;

import sk.minotra.ui.event.Event;
import sk.minotra.ui.event.Listener;

/**
 * Abstract widget.
 */
public abstract class Widget {
	
	/** Possible widget states */
	public static final short STATE_IDLE = 0;
	public static final short STATE_FORWARDING = 1;
	public static final short STATE_REVERTING = 2;
	
	/** Widget comm events */
	public static final short EVENT_CLICK = 0;
	public static final short EVENT_IDLE_ANIM_START = 1;
	public static final short EVENT_IDLE_ANIM_STARTED = 2;
	public static final short EVENT_IDLE_ANIM_FINISH = 3;
	public static final short EVENT_IDLE_ANIM_FINISHED = 4;
	public static final short EVENT_BUFFER_CHANGED = 12;
	public static final short EVENT_PUSH = 19;
	public static final short EVENT_POP = 20;
	public static final short EVENT_WIDGET_DRAG_END = 23;
	public static final short EVENT_WIDGET_DRAG_START = 24;
	
	/** Offset added to the frame counter */
	private static final short DISPLACEMENT = 0;
	
	/** Bounding box */
	private Bounds bounds;
	
	/** Parent context */
	private GameContext host;
	
	/** Click event listener */
	private Listener clickListener;
	private Listener focusListener;
	
	/** Animation length of forwarding state */
	private short phase1Frames = 1;
	
	/** Animation length of reverting state */
	private short phase2Frames = 1;
	
	/** Frame counter of animations */
	private short frameCounter = 1;
	
	/** Current state */
	private short state = STATE_IDLE;
	
	/** Is enabled for animations and interaction? */
	private boolean enabled = false;
	
	/** Does this object need redraw */
	private boolean dirty = true;
	
	/** Attached data */
	private Object data = null;
	
	/** User defined type */
	private int type;
	
	/** Is widget pressed */
	private boolean pressed;
	
	/** Parent group */
	private ComponentGroup parent = null;
	
	/** Redraw bounds */
	protected Bounds lastBounds = null;
	
	/** Temporal event object */
	private Event event;
	
	
	public Widget(GameContext context) {
		host = context;
		event = new Event(this, EVENT_CLICK);
		
		/* In default accept user interaction */
		setEnabled(true);
	}
	
	
	/**
	 * Get parent group.
	 */
	public final ComponentGroup getParent() {
		return parent;
	}
	
	
	/**
	 * Only group can set this reference.
	 */
	protected final void setParent(ComponentGroup g) {
		parent = g;
	}
	
	
	/**
	 * Get bounding box.
	 */
	public final Bounds getBounds() {
		return bounds;
	}
	
	
	public void setBounds(Bounds b) {
		bounds = b;
	}
	
	
	/**
	 * Get attached data.
	 */
	public final Object getData() {
		return data;
	}
	
	
	/**
	 * Set user data.
	 */
	public final void setData(Object value) {
		data = value;
	}
	
	
	/**
	 * Get user defined type.
	 */
	public final int getType() {
		return type;
	}
	
	
	/**
	 * Set user type.
	 */
	public final void setType(int value) {
		type = value;
	}
	
	
	public final boolean isPressed() {
		return pressed;
	}
	
	
	public final void press(boolean b) {
		pressed = b;
	}
	
	
	/**
	 * Add event listener.
	 */
	public void setClickListener(Listener l) {
		clickListener = l;
	}
	
	
	/**
	 * Attach focus listener, which receives the animation events, and read 
	 * the frame counts of both animation phases.
	 */
	public void attachFocusListener(Listener l) {
		focusListener = l;
		phase1Frames = host.getValue((short) 1, this);
		phase2Frames = host.getValue((short) 2, this);
		updateState();
	}
	
	
	/**
	 * Get listener.
	 */
	public final Listener getClickListener() {
		return clickListener;
	}
	
	
	/**
	 * Get focus listener.
	 */
	public Listener getFocusListener() {
		return focusListener;
	}
	
	
	/**
	 * Get parent context.
	 */
	public final GameContext getHost() {
		return host;
	}
	
	
	/**
	 * Is widget active i.e.: it and all its ancestors have focus in their 
	 * parents.
	 */
	public final boolean isActive() {
		if (parent != null) {
			for (Widget n = this; n != null; n = n.getParent()) {
				if (n.getParent() == null)
					return true;
				if (n.getParent().getFocused() == n)
					continue;
				else
					return false;
			}
		}
		return false;
	}
	
	
	/**
	 * Mark this widget to be redrawn.
	 */
	public void invalidate() {
		dirty = true;
	}
	
	
	/**
	 * Validate the object.
	 */
	public final void validate() {
		dirty = false;
	}
	
	
	/**
	 * Does this widget need redraw?
	 */
	public boolean isDirty() {
		return dirty;
	}
	
	
	/**
	 * Draw the object using given graphics context and clipping bound. 
	 * Returns the rendered bound on screen or null if nothing changed or is 
	 * completely out of clipping.
	 */
	protected Bounds render(Graphics g, Bounds clip) {
		lastBounds = null;
		/* It is up to date? */
		if (!dirty)
			return null;
		
		/* Mark as drawn */
		dirty = false;
		
		lastBounds = clip.intersection(bounds);
		/* If in clip bound */
		if (lastBounds == null)
			return null;
		
		host.paint(g, lastBounds, this);
		return lastBounds;
	}
	
	
	/**
	 * Get rendered bounds.
	 */
	public final Bounds getRenderedBounds() {
		return lastBounds;
	}
	
	
	/**
	 * Dispatch event if exists.
	 */
	protected final void dispatch(Listener l, short code) {
		dispatchEvent(l, code, -1, -1);
	}
	
	
	/**
	 * Dispatch event if exists with given coordinates.
	 */
	protected final void dispatchEvent(Listener l, short code, int x, int y) {
		if (l == null)
			return;
		/* Fire event */
		event.setCode(code);
		try {
			l.onEvent(event);
		} catch (Exception ex) { /* ignore */ }
	}

	
	/**
	 * Set enabled for animations and interaction, if changed forces 
	 * redraw and sets state.
	 */
	public final void setEnabled(boolean value) {
		if (enabled == value)
			return;
		enabled = value;
		
		invalidate();
		/* Update the state */
		updateState();
	}
	
	
	/**
	 * Sets the state of object.
	 */
	private void updateState() {
		state = (focusListener == null ? STATE_IDLE : (enabled ? STATE_FORWARDING : STATE_REVERTING));
		frameCounter = 1;
	}
	
	
	/**
	 * Is enabled, or still running a reverting animation longer than one 
	 * frame.
	 */
	public final boolean isReady() {
		return (enabled || (state == STATE_REVERTING && phase2Frames > 1));
	}
	
	
	/**
	 * Get current state.
	 */
	public final short getState() {
		return state;
	}
	
	
	/**
	 * Get current frame.
	 */
	public final short getFrame() {
		return (short) (DISPLACEMENT + frameCounter);
	}
	
	
	/**
	 * Perform animations.
	 */
	protected void advanceAnimation() {
		if (focusListener == null)
			return;
		try {
			boolean midway = true;
			switch (state) {
			case STATE_IDLE:
				dispatch(focusListener, (short) 7);
				break;
			case STATE_FORWARDING:
				/* Is just started */
				if (frameCounter == 1) {
					dispatch(focusListener, EVENT_IDLE_ANIM_START);
					midway = false;
				}
				
				/* Is at the end */
				if (frameCounter >= phase1Frames) {
					dispatch(focusListener, EVENT_IDLE_ANIM_STARTED);
					frameCounter = 1;
					state = STATE_IDLE;
					midway = false;
				}
				
				if (midway)
					dispatch(focusListener, (short) 5);
				++frameCounter;
				break;
				
			case STATE_REVERTING:
				/* Is just started */
				if (frameCounter == 1) {
					dispatch(focusListener, EVENT_IDLE_ANIM_FINISH);
					midway = false;
				}
				
				/* Is at the end */
				if (frameCounter >= phase2Frames) {
					dispatch(focusListener, EVENT_IDLE_ANIM_FINISHED);
					frameCounter = 1;
					state = 3;
					enabled = false;
					midway = false;
				}
				
				if (midway)
					dispatch(focusListener, (short) 6);
				++frameCounter;
				break;
				
			default:
				return;
			}
		} catch (Exception e) {
			/* Ignore */
		}
	}
	
	
	/**
	 * Is interactive.
	 */
	public abstract boolean isInteractive();
	
	
	/**
	 * Handle key events.
	 * @param action Key event kind (press or release).
	 * @param key Key code.
	 * @param gameAction Game action.
	 * @return Indicate if screen needs to be redrawn.
	 */
	public abstract boolean handleKey(short action, int key, int gameAction);
	
	
	/**
	 * Handle pointer release.
	 * @return Indicate if screen needs to be redrawn.
	 */
	public boolean onTap(int x, int y) {
		if (isInteractive())
			parent.focus(this);
		dispatch(clickListener, EVENT_CLICK);
		return true;
	}
	
	
	/**
	 * Handle pointer press.
	 */
	public void onDragStart(int x, int y) {
		dispatch(clickListener, EVENT_WIDGET_DRAG_START);
	}
	
	
	/**
	 * Handle pointer drag.
	 */
	public void onDragEnd(int x, int y) {
		dispatch(clickListener, EVENT_WIDGET_DRAG_END);
	}
	
}
