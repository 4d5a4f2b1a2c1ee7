/*
 * Builds and drives the main screen: a background, three SlotState reels sharing one SlotPainter,
 * three hold buttons, BET, SPIN and a win banner. After createScreen, bindButtons must run before
 * this instance receives clicks or focus events. layoutButtons copies reel frames, multipliers and
 * hold state from the shared ReelGame into the widgets. onEvent runs every action under the Hud's
 * lock. A SPIN click spins, redraws and calls showResult. showResult lights a win or, with no win,
 * starts a countdown and sends play to the gamble tab, the offer tab or the end check.
 */
package sk.minotra;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.ui.Bounds;
import sk.minotra.ui.Button;
import sk.minotra.ui.ComponentGroup;
import sk.minotra.ui.GameView;
import sk.minotra.ui.Widget;
import sk.minotra.ui.event.Event;
import sk.minotra.ui.event.Listener;
import sk.minotra.ui.style.Layout;

/**
 * First screen: the reels with their holds, SPIN, BET and the win banner.
 */
public final class SoundPlayer implements Listener {
  
  /** Widget IDs */
  private static final int BACKGROUND_ID = 1;
  private static final int REEL_ID = 2;
  private static final int HOLD_ID = 5;
  private static final int BET_ID = 8;
  private static final int SPIN_ID = 9;
  private static final int BANNER_ID = 10;
  
  private static final int BANNER_FRAMES = 4;
  
  /**
   * Loaded once on the first createScreen and shared by every instance; resetWin and light reach
   * the widgets through the static screen, so they need createScreen to have run.
   */
  private static Image screenBg;
  private static Image reelImage;
  private static Image lightImage;
  private static Image multiplierImage;
  private static Image holdImage;
  private static Image betImage;
  private static Image spinImage;
  private static Image bannerImage;
  
  /** Root screen */
  public static ComponentGroup screen;
  
  private GameScreen parent;
  private ReelGame stats;
  private SoundSettings settings;
  
  public SoundPlayer(GameScreen parent) {
    this.parent = parent;
    stats = GameScreen.getStats();
  }
  
  public final void setSettings(SoundSettings s) {
    settings = s;
  }
  
