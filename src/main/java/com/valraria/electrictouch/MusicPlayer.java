/*
 * Plays the ezcc raw resource on a loop from play until stop, which releases the MediaPlayer;
 * create can return null, hence both checks.
 */
package com.valraria.electrictouch;

import android.content.Context;
import android.media.MediaPlayer;

public final class MusicPlayer {
	private MediaPlayer player;

	public void play(Context context) {
		player = MediaPlayer.create(context, R.raw.ezcc);
		if (player != null) {
			player.setLooping(true);
			player.start();
		}
	}

	public void stop() {
		if (player != null) {
			player.stop();
			player.release();
			player = null;
		}
	}
}
