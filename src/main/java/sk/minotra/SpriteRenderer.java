/*
 * Paints a button's sprite at the widget's top-left corner, using the frame stored as the widget's
 * Integer data. getValue returns 0 for every index, and getDefaultBounds returns zero bounds.
 */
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
  
  public final Bounds getBounds(Widget widget) {
    return new Bounds(widget.getBounds());
  }

  public final void paint(Graphics g, Bounds dirty, 
                              Widget widget) {
    g.setClip(dirty.x, dirty.y, dirty.width, dirty.height);
    
    Sprite s = (Sprite) ((Button) widget).getSprite();
    
    // A button without a sprite paints nothing beyond setting the clip.
    if(s == null) {
      return;
    }
    
    Integer frame = (Integer) widget.getData();
    
    s.setFrame(frame.intValue());
    s.setPosition(widget.getBounds().x, widget.getBounds().y);
    s.paint(g);
  }

  public final Bounds getDefaultBounds(Widget widget) {
    return new Bounds(0, 0, 0, 0);
  }
}
