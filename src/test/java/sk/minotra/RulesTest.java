/*
 * Checks ReelGame's rules on fresh instances loaded through Play.load, plus a few checks on the
 * running game for the offer and the display queue. state builds a game with 1000 credits, 4
 * nudges and an empty meter. payout scores its loaded reels through startSpin(false) and also
 * checks that hasWin agrees with the amount.
 */
package sk.minotra;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static sk.minotra.Play.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.junit.Test;

import sk.minotra.ui.ComponentGroup;

/**
 * The rules the jobs rest on: lines and pay-outs, nudges and holds, the 
 * saved state, the offer and the display's hand-over of the screens.
 */
public class RulesTest {

  static ReelGame state(int[][] reels) {
    start();
    ReelGame state = new ReelGame(game);
    load(state, 1000, 4, 0, reels, -1, false);
    return state;
  }

  static int payout(int[][] reels, boolean threeLines) {
    ReelGame state = state(reels);
    if (threeLines) {
      state.toggleBet();
    }
    state.startSpin(false);
    assertEquals(state.getWinAmount() > 0, state.hasWin());
    return state.getWinAmount();
  }

  /**
   * Builds reels from three rows given left to right: index 0..2 of each reel holds rows 0..2, and
   * the remaining eight symbols are 0.
   */
  static int[][] rows(int[] row0, int[] row1, int[] row2) {
    int[][] reels = new int[3][];
    for (int i = 0; i < 3; i++) {
      reels[i] = new int[] { row0[i], row1[i], row2[i], 0, 0, 0, 0, 0, 0, 0, 0 };
    }
    return reels;
  }

  @Test
  public void oneLineAtTheLowBetAndThreeAtTheHigh() {
    int[][] outerLines = rows(new int[] { 5, 5, 5 }, new int[] { 1, 2, 3 }, new int[] { 4, 4, 4 });
    assertEquals(0, payout(outerLines, false));
    assertEquals(800 + 600, payout(outerLines, true));
    int[][] middleLine = rows(new int[] { 1, 2, 3 }, new int[] { 9, 9, 9 }, new int[] { 1, 2, 3 });
    assertEquals(7000, payout(middleLine, false));
    assertEquals(7000, payout(middleLine, true));
    assertEquals(200, payout(rows(new int[] { 1, 2, 3 }, new int[] { 7, 6, 6 }, new int[] { 1, 2, 3 }), false));
    assertEquals(1600, payout(rows(new int[] { 1, 2, 3 }, new int[] { 10, 11, 12 }, new int[] { 1, 2, 3 }), false));
    assertEquals(0, payout(rows(new int[] { 1, 2, 3 }, new int[] { 6, 6, 1 }, new int[] { 1, 2, 3 }), false));
  }

  @Test
  public void nudgesNeedTheSpinReadyAndAWinEndsThem() {
    ReelGame state = state(GameTest.NUDGE);
    // Before setSpinReady, a nudge does nothing: the nudges stay at 4 and reel 0's line-1 symbol
    // stays at 4.
    assertFalse(state.canSpin(true));
    state.stopReel(0, true);
    assertEquals(4, state.getSpins());
    assertEquals(4, state.getReel(0)[1]);

    // Once the spin is ready, a nudge uses one and moves reel 0 from 4 to 5. Nudging reel 2 then
    // makes 5 5 5, which wins and sets the nudges to 0.
    state.setSpinReady();
    state.stopReel(0, true);
    assertEquals(3, state.getSpins());
    assertEquals(5, state.getReel(0)[1]);
    state.stopReel(2, true);
    assertTrue(state.hasWin());
    assertEquals(0, state.getSpins());
    assertFalse(state.canSpin(true));

    // With the meter loaded at 8, canSpin(true) stays false even after setSpinReady.
    ReelGame high = new ReelGame(game);
    load(high, 1000, 4, 8, GameTest.NUDGE, -1, false);
    high.setSpinReady();
    assertFalse(high.canSpin(true));
  }

