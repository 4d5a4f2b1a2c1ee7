package sk.minotra.ui;

import javax.microedition.lcdui.Graphics;

/**
 * Context of a widget: its animation lengths and its painting.
 */
public interface GameContext {
	
	/**
	 * Value of the widget: index 1 and 2 are the frame counts of the 
	 * forwarding and reverting animations.
	 */
	public short getValue(short index, Widget w);
	
	
	/**
	 * Paint the widget inside the clip bound.
	 */
	public void paint(Graphics g, Bounds clip, Widget w);
	
}
