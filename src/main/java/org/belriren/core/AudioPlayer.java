/*
 * Plays one MIDI file from the cache directory through a MediaPlayer and keeps a SeekBar and a
 * listener in step with it. mplay first ends any current session, asks for music audio focus,
 * opens the file and prepares it synchronously. On success it starts a MediaObserver thread that
 * polls the position into the bar, and registers a receiver that pauses when audio becomes noisy.
 * mstop is the shared teardown, reached from callers, completion without repeat, focus loss and
 * getPosition. A non-null mPlayer marks an active session, and isPaused holds the pause toggle.
 */
package org.belriren.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.widget.SeekBar;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

public class AudioPlayer implements AudioManager.OnAudioFocusChangeListener
{
	private static final String TAG = AudioPlayer.class.getSimpleName();
	private final Context mContext;
	private final String cacheDir;
	private MediaPlayer mPlayer;
	private MediaObserver observer=null;
	private SeekBar mProgress = null;
	/**
	 * isPaused only has meaning while mPlayer is held; mstop and a successful mplay reset it to
	 * false. shouldRepeat is read only when playback completes.
	 */
	private boolean isPaused=false, shouldRepeat=false;
	private MusicIntentReceiver mMusicIntentReceiver=null;
	
	public interface OnPlaybackChangedListener
	{
		public void onPlaybackChanged(int progress);
	}
	
	private OnPlaybackChangedListener listener;
	
	public AudioPlayer(Context context, String cacheDir)
	{
		this.mContext = context;
		this.cacheDir = cacheDir;
	}
	
	public boolean isPaused()
	{
		return isPaused;
	}
	
	// Seek bar positions are in units of 100 ms
	public void scrollBarSetPos(int pos)
	{
		if(mPlayer != null && mProgress != null)
		{
			// Integer division truncates, so 12,345 ms sets the bar to 123.
			mProgress.setProgress(pos/100);
		}
	}
	
	public void scrollBarSetMax(int max)
	{
		if(mPlayer != null && mProgress != null)
		{
			// The maximum uses the same units, so a 61,000 ms duration gives 610 steps.
			mProgress.setMax(max/100);
		}
	}
	
