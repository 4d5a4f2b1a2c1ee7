/*
 * Moves each win into the credits a step at a time. Every tickHud call takes any new win off the
 * shared ReelGame, adds it to the amount still to pay, and pays one step of it. When nothing is
 * left, it asks the parent screen to check the end conditions. flushHud pays the rest at once.
 */
package sk.minotra;

/**
 * Pays a win into the credits over about a second.
 */
public final class Hud {
  private final static int PAY_TICKS = 25;
  
  private GameScreen parent;
  private int remaining;
  private int step;
  
  public Hud(GameScreen parent) {
    this.parent = parent;
  }
  
  public final synchronized boolean isActive() {
    return remaining > 0 || GameScreen.getStats().getWinAmount() > 0;
  }
  
  public final synchronized void tickHud() {
    ReelGame stats = GameScreen.getStats();
    
    if(stats.getWinAmount() > 0) {
      remaining += stats.getWinAmount();
      stats.discardWin();
      // Ceiling division, so the whole amount is paid within PAY_TICKS ticks: 260 gives (260 + 24)
      // / 25 = 11, and 24 ticks of 11 cover it.
      step = (remaining + PAY_TICKS - 1) / PAY_TICKS;
    }
    
    int pay = Math.min(step, remaining);
    stats.addCredits(pay);
    remaining -= pay;
    parent.refreshCredits();
    
    if(remaining == 0) {
      parent.checkEndConditions();
    }
  }
  
  public final synchronized void flushHud() {
    GameScreen.getStats().addCredits(remaining);
    GameScreen.getStats().collectWin();
    remaining = 0;
    parent.refreshCredits();
  }
}
