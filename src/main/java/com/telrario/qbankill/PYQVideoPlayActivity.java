/*
 * Full-screen video player that reads its video URL, preview image and mode flag from static
 * AppConst fields. onCreate gets the preview either by Base64-decoding AppConst.videoFristPic or
 * by downloading it on a background task. loadReviewPicComplete then sizes the VideoView to the
 * preview's aspect ratio and starts playback. A Handler loop of what=1 messages keeps the time
 * label and SeekBar in step with the video, and a second Handler hides the overlay controls 3
 * seconds after they are shown. isPlayingFlg and showProcessFlg are shared by the click, touch,
 * completion and lifecycle callbacks, and decide whether a tap resumes, restarts or pauses, and
 * whether the controls are visible.
 */
package com.telrario.qbankill;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.telrario.qbankill.payment.MiAppApplication;
import com.danikula.videocache.HttpProxyCacheServer;
import com.alnovio.hualu.mi.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class PYQVideoPlayActivity extends Activity implements View.OnClickListener{
	
	private ImageView mPlayImage;
	private SeekBar mSeekBar;
	private TextView mTimeText;
	private TextView totalTimeText;
	private Handler handler, hideProcessHandler;
	private VideoView videoView;
	/**
	 * Set by startPlay and cleared on completion and in onResume. It lets the pause button tell a
	 * paused video, which resumes in place, from a stopped one, which starts again.
	 */
	private boolean isPlayingFlg;
	private ImageView loadingPic;
	private Animation rotate;
	private ImageView closeBtn;
	private ImageView playBtn;
	private ImageView reviewPic;
	private ImageView videoPlayingBg;
	private Bitmap reviewBitmap;
	private DisplayMetrics displayMetrics;
	private  Runnable runnable;
	/**
	 * Tracks whether the overlay controls are shown. Each tap on the video or the preview flips it
	 * through dealPricessSeekBar.
	 */
	private boolean showProcessFlg;
	/**
	 * Size used to lay out both the VideoView and the preview, computed in loadReviewPicComplete.
	 */
	private int widthPix ;
	private int heightPix ;

	/**
	 * Holds the most recently created instance until that instance is destroyed.
	 */
	public static PYQVideoPlayActivity pyqVideoPlayActivity ;
	
	/**
	 * Passes an event name and its data to the launcher of AppConst.MAIN_ACTIVITY.
	 */
	public void callEgretExternalInterface(String eventName, String data) {
		AppConst.MAIN_ACTIVITY.getLauncher().callExternalInterface(eventName, data);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The static reference is set first, and onDestroy clears it only if no newer instance has
		// replaced it.
		pyqVideoPlayActivity = this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.net_video_play_layout);
		playBtn = (ImageView)findViewById(R.id.playBtn);
		playBtn.setOnClickListener(this);
		playBtn.setVisibility(View.INVISIBLE);
		reviewPic = (ImageView)findViewById(R.id.reviewPic);
		reviewPic.setVisibility(View.INVISIBLE);
		reviewPic.setOnClickListener(this);
		loadingPic = (ImageView)findViewById(R.id.loadingPic);

		//加载动画
		rotate = AnimationUtils.loadAnimation(this, R.anim.rotate);
		//使用ImageView显示动画
		LinearInterpolator lir = new LinearInterpolator();//设置动画匀速运动
		rotate.setInterpolator(lir);
		loadingPic.startAnimation(rotate);//开始动画
		
		Resources res = getResources();
		Drawable bkColor = res.getDrawable(R.drawable.bkcolor);
		getWindow().setBackgroundDrawable(bkColor); 

		initView();
		String videoFristPic = AppConst.videoFristPic;
		// A null or empty preview string skips all setup, so no VideoView is bound and the spinner
		// keeps turning.
		if(videoFristPic != null && !videoFristPic.equals("") ){
			String videoFlg = AppConst.videoFlg;
			// Flags 1 and 3 carry the preview as Base64 and stream the URL directly. Flag 4 also
			// carries Base64, but loadReviewPicComplete routes its URL through the caching proxy.
			// Any other flag treats videoFristPic as an image URL to download.
			if(videoFlg.equals("1") ||videoFlg.equals("3")){
				reviewBitmap = convertStringToIcon(videoFristPic);
				reviewPic.setImageBitmap(reviewBitmap);
                loadReviewPicComplete();
            }else if(videoFlg.equals("4")) {
				reviewBitmap = convertStringToIcon(videoFristPic);
				reviewPic.setImageBitmap(reviewBitmap);
				loadReviewPicComplete();
			}else{
				new DownloadImageTask().execute(videoFristPic);
			}
		}
	}
	
	/**
	 * Returns null when the text is not valid Base64, because the decoder's exception is caught,
	 * and also when the bytes do not decode to an image.
	 */
	public static Bitmap convertStringToIcon(String st)
    {
        Bitmap bitmap = null;
        try
        {
            byte[] bitmapArray;
            bitmapArray = Base64.decode(st, Base64.DEFAULT);
            bitmap =
                    BitmapFactory.decodeByteArray(bitmapArray, 0,
                            bitmapArray.length);
            return bitmap;
        }
        catch (Exception e)
        {
            return null;
        }
    }
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.playBtn:
			// Flags 3 and 4 keep the preview visible behind the video while it plays; all other
			// flags hide it.
			if("3".equals(AppConst.videoFlg) || "4".equals(AppConst.videoFlg)){
				reviewPic.setVisibility(View.VISIBLE);
			}else{
				reviewPic.setVisibility(View.INVISIBLE);
			}
			playBtn.setVisibility(View.INVISIBLE);
			videoView.setVisibility(View.VISIBLE);
			loadingPic.setVisibility(View.VISIBLE);
			loadingPic.startAnimation(rotate);//开始动画
	        startPlay();
			break;
		case R.id.closeBtn:
			finish();
			break;
		case R.id.pauseBtn:
			// There are three cases. A video paused mid-play resumes from the same position and
			// restarts the 3-second auto-hide and the tick loop. A stopped video, after completion
			// or onResume, restarts the same way the play button does. A playing video pauses, and
			// auto-hide is cancelled so the controls stay up.
			if(!videoView.isPlaying()){
				if(isPlayingFlg){
					// Dropping any pending tick before posting a fresh one keeps a single tick
					// loop running.
					handler.removeMessages(1);
					videoView.start();
					hideProcessHandler.removeCallbacks(runnable);
					hideProcessHandler.postDelayed(runnable, 3000);
					mPlayImage.setImageResource(R.drawable.pause);
					Message msg = Message.obtain();
					msg.arg1 = videoView.getDuration();
					msg.arg2 = videoView.getCurrentPosition();
					msg.what = 1;
					handler.sendMessageDelayed(msg, 0);
				}else{
					if("3".equals(AppConst.videoFlg) || "4".equals(AppConst.videoFlg)){
						reviewPic.setVisibility(View.VISIBLE);
					}else{
						reviewPic.setVisibility(View.INVISIBLE);
					}
					playBtn.setVisibility(View.INVISIBLE);
					videoView.setVisibility(View.VISIBLE);
					loadingPic.setVisibility(View.VISIBLE);
					loadingPic.startAnimation(rotate);//开始动画
			        startPlay();
				}
			}else{
				videoView.pause();
				hideProcessHandler.removeCallbacks(runnable);
				mPlayImage.setImageResource(R.drawable.start);
			}
			break;
		case R.id.reviewPic:
			if(showProcessFlg){
				dealPricessSeekBar(false);
			}else{
				dealPricessSeekBar(true);
			}
			break;
		}
	}
	@SuppressLint("NewApi")
	class MyPlayerOnCompletionListener implements MediaPlayer.OnCompletionListener {

		@Override
		public void onCompletion(MediaPlayer mp) {
			// Returns the screen to the preview with the play button. Because isPlayingFlg is now
			// false, the next pause-button tap restarts the video instead of resuming it.
			isPlayingFlg = false;
			videoView.setVisibility(View.INVISIBLE);
			reviewPic.setVisibility(View.VISIBLE);
			playBtn.setVisibility(View.VISIBLE);
			mSeekBar.setProgress(0);
			// Drops the tick that setProgress posts, which would put the bar back at the end.
			handler.removeMessages(1);
			mTimeText.setText("00:00");
			dealPricessSeekBar(false);
			mPlayImage.setImageResource(R.drawable.start);
		}
	}
	
	/**
	 * The application's shared HttpProxyCacheServer. Its getProxyUrl turns a remote URL into a
	 * local one that is served through the cache.
	 */
	private HttpProxyCacheServer getProxy() {
		return MiAppApplication.getProxy(this.getApplicationContext());
	}
	
	private void initView() {
		mPlayImage = (ImageView) findViewById(R.id.pauseBtn);
		mSeekBar = (SeekBar) findViewById(R.id.sBar);
		mTimeText = (TextView) findViewById(R.id.timeText);
		totalTimeText = (TextView) findViewById(R.id.totalTimeText);
		closeBtn = (ImageView) findViewById(R.id.closeBtn);
		videoPlayingBg = (ImageView)findViewById(R.id.video_playing_bg);

		mPlayImage.setOnClickListener(this);
		closeBtn.setOnClickListener(this);
		// Both handlers are built without a Looper argument, so they run on the UI thread that
		// calls initView.
		hideProcessHandler = new Handler();
		runnable = new Runnable() {
			@Override
			public void run() {
				dealPricessSeekBar(false);
			}
		};
		
		// Every overlay control starts hidden, and dealPricessSeekBar is the only place that shows
		// them.
		mPlayImage.setVisibility(View.INVISIBLE);
		mSeekBar.setVisibility(View.INVISIBLE);
		mTimeText.setVisibility(View.INVISIBLE);
		totalTimeText.setVisibility(View.INVISIBLE);
		closeBtn.setVisibility(View.INVISIBLE);
		videoPlayingBg.setVisibility(View.INVISIBLE);
		
		mTimeText.setText("00:00");
		totalTimeText.setText("00:00");
		
		// 定时器  
        handler = new Handler() {  
            @Override  
            public void handleMessage(Message msg) {  
                super.handleMessage(msg);  
                // Each tick shows arg2 as the current position and sets the SeekBar range from
                // arg1. While the video plays it posts the next tick with no delay, so updates run
                // as often as the queue allows and stop once playback stops.
                if (msg.what == 1) {  
                    int duration = msg.arg1;  
                    int current = msg.arg2;  
                    // 设置当前的播放时间  
                    mTimeText.setText(changeTimeFormat(current));  
                    mSeekBar.setMax(duration);  
                    mSeekBar.setProgress(current);  
                    Message msg1 = Message.obtain();  
                    msg1.arg1 = videoView.getDuration();  
                    msg1.arg2 = videoView.getCurrentPosition();  
                    msg1.what = 1;  
                    if (videoView.isPlaying()) {  
                        handler.sendMessageDelayed(msg1, 0);  
                    }  
                }  
            }  
        };  
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// After a drag, auto-hide is re-armed only while the video plays, so a paused
				// video keeps its controls.
				if(videoView.isPlaying()){
                    hideProcessHandler.removeCallbacks(runnable);
					hideProcessHandler.postDelayed(runnable, 3000);
				}
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				hideProcessHandler.removeCallbacks(runnable);
			}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser){
				// setProgress from the tick loop also lands here. Removing pending ticks before
				// posting one fresh tick keeps at most one queued, and only a drag by the user
				// seeks the video.
				handler.removeMessages(1);
				if(fromUser){
					videoView.seekTo(progress);
				}
				Message msg1 = Message.obtain();  
                msg1.arg1 = videoView.getDuration();  
                msg1.arg2 = videoView.getCurrentPosition();  
                msg1.what = 1;
                handler.sendMessageDelayed(msg1, 0);
			}
		});
	}
	
	private void loadReviewPicComplete() {
		displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		int mScreenWidth  = displayMetrics.widthPixels;
		int mScreenHeight = displayMetrics.heightPixels;
		Uri uri = null;
		String video_url = AppConst.pyqVideoUrl;
		String videoFlg = AppConst.videoFlg;
		// Without a decoded preview the player is not set up, as with an empty preview.
		if(video_url != null && !video_url.equals("") && reviewBitmap != null){
			// Flags 1 and 3 stream the URL as given; every other flag goes through the caching
			// proxy.
			if(videoFlg.equals("1") ||videoFlg.equals("3")){
				uri = Uri.parse(video_url);
			}else{
				uri = Uri.parse(getProxy().getProxyUrl(video_url));
			}
			// Half of each dimension is used only to compute the aspect ratio. If the bitmap is
			// under 2 px wide, w is 0 and the division below fails.
			int w = reviewBitmap.getWidth() / 2;
			int h = reviewBitmap.getHeight() / 2;
			
			videoView =  (VideoView) findViewById(R.id.netVideoView);
			// Returning false leaves the event unconsumed. On API 26 and up, only ACTION_UP
			// toggles the controls; below that, each touch event delivered here toggles them.
			videoView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(Build.VERSION.SDK_INT >= 26){ //Android-O 8.0
						if(event.getAction() == MotionEvent.ACTION_UP){
							if(showProcessFlg){
								dealPricessSeekBar(false);
							}else{
								dealPricessSeekBar(true);
							}
						}
					}else{
						if(showProcessFlg){
							dealPricessSeekBar(false);
						}else{
							dealPricessSeekBar(true);
						}
					}
					return false;
				}
			});
			widthPix = mScreenWidth;
			// The height follows the preview's aspect ratio at full screen width, and the Y offset
			// centres the result vertically. For a 1080x1920 screen and a 640x360 preview: w=320,
			// h=180, heightPix=1080*180/320=607, and Y=(1920-607)/2=656.
			heightPix = mScreenWidth*h/w;
			videoView.setY((mScreenHeight - heightPix)/2);
			reviewPic.setY((mScreenHeight - heightPix)/2);
			videoView.setMediaController(new MediaController(this));
			videoView.setOnCompletionListener(new MyPlayerOnCompletionListener());
			// Once the video is prepared, the spinner stops, the total time is shown and the first
			// tick starts the progress loop.
			videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				
				@Override
				public void onPrepared(MediaPlayer mp) {
					loadingPic.clearAnimation();
					loadingPic.setVisibility(View.INVISIBLE);
					totalTimeText.setText(changeTimeFormat(videoView.getDuration()));
					Message msg = Message.obtain();  
	                msg.arg1 = videoView.getDuration();  
	                msg.arg2 = videoView.getCurrentPosition();  
	                msg.what = 1;
	                handler.sendMessageDelayed(msg, 0);
				}
			});
			if (Build.VERSION.SDK_INT >= 17) {  
		        videoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {  
		            @Override  
		            public boolean onInfo(MediaPlayer mp, int what, int extra) {  
		                switch (what){  
		                    case MediaPlayer.MEDIA_INFO_BUFFERING_START:
		                        break;  
		                    case MediaPlayer.MEDIA_INFO_BUFFERING_END:  
		                        mp.isPlaying();
		                        break;  
		                }  
		                return true;  
		            }  
		        });  
		    }
			// The preview and the video share the same size and Y offset, so the preview sits
			// exactly over the video area.
			videoView.setLayoutParams(new RelativeLayout.LayoutParams(widthPix, heightPix));
			reviewPic.setLayoutParams(new RelativeLayout.LayoutParams(widthPix, heightPix));
			// This hidden controller replaces the one set above, so the MediaController's own
			// controls are not shown.
			MediaController mMediaController = new MediaController(this);
			mMediaController.setVisibility(View.INVISIBLE);
			videoView.setMediaController(mMediaController);
			if (uri != null) {
				videoView.setVideoURI(uri);
			}
			// Playback is requested right after the URI is set, and the spinner stays until
			// onPrepared fires.
			startPlay();
			videoView.requestFocus();
		}
	}
	
	/**
	 * Downloads the preview on a background thread and writes reviewBitmap directly. On failure
	 * the bitmap stays null, and loadReviewPicComplete then leaves the player unset.
	 */
	private class DownloadImageTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... urls) {
			HttpURLConnection connection = null;
			try {
				URL netURL = new URL(urls[0]); 
				connection = (HttpURLConnection) netURL.openConnection();
				connection.setDoInput(true);
				connection.connect();
				InputStream is = connection.getInputStream();
				reviewBitmap =  BitmapFactory.decodeStream(is);
				is.close();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (connection != null) {
					connection.disconnect();
				}
			}
			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			// Runs on the UI thread after doInBackground returns, so reviewBitmap is read here
			// only once the download has finished or failed.
			reviewPic.setImageBitmap(reviewBitmap);
			loadReviewPicComplete();
		}
	}
	
	
	/**
	 * Formats milliseconds as HH:mm:ss in GMT, then drops the first three characters to leave
	 * mm:ss. For example, 65000 becomes 00:01:05 and then 01:05, while 3725000 becomes 01:02:05
	 * and then 02:05, so the hour is not shown.
	 */
	private String changeTimeFormat(int time)  
    {  
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");  
        TimeZone timeZone = TimeZone.getTimeZone("GMT+00:00");  
        formatter.setTimeZone(timeZone);  
        String result = formatter.format(time);  
        result = result.substring(3,result.length());  
        return result;  
    }  
	private void dealPricessSeekBar(boolean flag){
		showProcessFlg = flag;
		if(!showProcessFlg){
			mPlayImage.setVisibility(View.INVISIBLE);
			mSeekBar.setVisibility(View.INVISIBLE);
			mTimeText.setVisibility(View.INVISIBLE);
			totalTimeText.setVisibility(View.INVISIBLE);
			closeBtn.setVisibility(View.INVISIBLE);
			videoPlayingBg.setVisibility(View.INVISIBLE);
		}else{
			mPlayImage.setVisibility(View.VISIBLE);
			mSeekBar.setVisibility(View.VISIBLE);
			mTimeText.setVisibility(View.VISIBLE);
			totalTimeText.setVisibility(View.VISIBLE);
			closeBtn.setVisibility(View.VISIBLE);
			videoPlayingBg.setVisibility(View.VISIBLE);
			// Auto-hide is armed while the video plays or before playback has started. When the
			// video is paused after starting, the controls stay until the next tap.
			if(videoView.isPlaying() || !isPlayingFlg){
    			hideProcessHandler.removeCallbacks(runnable);
				hideProcessHandler.postDelayed(runnable, 3000);
			}
		}
	}
	/**
	 * videoView must already be set, and only loadReviewPicComplete sets it.
	 */
	private void startPlay(){
		videoView.start();
		isPlayingFlg = true;
		mPlayImage.setImageResource(R.drawable.pause);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	@SuppressLint("NewApi")
	@Override
	protected void onStop() {
		// videoView is null when setup never ran because no preview or no URL was available.
		if(videoView!=null){
			if(videoView.isPlaying()){
				videoView.pause();
			}
		}
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (pyqVideoPlayActivity == this) {
			pyqVideoPlayActivity = null;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
    protected void onResume(){
		super.onResume();
		// Resets the screen to the stopped preview with the play button. This also runs right
		// after onCreate whenever loadReviewPicComplete already ran there and called startPlay.
		if(videoView != null){
			isPlayingFlg = false;
			videoView.setVisibility(View.INVISIBLE);
			reviewPic.setVisibility(View.VISIBLE);
			playBtn.setVisibility(View.VISIBLE);
			mSeekBar.setProgress(0);
			mTimeText.setText("00:00");
			dealPricessSeekBar(false);
			mPlayImage.setImageResource(R.drawable.start);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode)
        {
            // Back finishes the activity directly and reports the key as handled.
            case KeyEvent.KEYCODE_BACK:
                finish();
                return true;
        }

        return super.onKeyDown(keyCode, event);
    }
		
}
