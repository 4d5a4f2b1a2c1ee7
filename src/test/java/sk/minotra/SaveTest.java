/*
 * Covers persistence. A game left with the right soft key is resumed by a new ImageLoader. Sound
 * volumes survive into a new SoundSettings. A ConfigFile creates its store on the first save and
 * reads it back.
 */
package sk.minotra;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static sk.minotra.Play.*;

import org.junit.Test;

import sk.minotra.storage.ConfigFile;

/**
 * Saved games, kept sound settings and the store under them.
 */
public class SaveTest {

  @Test
  public void exitSavesTheGameAndTheNextStartContinuesIt() {
    // Every multiplier cell is 1. Reel 2 is copied after the spin, so the resumed game can be
    // compared with it.
    setUp(1000, 3, 0, NO_WIN, 1, false);
    holdAll();
    tap(SoundPlayer.screen.getByType(9));
    await(() -> stats.getCredits() == 980);
    int[] reel = stats.getReel(2).clone();

    key(SOFT_RIGHT);
    await(() -> view.getTopScene() == null);
    // The new startApp must rebuild the game from the save, so the result is a new ReelGame and
    // not the old stats object.
    new ImageLoader().startApp();
    ReelGame next = GameScreen.getStats();
    assertTrue(next != stats);
    assertEquals(980, next.getCredits());
    assertEquals(3, next.getSpins());
    assertArrayEquals(reel, next.getReel(2));
    assertEquals(1, next.getReelMultipliers(2)[0]);
  }

  @Test
  public void soundVolumesWrittenAreReadAtTheNextStart() {
    start();
    SoundSettings settings = game.getSettings();
    settings.setMusicVolume(25);
    settings.setEffectsVolume(75);
    settings.getSoundConfig().save();
    SoundSettings next = new SoundSettings();
    assertEquals(25, next.getMusicVolume());
    assertEquals(75, next.getEffectsVolume());
  }

  @Test
  public void configFileMakesANewStoreOnItsFirstSave() {
    start();
    ReelGame state = new ReelGame(game);
    load(state, 555, 7, 0, NO_WIN, -1, false);
    ConfigFile file = new ConfigFile("new.conf", state);
    // While the store does not exist, load leaves the file unloaded, and only save creates the
    // store.
    assertFalse(file.exists());
    assertFalse(file.isLoaded());
    file.load();
    assertFalse(file.isLoaded());
    file.save();
    assertTrue(file.exists());

    ReelGame copy = new ReelGame(game);
    // Constructing a ConfigFile over an existing store loads it straight into the copy, with no
    // load call.
    assertTrue(new ConfigFile("new.conf", copy).isLoaded());
    assertEquals(555, copy.getCredits());
    assertEquals(7, copy.getSpins());
    file.delete();
    assertFalse(file.exists());
  }
}
