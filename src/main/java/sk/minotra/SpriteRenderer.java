package sk.minotra;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.ui.Bounds;
import sk.minotra.ui.Button;
import sk.minotra.ui.GameContext;
import sk.minotra.ui.Widget;

public final class SpriteRenderer implements GameContext {
  public final short getValue(short index, Widget widget) {

    return 0;
  }
  
  public final Bounds getBounds(Widget context) {
    return new Bounds(context.getBounds());
  }

  public final void paint(Graphics g, Bounds dirty, 
                              Widget context) {
    g.setClip(dirty.x, dirty.y, dirty.width, dirty.height);
    
    Sprite s = (Sprite) ((Button) context).getSprite();
    
    if(s == null) {
      return;
    }
    
    Integer frame = (Integer) context.getData();
    
    s.setFrame(frame.intValue());
    s.setPosition(context.getBounds().x, context.getBounds().y);
    s.paint(g);
  }

  public final Bounds getDefaultBounds(Widget context) {
    return new Bounds(0, 0, 0, 0);
  }
}
