/*
 * Paints a three-row reel column. Each row draws one frame of the digit sprite, centred in the
 * widget and stacked above, on and below the middle, plus a number in the bitmap font to the right
 * of the widget. The widget's data must be an int array of at least three values. setDigitSprite
 * and setFont must be called before paint, which uses both.
 */
package sk.minotra;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.ui.Bounds;
import sk.minotra.ui.GameContext;
import sk.minotra.ui.Widget;
import sk.minotra.ui.text.BitmapFont;

public final class NumberedReelRenderer implements GameContext {
  private static short offset = 0;
  private Sprite digitSprite;
  private BitmapFont font;
  
  public final short getValue(short index, Widget widget) {
    if(index == 1) { 
      return 0;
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
    
    // Each entry encodes a sprite frame and a label: v / 12 selects the frame and v % 12 + 1 the
    // printed number, so 29 shows frame 2 labelled 6.
    int[] rows = (int[]) widget.getData();

    // x and y centre the sprite in the widget; cx is one pixel past its right edge and cy sits
    // near its bottom, and the rows above and below shift by one sprite height.
    int x = widget.getBounds().x + 
              (widget.getBounds().width - digitSprite.getWidth()) / 2,
      y = widget.getBounds().y + 
              (widget.getBounds().height - digitSprite.getHeight()) / 2,
      cx = widget.getBounds().getRight() + 1,
      cy = widget.getBounds().getBottom() - font.getHeight() / 2 + 2;
    

    digitSprite.setFrame(rows[0] / 12);
    digitSprite.setPosition(x, y - digitSprite.getHeight());
    digitSprite.paint(g);
    
    char chars[] = 
      Integer.toString(rows[0] % 12 + 1).toCharArray();
    // Subtracting half the text width centres the label horizontally on cx.
    font.drawChars(g, chars, cx - font.getTextWidth(chars) / 2, 
                             cy - digitSprite.getHeight(), 
                             Graphics.TOP | Graphics.LEFT);     
    
    digitSprite.setFrame(rows[1] / 12);
    digitSprite.setPosition(x, y);
    digitSprite.paint(g);
    
    chars = 
      Integer.toString(rows[1] % 12 + 1).toCharArray();
    font.drawChars(g, chars, cx - font.getTextWidth(chars) / 2, cy, Graphics.TOP | Graphics.LEFT); 
    
    digitSprite.setFrame(rows[2] / 12);
    digitSprite.setPosition(x, y + digitSprite.getHeight());
    digitSprite.paint(g);
    
    chars = 
      Integer.toString(rows[2] % 12 + 1).toCharArray();
    font.drawChars(g, chars, cx - font.getTextWidth(chars) / 2, 
                                    cy + digitSprite.getHeight(), 
                                    Graphics.TOP | Graphics.LEFT);     
  }

  public final void setDigitSprite(Sprite s) {
    digitSprite = s;
  }
  
  public final void setFont(BitmapFont f) {
    font = f;
  }
  
  public final Bounds getDefaultBounds(Widget widget) {
    return new Bounds(0, 0, 0, 0);
  }
}
