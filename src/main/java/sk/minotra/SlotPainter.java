/*
 * Paints a slot column widget as a GameContext: three body frames stacked around the widget's
 * centre, an optional pair of highlight frames on one row, and up to three symbol frames near the
 * bottom-right. Row data comes from the widget cast to SlotState, and all three sprites must be
 * set through the setters before paint runs.
 */
package sk.minotra;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.ui.Bounds;
import sk.minotra.ui.GameContext;
import sk.minotra.ui.Widget;

public final class SlotPainter implements GameContext
{
	private static short defaultValue = 0;
	private Sprite bodySprite;
	private Sprite lightSprite;
	private Sprite symbolSprite;
	private SlotState state;
	
	/**
	 * Returns 0 for every index and widget.
	 */
	public final short getValue(short index, Widget widget)
	{
		if (index == 1) {
			return 0;
		}
		return 0;
	}
	
	public final Bounds getBounds(Widget widget)
	{
		return new Bounds(widget.getBounds());
	}
	
	public final void paint(Graphics g, Bounds clip, Widget widget)
	{
		// The clip is set before the state-3 check, so skipped widgets still leave g clipped.
		g.setClip(clip.x, clip.y, clip.width, clip.height);
		if (widget.getState() == 3) {
			return;
		}
		// The widget must be a SlotState, or this cast throws ClassCastException.
		state = (SlotState)widget;
		// Top-left corner of the centred body sprite, e.g. a width of 60 and a sprite width of 40
		// give x + 10.
		int centerX = widget.getBounds().x + (widget.getBounds().width - bodySprite.getWidth()) / 2;
		int centerY = widget.getBounds().y + (widget.getBounds().height - bodySprite.getHeight()) / 2;
		
		// Integer steps: a sprite width of 21 gives 21/2*3 = 30 left of the right edge, and a
		// height of 30 gives 2*(30/3) = 20 above the bottom.
		int symbolX = widget.getBounds().getRight() - symbolSprite.getWidth() / 2 * 3;
		int symbolY = widget.getBounds().getBottom() - (symbolSprite.getHeight() / 3 << 1);
		
		// Frame 0 is drawn one sprite height above the centre, frame 1 at it, and frame 2 one
		// height below.
		bodySprite.setFrame(this.state.bodyFrames[0]);
		bodySprite.setPosition(centerX, centerY - bodySprite.getHeight());
		bodySprite.paint(g);
		bodySprite.setFrame(this.state.bodyFrames[1]);
		bodySprite.setPosition(centerX, centerY);
		bodySprite.paint(g);
		bodySprite.setFrame(this.state.bodyFrames[2]);
		bodySprite.setPosition(centerX, centerY + bodySprite.getHeight());
		bodySprite.paint(g);
		// -1 means no highlight; otherwise both light frames are inset 1 pixel from the left and
		// right edges at centerY - h/2 + lightIndex*h, e.g. h 40 and centerY 100 give 80 for index
		// 0.
		if (this.state.lightIndex != -1)
		{
			lightSprite.setFrame(0);
			lightSprite.setPosition(widget.getBounds().x + 1, centerY - bodySprite.getHeight() / 2 + this.state.lightIndex * bodySprite.getHeight());
			lightSprite.paint(g);
			lightSprite.setFrame(1);
			lightSprite.setPosition(widget.getBounds().getRight() - lightSprite.getWidth() - 1, centerY - bodySprite.getHeight() / 2 + this.state.lightIndex * bodySprite.getHeight());
			lightSprite.paint(g);
		}
		// -1 marks an empty symbol row, which is skipped.
		if (this.state.symbolFrames[0] != -1)
		{
			symbolSprite.setFrame(this.state.symbolFrames[0]);
			symbolSprite.setPosition(symbolX, symbolY - bodySprite.getHeight());
			symbolSprite.paint(g);
		}
		if (this.state.symbolFrames[1] != -1)
		{
			symbolSprite.setFrame(this.state.symbolFrames[1]);
			symbolSprite.setPosition(symbolX, symbolY);
			symbolSprite.paint(g);
		}
		if (this.state.symbolFrames[2] != -1)
		{
			symbolSprite.setFrame(this.state.symbolFrames[2]);
			symbolSprite.setPosition(symbolX, symbolY + bodySprite.getHeight());
			symbolSprite.paint(g);
		}
	}
	
	public final void setBodySprite(Sprite sprite)
	{
		bodySprite = sprite;
	}
	
	public final void setLightSprite(Sprite sprite)
	{
		lightSprite = sprite;
	}
	
	public final void setSymbolSprite(Sprite sprite)
	{
		symbolSprite = sprite;
	}
	
	/**
	 * Always a zero-sized rectangle at the origin.
	 */
	public final Bounds emptyBounds(Widget widget)
	{
		return new Bounds(0, 0, 0, 0);
	}
}