  public final ComponentGroup createScreen(Graphics g) {
    if (screenBg == null) {
      screenBg = ImageLoader.load("/screen1Bg.png");
      reelImage = ImageLoader.load("/reels.png");
      lightImage = ImageLoader.load("/lights.png");
      multiplierImage = ImageLoader.load("/multipliers.png");
      holdImage = ImageLoader.load("/hold.png");
      betImage = ImageLoader.load("/bet.png");
      spinImage = ImageLoader.load("/spin.png");
      bannerImage = ImageLoader.load("/banner.png");
    }
    Layout layout = new Layout();
    ComponentGroup root = new ComponentGroup(layout, g);
    screen = root;
    root.setType(BACKGROUND_ID);
    root.setBounds(new Bounds(0, GameScreen.background.getHeight(), GameView.screenWidth, screenBg.getHeight()));
    
    Button bg = new Button(parent.renderer, false);
    bg.setImage(screenBg);
    bg.setBounds(layout.boundsFor(root));
    root.addChild(bg);
    
    /* Reels */
    SlotPainter painter = new SlotPainter();
    // The reel strip is cut into 13 equal-width frames, the light strip into 2 and the multiplier
    // strip into 3.
    painter.setBodySprite(new Sprite(reelImage, reelImage.getWidth() / 13, reelImage.getHeight()));
    painter.setLightSprite(new Sprite(lightImage, lightImage.getWidth() / 2, lightImage.getHeight()));
    painter.setSymbolSprite(new Sprite(multiplierImage, multiplierImage.getWidth() / 3, multiplierImage.getHeight()));
    for (int i = 0; i < 3; i++) {
      SlotState reel = new SlotState(painter);
      // Reels take types 2, 3 and 4, holds 5, 6 and 7, then BET 8, so no two widgets share a type
      // and getByType finds each one.
      reel.setType(REEL_ID + i);
      // Columns sit 115 pixels apart at x = 15, 130 and 245; hold buttons use the same columns.
      reel.setBounds(new Bounds(15 + i * 115, 110, 100, 230));
      root.addChild(reel);
    }
    
    /* Holds */
    Sprite holdSprite = new Sprite(holdImage, holdImage.getWidth() / 2, holdImage.getHeight());
    for (int i = 0; i < 3; i++) {
      Button hold = new Button(parent.spriteRenderer, true);
      hold.setType(HOLD_ID + i);
      hold.setSprite(holdSprite);
      // Hold data is 0 or 1; layoutButtons later replaces it with the reel's isHeld state.
      hold.setData(new Integer(0));
      hold.setBounds(new Bounds(15 + i * 115, 400, holdSprite.getWidth(), holdSprite.getHeight()));
      root.addChild(hold);
    }
    
    Button bet = new Button(parent.renderer, true);
    bet.setType(BET_ID);
    bet.setImage(betImage);
    bet.setBounds(new Bounds(15, 470, betImage.getWidth(), betImage.getHeight()));
    root.addChild(bet);
    
    Button spin = new Button(parent.renderer, true);
    spin.setType(SPIN_ID);
    spin.setImage(spinImage);
    spin.setBounds(new Bounds(130, 470, spinImage.getWidth(), spinImage.getHeight()));
    root.addChild(spin);
    
    Button banner = new Button(new AnimatedSpriteRenderer(), false);
    banner.setType(BANNER_ID);
    banner.setSprite(new Sprite(bannerImage, bannerImage.getWidth() / BANNER_FRAMES, bannerImage.getHeight()));
    // The banner is one frame wide, a quarter of its strip, and is shown only while a win is
    // displayed.
    banner.setData(new Integer(BANNER_FRAMES));
    banner.setBounds(new Bounds(60, 350, bannerImage.getWidth() / BANNER_FRAMES, bannerImage.getHeight()));
    root.addChild(banner);
    
    // SPIN starts with the focus, so FIRE spins without first moving the focus.
    root.focus(spin);
    return root;
  }
  
  /**
   * Win light and banner off.
   */
  public static void resetWin() {
    light(-1);
    screen.getByType(BANNER_ID).setEnabled(false);
  }
  
  /**
   * Sets the same lit row on all three reels: -1 for none, 1 for the middle row as showResult
   * uses.
   */
  private static void light(int row) {
    for (int i = 0; i < 3; i++) {
      ((SlotState) screen.getByType(REEL_ID + i)).lightIndex = row;
      screen.getByType(REEL_ID + i).invalidate();
    }
  }
  
  /**
   * Point the widgets' listeners at this instance.
   */
  public final void bindButtons() {
    // The root's and the banner's events reach onEvent as BACKGROUND_ID and BANNER_ID sources; the
    // buttons report their clicks here.
    screen.attachFocusListener(this);
    screen.getByType(BANNER_ID).attachFocusListener(this);
    for (int i = 0; i < 3; i++) {
      screen.getByType(HOLD_ID + i).setClickListener(this);
    }
    screen.getByType(BET_ID).setClickListener(this);
    screen.getByType(SPIN_ID).setClickListener(this);
  }
  
  /**
   * Reels, multipliers and hold lamps from the game.
   */
  public final void layoutButtons() {
    for (int i = 0; i < 3; i++) {
      SlotState reel = (SlotState) screen.getByType(REEL_ID + i);
      for (int row = 0; row < 3; row++) {
        // Copies rows 0..2 of each reel's frames and multipliers, so getReel and
        // getReelMultipliers must return at least three entries.
        reel.bodyFrames[row] = stats.getReel(i)[row];
        reel.symbolFrames[row] = stats.getReelMultipliers(i)[row];
      }
      reel.invalidate();
      screen.getByType(HOLD_ID + i).setData(new Integer(stats.isHeld(i) ? 1 : 0));
      screen.getByType(HOLD_ID + i).invalidate();
    }
  }
  
