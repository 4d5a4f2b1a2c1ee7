/*
 * Builds and drives the in-game HUD scene: a background, a scrolling text display, credits, spins
 * and bet counters, an exit button, and one of three swappable panels owned by SoundPlayer,
 * MenuController and OfferScreen. Game numbers live in the static ReelGame and are persisted
 * through ConfigFile, which update saves after flushing the HUD. Each code-7 event from the
 * display advances it by one tick, draining the queued, countdown, pending and slot lists in that
 * priority order, and resetDisplay then refreshes the counters and applies any pendingTab.
 * createGameScene must run before the refresh and display methods, because they look up children
 * of hudGroup.
 */
package sk.minotra;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import sk.minotra.storage.ConfigFile;
import sk.minotra.ui.Bounds;
import sk.minotra.ui.Button;
import sk.minotra.ui.ComponentGroup;
import sk.minotra.ui.GameView;
import sk.minotra.ui.Scene;
import sk.minotra.ui.Widget;
import sk.minotra.ui.event.Event;
import sk.minotra.ui.event.Listener;
import sk.minotra.ui.style.FontTheme;
import sk.minotra.ui.style.Layout;
import sk.minotra.ui.style.Theme;
import sk.minotra.ui.text.BitmapFont;
import sk.minotra.ui.text.StringTable;

