package sk.minotra.sound;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Plays the game's sounds through MMAPI; silent where the device has no 
 * audio.
 */
public final class SoundPlayer {
  private final static String[] contentTypes = new String[] { "audio/midi", "audio/x-wav" };
  
  private int[] volumes;
  private String[] files;
  private byte[] kinds;
  private byte[] priorities;
  private Player player;
  private int playing = -1;
  
  public SoundPlayer(int channels) {
    volumes = new int[channels];
  }
  
  /**
   * Kind 0 is MIDI, 1 is WAV; a sound with a greater priority number does 
   * not cut off the one playing.
   */
  public final void init(String[] files, byte[] kinds, byte[] priorities) {
    this.files = files;
    this.kinds = kinds;
    this.priorities = priorities;
  }
  
  public final void setVolume(int channel, int level) {
    volumes[channel] = level;
    applyVolume();
  }
  
  /**
   * Play the sound the number of times, -1 for ever.
   */
  public final synchronized void play(int id, int loops) {
    if(player != null && player.getState() == Player.STARTED &&
        priorities[id] > priorities[playing]) {
      return;
    }
    
    try {
      if(player != null) {
        player.close();
      }
      
      playing = id;
      player = Manager.createPlayer(getClass().getResourceAsStream(files[id]), 
                                    contentTypes[kinds[id]]);
      player.realize();
      player.setLoopCount(loops);
      applyVolume();
      player.start();
    } catch(Exception e) {
      player = null;
    }
  }
  
  private void applyVolume() {
    if(player != null) {
      VolumeControl vc = (VolumeControl) player.getControl("VolumeControl");
      
      if(vc != null) {
        vc.setLevel(volumes[0]);
      }
    }
  }
}