  @Test
  public void heldReelsAreKeptByTheSpinAndOneStaysFree() {
    ReelGame state = state(NO_WIN);
    // hasOtherReelFree(0) is true while reel 1 is free and false once all three reels are held.
    state.setHeld(0, true);
    state.setHeld(2, true);
    assertTrue(state.hasOtherReelFree(0));
    state.setHeld(1, true);
    assertFalse(state.hasOtherReelFree(0));
    state.setHeld(1, false);
    // spinReels keeps the held reels 0 and 2 and takes the bet, from 1000 to 980. startSpin then
    // clears the holds.
    state.spinReels();
    assertArrayEquals(NO_WIN[0], state.getReel(0));
    assertArrayEquals(NO_WIN[2], state.getReel(2));
    assertEquals(980, state.getCredits());
    state.startSpin(false);
    assertFalse(state.isHeld(0));
  }

  @Test
  public void aSpinWithoutHoldsDrawsItsWinFromTheWholeTable() {
    ReelGame state = state(NO_WIN);
    int highWins = 0;
    // Counts line-1 wins of symbols 3 to 9 over 2000 spins with no reel held. More than 50 shows
    // that wins come from the table rather than from chance alone.
    for (int i = 0; i < 2000; i++) {
      state.spinReels();
      int symbol = state.getReel(0)[1];
      if (symbol >= 3 && symbol < 10 && symbol == state.getReel(1)[1] && symbol == state.getReel(2)[1]) {
        highWins++;
      }
    }
    // by chance alone about 10 lines; the wins of symbols 3..9 add about 85
    assertTrue(highWins > 50);
  }

  /**
   * Returns the bytes that save writes, so two states can be compared as arrays.
   */
  static byte[] saved(ReelGame state) throws IOException {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    state.save(new DataOutputStream(bytes));
    return bytes.toByteArray();
  }

  @Test
  public void savedStateLoadsBackTheSame() throws IOException {
    start();
    // A played state with a hold set must load into a fresh ReelGame that saves to the identical
    // bytes.
    ReelGame played = new ReelGame(game);
    played.spinReels();
    played.startSpin(false);
    played.setHeld(1, true);
    ReelGame loaded = new ReelGame(game);
    loaded.load(new DataInputStream(new ByteArrayInputStream(saved(played))));
    assertArrayEquals(saved(played), saved(loaded));
    assertEquals(played.getCredits(), loaded.getCredits());
  }

  @Test
  public void offerIsTheRemainingSlotsOverOneMoreAndTheLastRejectTakesIt() {
    setUp(1000, 0, 0, NO_WIN, -1, false);
    // Selection 14 on tab 3 shows an offer of $40.00. Tapping reject schedules tab 1 and credits a
    // prize of 5000 or 7000, which the display shows as +$50.00 or +$70.00.
    GameScreen.offerScreen.updateSelection(14);
    game.selectTab(3);
    ComponentGroup offer = tab();
    assertEquals("$40.00", ((TextBox) offer.getByType(8)).getText());
    assertFalse(offer.getByType(101).isReady());
    tap(offer.getByType(3));
    await(() -> GameScreen.pendingTab == 1);
    int credit = stats.getCredits() - 1000;
    assertTrue(credit == 5000 || credit == 7000);
    await(() -> ("+$" + credit / 100 + ".00").equals(display()));
  }

  @Test
  public void displayHandsOverTheScreenWhenItsQueueIsDone() {
    setUp(1000, 0, 0, NO_WIN, -1, false);
    synchronized (game.hud) {
      // Two queued items show in order while the reels screen stays up. Only after the last item
      // does the pending tab 2 take over, and pendingTab returns to -1.
      game.addQueued("ONE");
      game.addQueued("TWO");
      GameScreen.pendingTab = 2;
    }
    await(() -> "ONE".equals(display()));
    assertTrue(tab() == SoundPlayer.screen);
    await(() -> "TWO".equals(display()));
    assertTrue(tab() == SoundPlayer.screen);
    await(() -> tab() == MenuController.screen);
    assertEquals(-1, GameScreen.pendingTab);
  }

  @Test
  public void resolveSpinAdvancesPastItsOnlyItem() {
    setUp(1000, 0, 0, NO_WIN, -1, false);
    TextBox box = (TextBox) hud().getByType(10006);
    // a long still count and a queued item keep the display's ticks off the items
    box.count = 1000;
    box.step = 0;
    box.animating = false;
    box.cursor = -100;
    // With one queued item and one added symbol, resolveSpin must report true.
    game.addQueued("X");
    game.tryAddSymbol("7");
    assertTrue(game.resolveSpin());
  }
}
