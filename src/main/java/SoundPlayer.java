/*
 * Starts the music at GameUtil.musicPath plus ".mmf" through an AudioClip; stop halts that clip
 * and drops it, so play must come first.
 */
import com.samsung.util.AudioClip;

public final class SoundPlayer {

  private AudioClip clip = null;

  public synchronized final void play()
  {
      loadClip(GameUtil.musicPath+".mmf");
  }

  public synchronized final void stop()
  {
          clip.stop();
          clip = null;
  }

  private void loadClip(String path)
  {
      clip = null;
      clip = new AudioClip(1, path);
      clip.play(64, 65535);
  }

}
