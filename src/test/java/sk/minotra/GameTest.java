package sk.minotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static sk.minotra.Play.*;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;

import org.junit.BeforeClass;
import org.junit.Test;

import sk.minotra.ui.Bounds;
import sk.minotra.ui.ComponentGroup;
import sk.minotra.ui.GameView;
import sk.minotra.ui.Scene;
import sk.minotra.ui.Widget;

/**
 * The player's jobs, played on the running game.
 */
public class GameTest {
  /** Widget types of the reels screen */
  static final int REEL = 2, HOLD = 5, BET = 8, SPIN = 9, BANNER = 10;
  /** Line 1 is 0 0 0: a win of 100 at either bet */
  static final int[][] WIN_LINE1 = { rotated(10), rotated(10), rotated(10) };
  /** Line 1 is 4 5 6; reel 0 nudged makes it 5 5 6, reel 2 then 5 5 5 */
  static final int[][] NUDGE = { { 5, 4, 0, 1, 2, 3, 6, 7, 8, 9, 10 }, { 0, 5, 1, 2, 3, 4, 6, 7, 8, 9, 11 }, { 5, 6, 0, 1, 2, 3, 4, 7, 8, 9, 12 } };

  /**
   * Captured once in startGame, so the start-up test still sees the state that existed before
   * other tests ran setUp.
   */
  static String[] atStart;
  static Widget focusAtStart;

  @BeforeClass
  public static void startGame() {
    start();
    atStart = new String[] { hudText(10003), hudText(10004), hudText(10005), (String) display() };
    focusAtStart = tab().getFocused();
  }

  /**
   * Looks up a widget on the reels screen by its type. HOLD + i is the button of reel i.
   */
  static Widget reels(int type) {
    return SoundPlayer.screen.getByType(type);
  }

  @Test
  public void startShowsTheHudAboveTheReelsAndKeysPressButtons() {
    // At start the credits show padded to seven digits, the nudges to two digits, the bet is 20
    // and the display is empty.
    assertEquals("0001000", atStart[0]);
    assertEquals("04", atStart[1]);
    assertEquals("20", atStart[2]);
    assertEquals(null, atStart[3]);
    setUp(1000, 4, 0, NO_WIN, -1, false);
    assertTrue(hud().getBounds().getBottom() <= tab().getBounds().y);
    assertEquals(null, view.findSceneById(10001));
    // The exit widget sits in the screen's bottom-right corner.
    Bounds exit = scene().getByType(10007).getBounds();
    assertEquals(GameView.screenWidth, exit.getRight());
    assertEquals(GameView.screenHeight, exit.getBottom());
    assertEquals(reels(SPIN), focusAtStart);

    // Pressing UP from SPIN reaches BET, and FIRE on BET raises the bet to 50.
    tab().focus(reels(SPIN));
    key(UP);
    await(() -> tab().getFocused() == reels(BET));
    key(FIRE);
    await(() -> "50".equals(hudText(10005)));
  }

  @Test
  public void spinTakesTheBetAndPaysAWin() {
    setUp(1000, 4, 0, WIN_LINE1, -1, false);
    holdAll();
    tap(reels(SPIN));
    await(() -> "+$1.00".equals(display()));
    assertTrue(reels(BANNER).isReady());
    Widget banner = reels(BANNER);
    // The banner is laid out at its renderer's default width.
    assertEquals(banner.getBounds().width, ((AnimatedSpriteRenderer) banner.getHost()).getDefaultBounds(banner).width);
    assertEquals(1, ((SlotState) reels(REEL)).lightIndex);
    await(() -> "0001080".equals(hudText(10003)));
    assertEquals(1080, stats.getCredits());
    await(() -> !reels(BANNER).isReady());
  }

  @Test
  public void betSwitchesOneAndThreeLines() {
    setUp(1000, 0, 0, NO_WIN, -1, false);
    // The bet alternates between 20 and 50. At 50, a losing spin takes credits from 1000 to 950.
    tap(reels(BET));
    await(() -> "50".equals(hudText(10005)));
    holdAll();
    tap(reels(SPIN));
    await(() -> stats.getCredits() == 950);
    tap(reels(BET));
    await(() -> "20".equals(hudText(10005)));
  }

  @Test
  public void holdKeepsAReelForTheNextSpinButNeverAllThree() {
    setUp(1000, 0, 0, NO_WIN, -1, true);
    // Taps toggle the holds. Reel 2's hold is refused while reels 0 and 1 are held, because one
    // reel must stay free. The second tap on reel 0 then releases it, leaving only reel 1 held.
    tap(reels(HOLD));
    tap(reels(HOLD + 1));
    tap(reels(HOLD + 2));
    tap(reels(HOLD));
    await(() -> stats.isHeld(1) && !stats.isHeld(0));
    assertFalse(stats.isHeld(2));
    assertEquals(new Integer(1), reels(HOLD + 1).getData());
    // Reel 1 keeps its line-1 symbol through the spin, the spin takes the bet of 20, and the hold
    // is released afterwards.
    int[] kept = stats.getReel(1).clone();
    tap(reels(SPIN));
    await(() -> stats.getCredits() == 980);
    assertEquals(kept[1], stats.getReel(1)[1]);
    assertFalse(stats.isHeld(1));
  }