public final class GameScreen
  implements Listener
{
  private StringTable strings;
  private GameView canvas;
  private ImageLoader listener;
  private SoundSettings settings = null;
  /**
   * Shared by every instance, seeded once from the clock, and read only through randomIndex.
   */
  private static Random random = new Random(System.currentTimeMillis());
  /**
   * Replaced on each construction, so the static accessors see the ReelGame of the most recently
   * built screen.
   */
  private static ReelGame stats;
  private BitmapFont font;
  private BitmapFont smallFont;
  public Theme renderer = new Theme();
  public Wallet wallet = new Wallet();
  public SpriteRenderer spriteRenderer = new SpriteRenderer();
  private static ConfigFile config;
  public static Image background;
  private static Image fontImage;
  private static Image exitImage;
  /**
   * Pixel rectangles (x, y, width, height) for the credits, spins and bet counters and for the
   * scrolling display box.
   */
  private static int creditsX = 5;
  private static int creditsY = 42;
  private static int creditsW = 98;
  private static int creditsH = 23;
  private static int spinsX = 281;
  private static int spinsY = 42;
  private static int spinsW = 28;
  private static int spinsH = 23;
  private static int betX = 327;
  private static int betY = 42;
  private static int betW = 28;
  private static int betH = 23;
  private static int boxX = 107;
  private static int boxY = 4;
  private static int boxW = 147;
  private static int boxH = 69;
  /**
   * Both fonts share fontImage and fontPadding and differ only in spacing: 1 for the small wallet
   * font, 2 for the counter font.
   */
  private static int smallFontSpacing = 1;
  private static int fontSpacing = 2;
  private static int fontPadding = 3;
  /**
   * Parallel to glyphWidths: glyphWidths[i] is the pixel width of glyphs[i], and both hold 43
   * entries; for example 'I' is 5 wide and 'W' 20.
   */
  private static char[] glyphs = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'x', '?', '+', '$', 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z', '-', '\'', '.' };
  private static short[] glyphWidths = { 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 13, 12, 12, 12, 9, 9, 12, 12, 5, 8, 13, 8, 16, 12, 12, 12, 13, 11, 12, 11, 12, 13, 20, 12, 11, 10, 8, 5, 5 };
  /**
   * Number of ticks a randomly picked pending item stays on the display; starts at 2.
   */
  private int delay;
  /**
   * queuedItems are shown for 30 ticks each and take priority over every other list.
   */
  private Vector queuedItems;
  /**
   * Pending items are never removed when shown; one is picked at random each time the display
   * falls idle, until the list is cleared.
   */
  private Vector pendingItems;
  /**
   * Holds at most 4 entries (see tryAddSymbol), which scroll through the display.
   */
  private Vector slotItems;
  /**
   * Holds strings from the fillCountdown start value down to "0", each shown for 25 ticks.
   */
  private Vector countdownItems;
  /**
   * Tab to switch to on the next resetDisplay; -1 means no switch is waiting.
   */
  public static int pendingTab;
  public static SoundPlayer soundPlayer;
  public static MenuController menuController;
  public static OfferScreen offerScreen;
  public Hud hud;
  private ComponentGroup hudGroup;
  
  public GameScreen(MIDlet midlet, GameView canvas, ImageLoader listener)
  {
    this.canvas = canvas;
    this.listener = listener;
    
    // stats is built before config because the ConfigFile constructor is handed stats.
    stats = new ReelGame(this);
    strings = new StringTable(midlet, "/g.csr");
    renderer.setWidthLimit(-1);
    renderer.setHeightLimit(-1);
    // The font sheet is cached in a static field, so it is loaded once and reused by later
    // screens.
    if (fontImage == null) {
      fontImage = ImageLoader.load("/gFontDisp.png");
    }
    smallFont = new BitmapFont(fontImage, glyphs, glyphWidths, smallFontSpacing, fontPadding);
    
    wallet.setFont(smallFont);
    wallet.setSpacing(-1);
    
    soundPlayer = new SoundPlayer(this);
    menuController = new MenuController(this);
    offerScreen = new OfferScreen(this);
    
    hud = new Hud(this);
    queuedItems = new Vector();
    pendingItems = new Vector();
    slotItems = new Vector();
    countdownItems = new Vector();
    pendingTab = -1;
    delay = 2;
    config = new ConfigFile("game.conf", stats);
  }
  
  /**
   * Forwards the settings to all three panels; getSettings returns null until this is called.
   */
  public final void setSettings(SoundSettings settings)
  {
    this.settings = settings;
    soundPlayer.setSettings(settings);
    menuController.setSettings(settings);
    offerScreen.setSettings(settings);
  }
  
  public final SoundSettings getSettings()
  {
    return settings;
  }
  
  /**
   * config is created in the constructor, so this and the other static config methods need a
   * GameScreen to exist first.
   */
  public static boolean hasConfig()
  {
    return config.exists();
  }
  
  public final String getString(int id)
  {
    return strings.getString(id);
  }
  
  /**
   * Loads only once, while newGame reloads unconditionally and then resets stats.
   */
  public static void ensureConfig()
  {
    if (!config.isLoaded())
    {
      config.load();
    }
  }
  
  public static void newGame()
  {
    config.load();
    stats.reset();
  }
  
  public final void update()
  {
    if (hud.isActive()) {
      hud.flushHud();
    }
    config.save();
  }
  
  public static ReelGame getStats()
  {
    return stats;
  }
  
  /**
   * Type ids 10000 to 10007 given here are what findSceneById and getByType later use to find the
   * scene and its children.
   */
  public final Scene createGameScene()
  {
    Layout hudLayout = new Layout();
    Scene hudScene = new Scene(hudLayout, canvas.getRootScene().getGraphics());
    hudScene.setType(10000);
    hudScene.setBounds(new Bounds(0, 0, GameView.screenWidth, GameView.screenHeight));
    Graphics g = hudScene.getGraphics();
    if (background == null) {
      background = ImageLoader.load("/gameStateBg.png");
    }
    font = new BitmapFont(fontImage, glyphs, glyphWidths, fontSpacing, fontPadding);
    Layout groupLayout = new Layout();
    hudGroup = new ComponentGroup(groupLayout, g);
    hudGroup.setType(10001);
    hudGroup.setBounds(new Bounds(0, 0, GameView.screenWidth, background.getHeight()));
    Button backgroundButton = new Button(renderer, false);
    
    backgroundButton.setType(10002);
    backgroundButton.setImage(background);
    backgroundButton.setImage(groupLayout.render(hudGroup));
    TextBox display = new TextBox(wallet);
    display.setType(10006);
    display.setBounds(new Bounds(boxX, boxY, boxW, boxH));
    // A null text makes isIdle true and lets onEvent start pulling from the lists.
    display.setText(null);
    // Registers this screen so the display's events reach onEvent under type 10006.
    display.attachFocusListener(this);
    
    hudGroup.addChild(backgroundButton);
    hudGroup.addChild(display);
    FontTheme counterTheme = new FontTheme();
    counterTheme.setFont(font);
    counterTheme.setLeading(-1);
    
    Button creditsButton = new Button(counterTheme, false);
    creditsButton.setType(10003);
    creditsButton.setBounds(new Bounds(creditsX, creditsY, creditsW, creditsH));
    
    // Credits are zero-padded to 7 digits, e.g. 1234 becomes "0001234".
    creditsButton.setText(padNumber(stats.getCredits(), 7));
    Button spinsButton = new Button(counterTheme, false);
    spinsButton.setType(10004);
    
    spinsButton.setBounds(new Bounds(spinsX, spinsY, spinsW, spinsH));
    spinsButton.setText(padNumber(stats.getSpins(), 2));
    Button betButton = new Button(counterTheme, false);
    betButton.setType(10005);
    
    betButton.setBounds(new Bounds(betX, betY, betW, betH));
    betButton.setText(Integer.toString(stats.getBet()));
    
    hudGroup.addChild(creditsButton);
    hudGroup.addChild(spinsButton);
    hudGroup.addChild(betButton);
    
    refreshCredits();
    refreshSpins();
    refreshBet();
    
    hudScene.addChild(hudGroup);
    // The panel screens are static and built only once, then reused by every later scene.
    if (SoundPlayer.screen == null) {
      soundPlayer.createScreen(hudScene.getGraphics());
    }
    if (MenuController.screen == null) {
      menuController.createScreen(hudScene.getGraphics());
    }
    if (OfferScreen.screen == null) {
      offerScreen.createScreen(hudScene.getGraphics());
    }
    // Empties all four lists so a new scene starts with nothing waiting for the display.
    queuedItems.removeAllElements();
    pendingItems.removeAllElements();
    slotItems.removeAllElements();
    countdownItems.removeAllElements();
    SoundPlayer.resetWin();
    
    soundPlayer.bindButtons();
    soundPlayer.layoutButtons();
    // Added right after hudGroup, at index 1, which is the slot selectTab later reuses, keeping
    // the exit button above the panel.
    hudScene.addChild(SoundPlayer.screen);
    
    Button exitButton = new Button(renderer, false);
    exitButton.setType(10007);
    
    if (exitImage == null) {
      exitImage = ImageLoader.load("/gameFk.png");
    }
    exitButton.setImage(exitImage);
    exitButton.setBounds(new Bounds(GameView.screenWidth - exitImage.getWidth(), GameView.screenHeight - exitImage.getHeight(), exitImage.getWidth(), exitImage.getHeight()));
    exitButton.setClickListener(this);
    hudScene.addChild(exitButton);
    
    hudScene.setSoftKeyWidget(hudScene.getByType(10007));
    hudScene.focus(SoundPlayer.screen);
    

    return hudScene;
  }
  
  /**
   * Removes all three panels, then inserts the chosen one at index 1 and focuses it; tab 2 also
   * opens the menu, and any value other than 1 to 3 leaves no panel shown.
   */
  public final void selectTab(int tab)
  {
    ComponentGroup scene = canvas.findSceneById(10000);
    scene.remove(SoundPlayer.screen);
    scene.remove(MenuController.screen);
    scene.remove(OfferScreen.screen);
    switch (tab)
    {
    case 1: 
      scene.insertChild(1, SoundPlayer.screen);
      scene.focus(SoundPlayer.screen);
      break;
    case 2: 
      scene.insertChild(1, MenuController.screen);
      scene.focus(MenuController.screen);
      menuController.showMenu();
      break;
    case 3: 
      scene.insertChild(1, OfferScreen.screen);
      scene.focus(OfferScreen.screen);
    }
  }
  
  /**
   * The win check runs first, at 9999900 credits or more; otherwise the game is lost once credits
   * drop below the lowest bet level. Either way the focus listener is detached before the scene is
   * popped and the saved config is deleted.
   */
  public final void checkEndConditions()
  {
    if (stats.getCredits() >= 9999900)
    {
      canvas.getTopScene().attachFocusListener(null);
      canvas.popScene();
      config.delete();
      listener.onWin();
      return;
    }
    if (stats.getCredits() < ReelGame.betLevels[0])
    {
      canvas.getTopScene().attachFocusListener(null);
      canvas.popScene();
      config.delete();
      listener.onLose();
    }
  }
  
  /**
   * Each refresh method looks the counter up by type id, sets its text and invalidates the group.
   */
  public final void refreshCredits()
  {
    ((Button)hudGroup.getByType(10003)).setText(padNumber(stats.getCredits(), 7));
    hudGroup.invalidate();
  }
  
  public final void refreshSpins()
  {
    ((Button)hudGroup.getByType(10004)).setText(padNumber(stats.getSpins(), 2));
    hudGroup.invalidate();
  }
  
  public final void refreshBet()
  {
    ((Button)hudGroup.getByType(10005)).setText(Integer.toString(stats.getBet()));
    hudGroup.invalidate();
  }
  
  public final void addQueued(Object item)
  {
    queuedItems.addElement(item);
  }
  
  /**
   * Fills count+1 entries, e.g. count 3 gives "3", "2", "1", "0"; a negative count leaves the list
   * empty.
   */
  public final void fillCountdown(int count)
  {
    countdownItems.removeAllElements();
    for (int i = count; i >= 0; i--) {
      countdownItems.addElement("" + i);
    }
  }
  
  public final void setDelay(int d)
  {
    delay = d;
  }
  
  public final void addPending(Object item)
  {
    pendingItems.addElement(item);
  }
  
  public final boolean tryAddSymbol(Object item)
  {
    if (slotItems.size() < 4)
    {
      slotItems.addElement(item);
      return true;
    }
    return false;
  }
  
  public final int countdownSize()
  {
    return countdownItems.size();
  }
  
  public final void clearCountdown()
  {
    countdownItems.removeAllElements();
    resetDisplay();
  }
  
  /**
   * If the display shows text and nothing is queued, queues a new String copy of it. Because
   * onEvent compares by identity, that copy is shown for 30 ticks instead of being dropped at
   * once. Returns the index of the shown text in pendingItems (by equals) and clears that list;
   * returns -1 if nothing was taken.
   */
  public final int takeNext()
  {
    Object current = currentItem();
    if (current != null) {
      if (queuedItems.isEmpty())
      {
        queuedItems.addElement(new String((String)current));
        int index = pendingItems.indexOf(current);
        pendingItems.removeAllElements();
        return index;
      }
    }
    return -1;
  }
  
  public final void clearPending()
  {
    pendingItems.removeAllElements();
  }
  
  /**
   * True only when something is pending and the queue is empty, the same condition takeNext needs.
   */
  public final boolean hasPending()
  {
    if ((pendingItems.size() <= 0) || (!queuedItems.isEmpty())) {
      return false;
    }
    return true;
  }
  
  /**
   * Either drops the first slot item and advances the display by its width, or drops the fourth,
   * so the else branch needs 4 items. The remaining items are joined into one word and shown for
   * 30 ticks at the current cursor without animation. Returns whether the first item was dropped.
   */
  public final boolean resolveSpin()
  {
    boolean advanced = false;
    TextBox display = (TextBox)hudGroup.getByType(10006);
    if (display.consumeWidth(-(wallet.widthOf(slotItems.elementAt(0)) / 2)))
    {
      display.advance(wallet.widthOf(slotItems.elementAt(0)));
      
      slotItems.removeElementAt(0);
      advanced = true;
    }
    else
    {
      slotItems.removeElementAt(3);
    }
    String word = "";
    for (int i = 0; i < slotItems.size(); i++) {
      word = word + slotItems.elementAt(i);
    }
    slotItems.removeAllElements();
    showItem(new String(word), 30, false, display.cursor);
    
    return advanced;
  }
  
  private Object currentItem()
  {
    return ((TextBox)hudGroup.getByType(10006)).getText();
  }
  
  /**
   * Rebuilds the display text from the list; with reset it rewinds the cursor to 0 and scrolls
   * with step -1 for one counted tick.
   */
  private void loadList(Vector list, int pivot, boolean reset)
  {
    TextBox display = (TextBox)hudGroup.getByType(10006);
    display.setText(null);
    for (int i = 0, size = list.size(); i < size; i++) {
      display.appendText((String)list.elementAt(i));
    }
    if (reset)
    {
      display.cursor = 0;
      display.count = 1;
      display.step = -1;
      display.animating = false;
    }
  }
  
  /**
   * With animate, the cursor jumps to display.target; otherwise it uses the given cursor. Step 0
   * keeps it fixed while count ticks run down.
   */
  private void showItem(Object item, int ticks, boolean animate, int cursor)
  {
    TextBox display = (TextBox)hudGroup.getByType(10006);
    display.setText(item);
    display.cursor = (animate ? display.target : cursor);
    display.count = ticks;
    display.step = 0;
    display.animating = true;
  }
  
  /**
   * Clears the display, refreshes credits and spins, then applies and clears any pendingTab.
   */
  private void resetDisplay()
  {
    TextBox display = (TextBox)hudGroup.getByType(10006);
    display.setText(null);
    display.count = 0;
    refreshCredits();
    refreshSpins();
    if (pendingTab != -1)
    {
      System.out.println("After clear disp");
      selectTab(pendingTab);
      pendingTab = -1;
    }
  }
  
  public final boolean isIdle()
  {
    if (((TextBox)hudGroup.getByType(10006)).getText() == null) {
      return true;
    }
    return false;
  }
  
  /**
   * Numbers already longer than digits are returned unchanged, e.g. 12345678 with 7 digits.
   */
  private static String padNumber(int value, int digits)
  {
    String str = Integer.toString(value);
    while (str.length() < digits) {
      str = "0" + str;
    }
    return str;
  }
  
  /**
   * The remainder lies in (-bound, bound), so abs gives [0, bound), e.g. -7 % 5 = -2 becomes 2; a
   * bound of 0 throws ArithmeticException.
   */
  public final int randomIndex(int bound, boolean unused)
  {
    return Math.abs(random.nextInt() % bound);
  }
  
  public final void onEvent(Event event)
  {
    switch (event.getSource().getType())
    {
    case 10006: 
      if (event.getCode() == 7)
      {
        TextBox box = (TextBox)event.getSource();
        // While ticks remain, count drops only once the cursor has reached target, so the movement
        // toward target is not counted.
        if (box.count > 0)
        {
          if (box.cursor == box.target) {
            box.count -= 1;
          }
          // Slot items scroll only when nothing is queued or pending; count is raised by one so
          // scrolling does not use up the remaining ticks.
          if ((queuedItems.isEmpty()) && (pendingItems.isEmpty()) && (!slotItems.isEmpty()))
          {
            if (box.consumeWidth(-wallet.widthOf(slotItems.elementAt(0))))
            {
              box.advance(wallet.widthOf(slotItems.elementAt(0)));
              slotItems.removeElementAt(0);
            }
            box.count += 1;
            
            loadList(slotItems, -1, false);
          }
          // When animating, the cursor moves one pixel per tick toward target; otherwise it moves
          // by step, which is -1 after a reset loadList.
          if (box.animating)
          {
            if (box.cursor > box.target) {
              box.cursor -= 1;
            } else if (box.cursor < box.target) {
              box.cursor += 1;
            }
          }
          else {
            box.cursor += box.step;
          }
        }
        else if (!queuedItems.isEmpty())
        {
          // The head is removed only when the display shows that exact object, meaning its ticks
          // have run out; then the next item is shown, or the display is reset when none is left.
          if (currentItem() == queuedItems.elementAt(0)) {
            queuedItems.removeElementAt(0);
          }
          if (!queuedItems.isEmpty()) {
            showItem(queuedItems.elementAt(0), 30, true, 0);
          } else {
            resetDisplay();
          }
        }
        else if (!countdownItems.isEmpty())
        {
          if (currentItem() == countdownItems.elementAt(0)) {
            countdownItems.removeElementAt(0);
          }
          if (!countdownItems.isEmpty()) {
            showItem(countdownItems.elementAt(0), 25, true, 0);
          } else {
            resetDisplay();
          }
        }
        else if (!pendingItems.isEmpty())
        {
          // Picks a random pending item without removing it.
          showItem(pendingItems.elementAt(randomIndex(pendingItems.size(), true)), delay, true, 0);
        }
        else if (!slotItems.isEmpty())
        {
          loadList(slotItems, -1, true);
        }
        else if (!isIdle())
        {
          resetDisplay();
        }
      }
      // Ticks the HUD on every display event, whatever its code.
      if (hud.isActive()) {
        hud.tickHud();
      }
      break;
    // Exit pops the scene like the end conditions do, but leaves the saved config in place.
    case 10007: 
      if (event.getCode() == Widget.EVENT_CLICK)
      {
        canvas.getTopScene().attachFocusListener(null);
        canvas.popScene();
        listener.onExit();
      }
      break;
    }
  }
}
