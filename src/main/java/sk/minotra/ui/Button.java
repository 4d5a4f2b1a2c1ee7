/*
 * Widget that carries an image, a sprite and a text for its context to paint; each setter marks it
 * dirty. An interactive button handles a FIRE press by sending EVENT_CLICK to its click listener
 * and consuming the key.
 */
package sk.minotra.ui;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

/**
 * Widget showing an image, a sprite or a text; pressed by FIRE.
 */
public class Button extends Widget {
	
	private boolean interactive;
	private Image image;
	private Object sprite;
	private String text;
	
	
	public Button(GameContext context, boolean interactive) {
		super(context);
		this.interactive = interactive;
	}
	
	
	/**
	 * Set image; a button without bounds takes the image's size.
	 */
	public final void setImage(Image i) {
		image = i;
		// Only a button without bounds takes the image's size, placed at 0,0; bounds set later
		// replace it.
		if (getBounds() == null)
			setBounds(new Bounds(0, 0, i.getWidth(), i.getHeight()));
		invalidate();
	}
	
	
	public final Image getImage() {
		return image;
	}
	
	
	public final void setSprite(Object s) {
		sprite = s;
		invalidate();
	}
	
	
	public final Object getSprite() {
		return sprite;
	}
	
	
	public final void setText(String t) {
		text = t;
		invalidate();
	}
	
	
	public final String getText() {
		return text;
	}
	
	
	public final boolean isInteractive() {
		return interactive;
	}
	
	
	public boolean handleKey(short action, int key, int gameAction) {
		// Only a press (action 0, as KeyEventThread marks presses) of FIRE on an interactive
		// button counts; anything else is left for the parent group.
		if (action != 0 || gameAction != Canvas.FIRE || !interactive)
			return false;
		dispatch(getClickListener(), EVENT_CLICK);
		return true;
	}
	
}
