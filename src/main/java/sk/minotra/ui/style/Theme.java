/*
 * Draws a button's image at the widget's top-left corner while the widget is ready, cropped from
 * the image's top-left to optional width and height limits. paint sets the clip before the null
 * and ready check, so the clip is set even when no image is drawn, and FontTheme draws its text
 * under that clip.
 */
package sk.minotra.ui.style;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.ui.Bounds;
import sk.minotra.ui.Button;
import sk.minotra.ui.GameContext;
import sk.minotra.ui.Widget;

/**
 * Paints a button's image while the button is ready.
 */
public class Theme implements GameContext {
	
	/** Largest painted size, -1 for none */
	private int widthLimit = -1;
	private int heightLimit = -1;
	
	
	public final void setWidthLimit(int w) {
		widthLimit = w;
	}
	
	
	public final void setHeightLimit(int h) {
		heightLimit = h;
	}
	
	
	public final short getValue(short index, Widget w) {
		return 0;
	}
	
	
	public void paint(Graphics g, Bounds clip, Widget w) {
		g.setClip(clip.x, clip.y, clip.width, clip.height);
		Image image = ((Button) w).getImage();
		if (image == null || !w.isReady())
			return;
		// The limits crop and do not scale. A 40x30 image with a widthLimit of 32 draws only its
		// left 32 columns at full height, and -1 leaves that side whole.
		int iw = image.getWidth(), ih = image.getHeight();
		if (widthLimit != -1)
			iw = Math.min(iw, widthLimit);
		if (heightLimit != -1)
			ih = Math.min(ih, heightLimit);
		g.drawRegion(image, 0, 0, iw, ih, Sprite.TRANS_NONE, w.getBounds().x, w.getBounds().y, Graphics.TOP | Graphics.LEFT);
	}
	
}
