package app.audio;

import android.content.Context;
import android.media.MediaPlayer;

import app.asset.PlatformUtility;

import java.io.File;
import java.io.FileOutputStream;

/**
 * A music track on MediaPlayer: load(bytes) takes the file, load() prepares it, show() starts it
 * looping and stops the track that played before. The static calls act on the playing track.
 */
public class AchievementUtil {
	public static int volume = 100;
	private static AchievementUtil current;

	private final int type;
	private byte[] data;
	private MediaPlayer player;

	public AchievementUtil(int type) {
		this.type = type;
	}

	/** A missing file (null) leaves the track silent. */
	public void load(byte[] bytes) {
		this.data = bytes;
	}

	public void load() {
		Context context = PlatformUtility.getInstance().getContext();
		if (data == null || context == null || player != null)
			return;
		try {
			File file = new File(context.getCacheDir(), "music" + type);
			try (FileOutputStream out = new FileOutputStream(file)) {
				out.write(data);
			}
			player = new MediaPlayer();
			player.setDataSource(file.getPath());
			player.setLooping(true);
			player.prepare();
		} catch (Exception e) {
			PlatformUtility.log2("music not playable: " + e);
			player = null;
		}
	}

	public void show() {
		if (current != null && current != this)
			current.stop();
		current = this;
		load();
		if (player != null) {
			setPlayerVolume();
			player.start();
		}
	}

	private void setPlayerVolume() {
		float v = volume / 100f;
		player.setVolume(v, v);
	}

	private void stop() {
		if (player != null) {
			player.release();
			player = null;
		}
	}

	public static void applyVolume() {
		if (current != null && current.player != null)
			current.setPlayerVolume();
	}

	public static void pause() {
		if (current != null && current.player != null && current.player.isPlaying())
			current.player.pause();
	}

	public static void resume() {
		if (current != null && current.player != null) {
			current.setPlayerVolume();
			current.player.start();
		}
	}

	/** Resumes track, or starts it in place of the playing one; null: nothing is loaded yet. */
	public static void resume(AchievementUtil track) {
		if (track != null)
			track.show();
	}

	/** Releases the playing track. */
	public static void flush() {
		clear();
	}

	public static void clear() {
		if (current != null) {
			current.stop();
			current = null;
		}
	}
}
