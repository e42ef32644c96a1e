/*
 * Plays a MIDI file named from GameUtil.musicPath and stops it through one shared clip.
 */
import com.samsung.util.AudioClip;

public final class MusicPlayer
{
	private AudioClip clip = null;

	public final synchronized void playMusic()
	{
		playFile(GameUtil.musicPath + ".mid");
	}

	public final synchronized void stopMusic()
	{
		// Needs a prior playMusic call, because clip starts out null.
		clip.stop();
		clip = null;
	}

	private void playFile(String name)
	{
		clip = null;
		clip = new AudioClip(3, name);
		clip.play(64, 65535);
	}
}
