package app.audio;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;

import app.asset.PlatformUtility;

import java.util.HashMap;

/**
 * Sound effects by id on Android's SoundPool. loadSound binds an id to assets/sound/NAME.ogg;
 * play(id) plays it at the effects volume (0 to 100).
 */
public class SoundPlayer {
	private static SoundPlayer instance;
	public static int volume = 100;

	private SoundPool pool;
	private final HashMap<Integer, Integer> soundIds = new HashMap<Integer, Integer>();
	private final HashMap<Integer, Integer> priorities = new HashMap<Integer, Integer>();

	public static SoundPlayer getInstance() {
		if (instance == null)
			instance = new SoundPlayer();
		return instance;
	}

	private SoundPool getPool() {
		if (pool == null) {
			AudioAttributes attributes = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_GAME)
					.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build();
			pool = new SoundPool.Builder().setMaxStreams(8).setAudioAttributes(attributes).build();
		}
		return pool;
	}

	/** group 1 plays before group 0 when streams run out. */
	public void loadSound(String name, int id, int group) {
		Context context = PlatformUtility.getInstance().getContext();
		if (context == null)
			return;
		try {
			soundIds.put(id, getPool().load(context.getAssets().openFd("sound/" + name + ".ogg"), 1));
			priorities.put(id, group);
		} catch (Exception e) {
			PlatformUtility.log2("sound not found: " + name);
		}
	}

	/** The same; loop says whether the sound is one of the looping weapon sounds (see beginTracking). */
	public void loadSound(String name, int id, boolean loop, int group) {
		loadSound(name, id, group);
	}

	public void play(int id) {
		playWithVolume(id, volume);
	}

	// The looping sounds of the weapons (lasers, flamethrower): GameScreen keeps sound id looping
	// while its battle flag is set each frame, at a volume 0..100 that follows the weapon's charge.
	private final HashMap<Integer, Integer> loops = new HashMap<Integer, Integer>();

	/** Whether sound id loops now. */
	public boolean isTracking(int id) {
		return loops.containsKey(id);
	}

	/** Starts sound id looping at vol (0..100 of the effects volume). */
	public void beginTracking(int id, int vol) {
		Integer sound = soundIds.get(id);
		if (sound == null || loops.containsKey(id))
			return;
		float v = Math.max(0, Math.min(100, vol)) * volume / 10000f;
		loops.put(id, getPool().play(sound, v, v, priorities.get(id), -1, 1f));
	}

	/** Sets the volume of looping sound id. */
	public void updateProgress(int id, int vol) {
		Integer stream = loops.get(id);
		if (stream == null)
			return;
		float v = Math.max(0, Math.min(100, vol)) * volume / 10000f;
		getPool().setVolume(stream, v, v);
	}

	/** Whether sound id is not looping. */
	public boolean isCleared(int id) {
		return !loops.containsKey(id);
	}

	/** Stops looping sound id. */
	public void clear(int id) {
		Integer stream = loops.remove(id);
		if (stream != null && pool != null)
			pool.stop(stream);
	}

	public void playWithVolume(int id, int vol) {
		Integer sound = soundIds.get(id);
		if (sound == null || vol <= 0)
			return;
		float v = vol / 100f;
		getPool().play(sound, v, v, priorities.get(id), 0, 1f);
	}

	public void playSound(int id) {
		play(id);
	}

	public void playEffect(int id) {
		play(id);
	}

	public void trigger(int id) {
		play(id);
	}

	public void setFlag(int id) {
		play(id);
	}

	public void setStep(int id) {
		play(id);
	}

	public void record(int id) {
		play(id);
	}

	public void stopAll() {
		if (pool != null)
			pool.autoPause();
	}
}
