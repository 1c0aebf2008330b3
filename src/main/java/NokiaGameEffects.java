/*
 * Plays the game's music, ball effect and vibration through Nokia's sound and device-control APIs,
 * gated by a pause flag and the user's Settings. Music clips share one Sound object with a
 * priority: a clip starts when nothing is playing, and interrupts the current one only if its
 * priority is higher. The ball effect uses its own Sound built once in the constructor, outside
 * that priority check. pause stops both Sound objects and the vibrator; sounds stay silent until
 * resume or playGameInitMusic clears the flag.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DeviceControl;

class NokiaGameEffects extends GameEffects {


  /**
   * Starts true, so nothing plays before resume or playGameInitMusic; volatile so a change made on
   * one thread is seen by the others.
   */
  private volatile boolean isPaused = true;


  // Nokia specific
  private Sound sound = null;
  private Sound soundBall = null;
  /**
   * Priority of the clip last started in sound; it is compared only while that clip still reports
   * playing.
   */
  private volatile int currentPriority = 0;

  private static final byte[] BALL_SOUND_BYTES = new byte[]
  {
    0x02, 0x4A, 0x3A, (byte)0x80, 0x40, 0x00, (byte)0xF3, 0x48,
    0x22, (byte)0xC3, 0x4C, 0x35, 0x02, (byte)0xAC, 0x22, (byte)0xC0, 0x00
  };


  private static final byte[] GAME_SOUND_INIT = new byte[]
  {
    0x02, 0x4A, 0x3A, 0x40, 0x04, 0x00, 0x55, 0x1C, (byte)0x92, (byte)0xD0, 0x31, 0x03, 0x50, 0x39, 0x05, 0x11,
    0x62, 0x4E, 0x40, (byte)0xD4, 0x0E, 0x30, (byte)0xD4, 0x0C, 0x40, (byte)0xD4, 0x0C, 0x40, (byte)0xB4, 0x0A, (byte)0xC0, (byte)0xA4,
    0x08, (byte)0xC1, 0x06, (byte)0xA0, (byte)0x92, 0x30, 0x29, 0x02, (byte)0xB0, 0x2D, 0x03, 0x10, 0x2D, 0x03,
    0x10, 0x2B, 0x02, (byte)0x90, 0x2D, 0x03, 0x10, 0x35, 0x03, (byte)0x90, 0x51, 0x18, 0x24, (byte)0xE4, 0x14, 0x45,
    0x00, 0x00
  };

  private static final byte[] PLAYER_LOST_MUSIC_BYTES = new byte[]
  {
    0x02, 0x4A, 0x3A, 0x40, 0x04, 0x00, 0x1B, 0x20, 0x61, (byte)0x84, 0x18, 0x55, (byte)0x84, 0x18, 0x45, (byte)0xA8,
    0x2C, (byte)0x92, 0x10, 0x24, 0x42, (byte)0xB1, 0x27, 0x12, (byte)0xA0, 0x00
  };


  private static final byte[] PLAYER_WON_MUSIC_BYTES = new byte[]
  {
    0x02, 0x4A, 0x3A, 0x40, 0x04, 0x00, 0x1B, 0x20, 0x61, (byte)0x84, 0x18, 0x55, (byte)0x84, 0x18, 0x45, (byte)0xA8, 
    0x2C, (byte)0x92, 0x10, 0x24, 0x42, (byte)0xB1, 0x27, 0x12, (byte)0xA0, 0x00
  };

  // Nokia specific
  NokiaGameEffects()
  {
    // Created once and replayed on every playBallCollapsed call, unlike music clips, which are
    // built per request.
    this.soundBall = new Sound(BALL_SOUND_BYTES, Sound.FORMAT_TONE);
    this.soundBall.setGain(128);
  }

  boolean hasSoundCapability()
  {
    // Nokia specific
    return true;
  }

  boolean hasVibrationCapability()
  {
    // Nokia specific
    return true;
  }

  private synchronized void setIsPaused(boolean isPaused)
  {
    this.isPaused = isPaused;
  }

  void pause()
  {
    this.setIsPaused(true);
    // Nokia specific
    if (sound != null)
                sound.stop();
    if (soundBall != null)
              soundBall.stop();
    DeviceControl.stopVibra();
  }

  void resume()
  {
    this.setIsPaused(false);
  }

  // Nokia specific
  private void playSound(int priority, byte[] soundBytes)
  {
    if (!this.isPaused && this.hasSoundCapability() &&
        Settings.getUseSound())
    {
      try
      {
        // State 0: a sound is currently playing
        if (this.sound == null || this.sound.getState() != Sound.SOUND_PLAYING)
        {
          // New sounds
          this.sound = new Sound(soundBytes, Sound.FORMAT_TONE);
          this.sound.setGain(128);
          this.sound.play(1);
          this.currentPriority = priority;
        }
        else
        {
          // Equal or lower priority is dropped while a clip plays: game-over (4) cuts off the init
          // music (1), but a second game-over request during the first is ignored.
          if (priority > this.currentPriority)
          {
            // Incoming sound has higher priority
            this.sound.stop();
            // Reloads the existing Sound with the new data instead of allocating another object.
            this.sound.init(soundBytes, Sound.FORMAT_TONE);
            this.sound.play(1);
            this.currentPriority = priority;
          }
        }
      }
      catch (Exception ex)
      {
        // After a failure, priority 0 lets any later request outrank whatever sound is left
        // holding.
        this.currentPriority = 0;
      }
    }
  }

  void playGameInitMusic()
  {
    // Set directly, so the opening music plays even when resume has not been called yet.
    this.isPaused = false;
    this.playSound(1, GAME_SOUND_INIT);
  }

  void playGameOverMusic(boolean won)
  {
    if (won)
    {
      this.playSound(4, PLAYER_WON_MUSIC_BYTES);
    }
    else
    {
      this.playSound(4, PLAYER_LOST_MUSIC_BYTES);
    }
  }

  void playBallCollapsed()
  {
    if (!this.isPaused && this.hasSoundCapability() &&
        Settings.getUseSound())
    {
      if (this.soundBall != null)
      {
        // Nokia specific
        this.soundBall.play(1);
      }
    }
  }

  void vibrate()
  {
    if(Settings.getUseVibration())
    {
      try
      {
        // Runs the vibrator at strength 100 for 300 ms; exceptions are ignored, so vibration
        // failures never reach the game.
        DeviceControl.startVibra(100, 300);
      }
      catch(Exception ex)
      {
      }
    }
  }
}
