/*
 * Paints a button widget's sprite at the widget's top-left corner, stepping through the sprite's
 * frames by the widget's frame counter, and reports the sprite's size as the default bounds.
 */
package sk.minotra;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.ui.Bounds;
import sk.minotra.ui.Button;
import sk.minotra.ui.GameContext;
import sk.minotra.ui.Widget;

public final class AnimatedSpriteRenderer implements GameContext {  
  public static short thresholdLow = 50;
  public static short thresholdMid = 80;
  public static short thresholdHigh = 110;
  
  /**
   * Index 1 returns the Integer held as the widget's data, narrowed to short; every other index
   * returns 0.
   */
  public final short getValue(short index, Widget widget) {
    if(index == 1) {
      Integer frame = (Integer) widget.getData();

      return frame.shortValue();
    }
    
    return 0;
  }
  
  public final Bounds getBounds(Widget widget) {
    return new Bounds(widget.getBounds());
  }

  
  public final void paint(Graphics g, Bounds dirty, 
                                Widget widget) {
    g.setClip(dirty.x, dirty.y, dirty.width, dirty.height);
    
    // nothing is drawn in state 3
    if(widget.getState() == 3) {
      return;
    }
    
    Sprite s = (Sprite) ((Button) widget).getSprite();
    
    // The modulo wraps the widget's frame counter onto the sprite's frames, so a counter of 13 on
    // a 4-frame sprite shows frame 1.
    s.setFrame(widget.getFrame() % s.getRawFrameCount());
    s.setPosition(widget.getBounds().x, widget.getBounds().y);

    s.paint(g);
  }
  
    public final Bounds getDefaultBounds(Widget widget) {
    Sprite s = (Sprite) ((Button) widget).getSprite();
        
    return new Bounds(0, 0, s.getWidth(), s.getHeight());
  }
}
