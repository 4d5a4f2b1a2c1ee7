/*
 * Non-interactive reel widget that only holds data for SlotPainter: a body frame for each of three
 * rows, a symbol frame per row starting at -1, and the lit row, -1 when none.
 */
package sk.minotra;

import sk.minotra.ui.GameContext;
import sk.minotra.ui.Widget;

/**
 * Rows 0..2 of a reel as SlotPainter draws them.
 */
public final class SlotState extends Widget {
  public int[] bodyFrames = new int[3];
  public int lightIndex = -1;
  public int[] symbolFrames = new int[] { -1, -1, -1 };
  
  public SlotState(GameContext context) {
    super(context);
  }
  
  public final boolean isInteractive() {
    return false;
  }
  
  public final boolean handleKey(short action, int key, int gameAction) {
    return false;
  }
}
