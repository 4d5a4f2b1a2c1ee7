/*
 * Builds and drives the feature screen. createScreen makes a root group holding a background, a
 * number reel button and a STOP button; the reel's data is an int array of three row values in
 * 0..11. showMenu queues the five prize names on the parent and sets the delay. onEvent listens to
 * the root and the STOP button: code 7 from the root turns the reel while prizes are pending. A
 * STOP click takes the next prize and applies it to the shared ReelGame, using the reel's middle
 * row as a count. It then picks the next tab and refreshes the main screen's reels.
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
 * Second screen: the feature, a number reel stopped to pick a prize.
 */
public final class MenuController implements Listener {
  
  /** Widget IDs */
  private static final int BACKGROUND_ID = 1;
  private static final int REEL_ID = 2;
  private static final int STOP_ID = 3;
  
  /** Prizes, as their names stand in the string table */
  private static final int NUDGES = 0;
  private static final int WIN = 1;
  private static final int UPGRADE = 2;
  private static final int MYSTERY = 3;
  private static final int OFFER = 4;
  
  private static Image screenBg;
  private static Image reelImage;
  private static Image stopImage;
  
  /** Root screen */
  public static ComponentGroup screen;
  
  private GameScreen parent;
  private ReelGame stats;
  private SoundSettings settings;
  
  public MenuController(GameScreen parent) {
    this.parent = parent;
    stats = GameScreen.getStats();
  }
  
  public final void setSettings(SoundSettings s) {
    settings = s;
  }
  
  public final ComponentGroup createScreen(Graphics g) {
    // The images are loaded on the first call only and kept in static fields shared by every
    // instance.
    if (screenBg == null) {
      screenBg = ImageLoader.load("/screen2Bg.png");
      reelImage = ImageLoader.load("/numberReel.png");
      stopImage = ImageLoader.load("/stop.png");
    }
    Layout layout = new Layout();
    ComponentGroup root = new ComponentGroup(layout, g);
    // onEvent finds the reel through this static field, so a later createScreen call redirects it
    // to the newest screen.
    screen = root;
    root.setType(BACKGROUND_ID);
    root.setBounds(new Bounds(0, GameScreen.background.getHeight(), GameView.screenWidth, screenBg.getHeight()));
    // Events from the root reach onEvent with source type BACKGROUND_ID; this is how the code-7
    // ticks arrive.
    root.attachFocusListener(this);
    
    Button bg = new Button(parent.renderer, false);
    bg.setImage(screenBg);
    bg.setBounds(layout.boundsFor(root));
    root.addChild(bg);
    
    NumberedReelRenderer renderer = new NumberedReelRenderer();
    renderer.setDigitSprite(new Sprite(reelImage));
    renderer.setFont(parent.wallet.getFont());
    Button reel = new Button(renderer, false);
    reel.setType(REEL_ID);
    // The three rows start as consecutive values modulo 12, with 0 in the middle row.
    reel.setData(new int[] { 11, 0, 1 });
    reel.setBounds(new Bounds(130, 110, 100, 230));
    root.addChild(reel);
    
    Button stop = new Button(parent.renderer, true);
    stop.setType(STOP_ID);
    stop.setImage(stopImage);
    stop.setBounds(new Bounds(130, 470, stopImage.getWidth(), stopImage.getHeight()));
    stop.setClickListener(this);
    root.addChild(stop);
    
    root.focus(stop);
    return root;
  }
  
  /**
   * Cycle the prize names on the display.
   */
  public final void showMenu() {
    parent.clearPending();
    // Adds string-table entries 0 through 4, one name for each prize code.
    for (int i = NUDGES; i <= OFFER; i++) {
      parent.addPending(parent.getString(i));
    }
    parent.setDelay(3);
  }
  
  public final void onEvent(Event e) {
    Widget reel = screen.getByType(REEL_ID);
    int[] rows = (int[]) reel.getData();
    
    if (e.getSource().getType() == BACKGROUND_ID) {
      if (e.getCode() == 7 && parent.hasPending()) {
        /* Turn the number reel */
        for (int i = 0; i < rows.length; i++) {
          // All rows advance together and wrap at 12: rows 11, 0, 1 become 0, 1, 2.
          rows[i] = (rows[i] + 1) % 12;
        }
        reel.invalidate();
      }
    } else if (e.getSource().getType() == STOP_ID && e.getCode() == Widget.EVENT_CLICK) {
      // -1 means nothing is pending; the click is ignored and no sound plays.
      int prize = parent.takeNext();
      if (prize == -1) {
        return;
      }
      if (settings != null) {
        settings.playSound(1, 1);
      }
      
      // Maps the middle row into 1..12: a middle row of 4 gives n = 5 extra spins or offer
      // selection 5.
      int n = rows[1] % 12 + 1;
      switch (prize) {
      case NUDGES:
        stats.addSpins(n);
        break;
      case WIN:
        stats.setWinLine(parent.randomIndex(ReelGame.payTable.length, true));
        break;
      case UPGRADE:
        stats.setWinIndexByLine(1);
        break;
      case MYSTERY:
        stats.spinRandom();
        break;
      case OFFER:
        // Only OFFER leads to tab 3; pendingTab is left as set here because the check below skips
        // it.
        GameScreen.offerScreen.updateSelection(n);
        GameScreen.pendingTab = 3;
        break;
      }
      stats.clearGamble();
      if (prize != OFFER) {
        GameScreen.pendingTab = 1;
      }
      // The prizes change the game state, so the main screen's reels and hold lamps are copied
      // again.
      GameScreen.soundPlayer.layoutButtons();
    }
  }
}
