package sk.dorvaro.plumber.sound;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;

import sk.dorvaro.plumber.R;

/**
 * Maps caller keys to SoundPool sample ids. init must run before loadSound or any play call.
 */
public class SoundManager {
	private static SoundManager instance;

	/**
	 * The shared instance of the ad-free screens, with the game's sounds loaded as this version's
	 * game loads them.
	 */
	public static SoundManager getInstance(Context context) {
		if (instance == null) {
			instance = new SoundManager();
			instance.init(context.getApplicationContext());
			instance.loadSound(1, R.raw.click);
			instance.loadSound(2, R.raw.life_lost);
			instance.loadSound(3, R.raw.game_over);
			instance.loadSound(4, R.raw.warning);
			instance.loadSound(5, R.raw.score);
			instance.loadSound(6, R.raw.rotate);
		}
		return instance;
	}

	public final void init(Context context) {
		this.context = context;
		// At most 4 streams play at once, on the music stream, the same stream whose volume the
		// play methods read.
		this.soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
		this.soundIds = new HashMap<Integer, Integer>();
		this.audioManager = (AudioManager) this.context
				.getSystemService(Context.AUDIO_SERVICE);
	}

	public final void loadSound(int key, int resId) {
		this.soundIds.put(key, this.soundPool.load(this.context, resId, 1));
	}

	public final void playSound(int key) {
		// Volume follows the device stream level, e.g. 6 of 15 gives 0.4 on both channels. A key
		// never passed to loadSound maps to null, and unboxing it throws.
		float volume = (float) this.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
				/ this.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		this.soundPool.play(this.soundIds.get(key), volume, volume, 1, 0, 1.0F);
	}

	private void playLooped(int key) {
		float volume = (float) this.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
				/ this.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// A loop count of -1 repeats until the stream is stopped.
		this.soundPool.play(this.soundIds.get(key), volume, volume, 1, -1, 1.0F);
	}

	private AudioManager audioManager;

	private Context context;

	private SoundPool soundPool;

	private HashMap<Integer, Integer> soundIds;
}
