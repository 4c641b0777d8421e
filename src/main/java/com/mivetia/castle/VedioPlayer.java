/*
 * Plays a video from the app's assets in a cached RelativeLayout with a skip button, and tells a
 * callback when the player is ready and when playback ends. createLayout builds the layout once.
 * When the surface appears, surfaceCreated makes the MediaPlayer and fires onPlayerCreateComplete,
 * after which playFileInAssets may load a file. onPrepared then sizes the view to the video and
 * starts playback, and both natural completion and the skip button lead to onPlayerPlayComplete.
 */
package com.mivetia.castle;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;



public class VedioPlayer extends SurfaceView implements MediaPlayer.OnPreparedListener,MediaPlayer.OnBufferingUpdateListener,MediaPlayer.OnErrorListener,MediaPlayer.OnCompletionListener,
                                                    MediaPlayer.OnVideoSizeChangedListener,SurfaceHolder.Callback
{
	static public String LOG_TAG = "--VP--";
	
	/**
	 * Static, so every caller shares one layout for the life of the process; nothing here resets
	 * it.
	 */
	static private RelativeLayout m_layout = null;
	/**
	 * Null until surfaceCreated and again after surfaceDestroyed, so the methods that use it
	 * assume the surface exists.
	 */
	private MediaPlayer m_player;
	private SurfaceHolder m_holder;
	private Context m_context;
	private VedioPlayerCallBack m_callBack;
	
	public interface VedioPlayerCallBack
	{
		public void onPlayerCreateComplete(VedioPlayer player);
		public void onPlayerPlayComplete(VedioPlayer player);
	};
	
	public void addCallBack(VedioPlayerCallBack callBack)
	{
		m_callBack = callBack;
	}

	public VedioPlayer(Context context)
	{
		super(context);
		m_context = context;

		m_holder = getHolder();
		// Registered in the constructor so that surfaceCreated reaches this view as soon as it is
		// attached to a window.
		m_holder.addCallback(this);
		m_holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	public static RelativeLayout createLayout(Context context,VedioPlayerCallBack listener)
	{
		// A second call returns the cached layout and ignores the new context and listener.
		if(m_layout != null)
		{
			return m_layout;
		}
		
		m_layout = new RelativeLayout(context);
		VedioPlayer player = new VedioPlayer(context);
		player.addCallBack(listener);
		m_layout.addView(player);
		
		Button btn = new Button(context);
		btn.setText("jumpOut");
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				player.jumpOut();
			}
		});
		
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		RelativeLayout.LayoutParams btnLp = new RelativeLayout.LayoutParams(300,100);
		
		// Puts the 300x100 button 10 px inside the bottom-right corner; on a 1920x1080 screen
		// leftMargin is 1610 and topMargin is 970.
		btnLp.leftMargin = dm.widthPixels - 300 - 10;
		btnLp.topMargin = dm.heightPixels - 100 - 10;		
		m_layout.addView(btn,btnLp);
		
		return m_layout;
	}
	
	/**
	 * Must run after onPlayerCreateComplete, when m_player exists. Try-with-resources closes the
	 * descriptor once setDataSource has read it, and playback starts later in onPrepared; any
	 * failure is only logged.
	 */
	public void playFileInAssets(String fileName)
	{
		try (AssetFileDescriptor fileDes = m_context.getAssets().openFd(fileName)) {
			m_player.setDataSource(fileDes.getFileDescriptor(), fileDes.getStartOffset(), fileDes.getLength());				
			m_player.prepareAsync();
		} catch ( java.lang.Exception e) {
			Log.d(LOG_TAG,"error file");
		}
	}
	
	public void jumpOut()
	{
		// If stop throws, the completion callback is skipped and only a log line is written.
		try {
			m_player.stop();	
			if(m_callBack != null)
			{
				m_callBack.onPlayerPlayComplete(this);
			}
		} catch ( java.lang.Exception e) {
			Log.d(LOG_TAG,"stop error");
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height)
	{
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		Log.d(LOG_TAG,"------surfaceCreated-----");
		
		try {
			m_player = new MediaPlayer();
			m_player.setOnCompletionListener(this);
			m_player.setAudioStreamType(AudioManager.STREAM_MUSIC);	
			m_player.setOnBufferingUpdateListener(this);
			m_player.setOnPreparedListener(this);
			m_player.setDisplay(m_holder);				
		} catch (Exception e )
		{
			Log.d(LOG_TAG," mp-display-error ");
		}
		
		// Fires even if the MediaPlayer setup threw, so this call does not show that playback will
		// work.
		if(m_callBack != null)
		{
			m_callBack.onPlayerCreateComplete(this);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		if(m_player != null)
		{
			// Setting the field to null after release lets the next surfaceCreated build a fresh
			// player.
			m_player.release();
			m_player = null;
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp)
	{
		Log.d(LOG_TAG,"play complete");
		
		// Reached when playback ends on its own; jumpOut sends the same callback for a skip.
		if(m_callBack != null)
		{
			m_callBack.onPlayerPlayComplete(this);
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra)
	{
		return false;
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent)
	{
	}

	@Override
	public void onPrepared(MediaPlayer mp)
	{
		// Fits the video inside the screen and keeps its aspect ratio by taking the smaller scale
		// factor, then centres it with margins. For a 640x640 video on 1920x1080, scaleW 3.0 and
		// scaleH 1.6875 give scale 1.6875, a 1080x1080 view, leftMargin 420 and topMargin 0.
		int vw = mp.getVideoWidth();
		int vh = mp.getVideoHeight();		
		
		DisplayMetrics dm = m_context.getResources().getDisplayMetrics();
		
		float scaleW = (float)dm.widthPixels / vw;
		float scaleH = (float)dm.heightPixels / vh;
		float scale;
		
		if( scaleW >= scaleH )
		{
			scale = scaleH;
		}
		else
		{
			scale = scaleW;
		}
		
		int fw = (int) (vw * scale);
		int fh = (int) (vh * scale);
		RelativeLayout.LayoutParams para = new RelativeLayout.LayoutParams(fw,fh);
		
		para.leftMargin = (dm.widthPixels - fw)/2;
		para.topMargin = (dm.heightPixels - fh)/2;			
		
		setLayoutParams(para);
		m_player.start();
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height)
	{
	}
	
}
