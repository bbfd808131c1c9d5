/*
 * Plays a video URI in a view added over the activity's content, while a background thread polls
 * every 100 ms and starts playback once a start was requested and the player is prepared.
 * moviePlayer builds the view and starts the thread; movieStart only sets a request flag.
 * movieStop, stopRunning, completion and errors all clear mRunning, which ends the poll loop, and
 * the thread then posts MSG_RELEASE_MOVIE to the handler.
 */
package jp.zalvino;

import android.content.Context;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout.LayoutParams;
import android.widget.VideoView;

public class cMoviePlayer implements Runnable {

    private Context _pCurContext;
    private Handler _pCurHnd;
    private IzActivity _pCurAct;
    private volatile boolean mRunning;
    private volatile boolean mStartRequest;
    private volatile boolean mReady4start;
    /**
     * Set true when setup begins and cleared by movieStop, so it stays true only after an error,
     * since onError sets it again after stopping.
     */
    private boolean mEndByError;
    private boolean mSetup;
    /**
     * Read only in onPrepared, so a volume set after preparation is not applied to the running
     * player here.
     */
    private float mVolume;
    private Thread mPlayerThread;
    private MovieVideoView mVideoView;

    public cMoviePlayer(IzActivity pActivity, Context pContext, Handler pHnd) {
        _pCurAct = pActivity;
        _pCurContext = pContext;
        _pCurHnd = pHnd;
        mRunning = false;
        mStartRequest = false;
        mReady4start = false;
        mEndByError = false;
        mSetup = false;
        mVolume = 1.0f;
    }

	/**
	 * Stops and hides the view, then drops the reference so later calls do not reach it.
	 */
	public void _releasePlayer() {
		if (mVideoView != null) {
			mVideoView.stopPlayback();
			mVideoView.setVisibility(View.GONE);
		}
        mVideoView = null;
	}
	
	public void movieFadeStop(float fade_time) {
		movieStop();
	}

	/**
	 * Resets flags only; the view and thread are left to the stop and release path.
	 */
	public void movieFree() {
		mRunning = false;
		mEndByError = false;
		mSetup = false;
	}

	/**
	 * Converts milliseconds to seconds, e.g. 2500 gives 2.5; -1 means not running.
	 */
	public float movieGetCurPosInSec() {
		if (mRunning)
            return mVideoView.getCurrentPosition() / 1000.0f;
		else
			return -1.0f;
	}

	public boolean movieIsPlaying() {
		return mRunning;
	}

	public boolean movieIsReady4play() {
		return mReady4start;
	}

	/**
	 * Returns false only when setup ran, the movie ended by error and the loop has stopped; before
	 * setup it returns true.
	 */
	public boolean movieIsSuccessfull() {
		if (mSetup && mEndByError && !(mRunning))
			return false;
		else
			return true;
	}
	
	public void moviePlayer(String dataSource) {
		mReady4start = false;
		mEndByError = true;
		MovieVideoView myVideoView = new MovieVideoView(_pCurContext);
		myVideoView.setOnPreparedListener(new OnPreparedListener()  
        {
            @Override
            public void onPrepared(final MediaPlayer mp) {
            	// Marks the player ready so the poll loop may start it, and makes the view fully
            	// visible.
            	mReady4start = true;
            	mVideoView.setAlpha(1.f);

            	mp.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING); 

            	mp.setScreenOnWhilePlaying(true);
            	mp.setVolume(mVolume, mVolume);
            	// Passes the real video size to onMeasure so it can keep the aspect ratio.
            	mVideoView.setVideoSize(mp.getVideoWidth(), mp.getVideoHeight());
            }

        });
        
        myVideoView.setOnErrorListener(new OnErrorListener()
        {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
            	movieStop();
            	mEndByError = true;
                return true;
            }
        });   
        
        myVideoView.setOnCompletionListener(new OnCompletionListener()
        {
            @Override
            public void onCompletion(MediaPlayer player) {
            	movieStop();
            }
        });          

        myVideoView.setVisibility(View.VISIBLE);
        myVideoView.setVideoURI(Uri.parse(dataSource));
        
        myVideoView.setZOrderMediaOverlay(true);
        myVideoView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        // Kept almost transparent until onPrepared raises alpha to 1.
        myVideoView.setAlpha(0.1f);
        
        // プログラム上で追加する場合は、LayoutParamsでレイアウトルールを設定する。
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL);

		_pCurAct.addContentView(myVideoView, lp);
		Log.d("cMoviePlayer", "moviePlayer end");
		
		mVideoView = myVideoView;
		// mRunning must be true before the thread starts, or its loop would end at once.
		mRunning = true;
        mPlayerThread = new Thread(this);
        mPlayerThread.start();
        mSetup = true;
	}

	public void movieStart() {
		mStartRequest = true;
	}

	public void movieStop() {
		mRunning = false;
		mEndByError = false;
	}

	public void movieVolume(float volume) {
		// Scales by 1.25 and clamps to 0..1, e.g. 0.5 gives 0.625 and 0.9 gives 1.125, clamped to
		// 1.
		volume *= 1.25f;
		if(volume > 1.f) {
			volume = 1.f;
		} else if(volume < 0.f) {
			volume = 0.f;
		}
		mVolume = volume;
	}
    
	public void releasePlayer() {
		Message msg;
		// Only posts MSG_RELEASE_MOVIE to the handler; this method does not touch the view itself.
		msg = Message.obtain(_pCurHnd, IzActivity.MSG_RELEASE_MOVIE, "movieStop");
		_pCurHnd.sendMessage(msg);
	}

	@Override
	public void run() {
        int loopcount;
        Log.d("cMoviePlayer", "Run movie thread");
        loopcount = 0;
		while(mRunning) {
			try {
				// Starts only once per request, since the request flag is cleared right after
				// start.
				if( (!mVideoView.isPlaying()) && mStartRequest && mReady4start ) {
			        mVideoView.start();
			        mStartRequest = false;
				}
				Thread.sleep(100);
				loopcount++;
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
        Log.d("cMoviePlayer", "End movie thread " + loopcount + "loops");
		// Reached whenever mRunning turns false, so every stop path ends by posting the release
		// message.
		releasePlayer();
	}

	public void stopRunning() {
		mRunning = false;
	}

    public class MovieVideoView extends VideoView {
        private int videoWidth = 0;
        private int videoHeight = 0;

        public MovieVideoView(Context context) {
            super(context);
        }

        /**
         * ビデオの幅と高さを設定する
         *
         * @param w ビデオの幅
         * @param h ビデオの高さ
         */
        public void setVideoSize(int w, int h) {
            videoWidth = w;
            videoHeight = h;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // デフォルトの画面サイズ（レイアウトで指定したサイズ）を取得
            int width = getDefaultSize(videoWidth, widthMeasureSpec);
            int height = getDefaultSize(videoHeight, heightMeasureSpec);

            // Width comes from the layout and height follows the video ratio, e.g. width 1080 with
            // a 1920x1080 video gives 1080*1080/1920 = 607 in integer math, so height 607.
            if (videoWidth > 0 && videoHeight > 0) {
                // アスペクト比率を維持して高さを決める
                height = (int) (videoHeight * width / videoWidth + .5f);
            }

            // 指定したViewサイズをセットする。
            setMeasuredDimension(width, height);
        }
    }

}
