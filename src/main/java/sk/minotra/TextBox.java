/*
 * Non-interactive text widget whose host must be a Wallet, which paints it. setText and appendText
 * store the text, recompute target and mark the widget dirty. cursor is the drawing offset from
 * the left side; advance moves it and consumeWidth tests it.
 */
package sk.minotra;

import sk.minotra.ui.GameContext;
import sk.minotra.ui.Widget;

/**
 * Line of text drawn by its Wallet at cursor pixels from its left side.
 */
public final class TextBox extends Widget {
  public int cursor;
  public int count;
  public int step;
  public int target;
  public boolean animating;
  public boolean centered;
  private Object text;
  
  public TextBox(GameContext context) {
    super(context);
  }
  
  public final void setText(Object t) {
    text = t;
    retarget();
  }
  
  public final Object getText() {
    return text;
  }
  
  public final void appendText(String s) {
    text = (text == null ? s : text + s);
    retarget();
  }
  
  private void retarget() {
    // Centres only when centered was set before the text changed: a width of 200 and a text width
    // of 120 give a target of 40; otherwise the target is 0.
    target = (centered && text != null ? 
              (getBounds().width - ((Wallet) getHost()).widthOf(text)) / 2 : 0);
    invalidate();
  }
  
  public final boolean consumeWidth(int x) {
    return cursor <= x;
  }
  
  public final void advance(int w) {
    cursor += w;
  }
  
  public final boolean isInteractive() {
    return false;
  }
  
  public final boolean handleKey(short action, int key, int gameAction) {
    return false;
  }
}