  private void play(int sound) {
    if (settings != null) {
      settings.playSound(sound, 1);
    }
  }
  
  private void showResult() {
    if (stats.hasWin()) {
      light(1);
      screen.getByType(BANNER_ID).setEnabled(true);
      int win = stats.getWinAmount();
      // Formats cents as dollars with two decimals: 1205 gives "+$12.05" and 1250 gives "+$12.50".
      parent.addQueued("+$" + (win / 100) + "." + (win % 100 < 10 ? "0" : "") + (win % 100));
      play(4);
    } else {
      // With no win and spins left, the spin is marked ready; if nudges are possible, a 10-step
      // countdown starts.
      if (stats.getSpins() > 0) {
        stats.setSpinReady();
        if (stats.canSpin(true)) {
          parent.fillCountdown(10);
        }
      }
      // Gamble is offered before a full meter; only when neither applies does the losing sound
      // play and the end check run.
      if (stats.canGamble()) {
        parent.addQueued(parent.getString(5));
        GameScreen.pendingTab = 2;
      } else if (stats.isMeterFull()) {
        GameScreen.offerScreen.updateSelection(0);
        parent.addQueued(parent.getString(4));
        GameScreen.pendingTab = 3;
        stats.clearGamble();
      } else {
        play(6);
        parent.checkEndConditions();
      }
    }
    parent.refreshSpins();
  }
  
  public final void onEvent(Event e) {
    // Hud's methods lock the same object, so a click never interleaves with a payout tick.
    synchronized (parent.hud) {
      Widget source = e.getSource();
      int type = source.getType();
      
      if (type == BANNER_ID) {
        /* Show the banner's animation */
        source.invalidate();
      } else if (type == BACKGROUND_ID) {
        // On code 7 from the root, an empty countdown clears the ready flag, and once payout is
        // over and the banner is ready, the win display is cleared.
        if (e.getCode() == 7) {
          if (parent.countdownSize() == 0) {
            stats.clearSpinReady();
          }
          if (!parent.hud.isActive() && screen.getByType(BANNER_ID).isReady()) {
            resetWin();
          }
        }
      } else if (e.getCode() == Widget.EVENT_CLICK) {
        if (type == SPIN_ID) {
          // A spin starts only when the parent is idle and no win is being paid or waiting to be
          // paid.
          if (parent.isIdle() && !parent.hud.isActive()) {
            stats.clearSpinReady();
            play(2);
            // The reels spin first, then the spin is started, then the widgets and credits are
            // redrawn from the new state before showResult reads it.
            stats.spinReels();
            stats.startSpin(false);
            layoutButtons();
            parent.refreshCredits();
            showResult();
          }
        } else if (type == BET_ID) {
          stats.toggleBet();
          parent.refreshBet();
          play(1);
        } else {
          // Hold types 5..7 minus HOLD_ID give reel indexes 0..2.
          int reel = type - HOLD_ID;
          // In nudge mode a hold click stops that reel instead; a win ends the countdown and shows
          // the result at once.
          if (stats.canSpin(true)) {
            /* Nudge */
            stats.stopReel(reel, true);
            play(3);
            layoutButtons();
            parent.refreshSpins();
            if (stats.hasWin()) {
              parent.clearCountdown();
              stats.resetSpin();
              showResult();
            }
          } else if (stats.isHoldPending()) {
            // Releasing a hold is always allowed; a new hold needs another reel still free, so all
            // three reels are never held.
            boolean hold = !stats.isHeld(reel);
            if (!hold || stats.hasOtherReelFree(reel)) {
              stats.setHeld(reel, hold);
            }
            layoutButtons();
          }
        }
      }
    }
  }
}
