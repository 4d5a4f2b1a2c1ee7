/*
 * Host context for TextBox widgets. It measures text as its font width plus the configured
 * spacing, and draws the text at the box's cursor offset, centred vertically. getValue returns 0
 * for every index and widget.
 */
package sk.minotra;

import javax.microedition.lcdui.Graphics;

import sk.minotra.ui.Bounds;
import sk.minotra.ui.GameContext;
import sk.minotra.ui.Widget;
import sk.minotra.ui.text.BitmapFont;

/**
 * Paints a TextBox's text and measures it.
 */
public final class Wallet implements GameContext {
  private BitmapFont font;
  private int spacing;
  
  public final void setFont(BitmapFont f) {
    font = f;
  }
  
  public final BitmapFont getFont() {
    return font;
  }
  
  /**
   * Space that follows each item of text.
   */
  public final void setSpacing(int s) {
    spacing = s;
  }
  
  /**
   * Pixel width of the item's text.
   */
  public final int widthOf(Object item) {
    // Needs setFont first; a 50-pixel text with spacing 4 measures 54.
    return font.getTextWidth(item.toString().toCharArray()) + spacing;
  }
  
  public final short getValue(short index, Widget w) {
    return 0;
  }
  
  public final void paint(Graphics g, Bounds clip, Widget w) {
    // The clip is set before the null-text check, so an empty box still narrows the clip.
    g.setClip(clip.x, clip.y, clip.width, clip.height);
    TextBox box = (TextBox) w;
    
    if(box.getText() == null) {
      return;
    }
    
    Bounds b = w.getBounds();
    // Vertical centring: a box 30 high with a 10-pixel font draws at b.y + 10.
    font.drawChars(g, box.getText().toString().toCharArray(), b.x + box.cursor, 
                   b.y + (b.height - font.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
  }
}
