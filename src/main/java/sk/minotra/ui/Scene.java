package sk.minotra.ui;

import javax.microedition.lcdui.Graphics;

/**
 * Group pushed on the view's stack; the soft keys press its focus widget.
 */
public class Scene extends ComponentGroup {
	
	/** Widget pressed by the soft keys */
	private Widget softKeyWidget;
	
	
	public Scene(GameContext context, Graphics g) {
		super(context, g);
	}
	
	
	public final void setSoftKeyWidget(Widget w) {
		softKeyWidget = w;
	}
	
	
	public boolean handleKey(short action, int key, int gameAction) {
		if (gameAction != GameView.unsetMarker)
			return super.handleKey(action, key, gameAction);
		if (action == 0 && softKeyWidget != null)
			softKeyWidget.dispatch(softKeyWidget.getClickListener(), EVENT_CLICK);
		return true;
	}
	
	
	public final boolean isAnimating() {
		return getState() == STATE_FORWARDING || getState() == STATE_REVERTING;
	}
	
	
	/**
	 * Invalidate every widget of the scene: rendering a dirty group 
	 * repaints all its children.
	 */
	public final void prepareRedraw() {
		invalidate();
	}
	
	
	/**
	 * Fit the scene to the screen.
	 */
	public final void relayout() {
		setBounds(new Bounds(0, 0, GameView.screenWidth, GameView.screenHeight));
		invalidate();
	}
	
}
