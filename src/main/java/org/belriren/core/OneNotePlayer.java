/*
 * Plays the file "file.mid" from a given folder with a MediaPlayer, keeping at most one player
 * alive. play first releases any earlier player through stop, then opens the file, hands its
 * descriptor to the player and prepares it. On any failure the player is released and nothing
 * plays.
 */
package org.belriren.core;

import android.media.MediaPlayer;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class OneNotePlayer
{
	private static final String TAG = "OneNotePlayer";
	private MediaPlayer mPlayer;

	
	public void stop()
	{
		if (mPlayer != null)
		{
			mPlayer.release();
			mPlayer = null;
		}
	}


	public void play(String path)
	{
		stop();

		int error = 0;
		FileInputStream fis = null;
		try {
			// A missing file or an invalid descriptor sets error and returns before any player is
			// created.
			File f = new File(path + "/file.mid");
			if (f.exists()) {
				fis = new FileInputStream(f);
				error = fis.getFD().valid() ? 0 : 1;
			} else {
				error = 1;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			error = 1;
		}

		if (error > 0)
			return;
		
		mPlayer = new MediaPlayer();
		try {
			mPlayer.setDataSource(fis.getFD());
			fis.close();
		}catch(IllegalStateException e) {
			error = 1;
			e.printStackTrace();
		}catch(IOException e) {
			error = 1;
			e.printStackTrace();
		}
		try {
			mPlayer.prepare();
		} catch(IllegalStateException e) {
			error = 2;
			e.printStackTrace();
		} catch(IOException e) {
            error = 2;
			e.printStackTrace();
		}
		Log.i(TAG, "error " + error);
		if (error > 0) {
			mPlayer.release();
			mPlayer = null;
			try { fis.close(); } catch (IOException e) { e.printStackTrace(); }
			return;
		}
		mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
		{
			@Override
			public void onPrepared(MediaPlayer player)
			{
				player.start();
			}
		});


		mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
		{
			@Override
			public void onCompletion(MediaPlayer player)
			{
				player.stop();
			}
		});
	}


	/**
	 * Reports whether a player exists, so it stays true after playback completes until stop is
	 * called.
	 */
	public boolean isPlaying()
	{
		return mPlayer != null;
	}
}
