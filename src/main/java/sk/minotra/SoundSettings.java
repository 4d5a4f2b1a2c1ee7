/*
 * Holds the current and saved music and effects volumes, persisted through a sound.conf config
 * file, and sets up one shared SoundPlayer with the game's sound files. The volume setters and
 * play methods pass a stored volume to the player before acting. load, save and writeDefaultState
 * share one layout of four ints.
 */
package sk.minotra;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import sk.minotra.storage.ConfigFile;
import sk.minotra.storage.Persistable;
import sk.minotra.sound.SoundPlayer;

public final class SoundSettings implements Persistable {
  private ConfigFile soundConfig = new ConfigFile("sound.conf", this);
  private int musicVolume;
  private int effectsVolume;
  private int savedMusicVolume;
  private int savedEffectsVolume;    
  
  /**
   * Parallel arrays: entry i of soundFiles, soundKinds and priorities describes one sound, and i
   * is the id passed to play, so the three arrays must keep the same length and order.
   */
  private final static String soundFiles[] = new String[] {
    "/menu.mid",
    "/bClick.wav",
    "/reelSpin.wav",
    "/reelStop.wav",
    "/win1.wav",
    "/win2.wav",
    "/lost.wav",
  };

  private final static byte soundKinds[] = new byte[] {
    0,
    1,
    1,
    1,
    1,
    1,
    1,
  };  
  
  private final static byte priorities[] = new byte[] {
    4,
    0,
    0,
    0,
    0,
    0,
    0
  };
  
  public final static int[] volumeLevels = new int[] {0, 25, 50, 75, 100};
  
  /**
   * Static, so every instance shares it and each constructor call replaces it.
   */
  private static SoundPlayer soundPlayer;
  
  public SoundSettings() {
    if(!soundConfig.isLoaded()) {
      // When the config reports it was not loaded, all four volumes start at index 5 / 2 = 2 of
      // volumeLevels, which is 50, and that default is saved at once.
      musicVolume = savedMusicVolume = 
        volumeLevels[volumeLevels.length / 2];
      effectsVolume = savedEffectsVolume = 
        volumeLevels[volumeLevels.length / 2];
      
      soundConfig.save();
    }
    
    SoundSettings.soundPlayer = new SoundPlayer(1);
    soundPlayer.init(soundFiles, soundKinds, priorities);
  }
  
  public final static SoundPlayer getSoundPlayer() {
    return SoundSettings.soundPlayer;
  }
  
  public final ConfigFile getSoundConfig() {
    return soundConfig;
  }
  
  public final int getMusicVolume() {
    return musicVolume;
  }
  
  public final void setMusicVolume(int volume) {
    soundPlayer.setVolume(0, volume);
    
    musicVolume = volume;
  }
  
  public final int getEffectsVolume() {
    return effectsVolume;
  }
  
  public final void setEffectsVolume(int volume) {
    soundPlayer.setVolume(0, volume);
    
    effectsVolume = volume;
  }
  
  public final int getSavedMusicVolume() {
    return savedMusicVolume;
  }
  
  public final void setSavedMusicVolume(int val) {
    savedMusicVolume = val;
  }
  
  public final int getSavedEffectsVolume() {
    return savedEffectsVolume;
  }
  
  public final void setSavedEffectsVolume(int val) {
    savedEffectsVolume = val;
  }
  
  
  /**
   * Restores the music volume and plays sound 0 with -1 as the second argument, where playSound
   * passes 1.
   */
  public final void resetMusic(int eventId, int value) {
    soundPlayer.setVolume(0, musicVolume);
    soundPlayer.play(0, -1);
  }
  
  public final void playSound(int soundId, int value) {
    soundPlayer.setVolume(0, effectsVolume);
    soundPlayer.play(soundId, 1);
  }   
  
  /**
   * Reads the four ints in the order save writes them.
   */
  public final void load(DataInputStream dis) throws IOException {
    musicVolume = dis.readInt();
    effectsVolume = dis.readInt();
    savedMusicVolume = dis.readInt();
    savedEffectsVolume = dis.readInt();
  }

  public final void save(DataOutputStream dos)throws IOException {
    dos.writeInt(musicVolume);
    dos.writeInt(effectsVolume);
    dos.writeInt(savedMusicVolume);
    dos.writeInt(savedEffectsVolume);    
  }

  /**
   * Writes the current values rather than constants, in save's order.
   */
  public final void writeDefaultState(DataOutputStream dos) 
                                                  throws IOException {
    dos.writeInt(musicVolume);
    dos.writeInt(effectsVolume);
    dos.writeInt(savedMusicVolume);
    dos.writeInt(savedEffectsVolume);    
  }
}