	/**
	 * Runs even with no player held, still abandoning focus and clearing isPaused; forceChange
	 * also notifies the listener, which must then be set.
	 */
	public void mstop(boolean forceChange)
	{
		if(mPlayer!=null)
		{
			// The stop flag is set before release so the polling thread leaves its loop; it also
			// exits on its own once it reads a null player.
			observer.stop();
			observer.pause(false);
			
			mPlayer.release();
			mPlayer=null;
		}
		((AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(this);
		isPaused=false;
		if(forceChange)
		{
			listener.onPlaybackChanged(0);
		}
		if(null!=mMusicIntentReceiver)
		{
			try
			{
				// Wrapped because unregisterReceiver throws IllegalArgumentException for a
				// receiver that is not registered.
				mContext.unregisterReceiver(mMusicIntentReceiver);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			mMusicIntentReceiver = null;
		}
	}
	
	/**
	 * Toggles: a playing session pauses and a paused one resumes; with no player only the forced
	 * listener call happens.
	 */
	public void mpause(boolean forceChange)
	{
		if(mPlayer!=null)
		{
			if(!isPaused)
			{
				mPlayer.pause();
				isPaused=true;
			}
			else
			{
				mPlayer.start();
				isPaused=false;
			}
			// Keeps the observer's flag matched to isPaused.
			observer.pause(isPaused);
		}
		if(forceChange)
		{
			listener.onPlaybackChanged(0);
		}
	}
	
	public void seekToPosition(int pos)
	{
		if(mPlayer!=null)
		{
			mPlayer.seekTo(pos);
		}
	}
	
	public int getPosition()
	{
		int position = 0;
		if(mPlayer!=null)
		{
			position=mPlayer.getCurrentPosition();
		}
		
		// Reading the position also stops playback and releases the player, so this returns the
		// last position (paused included) and ends the session; it returns 0 when nothing is playing.
		mstop(false);
		return position;
	}
	
	public int getDuration()
	{
		// 0 when no player is held: mPlayer is null before mplay succeeds and after mstop.
		return mPlayer != null ? mPlayer.getDuration() : 0;
	}
	
	public void mplay()
	{
		// Ends any earlier session first, so each call starts the file from the beginning.
		mstop(false);
		AudioManager am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
		// Without granted focus nothing is opened and mPlayer stays null.
		int result = am.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
		// Start playback.
		if(result==AudioManager.AUDIOFOCUS_REQUEST_GRANTED)
		{
			boolean failed = false;
			FileInputStream inputStream=null;
			
			try
			{
				// The path is fixed; a missing file or an invalid descriptor sets failed, and no
				// player is created.
				File file = new File(cacheDir+"/file.mid");
				if(file.exists())
				{
					inputStream=new FileInputStream(file);
					if(!inputStream.getFD().valid())
					{
						failed=true;
						inputStream.close();
					}
				}
				else
				{
					failed=true;
				}
					
			}
			catch(Exception e)
			{
				e.printStackTrace();
				failed=true;
			}

			if(!failed)
			{
				mPlayer = new MediaPlayer();
				try
				{
					mPlayer.setDataSource(inputStream.getFD());
					// The descriptor may be closed once setDataSource has returned.
					inputStream.close();
				}
				catch (IllegalStateException e)
				{
					e.printStackTrace();
					failed = true;
				}
				catch (IOException e)
				{
					e.printStackTrace();
					failed = true;
				}
				if(failed)
				{
					mPlayer.release();
					mPlayer=null;
					try { inputStream.close(); } catch (IOException e) { e.printStackTrace(); }
				}
				else
				{	
					// Playback starts only when preparation is reported, and the bar's maximum is
					// set then, from the known duration.
					mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener(){
						@Override
						public void onPrepared(MediaPlayer mp) {
							mp.start();
							scrollBarSetMax(mp.getDuration());
						}
					});
					mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
						@Override
						public void onCompletion(MediaPlayer mp) {
							// With repeat the same player rewinds and continues; otherwise the
							// session is torn down. The listener is told in both cases.
							if(shouldRepeat)
							{
								mp.seekTo(0);
								mp.start();
							}
							else
							{
								mstop(false);
							}
							listener.onPlaybackChanged(0);
						}
					});
					mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener(){
						@Override
						public boolean onError(MediaPlayer mp, int what, int extra) {
							
							// Returning false makes MediaPlayer go on to call the completion
							// listener, which then stops or repeats.
							return false;
						}
					});
					observer = new MediaObserver();
					
					try 
					{
						mPlayer.prepare();
					} 
					catch (IllegalStateException e)
					{
						failed=true;
						e.printStackTrace();
					} 
					catch (IOException e) 
					{
						failed=true;
						e.printStackTrace();
					}
					if(failed)
					{
						mPlayer.release();
						mPlayer=null;
					}
					else
					{
						isPaused=false;
						observer.pause(isPaused);
						listener.onPlaybackChanged(0);
						// The thread starts only after a successful prepare, and the observer is
						// created fresh for each session.
						new Thread(observer).start();
						mMusicIntentReceiver = new MusicIntentReceiver();
						IntentFilter ifi = new IntentFilter();
						ifi.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
						// The receiver is kept in a field so mstop can unregister it.
						mContext.registerReceiver(mMusicIntentReceiver, ifi);
					}
				}
			}
		}
	}
	
	public boolean isPlaying()
	{
		return (null != mPlayer);
	}
	
	public boolean isPausing()
	{
		return isPaused;
	}
	
	public void setShouldRepeat(boolean repeat)
	{
		shouldRepeat = repeat;
	}
	
	public void setSeekBar(SeekBar seekbar)
	{
		mProgress = seekbar;
	}
	
	public void setOnPlaybackChangedListener(OnPlaybackChangedListener listener)
	{
		this.listener = listener;
	}
	
	private class MusicIntentReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			if (intent.getAction().equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY))
			{ 
				// Only an active, unpaused session is paused here, since mpause would otherwise
				// resume it.
				if(mPlayer != null && !isPaused)
				{
					mpause(true);
					Toast.makeText(mContext, mContext.getString(R.string.pause_string), Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	@Override
	public void onAudioFocusChange(int focusChange)
	{
		switch(focusChange)
		{
			// Permanent loss ends the session; the two transient losses, ducking included, only
			// pause it.
			case AudioManager.AUDIOFOCUS_LOSS:
				mstop(false);
				break;
			// Checked here because mpause toggles; a passing loss only ever pauses.
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
				if(!isPaused) mpause(false);
				break;
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
				if(!isPaused) mpause(false);
				break;
		}
	}
	
	private class MediaObserver implements Runnable
	{
		/**
		 * Atomic because these flags are set on the calling thread and read by the polling thread.
		 */
		private final AtomicBoolean stop = new AtomicBoolean(false);
		private final AtomicBoolean paused=new AtomicBoolean(false);
	
		public void stop()
		{
			stop.set(true);
		}
	
		public void pause(boolean val){
			paused.set(val);
		}
	
		@Override
		public void run() 
		{
			while (!stop.get())
			{
				// Updates while playing or while not flagged paused; polling every 200 ms moves
				// the bar about two steps. mstop may release and clear the player at any time on
				// the main thread, so one reference is read and a released one ends the thread.
				MediaPlayer player = mPlayer;
				if(player == null)
					return;
				try
				{
					if(player.isPlaying() || !(paused.get()))
					{
						scrollBarSetPos(player.getCurrentPosition());
					}
				}
				catch(IllegalStateException e)
				{
					// A player released between the read and this call throws
					// IllegalStateException, which ends the thread.
					e.printStackTrace();
					return;
				}
				try
				{
					Thread.sleep(200);
				}
				catch(InterruptedException e)
				{
					// An interrupt is only logged; the loop ends only on the stop flag, a null
					// player or a failed call.
					e.printStackTrace();
				}
			}
		}
	}
}