  @Test
  public void nudgesAfterALossAndANudgeIntoAWinPays() {
    setUp(1000, 4, 0, NUDGE, -1, false);
    holdAll();
    tap(reels(SPIN));
    await(() -> "10".equals(display()));
    // After the losing spin, with nudges left, a hold button nudges its reel. Reel 0's line-1
    // symbol goes from 4 to 5, and the nudges drop from 4 to 3.
    tap(reels(HOLD));
    await(() -> "03".equals(hudText(10004)));
    assertEquals(5, ((SlotState) reels(REEL)).bodyFrames[1]);
    tap(reels(HOLD + 2));
    await(() -> "+$8.00".equals(display()));
    assertEquals(0, stats.getSpins());
    await(() -> stats.getCredits() == 1780);
  }

  @Test
  public void featurePicksAPrizeWithTheNumberReel() {
    setUp(1000, 0, 0, NO_WIN, -1, false);
    // Keeps spinning losing reels until the game schedules tab 2. The cap of 100 spins makes the
    // test fail instead of looping forever.
    for (int i = 0; GameScreen.pendingTab != 2; i++) {
      assertTrue(i < 100);
      awaitIdle();
      int credits = stats.getCredits();
      holdAll();
      tap(reels(SPIN));
      // Waiting for the credits to fall ensures each spin's bet is taken before the next one
      // starts.
      await(() -> stats.getCredits() < credits);
    }
    await(() -> "FEATURE".equals(display()));
    await(() -> tab() == MenuController.screen);
    await(() -> "NUDGES".equals(display()));
    int credits = stats.getCredits();
    // The number reel's rows are read before the pick, so the nudge prize can be checked against
    // them.
    int[] rows = (int[]) tab().getByType(2).getData();
    tap(tab().getByType(3));
    await(() -> GameScreen.pendingTab != -1);
    int spins = stats.getSpins(), next = GameScreen.pendingTab;
    // A second tap while the pick resolves must change neither the nudges nor the scheduled tab.
    tap(tab().getByType(3));
    pause(200);
    assertEquals(spins, stats.getSpins());
    assertEquals(next, GameScreen.pendingTab);
    String prize = (String) display();
    if (prize.equals("OFFER")) {
      await(() -> tab() == OfferScreen.screen);
    } else {
      if (prize.equals("NUDGES")) {
        // A nudge prize equals the number reel's row 1, modulo 12, plus one.
        assertEquals(rows[1] % 12 + 1, stats.getSpins());
      } else {
        await(() -> stats.getCredits() > credits);
      }
      await(() -> tab() == SoundPlayer.screen);
    }
  }

  @Test
  public void offerOpensWhenTheMeterIsFullAndIsTakenOrMadeSmaller() {
    // The meter is loaded at 9, so the next spin opens the offer. The multiplier 0 and holdPending
    // are loaded as well.
    setUp(1000, 0, 9, NO_WIN, 0, true);
    holdAll();
    tap(reels(SPIN));
    await(() -> tab() == OfferScreen.screen);
    ComponentGroup offer = tab();
    TextBox money = (TextBox) offer.getByType(8);
    assertEquals("$12.87", money.getText());
    Widget reject = offer.getByType(3);
    key(DOWN);
    await(() -> offer.getFocused() == reject);
    // The selector follows the focus to the reject button, sitting a third of that button's height
    // above its top.
    await(() -> offer.getByType(6).getBounds().y == reject.getBounds().y - reject.getBounds().height / 3);
    key(FIRE);
    await(() -> !"$12.87".equals(money.getText()));
    String price = (String) money.getText();
    int credits = stats.getCredits();
    tap(offer.getByType(2));
    await(() -> tab() == SoundPlayer.screen);
    // The price loses its $ and its point, so $12.87 would add 1287 credits.
    assertEquals(credits + Integer.parseInt(price.replaceAll("[$.]", "")), stats.getCredits());
  }

  /**
   * Spins once and expects an Alert with the given message. Dismissing it must bring back the view
   * with a different scene, and bind then reattaches to the new game so its fresh 1000 credits can
   * be checked.
   */
  static void awaitEnd(String message) {
    Scene played = scene();
    holdAll();
    tap(reels(SPIN));
    await(() -> Display.getDisplay(midlet).getCurrent() instanceof Alert);
    Alert alert = (Alert) Display.getDisplay(midlet).getCurrent();
    assertEquals(message, alert.getString());
    device().commandAction(Alert.DISMISS_COMMAND, alert);
    await(() -> Display.getDisplay(midlet).getCurrent() == view && scene() != played);
    bind();
    assertEquals("0001000", hudText(10003));
    assertEquals(1000, stats.getCredits());
  }

  @Test
  public void creditsUnderTheBetEndTheGameAndANewOneStarts() {
    // After a spin at a bet of 20, 30 credits leave 10, which is under the bet.
    setUp(30, 4, 0, NO_WIN, -1, false);
    awaitEnd("GAME OVER");
  }

  @Test
  public void reachingTheTopWinsTheGameAndANewOneStarts() {
    // The winning spin takes credits from 9999820, minus 20, plus 100, to 9999900, which the game
    // answers with its win alert.
    setUp(9999820, 4, 0, WIN_LINE1, -1, false);
    awaitEnd("YOU WIN");
  }

  @Test
  public void spinWhileTheDisplayIsBusyDoesNothing() {
    setUp(1000, 0, 0, NO_WIN, -1, false);
    // While a queued item occupies the display, a SPIN tap takes no bet and the display stays
    // busy.
    game.addQueued("BUSY");
    await(() -> "BUSY".equals(display()));
    tap(reels(SPIN));
    pause(300);
    assertEquals(1000, stats.getCredits());
    assertNotEquals(null, display());
  }
}
