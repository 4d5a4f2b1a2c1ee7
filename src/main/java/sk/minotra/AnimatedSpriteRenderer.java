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
  
  public final short getValue(short index, Widget widget) {
    if(index == 1) {
      Integer frame = (Integer) widget.getData();

      return frame.shortValue();
    }
    
    return 0;
  }
  
  public final Bounds getBounds(Widget context) {
    return new Bounds(context.getBounds());
  }

  
  public final void paint(Graphics g, Bounds dirty, 
                                Widget context) {
    g.setClip(dirty.x, dirty.y, dirty.width, dirty.height);
    
    // nothing is drawn in state 3
    if(context.getState() == 3) {
      return;
    }
    
    Sprite s = (Sprite) ((Button) context).getSprite();
    
    s.setFrame(context.getFrame() % s.getRawFrameCount());
    s.setPosition(context.getBounds().x, context.getBounds().y);

    s.paint(g);
  }
  
    public final Bounds getDefaultBounds(Widget context) {
    Sprite s = (Sprite) ((Button) context).getSprite();
        
    return new Bounds(0, 0, s.getWidth(), s.getHeight());
  }
}
