package com.lorletro.app_memory;

import android.content.Context;
import android.media.SoundPool;

/**
 * Loads short sounds from res/raw into a SoundPool and plays them by the id that load returns.
 */
class SoundManager {

	Context context;
	SoundPool pool;

	public SoundManager(Context context) {
		this.context = context;
		this.pool = new SoundPool.Builder().setMaxStreams(5).build();
	}

	public int load(int rawResource) {
		return pool.load(context, rawResource, 1);
	}

	public void play(int soundId) {
		pool.play(soundId, 1, 1, 1, 0, 1);
	}

}
