/*
 * Acts as the MIDlet. On first start it builds the GameView, the SoundSettings and the GameScreen,
 * shows the canvas and starts the music. As the root scene's click listener it repaints on resize,
 * pushes a new game scene on code 21 and calls game.update() on a pop. onWin and onLose show an
 * alert, reset the game and push a fresh scene. load turns a missing image resource into a
 * RuntimeException.
 */
package sk.minotra;

import java.io.IOException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import sk.minotra.ui.GameView;
import sk.minotra.ui.Widget;
import sk.minotra.ui.event.Event;
import sk.minotra.ui.event.Listener;
import sk.minotra.ui.style.Layout;

/**
 * The MIDlet: starts the game and ends it.
 */
public final class ImageLoader extends MIDlet implements Listener {
  private GameView canvas;
  private GameScreen game;
  private SoundSettings settings;
  
  public static Image load(String path) {
    try {
      return Image.createImage(path);
    } catch (IOException e) {
      throw new RuntimeException("Cannot load " + path);
    }
  }
  
  protected final void startApp() {
    // startApp runs again after a pause; returning here keeps the existing view, game and
    // settings.
    if (canvas != null) {
      return;
    }
    canvas = new GameView(new Layout());
    canvas.getRootScene().setClickListener(this);
    settings = new SoundSettings();
    game = new GameScreen(this, canvas, this);
    game.setSettings(settings);
    if (GameScreen.hasConfig()) {
      GameScreen.ensureConfig();
    }
    Display.getDisplay(this).setCurrent(canvas);
    settings.resetMusic(0, 0);
  }
  
  protected final void pauseApp() {
  }
  
  protected final void destroyApp(boolean unconditional) {
    game.update();
  }
  
  public final void onEvent(Event e) {
    switch (e.getCode()) {
    case 18:
      /* Resized: the view finishes its set-up on the next paint */
      canvas.repaint();
      break;
    // Code 21 stacks a freshly built game scene on the canvas.
    case 21:
      canvas.pushScene(game.createGameScene());
      break;
    case Widget.EVENT_POP:
      game.update();
      break;
    }
  }
  
  public final void onWin() {
    endGame(game.getString(6));
  }
  
  public final void onLose() {
    endGame(game.getString(7));
  }
  
  /**
   * Show the end and start a new game.
   */
  private void endGame(String message) {
    // The two-argument setCurrent shows the alert first and returns to the canvas once it is
    // dismissed.
    Display.getDisplay(this).setCurrent(new Alert(null, message, null, AlertType.INFO), canvas);
    GameScreen.newGame();
    canvas.pushScene(game.createGameScene());
  }
  
  public final void onExit() {
    // Called before notifyDestroyed, as on destroyApp and on a scene pop.
    game.update();
    notifyDestroyed();
  }
}
