/*
 * Test harness: start launches the game once, on MicroEmulator's headless device with a 360x640
 * screen and an in-memory record store, and bind caches the view, the top scene's GameScreen and
 * its ReelGame. Tests find widgets by type number under the top scene, send input through the
 * device's key and pointer calls, and use await because the game responds asynchronously. setUp
 * and holdAll change the game state only while holding game.hud's monitor.
 */
package sk.minotra;

import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import sk.minotra.ui.Bounds;
import sk.minotra.ui.Button;
import sk.minotra.ui.ComponentGroup;
import sk.minotra.ui.GameView;
import sk.minotra.ui.Scene;
import sk.minotra.ui.Widget;

/**
 * The game started on MicroEmulator's headless device, played by keys and taps.
 */
final class Play {
  static final int UP = -1, DOWN = -2, FIRE = -5, SOFT_RIGHT = -7;
  /** Reels without a win on any line: rows 0..2 are 0 1 2, 1 2 3 and 2 3 4 */
  static final int[][] NO_WIN = { rotated(0), rotated(1), rotated(2) };

  static ImageLoader midlet;
  static GameView view;
  static GameScreen game;
  static ReelGame stats;

  static void start() {
    // The null check lets every test class share one running game.
    if (midlet == null) {
      Headless.main(new String[] { "--usesystemclassloader", "--rms", "memory", "--resizableDevice", "360", "640", "sk.minotra.ImageLoader" });
      midlet = (ImageLoader) MIDletBridge.getCurrentMIDlet();
      view = (GameView) Display.getDisplay(midlet).getCurrent();
      bind();
    }
  }

  /** The game of the scene on top */
  static void bind() {
    // Waits until a scene is on top. Type 10006 is the HUD's display, and its focus listener is
    // the GameScreen that bind caches.
    await(() -> view.getTopScene() != null);
    game = (GameScreen) hud().getByType(10006).getFocusListener();
    stats = GameScreen.getStats();
  }

  /**
   * Returns 11 symbols starting at k and wrapping round. For example, rotated(10) is 10, 0, 1 ...
   * 9, so its line-1 symbol is 0.
   */
  static int[] rotated(int k) {
    int[] reel = new int[11];
    for (int i = 0; i < 11; i++) {
      reel[i] = (i + k) % 11;
    }
    return reel;
  }

  static Scene scene() {
    return view.getTopScene();
  }

  static ComponentGroup hud() {
    return (ComponentGroup) scene().getByType(10001);
  }

  /** HUD text: 10003 credits, 10004 nudges, 10005 bet */
  static String hudText(int type) {
    return ((Button) hud().getByType(type)).getText();
  }

  static Object display() {
    // Returns the display's current text, which is null when nothing is shown.
    return ((TextBox) hud().getByType(10006)).getText();
  }

  /** The screen below the HUD: each screen's root is of type 1 */
  static ComponentGroup tab() {
    return (ComponentGroup) scene().getByType(1);
  }

  static DisplayAccess device() {
    return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
  }

  static void key(int code) {
    device().keyPressed(code);
    device().keyReleased(code);
  }

  static void tap(Widget w) {
    Bounds b = w.getBounds();
    // Presses and releases at the widget's centre, in the same screen coordinates as its bounds.
    device().pointerPressed(b.x + b.width / 2, b.y + b.height / 2);
    device().pointerReleased(b.x + b.width / 2, b.y + b.height / 2);
  }

  /**
   * Polls every 5 ms and fails the test once 15 seconds pass.
   */
  static void await(BooleanSupplier condition) {
    long end = System.currentTimeMillis() + 15000;
    while (!condition.getAsBoolean()) {
      if (System.currentTimeMillis() > end) {
        fail("timed out");
      }
      pause(5);
    }
  }

  static void pause(int ms) {
    try {
      Thread.sleep(ms);
    } catch (InterruptedException e) {
      throw new RuntimeException(e);
    }
  }

  /** Wait until the display and the HUD's pay-out are done */
  static void awaitIdle() {
    await(() -> game.isIdle() && !game.hud.isActive());
  }

  /**
   * Put the game in a known state through ReelGame.load: every multiplier cell 
   * set to mult (-1 none).
   */
  static void load(ReelGame into, int credits, int spins, int meter, int[][] reels, int mult, boolean holdPending) {
    // The write order must match what ReelGame.load reads: credits, spins and meter, then every
    // reel's symbols reel by reel, 33 multiplier ints, four false flags, holdPending, and one more
    // false flag.
    try {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(bytes);
      out.writeInt(credits);
      out.writeInt(spins);
      out.writeInt(meter);
      for (int[] reel : reels) {
        for (int symbol : reel) {
          out.writeInt(symbol);
        }
      }
      for (int i = 0; i < 33; i++) {
        out.writeInt(mult);
      }
      for (int i = 0; i < 4; i++) {
        out.writeBoolean(false);
      }
      out.writeBoolean(holdPending);
      out.writeBoolean(false);
      into.load(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
  }

  /** Known state on the reels screen, the HUD showing it */
  static void setUp(int credits, int spins, int meter, int[][] reels, int mult, boolean holdPending) {
    // Waits for the game to go idle, clears the pending tab, the pending state and the countdown,
    // then waits again. Only after that does it load the state, drop any win, force the lower bet,
    // return to tab 1, and refresh the layout and the HUD texts.
    start();
    awaitIdle();
    synchronized (game.hud) {
      GameScreen.pendingTab = -1;
      game.clearPending();
      game.clearCountdown();
    }
    awaitIdle();
    synchronized (game.hud) {
      load(stats, credits, spins, meter, reels, mult, holdPending);
      stats.discardWin();
      // toggleBet alternates between the two levels, so one toggle from the other level reaches
      // betLevels[0].
      if (stats.getBet() != ReelGame.betLevels[0]) {
        stats.toggleBet();
      }
      game.selectTab(1);
      GameScreen.soundPlayer.layoutButtons();
      game.refreshCredits();
      game.refreshSpins();
      game.refreshBet();
    }
  }

  /** Hold all three reels, so that the next spin keeps them */
  static void holdAll() {
    // Holding all three reels bypasses the rule, kept by the hold buttons, that one reel must stay
    // free.
    synchronized (game.hud) {
      for (int i = 0; i < 3; i++) {
        stats.setHeld(i, true);
      }
    }
  }
}
