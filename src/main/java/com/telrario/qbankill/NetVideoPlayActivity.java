/*
 * Plays a network video inside a frame sized to a preview image, with a custom control strip that
 * shows on tap and hides itself after three seconds. On create, the preview is decoded off the UI
 * thread. When it finishes, loadReviewPicComplete sizes and positions the VideoView, attaches its
 * listeners, sets the path and starts playback. A Handler loop of what-1 messages copies duration
 * and position into the seek bar and time text while the video plays. The seek-bar listener and
 * the click handler both restart that loop. The two flags record whether playback has begun and
 * whether the controls are shown.
 */
package com.telrario.qbankill;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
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

import com.alnovio.hualu.mi.R;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class NetVideoPlayActivity extends Activity implements View.OnClickListener
{
	private SeekBar mSeekBar;
	private TextView mTimeText;
	private TextView totalTimeText;       //总时长
	private VideoView videoView;

	/**
	 * True from startPlay until completion or onResume, including while paused. It lets the pause
	 * button tell a paused video from one that has not been started.
	 */
	private boolean isPlayingFlg;      //判断是否正在播放视频
	/**
	 * Mirrors the control strip's visibility, so taps on the video or the preview can toggle it.
	 */
	private boolean showProcessFlg;    //控制是否显示调整进度条
	private Handler hideProcessHandler;
	private Runnable runnable;
	private Handler handler;

	private ImageView closeBtn;
	private ImageView videoPlayingBg;  //视频播放背景条

	private ImageView pauseBtn;
	private ImageView playBtn;         //点击开始播放
	private Bitmap reviewBitmap;       //保存视频预览图


	/**
	 * Runs only when a video URL is set and the preview decoded. Otherwise videoView stays null,
	 * and onStop and onResume skip their work.
	 */
	private void loadReviewPicComplete(){
		displayMetrics = new DisplayMetrics();
		try
		{
			this.getWindowManager().getDefaultDisplay()
				.getMetrics(displayMetrics);
			int xPix = displayMetrics.widthPixels;//screen width pixels
			int yPix = displayMetrics.heightPixels;//screen height pixels
			String videoUrl = AppConst.videoUrl;
			if (videoUrl != null && !videoUrl.equals(""))
			{
				//根据图片大小比例调整控件大小
				
				if(reviewBitmap != null)
				{
					//按屏幕宽度适配，高度自适应
					videoView = (VideoView)this.findViewById(R.id.netVideoView);
					videoView.setOnTouchListener(new View.OnTouchListener(){
					@Override
					public boolean onTouch(View v, MotionEvent event)
					{
						// From API 26 the strip toggles only when the finger lifts. On older
						// versions it toggles on every event this listener gets.
						if(Build.VERSION.SDK_INT >= 26){
							// 判断事件触发类型;
					        if(event.getAction() == MotionEvent.ACTION_UP)
					        { // 手指抬起;
					        	if(showProcessFlg)
								{
									dealPricessSeekBar(false);
								}else{
									dealPricessSeekBar(true);
								}
					        }
						}else{
							if(showProcessFlg)
							{
								dealPricessSeekBar(false);
							}else{
								dealPricessSeekBar(true);
							}
						}
			              return false;
		            }
				});
					widthPix = xPix;

					// The bitmap is treated as 2x, but halving both sides keeps the ratio; only
					// integer rounding changes. Example: a 1500x844 bitmap gives 750x422. On a
					// 1080-wide screen, heightPix = 1080*422/750 = 607.
					int contentWidth = reviewBitmap.getWidth() / 2;//针对2倍图，除以2
					int contentHeight = reviewBitmap.getHeight() / 2;
					heightPix = xPix * contentHeight / contentWidth;

					// Centres the frame vertically. With a 1920-pixel screen height and heightPix
					// 607, y = (1920-607)/2 = 656. The preview gets the same y so it sits exactly
					// under the video.
					videoView.setY((yPix - heightPix) / 2);
					reviewPic.setY((yPix - heightPix) / 2);

					videoView.setMediaController(new MediaController(this));
					videoView.setOnCompletionListener(new MyPlayerOnCompletionListener());

					videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
					{

						@Override
						public void onPrepared(MediaPlayer mp)
						{
							//控制loading动画
							loadingPic.clearAnimation();
							loadingPic.setVisibility(View.INVISIBLE);
							//控制当前播放视频时长
							totalTimeText.setText(changeTimeFormat(videoView.getDuration()));
							// Sends the first progress tick once the duration is known. The
							// handler keeps the loop going from there.
							Message msg = Message.obtain();
							msg.arg1 = videoView.getDuration();
							msg.arg2 = videoView.getCurrentPosition();
							msg.what = 1;
							handler.sendMessageDelayed(msg, 0);
						}
					});

					//setOnInfoListener 需要 api >= 17
					if(Build.VERSION.SDK_INT >= 17){
						videoView.setOnInfoListener(new MediaPlayer.OnInfoListener()
						{
							@Override
							public boolean onInfo(MediaPlayer mp, int what, int extra)
							{
								switch(what)
								{
									case MediaPlayer.MEDIA_INFO_BUFFERING_START:  //开始缓冲
										break;
									case MediaPlayer.MEDIA_INFO_BUFFERING_END:   //结束缓冲
										mp.isPlaying();
										break;
									default:
										break;
								}
								return true;
							}
						});
					}

					RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(widthPix,heightPix);
					videoView.setLayoutParams(lp);

					RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(widthPix,heightPix);
					reviewPic.setLayoutParams(lp2);

					// This replaces the controller set earlier, so the one left attached is
					// invisible and only the custom strip shows.
					MediaController mc = new MediaController(this);
					mc.setVisibility(MediaController.INVISIBLE);
					videoView.setMediaController(mc);
					//设置视频路径
					videoView.setVideoPath(videoUrl);
					//视频加载完成默认进行播放
					startPlay();
					videoView.requestFocus();
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	//毫秒转换为 mm:ss 格式
	private String changeTimeFormat(int timeMs) {
		String target ="";
		SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
		// With a zero offset, the millisecond count is formatted as an elapsed time, not shifted
		// to local clock time.
		format.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
		target =format.format(timeMs);
		return target.substring(3, target.length());
	}

	/**
	 * Puts the screen back into its not-started state: preview and play button visible, video
	 * hidden, progress zeroed, strip hidden. A later pause-button press then takes the startPlay
	 * branch.
	 */
	class MyPlayerOnCompletionListener implements MediaPlayer.OnCompletionListener
	{
		@Override
		public void onCompletion(MediaPlayer mp)
		{
			isPlayingFlg = false;
			videoView.setVisibility(View.INVISIBLE);
			reviewPic.setVisibility(View.VISIBLE);
			playBtn.setVisibility(View.VISIBLE);
			mSeekBar.setProgress(0);
			// Drops the tick that setProgress posts, which would put the bar back at the end.
			handler.removeMessages(1);
			mTimeText.setText("00:00");
			dealPricessSeekBar(false);
			pauseBtn.setImageResource(R.drawable.start);
		}
	}

	/**
	 * Looks up the control strip, hides it, and creates the two handlers. It must run before any
	 * listener that calls dealPricessSeekBar or posts what-1 messages.
	 */
	private void initView()
	{
		pauseBtn = (ImageView)findViewById(R.id.pauseBtn);
		mSeekBar = (SeekBar)findViewById(R.id.sBar);
		mTimeText = (TextView)findViewById(R.id.timeText);
		totalTimeText = (TextView)findViewById(R.id.totalTimeText);
		closeBtn = (ImageView)findViewById(R.id.closeBtn);
		videoPlayingBg = (ImageView)findViewById(R.id.video_playing_bg);
		pauseBtn.setOnClickListener(this);
		closeBtn.setOnClickListener(this);

		hideProcessHandler = new Handler();
		// Shared hide task. Callers remove it before posting, so only one three-second countdown
		// is pending at a time.
		runnable = new Runnable(){
			public void run() {
				dealPricessSeekBar(false);
	        }
	    };

		pauseBtn.setVisibility(View.INVISIBLE);
		mSeekBar.setVisibility(View.INVISIBLE);
		mTimeText.setVisibility(View.INVISIBLE);
		totalTimeText.setVisibility(View.INVISIBLE);
		closeBtn.setVisibility(View.INVISIBLE);
		videoPlayingBg.setVisibility(View.INVISIBLE);

		mTimeText.setText("00:00");
		totalTimeText.setText("00:00");
		// Each what-1 message carries duration in arg1 and position in arg2. The handler writes
		// them to the bar and the text, then queues a fresh reading with no delay.
		handler = new Handler()
		{

			@Override
			public void handleMessage(Message msg)
			{
				super.handleMessage(msg);
				if (msg.what == 1)
				{
					int max = msg.arg1;
					int current = msg.arg2;
					mTimeText.setText(changeTimeFormat(current));
					mSeekBar.setMax(max);
					mSeekBar.setProgress(current);

					Message msg1 = Message.obtain();
					msg1.arg1 = videoView.getDuration();
					msg1.arg2 = videoView.getCurrentPosition();
					msg1.what = 1;
					// The loop stops on its own once playback pauses or ends. Resume paths send a
					// new message to restart it.
					if (videoView.isPlaying())
					{
						handler.sendMessageDelayed(msg1, 0);
					}
				}
			}
		};

		mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
										  boolean fromUser)
			{
				// Clears pending ticks before queuing one, so setProgress calls from the handler
				// do not pile up duplicate loops.
				handler.removeMessages(1);

				if (fromUser)
				{
					// Only drags by the user seek. Progress set by the handler passes fromUser
					// false and just re-reads the position.
					videoView.seekTo(progress);
				}

				Message msg1 = Message.obtain();
				msg1.arg1 = videoView.getDuration();
				msg1.arg2 = videoView.getCurrentPosition();
				msg1.what = 1;
				handler.sendMessageDelayed(msg1, 0);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{
				// Keeps the strip visible while the thumb is being dragged.
				hideProcessHandler.removeCallbacks(runnable);
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{
				if(videoView.isPlaying())
				{
					hideProcessHandler.removeCallbacks(runnable);
					hideProcessHandler.postDelayed(runnable, 3000);
				}
			}
		});

	}
	
	/**
	 * The pause button has three cases: pause while playing, resume when paused after a start, or
	 * first start, which shows the spinner. Taps on the preview only toggle the strip.
	 */
	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
		case R.id.pauseBtn:
			if (videoView.isPlaying())
			{
				videoView.pause();
				hideProcessHandler.removeCallbacks(runnable);
				pauseBtn.setImageResource(R.drawable.start);
			} else
			{
				// Paused mid-video: resume, re-arm the auto-hide, and restart the progress loop.
				if(isPlayingFlg){
					handler.removeMessages(1);
					videoView.start();

					hideProcessHandler.removeCallbacks(runnable);
					hideProcessHandler.postDelayed(runnable, 3000);

					pauseBtn.setImageResource(R.drawable.pause);
					Message msg = Message.obtain();
					msg.arg1 = videoView.getDuration();
					msg.arg2 = videoView.getCurrentPosition();
					msg.what = 1;
					handler.sendMessageDelayed(msg, 0);
				}else{
					//加载进度条
					reviewPic.setVisibility(View.INVISIBLE);
					playBtn.setVisibility(View.INVISIBLE);
					videoView.setVisibility(View.VISIBLE);
					loadingPic.setVisibility(View.VISIBLE);
					loadingPic.startAnimation(rotate);
					startPlay();
				}
			}
			break;
		case R.id.playBtn:
			//加载进度条
			reviewPic.setVisibility(View.INVISIBLE);
			playBtn.setVisibility(View.INVISIBLE);
			videoView.setVisibility(View.VISIBLE);
			loadingPic.setVisibility(View.VISIBLE);
			loadingPic.startAnimation(rotate);
			startPlay();
			
			break;
		case R.id.reviewPic:
			if(showProcessFlg){
				dealPricessSeekBar(false);
			}else{
				dealPricessSeekBar(true);
			}
			break;
		case R.id.closeBtn:
			finish();
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * Sets the flag and the visibility of all six strip views together.
	 */
	private void dealPricessSeekBar(boolean showFlg)
	{
		showProcessFlg = showFlg;
		if(!showProcessFlg)
		{
			pauseBtn.setVisibility(View.INVISIBLE);
			mSeekBar.setVisibility(View.INVISIBLE);
			mTimeText.setVisibility(View.INVISIBLE);
			totalTimeText.setVisibility(View.INVISIBLE);
			closeBtn.setVisibility(View.INVISIBLE);
			videoPlayingBg.setVisibility(View.INVISIBLE);
		}else{
			pauseBtn.setVisibility(View.VISIBLE);
			mSeekBar.setVisibility(View.VISIBLE);
			mTimeText.setVisibility(View.VISIBLE);
			totalTimeText.setVisibility(View.VISIBLE);
			closeBtn.setVisibility(View.VISIBLE);
			videoPlayingBg.setVisibility(View.VISIBLE);
			
			// Auto-hide is armed while playing or before playback has begun. When paused
			// mid-video, the strip stays up until tapped.
			if(videoView.isPlaying() || !isPlayingFlg)
			{
				hideProcessHandler.removeCallbacks(runnable);
				hideProcessHandler.postDelayed(runnable, 3000);
			}
		}
	}
	
	private int widthPix;
	private int heightPix;
	private DisplayMetrics displayMetrics;
	private ImageView reviewPic;
	private Animation rotate;
	private ImageView loadingPic;
	

	/**
	 * The spinner starts at once and runs until onPrepared clears it. The preview download is
	 * started last, after initView has created the views and handlers it uses.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.net_video_play_layout);

		playBtn = (ImageView)findViewById(R.id.playBtn);
		playBtn.setOnClickListener(this);
		playBtn.setVisibility(View.INVISIBLE);


		reviewPic = (ImageView)this.findViewById(R.id.reviewPic);
		reviewPic.setVisibility(View.INVISIBLE);
		reviewPic.setOnClickListener(this);

		//加载进度条
		loadingPic = (ImageView) findViewById(R.id.loadingPic);
		rotate = AnimationUtils.loadAnimation(this, R.anim.rotate);
		LinearInterpolator lin = new LinearInterpolator();  
    	rotate.setInterpolator(lin);
		loadingPic.startAnimation(rotate);
		
		Drawable bkDrawable = getResources().getDrawable(R.drawable.bkcolor);
		this.getWindow().setBackgroundDrawable(bkDrawable);

		initView();

		// With no preview path, the download never runs, so the player is never set up.
		String videoPics = AppConst.videoReviewPicUrl;
		if (videoPics != null && !videoPics.equals(""))
		{
			new DownloadImageTask().execute(videoPics);
		}
	}


	/**
	 * isPlayingFlg is set even if the player is not yet prepared. VideoView holds the start
	 * request until preparation finishes.
	 */
	private void startPlay(){
		videoView.start();
		isPlayingFlg = true;
		pauseBtn.setImageResource(R.drawable.pause);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		// Null until the preview has loaded, which is why it is checked.
		if (videoView != null && videoView.isPlaying())
		{
			videoView.pause();
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();		
	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
		
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// On each resume after setup, the player is reset to the not-started screen, so returning
		// to the activity never continues mid-video.
		if (videoView != null)
		{
			isPlayingFlg = false;
			videoView.setVisibility(View.INVISIBLE);
			reviewPic.setVisibility(View.VISIBLE);
			playBtn.setVisibility(View.VISIBLE);
			mSeekBar.setProgress(0);
			mTimeText.setText("00:00");
			dealPricessSeekBar(false);
			pauseBtn.setImageResource(R.drawable.start);
		}
	}

	/**
	 * Forwards an event name and its data to the launcher held by the main activity.
	 */
	public void callEgretExternalInterface(String eventName, String data) {
		AppConst.MAIN_ACTIVITY.getLauncher().callExternalInterface(eventName, data);
	}
	
	/**
	 * Decodes the preview from a local file path in the background, then finishes setup on the UI
	 * thread.
	 */
	private class DownloadImageTask extends AsyncTask<String, Void, String> {
		

		@Override
		protected String doInBackground(String... urls) {
			try
			{
				// decodeFile returns null when it cannot decode. A null bitmap makes
				// loadReviewPicComplete skip all player setup.
				reviewBitmap = BitmapFactory.decodeFile(urls[0]);
			} catch (Exception e)
			{
				e.printStackTrace();
			}

			return "";
		}

		/**
		 * Runs on the UI thread after doInBackground, so it may touch views and start playback.
		 */
		protected void onPostExecute(String result) {
			reviewPic.setImageBitmap(reviewBitmap);
			loadReviewPicComplete();
		}

	}

}
