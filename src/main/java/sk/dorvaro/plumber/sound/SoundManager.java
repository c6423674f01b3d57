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

	public final void init(Context paramContext) {
		this.context = paramContext;
		// At most 4 streams play at once, on stream type 3 (STREAM_MUSIC), the same stream whose
		// volume the play methods read.
		this.soundPool = new SoundPool(4, 3, 0);
		this.soundIds = new HashMap();
		this.audioManager = (AudioManager) this.context
				.getSystemService("audio");
	}

	public final void loadSound(int paramInt1, int paramInt2) {
		this.soundIds.put(Integer.valueOf(paramInt1), Integer
				.valueOf(this.soundPool.load(this.context, paramInt2, 1)));
	}

	public final void playSound(int paramInt) {
		// Volume follows the device stream level, e.g. 6 of 15 gives 0.4 on both channels. A key
		// never passed to loadSound maps to null, and unboxing it throws.
		float f1 = this.audioManager.getStreamVolume(3);
		float f2 = f1
				/ this.audioManager.getStreamMaxVolume(3);
		Integer localInteger = (Integer) this.soundIds.get(Integer
				.valueOf(paramInt));
		this.soundPool.play(localInteger.intValue(), f2, f2, 1, 0, 1.0F);
	}

	private void playLooped(int paramInt) {
		float f1 = this.audioManager.getStreamVolume(3);
		float f2 = f1
				/ this.audioManager.getStreamMaxVolume(3);
		Integer localInteger = (Integer) this.soundIds.get(Integer
				.valueOf(paramInt));
		// A loop count of -1 repeats until the stream is stopped.
		this.soundPool.play(localInteger.intValue(), f2, f2, 1, -1, 1.0F);
	}

	private AudioManager audioManager;

	private Context context;

	private SoundPool soundPool;

	private HashMap soundIds;
}
