/*
 * Runs the launch screen that brings the game's downloadable resource groups up to date before the
 * game starts. A fading splash gives way to a progress layout, and that switch starts the update
 * chain. The chain reads local group versions from the bundled config asset, asks the server for
 * service URLs, then fetches the remote version list. searchUpdateZip compares the two lists. It
 * either posts the start event at once, or downloads each outdated group as a zip on a thread
 * pool, unzips it next to the cache folder and records its new version in gameInfo.json. Worker
 * threads report through `handler` messages on the main thread, and a CountDownLatch sized to the
 * number of groups triggers the final start. Shared state includes the static URL fields,
 * preloadPath and gameUrl, and progressLevel, which a Timer advances and viewHandler applies to
 * the progress drawable.
 */
package com.telrario.qbankill;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Xml;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alnovio.hualu.mi.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public class UploadActivity extends Activity {

	/**
	 * Main-thread handler built in onCreate; worker threads send it the codes below so that every
	 * text change and the start event happen on the UI thread.
	 */
	private Handler handler;
	/**
	 * Message codes for `handler`. 100 and 101 start the progress timer, 102 shows one task's
	 * percent, 104 starts the game with flag "1", and 105 stops the timer after a refused storage
	 * permission.
	 */
	private static final int PREPARE_UPLOAD_CODE = 100;
	private static final int SEARCH_UPLOAD_CODE = 101;
	private static final int THREAD_PROGRESS_CODE =102;
	private static final int THREAD_FINISH_CODE =103;
	private static final int THREAD_ALL_SUCCESS_CODE = 104;
	private static final int PERMISSION_DENIED = 105;
	/**
	 * Bundle keys for progress messages: THREAD_POSITION is the task's 1-based index and
	 * THREAD_PERCENT is a value from 0 to 100.
	 */
	private static final String THREAD_POSITION = "THREAD_POSITION";
	private static final String THREAD_PERCENT = "THREAD_PERCENT";
	private GetServerInfoThread getServerInfoThread;
	private GetUploadListThread getUploadListThread;
	private View preView;

	/**
	 * Both are set in checkApplicationVersion. preloadPath plus getFileDirByUrl(gameUrl) gives the
	 * folder that holds gameInfo.json and the unzipped groups, and both values go into the start
	 * event.
	 */
	private String gameUrl = "";
	private String preloadPath = "";
	/**
	 * Set to true in onDestroy. Download loops poll it to abandon the transfer and delete the
	 * partial zip, and the batch failure callback checks it before opening the tips screen.
	 */
	private boolean stop = false;
 	/**
 	 * Static, so the values outlive one instance. serverUrl comes from the config asset, while
 	 * webServerUrl and swfCdnUrl are filled from GetServerInfoThread's reply and read by the later
 	 * threads.
 	 */
 	private static String serverUrl = "";
	private static String swfCdnUrl = "";
	private static  String webServerUrl = "";
	/**
	 * Path segment from the config, inserted between the CDN base and the zip name in each
	 * download URL.
	 */
	private String jsPath="";
	/**
	 * Maps each group name to its bundled version; it becomes the first content of gameInfo.json
	 * and the baseline for comparison when that file is absent or unreadable.
	 */
	private JSONObject resourceLocalVersionList;
	/**
	 * Entry being filled while the version list XML is parsed; it is null between wrapper tags, so
	 * child tags outside a wrapper are ignored.
	 */
	private ResourceGroupInfo resourceWebVersionInfo;

	/**
	 * Drawable level for the clip image, stepped by 5 per timer tick and reset to 0 once it passes
	 * 10000. One full sweep is 0, 5, …, 10000, then 10005 resets to 0, which is 2001 ticks.
	 */
	private int progressLevel;
	/**
	 * Wall-clock times taken when a download batch starts and when all of its tasks finish.
	 */
	private long totalStartTime;
	private long totalCurrentTime;
	private TextView launchMessageText;
	private ImageView progressClipView;
	private Handler viewHandler;
	
	/**
	 * Posts hideRunnable after the splash animation ends; onDestroy removes it so the layout
	 * switch cannot run after teardown.
	 */
	private Handler hidePreBGHandler;
	private Runnable hideRunnable;


	/**
	 * Created lazily by `handler` on the first message. isPause true means the task is not
	 * scheduled yet or has been stopped, so each new timer is scheduled once.
	 */
	private Timer progressTimer;
	private TimerTask progressTimerTask;
	private boolean isPause;

	private List<ResourceGroupInfo> resourceWebVersionList;
	/**
	 * Set in onCreate to the newest instance, so other code can reach the activity that is running
	 * now.
	 */
	public static UploadActivity uploadActivity;

	/**
	 * threadCount is the number of groups in the current batch; it is also the latch count and the
	 * denominator in the "n/total" text. The pool has threadCore + 1 threads.
	 */
	private int threadCount = 0;
	private int threadCore = 1;

	private ExecutorService executor;

	/**
	 * Counted down once for each group that is fully unzipped; when it reaches zero,
	 * UploadResultListener reports success.
	 */
	private CountDownLatch downLatch;
	/**
	 * Asset path that getJsonWithInfo and getJsonWithVersion read and parse again on every call.
	 */
	private String  gameConfig= "game/gameConfig.json";


	/**
	 * Stored install version from SharedPreferences (-1 when none) and the bundled Local_Version;
	 * checkApplicationVersion compares them.
	 */
	private int old_install_Code;
	private int current_install_Code;
	/**
	 * Remembers which request started the permission prompt, so onRequestPermissionsResult knows
	 * to resume the download.
	 */
	private String permissionType = "";
	private static final int REQUEST_CODE = 111;

	/**
	 * Index 0 is the storage permission that haspermission checks; the phone-state entry is not
	 * requested in this class.
	 */
	private static String[] permissions = {
			Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.READ_PHONE_STATE
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		uploadActivity = this;
		AppConst.addActivity(this);
		// The config is read first because the network threads later build their URLs from
		// serverUrl and jsPath.
		serverUrl = getJsonWithInfo(gameConfig , "SERVER_URL");
		jsPath = getJsonWithInfo(gameConfig , "JS_Path");
		AppConst.UPLOAD_ACTIVITY = this;
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		progressLevel =0;
		hidePreBGHandler = new Handler();
		// Swaps in the progress layout, which starts the whole update chain, so no network work
		// begins before the splash has finished.
		hideRunnable = new Runnable() {
			@Override
			public void run() {
				changeContentView();
			}
		};
		//		使用Alpha
		preView = View.inflate(this, R.layout.app_start, null);
		// The splash fades from 20% to full opacity over 1 s, and its end schedules hideRunnable 1
		// s later, so update work starts about 2 s after creation.
		setContentView(preView);
		AlphaAnimation alphaAnimation = new AlphaAnimation(0.2f, 1.0f);
		alphaAnimation.setDuration(1000);
		preView.startAnimation(alphaAnimation);
		alphaAnimation.setAnimationListener(new AlphaAnimation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				hidePreBGHandler.removeCallbacks(hideRunnable);    // 移除尚未执行的 hideRunnable
				hidePreBGHandler.postDelayed(hideRunnable, 1000);  // 延迟执行
			}
		});

		handler = new Handler(){
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				try {
					// msg.obj is a Bundle only for the progress and finish codes; the other codes
					// carry null and never read it.
					Bundle bundle = (Bundle)msg.obj;
					// The timer is created on the first message of any kind, and isPause marks it
					// as not yet scheduled, so codes 100 and 101 start it only once.
					if(progressTimer == null && progressTimerTask == null)
					{
						initProgressTimer();
						isPause = true;
					}
					switch (msg.what) {
						case PREPARE_UPLOAD_CODE:
							if (isPause) {
								// A period of 1 ms: each tick adds 5 to progressLevel and posts a
								// redraw to viewHandler.
								progressTimer.schedule(progressTimerTask, 0, 1);
								isPause = false;
							}
							if(launchMessageText!=null) {
								launchMessageText.setVisibility(View.VISIBLE);
								launchMessageText.setText("");
							}
							break;
						case SEARCH_UPLOAD_CODE:
							if (isPause) {
								progressTimer.schedule(progressTimerTask, 0, 1);
								isPause = false;
							}
							if(launchMessageText!=null) {
								launchMessageText.setVisibility(View.VISIBLE);
								launchMessageText.setText("正在检查更新...");
							}
							break;
						case THREAD_PROGRESS_CODE:
							// For example, position 2 with percent 40 in a batch of 3 shows "2/3
							// 40%". The guard below skips the text while no batch is running.
							int currentThreadPosition = bundle.getInt(THREAD_POSITION);
							int threadTotalProgress = bundle.getInt(THREAD_PERCENT);
							if(threadCount > 0 && launchMessageText!=null) {
								launchMessageText.setVisibility(View.VISIBLE);
								launchMessageText.setText("更新资源" + currentThreadPosition + "/" + threadCount + " " + threadTotalProgress+ "%...");
							}
							break;
						case THREAD_FINISH_CODE:
							int currentThreadPosition2 = bundle.getInt(THREAD_POSITION);
							break;
						case THREAD_ALL_SUCCESS_CODE:
							// Success callback of the whole batch: every group unzipped, so the
							// game starts with updateFlg "1".
							startGameAcitivity("1");
							break;
						case PERMISSION_DENIED:
							// Nulling the timer and task lets the lazy check above build and
							// schedule a fresh pair if another message arrives later.
							destroyProgressTimer();
							isPause = true;
							if(launchMessageText!=null) {
								launchMessageText.setVisibility(View.VISIBLE);
								launchMessageText.setText("存储或手机权限错误,\n请检查您的设置");
							}
							break;
						default:
							break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};

		// Applies progressLevel to the clip drawable on the UI thread; what 2 is the only code the
		// timer task sends.
		viewHandler = new Handler() {

			public void handleMessage(android.os.Message msg) {
				if (msg.what == 2) {
					try {
						if (progressClipView!=null&&progressClipView.getDrawable()!=null){
							progressClipView.getDrawable().setLevel(progressLevel);//显示进度条
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

		};


	}




	/**
	 * Replaces the splash with the launch layout, resets the clip drawable to level 0 and places
	 * the status text, then starts the update check. The check runs inside the same try as the
	 * text setup, so it starts only if that setup succeeds.
	 */
	public void changeContentView(){
		setContentView(View.inflate(this, R.layout.activity_launch, null));
		try {

			progressClipView = (ImageView)findViewById(R.id.loading_clip);
			if (progressClipView!=null){
				progressClipView.getDrawable().setLevel(0);//显示进度条
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		float screenheight = dm.heightPixels;
		try {
			launchMessageText = (TextView)findViewById(R.id.launchMessageText);
			// The inflated view may have no layout params; a WRAP_CONTENT pair gives the copy
			// constructor below a source.
			if(launchMessageText.getLayoutParams()==null){
				RelativeLayout.LayoutParams launchMessageTextLayoutParams = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				launchMessageText.setLayoutParams(launchMessageTextLayoutParams);
			}

			RelativeLayout.LayoutParams launchMessageTextLayoutParams = new RelativeLayout.LayoutParams(launchMessageText.getLayoutParams());
			// Places the text just under the vertical centre. For example, 1920 px height at
			// density 3 gives 960 + 102 = 1062 px.
			launchMessageTextLayoutParams.topMargin= (int)(screenheight / 2F) + dip2px(34);
			launchMessageTextLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			launchMessageText.setLayoutParams(launchMessageTextLayoutParams);
			launchMessageText.setVisibility(View.VISIBLE);
			getJSAndGroupVersionInfo();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Builds the task and Timer without scheduling them; `handler` schedules them. The task runs
	 * on the Timer's own thread, so it only posts to viewHandler and never touches views.
	 */
	public void initProgressTimer(){
		progressTimerTask = new TimerTask() {

			@Override
			public void run() {
				try {
					android.os.Message up = new android.os.Message();
					up.what = 2;

					viewHandler.sendMessage(up);

					progressLevel = progressLevel+5;
					if(progressLevel>10000)
					{
						progressLevel = 0;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		};
		progressTimer = new Timer();
	}




	/**
	 * Converts dp to pixels with rounding: 34 dp at density 2.75 is 93.5, which rounds to 94 px.
	 */
	public int dip2px(float dipValue) {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		return Math.round(dipValue * dm.density);
	}

	// 6.0以上动态权限获取   startType是 对应不同的授权回调     获取权限成功返回true   否者返回false
	private boolean haspermission(String startType) {
		// Below API 23 permissions are granted at install, so this returns true. Otherwise a
		// missing storage permission starts an asynchronous request and returns false. The caller
		// then skips the download, and onRequestPermissionsResult resumes it.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			permissionType = startType;
			if ("StoragePermission".equals(startType)) {
				if (checkSelfPermission(permissions[0]) == PackageManager.PERMISSION_GRANTED) {
					return true;
				} else {
					requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE);
					return false;
				}
			} else { //其他授权回调
				return false;
			}

		} else  {//6.0以下操作默认直接授权成功
			return true;
		}

	}



	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Resumes the download that searchUpdateZip deferred. It rebuilds the same folder and
		// gameInfo.json path and recomputes the groups by comparing the bundled versions, not
		// gameInfo.json, with the remote list.
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// requestCode是111 -> 是在此Activity中权限请求的回调
		if (requestCode == REQUEST_CODE) {
			// If the request is interrupted, grantResults can be empty; the exception from index 0
			// is caught, and then neither branch runs.
			try {
				//判断授权是否成功
				if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					if (permissionType.equals("StoragePermission")) {
						String fileDir = preloadPath+ getFileDirByUrl(gameUrl);
						String gameInfoPath = fileDir + "gameInfo.json";
						List<ResourceGroupInfo> updateResourceInfoList = checkWebWithLocalInfo(resourceLocalVersionList,resourceWebVersionList);
						downloadGameResourceZip(updateResourceInfoList,fileDir,gameInfoPath);
					}
				} else {
					//授权失败操作
					Message msgPermissionDeniedHandler = Message.obtain();
					if (null != msgPermissionDeniedHandler) {
						msgPermissionDeniedHandler.what = PERMISSION_DENIED;
						handler.sendMessage(msgPermissionDeniedHandler);
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Makes sure AppConst.rootPath + "cache/" exists and holds an empty .nomedia file, which tells
	 * media scanners to skip that folder; an existing file is left as it is.
	 */
	public void creatNewNomediaFile(){
		String nomediaPath = AppConst.rootPath+"cache/";
		File file =new File(nomediaPath);
		if(!file.exists()){
			file.mkdirs();
		}
		file =new File(nomediaPath, ".nomedia");
		try
		{
			if(!file.exists())
			{
				file.createNewFile();
			}
		}
		catch (IOException ex)
		{
			Log.e("IOException","exception in createNewFile() method");
		}
	}

	protected void onStart() {
		super.onStart();
	}
	protected void onResume() {
		super.onResume();
	}




	/**
	 * Runs on the UI thread. It shows and starts the progress display, builds the local version
	 * map, then checkApplicationVersion starts the first network thread. The map must exist before
	 * searchUpdateZip runs on the later thread.
	 */
	public void getJSAndGroupVersionInfo(){
		Message msgGetServerInfoHandler = Message.obtain();
		if (null != msgGetServerInfoHandler) {
			msgGetServerInfoHandler.what = PREPARE_UPLOAD_CODE;
			handler.sendMessage(msgGetServerInfoHandler);
		}
		initResourceLocalVersionList();
		checkApplicationVersion() ;

	}


	/**
	 * Each key is a group name as the remote list spells it, and each value is read from the
	 * config asset; a missing or non-integer key yields -1. All 35 entries re-read the asset. A -1
	 * value makes checkWebWithLocalInfo skip that group entirely.
	 */
	private void initResourceLocalVersionList()
	{
		if (resourceLocalVersionList!=null){
			resourceLocalVersionList=null;
		}
		try{
			resourceLocalVersionList = new JSONObject();
			resourceLocalVersionList.put("achievement.res.json",getJsonWithVersion(gameConfig,"Achievement_Version"));
			resourceLocalVersionList.put("activities.res.json",getJsonWithVersion(gameConfig,"Activities_Version"));
			resourceLocalVersionList.put("auction.res.json",getJsonWithVersion(gameConfig,"Auction_Version"));
			resourceLocalVersionList.put("buyvip.res.json",getJsonWithVersion(gameConfig,"BuyVip_Version"));
			resourceLocalVersionList.put("checkin.res.json",getJsonWithVersion(gameConfig,"CheckIn_Version"));
			resourceLocalVersionList.put("couple.res.json",getJsonWithVersion(gameConfig,"Couple_Version"));
			resourceLocalVersionList.put("default.res.json",getJsonWithVersion(gameConfig,"Index_Version"));
			resourceLocalVersionList.put("family.res.json",getJsonWithVersion(gameConfig,"Family_Version"));
			resourceLocalVersionList.put("firstrecharge.res.json",getJsonWithVersion(gameConfig,"FirstRecharge_Version"));
			resourceLocalVersionList.put("friend.res.json",getJsonWithVersion(gameConfig,"Friend_Version"));
			resourceLocalVersionList.put("gameclient.res.json",getJsonWithVersion(gameConfig,"GameClient_Version"));
			resourceLocalVersionList.put("gamepetinfo.res.json",getJsonWithVersion(gameConfig,"GamePetInfo_Version"));
			resourceLocalVersionList.put("halloffame.res.json",getJsonWithVersion(gameConfig,"HallOfFame_Version"));
			resourceLocalVersionList.put("helpmovie.res.json",getJsonWithVersion(gameConfig,"HelpMovie_Version"));
			resourceLocalVersionList.put("loader.res.json",getJsonWithVersion(gameConfig,"Loader_Version"));
			resourceLocalVersionList.put("load.res.json",getJsonWithVersion(gameConfig,"Load_Version"));
			resourceLocalVersionList.put("clothinginfo.res.json",getJsonWithVersion(gameConfig,"ClothingInfo_Version"));
			resourceLocalVersionList.put("renwu.res.json",getJsonWithVersion(gameConfig,"RenWu_Version"));
			resourceLocalVersionList.put("mail.res.json",getJsonWithVersion(gameConfig,"Mail_Version"));
			resourceLocalVersionList.put("manual.res.json",getJsonWithVersion(gameConfig,"Manual_Version"));
			resourceLocalVersionList.put("matchinstructions.res.json",getJsonWithVersion(gameConfig,"MatchInstructions_Version"));
			resourceLocalVersionList.put("matchprops.res.json",getJsonWithVersion(gameConfig,"MatchProps_Version"));
			resourceLocalVersionList.put("matchscore.res.json",getJsonWithVersion(gameConfig,"MatchScore_Version"));
			resourceLocalVersionList.put("matchticket.res.json",getJsonWithVersion(gameConfig,"MatchTicket_Version"));
			resourceLocalVersionList.put("momentsclient.res.json",getJsonWithVersion(gameConfig,"MomentsClient_Version"));
			resourceLocalVersionList.put("onlineaward.res.json",getJsonWithVersion(gameConfig,"OnlineAward_Version"));
			resourceLocalVersionList.put("pet.res.json",getJsonWithVersion(gameConfig,"Pet_Version"));
			resourceLocalVersionList.put("soaringlist.res.json",getJsonWithVersion(gameConfig,"SoaringList_Version"));
			resourceLocalVersionList.put("task.res.json",getJsonWithVersion(gameConfig,"Task_Version"));
			resourceLocalVersionList.put("baidunew.res.json",getJsonWithVersion(gameConfig,"BaiduNew_Version"));
			resourceLocalVersionList.put("bluevip.res.json",getJsonWithVersion(gameConfig,"BlueVip_Version"));
			resourceLocalVersionList.put("gamesound.res.json",getJsonWithVersion(gameConfig,"GameSound_Version"));
			resourceLocalVersionList.put("novicereward.res.json",getJsonWithVersion(gameConfig,"NoviceReward_Version"));
			resourceLocalVersionList.put("renwuMC",getJsonWithVersion(gameConfig,"RenWu_MC_Version"));
			resourceLocalVersionList.put("game",getJsonWithVersion(gameConfig,"JS_VERSION"));
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}










	public void checkApplicationVersion() {
		// getFilePath creates the folder; the trailing slash lets paths be joined directly. If
		// getFilePath fails it returns "", so preloadPath becomes "/", which searchUpdateZip
		// treats as no usable folder.
		preloadPath = getFilePath(this, "QbanKillGame") + "/";
		gameUrl ="http://www.game-host.example/qbanKillGameH5Native/index.html";
		SharedPreferences appSharedPreferences = getSharedPreferences("gameVersion",
				Activity.MODE_PRIVATE);
		old_install_Code = appSharedPreferences.getInt("old_install_Code", -1);
		int version_code = getJsonWithVersion(gameConfig,"Local_Version");
		current_install_Code = version_code;
		// For example, stored 3 and bundled 4 stores 4 and deletes the cache, so the new install's
		// bundled content is compared afresh. On first run the stored value is -1, so the same
		// branch runs.
		if (version_code > old_install_Code || old_install_Code == -1) {
			SharedPreferences.Editor appSharedPreferencesEdit = appSharedPreferences
					.edit();
			appSharedPreferencesEdit.putInt("old_install_Code",
					version_code);
			appSharedPreferencesEdit.commit();
			// Deleting the folder also removes gameInfo.json, so the next search falls back to the
			// bundled versions and rewrites that file.
			deleteDirWithFile(new File(preloadPath));
		}
		getServerInfoThread = new GetServerInfoThread();
		getServerInfoThread.start();
	}


	/**
	 * Depth-first: files are removed, subfolders recurse, and the folder is removed last once it
	 * is empty.
	 */
	public void deleteDirWithFile(File dir) {
		if (dir == null || !dir.exists() || !dir.isDirectory())
			return;
		if(dir.list()!=null) {
			for (File file : dir.listFiles()) {
				if (file.isFile())
					file.delete(); // 删除所有文件
				else if (file.isDirectory())
					deleteDirWithFile(file); //递归删除所有文件
			}
		}
		dir.delete(); // 删除目录本身
	}


	/**
	 * Uses the app's external files folder while external storage is mounted, otherwise a
	 * subfolder of internal files, and creates it if needed. It returns "" if anything throws.
	 */
	public static String getFilePath(Context context, String url) {
		String directoryPath = "";
		try {
			// 判断外部存储是否已挂载
			String storageState = Environment.getExternalStorageState();
			if (Environment.MEDIA_MOUNTED.equals(storageState)) {
				directoryPath = context.getExternalFilesDir(url)
						.getAbsolutePath();
			} else {
				directoryPath = context.getFilesDir() + File.separator + url;
			}
			File file = new File(directoryPath);
			if (!file.exists()) {
				file.mkdirs();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return directoryPath;
	}


	/**
	 * Runs on GetUploadListThread. With no readable gameInfo.json, it compares the bundled
	 * versions, writes them to that file and downloads, or starts with "0" when nothing is newer.
	 * With a readable file, it compares the file's versions and starts with "1" when nothing is
	 * newer.
	 */
	public void searchUpdateZip() {
		Message msgSearchUpdateHandler = Message.obtain();
		if (null != msgSearchUpdateHandler) {
			msgSearchUpdateHandler.what = SEARCH_UPLOAD_CODE;
			handler.sendMessage(msgSearchUpdateHandler);
		}
		try {
			if (!preloadPath.equals("/")) {
				// getFileDirByUrl turns gameUrl into a relative folder under preloadPath, so each
				// game URL gets its own cache folder.
				String fileDir = preloadPath + getFileDirByUrl(gameUrl);
				String gameInfoStr = "gameInfo.json";
				String gameInfoPath = fileDir + gameInfoStr;
				File jsonFile = new File(gameInfoPath);
				// An unreadable or unparsable file counts as missing, so it is overwritten with
				// the bundled versions.
				if (!jsonFile.exists() || getJsonFromFile(jsonFile) == null) {
					List<ResourceGroupInfo> updateResourceInfoList = checkWebWithLocalInfo(resourceLocalVersionList,resourceWebVersionList);
					if(updateResourceInfoList!=null&&updateResourceInfoList.size()>0) {
						File fileDirFolder = new File(fileDir);// 创建文件夹
						if (!fileDirFolder.exists()) {
							fileDirFolder.mkdirs();
						}

						if (!jsonFile.exists()) {
							jsonFile.createNewFile();
						}

						// Writes the bundled map as the baseline that updatePreloadPlistInfo later
						// raises group by group.
						FileWriter fw = new FileWriter(jsonFile);
						BufferedWriter writer=new BufferedWriter(fw);
						writer.write(resourceLocalVersionList.toString());
						writer.close();

						// When the permission must still be requested, this returns without
						// downloading, and onRequestPermissionsResult continues later.
						if (haspermission("StoragePermission")){
							downloadGameResourceZip(updateResourceInfoList,fileDir,gameInfoPath);
						}
					}
					else
					{
						startGameAcitivity("0");
					}
				} else {
					JSONObject localVersionJSONObject = getJsonFromFile(jsonFile);
					if(localVersionJSONObject!=null&&localVersionJSONObject.length()>0) {
						List<ResourceGroupInfo> updateResourceInfoList = checkWebWithLocalInfo(localVersionJSONObject, resourceWebVersionList);
						if (updateResourceInfoList != null && updateResourceInfoList.size() > 0) {

							if (haspermission("StoragePermission")) {
								downloadGameResourceZip(updateResourceInfoList, fileDir, gameInfoPath);
							}
						} else {
							startGameAcitivity("1");
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	  /**
	   * Joins the lines without separators and parses the result; any read or parse error returns
	   * null, which callers treat like a missing file.
	   */
	  public JSONObject getJsonFromFile(File file) {
	        String str = "";
	        BufferedReader reader = null;
	        JSONObject json = null;
	        try {
	            FileReader fileReader = new FileReader(file);
	            reader = new BufferedReader(fileReader);
	            String line = null;
	            while ((line = reader.readLine()) != null) {
	                str = str + line;
	            }
	            json = new JSONObject(str);
	        } catch (JSONException e) {
	            e.printStackTrace();
	            return null;
	        } catch (Exception e) {
	            e.printStackTrace();
	            return null;
	        } finally {
	            if (reader != null) {
	                try {
	                    reader.close();
	                } catch (IOException e) {
	                    e.printStackTrace();
	                    return null;
	                }
	            }
	        }
	        return json;
	    }


	/**
	 * Returns the remote groups to download. Example: local {"a":2,"b":-1} and remote a=3, b=5,
	 * c=1 gives [a, c]: a is older, b's local -1 skips it, and c is absent locally. Either input
	 * null or empty gives an empty list; a local value that is not an integer gives null. Callers
	 * start the game in both cases.
	 */
	public List<ResourceGroupInfo>  checkWebWithLocalInfo(JSONObject localVersionJSONObject,List<ResourceGroupInfo> resourceWebVersionList) {
		List<ResourceGroupInfo> updateResourceInfoList = new ArrayList<>();
		if(resourceWebVersionList!=null&&resourceWebVersionList.size()>0)
		{
			if(localVersionJSONObject!=null&&localVersionJSONObject.length()>0)
			{
				for (int k = 0; k < resourceWebVersionList.size(); k++) {
					ResourceGroupInfo resourceGroupInfo = resourceWebVersionList.get(k);
					if(resourceGroupInfo!=null) {
						String resourceGrouName = resourceGroupInfo.getGroupName();
						int resourceGrouWebVersion = resourceGroupInfo.getGroupVersion();
						try {
							// Remote entries with an empty name or a version of -1 are never
							// downloaded.
							if (!resourceGrouName.equals("") && resourceGrouWebVersion > -1) {
								if (localVersionJSONObject.has(resourceGrouName)) {
									int  resourceGrouLocalVersion = localVersionJSONObject.getInt(resourceGrouName);
									if (resourceGrouLocalVersion > -1) {
										if (resourceGrouLocalVersion < resourceGrouWebVersion) {
											updateResourceInfoList.add(resourceGroupInfo);
										}
									}
								} else {
									updateResourceInfoList.add(resourceGroupInfo);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							return null;
						}
					}

				}
			}
		}
		return updateResourceInfoList;
	}

	/**
	 * Called on a download thread after a group unzips. It raises the group's version in
	 * gameInfo.json, adds absent groups and never lowers a version. The file is rewritten even
	 * when nothing changed.
	 */
	public void updatePreloadPlistInfo(String gameInfoPath,String resourceName,int version) {
		File jsonFile = new File(gameInfoPath);
		if(jsonFile.exists()) {
			JSONObject localVersionJSONObject = getJsonFromFile(jsonFile);

			try {
				if (!resourceName.equals("") && version > -1) {
					if(localVersionJSONObject!=null && localVersionJSONObject.length()>0) {
						if (localVersionJSONObject.has(resourceName)) {
							int localResourceVersion = localVersionJSONObject.getInt(resourceName);
							if (localResourceVersion > -1) {
								if (version > localResourceVersion) {
									localVersionJSONObject.put(resourceName, version);
								}
							}
						} else {
							localVersionJSONObject.put(resourceName, version);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			try{
				FileWriter fw = new FileWriter(jsonFile);
				BufferedWriter writer=new BufferedWriter(fw);
				writer.write(localVersionJSONObject.toString());
				writer.close();
			}catch(Exception e) {
				e.printStackTrace();
			}

		}
	}
	/**
	 * Submits one waiting listener plus one task per group to a pool of threadCore + 1 = 2
	 * threads. The listener takes one thread while it waits, so downloads run one after another on
	 * the other. For example, 3 groups give a latch of 3 and three queued tasks.
	 */
	public void downloadGameResourceZip(List<ResourceGroupInfo> updateResourceInfoList, final String fileDir, final String gameInfoPath) {
		if(downLatch!=null)
		{
			downLatch = null;
		}
		if(executor!=null&&!executor.isTerminated()) {
			executor = null;
		}
		threadCount = updateResourceInfoList.size();
		downLatch = new CountDownLatch(threadCount);
		executor = Executors.newFixedThreadPool(threadCore + 1);
		totalStartTime = System.currentTimeMillis();
		// The listener waits for the latch. Any task's onError calls shutdownNow, which interrupts
		// that wait, so onFailed opens the tips screen unless the activity is stopping.
		UploadResultListener resultListener = new UploadResultListener(downLatch,new OnAllThreadResultListener() {
			@Override
			public void onSuccess() {
				totalCurrentTime = System.currentTimeMillis();
				handler.sendEmptyMessage(THREAD_ALL_SUCCESS_CODE);
			}

			public void onFailed() {
				if (!stop) {
					showVersionTips("解析数据错误-5", "GetZipError");
				}
			}

		});
		// Submitted before the downloads, so it holds its own thread and never waits in the queue
		// behind them.
		executor.submit(resultListener);
		//为每个需要更新的资源组提交一个下载任务
		for (int k = 0; k < threadCount; k++) {
			// Each task reuses one Bundle for all of its progress and finish messages, and the
			// position is fixed at k + 1.
			final Bundle bundle = new Bundle();
			bundle.putInt(THREAD_POSITION, k+1);
			UploadZipFile uploadZipFile = new UploadZipFile(downLatch,
					fileDir, updateResourceInfoList.get(k),
					new OnThreadResultListener() {

						public void onProgressChange(int totalSize, int currentSize) {
							// For example, 1,500,000 of 3,000,000 bytes gives 50; an unknown
							// length (-1) gives 0.
							int currentProgress = totalSize <= 0 ? 0 : (int) (((float) currentSize
									/ (float) totalSize) * 100);
							bundle.putInt(THREAD_PERCENT,currentProgress);
							Message msg = Message.obtain(handler,THREAD_PROGRESS_CODE, bundle);
							msg.sendToTarget();
						}

						public void onFinish(String resourceName,int version) {
							updatePreloadPlistInfo(gameInfoPath,resourceName,version);
							Message msg = Message.obtain(handler,THREAD_FINISH_CODE, bundle);
							msg.sendToTarget();
						}

						public void onError(String errorStr) {
							executor.shutdownNow();
						}
					});
			executor.submit(uploadZipFile);
		}
		// Accepts no new tasks but lets the queued ones run; shutdownNow from onError or
		// clearInfoCache interrupts them instead.
		executor.shutdown();
	}


	/**
	 * Posts a MessageEvent on the default EventBus carrying JSON with preloadPath, gameUrl and
	 * updateFlg; the receiver decides how to open the game. Flag "1" follows a full version check
	 * and "0" any other start.
	 */
	public void startGameAcitivity(String updateFlg) {
		JSONObject json_web =null;
		try {
			json_web = new JSONObject();
			json_web.put("preloadPath" , preloadPath);
			json_web.put("gameUrl" , gameUrl);
			json_web.put("updateFlg" , updateFlg);
			EventBus.getDefault().post(new MessageEvent(json_web.toString()));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Also called from worker threads. It stops the progress timer, leaves the message in
	 * AppConst.warnStr for the tips screen, and opens VersionTipsActivity with errorFlg.
	 */
	private void showVersionTips(String warnStr, String errorFlg) {
		destroyProgressTimer();
		isPause = true;
		AppConst.warnStr = warnStr;
		Intent intent = new Intent();
		intent.setClass(UploadActivity.this, VersionTipsActivity.class);
		intent.putExtra("errorFlg", errorFlg);
		startActivity(intent);
	}

	/**
	 * Cancels and nulls both, so `handler` can build a new pair on its next message.
	 */
	public void destroyProgressTimer() {
		try{
			if (progressTimer != null) {
				progressTimer.cancel();
				progressTimer = null;
			}
			if (progressTimerTask != null) {
				progressTimerTask.cancel();
				progressTimerTask = null;
			}
		}catch(Exception e){
			e.printStackTrace();
		}

	}


	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// stop is set first, so running download loops exit and the batch failure callback stays
		// silent. clearInfoCache then interrupts the pool, and the handlers lose their pending
		// callbacks.
		super.onDestroy();
		try{
			stop = true;
			hidePreBGHandler.removeCallbacks(hideRunnable);
			AppConst.removeActivity(this);
			clearInfoCache();
			destroyProgressTimer();
			isPause = true;
			if (viewHandler != null) {
				viewHandler.removeMessages(2);
				viewHandler = null;
			}
		}catch(Exception e){
			e.printStackTrace();
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back consumes the event, stops the timer and calls AppConst.exit instead of only
		// finishing this screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			destroyProgressTimer();
			isPause = true;
			AppConst.exit();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Interrupts a running pool and drops the lists and thread references, so a later instance
	 * starts fresh; it does not wait for threads to end.
	 */
	private void clearInfoCache(){
		if(executor!=null&&!executor.isTerminated()) {
			executor.shutdownNow();
			executor = null;
		}
		if(downLatch!=null)
		{
			downLatch = null;
		}
		if(resourceWebVersionList!=null)
		{
			resourceWebVersionList = null;
		}
		if(resourceLocalVersionList!=null)
		{
			resourceLocalVersionList = null;
		}

		getUploadListThread = null;
		getServerInfoThread = null;
	}


	private static  String getFileDirByUrl(String fileDirStr){
		String GameDir = fileDirStr.substring(0, fileDirStr.lastIndexOf('/') + 1).replaceFirst("://", "/").replace(":", "#0A");
		return GameDir;
	}

	/**
	 * POSTs an XML body with the game name, client OS and game version, then reads serveUrl,
	 * message, serverstatus and swfCdnUrl from the XML reply. The reply decides whether to start
	 * at once or go on to the version list.
	 */
	public class GetServerInfoThread extends Thread {
		@Override
		public void run() {
			super.run();
			String path = serverUrl + "/web/GetAlnoVioMobileServerInfo.do";
			Log.i("GetServerInfoThread", "path===================" + path);
			String serverInfo = "<ROOT><getServerInfo>"
					+ "<gameName>" +getJsonWithInfo(gameConfig,"GAME_NAME") + "</gameName>"
					+ "<clientType>" + getJsonWithInfo(gameConfig,"RUN_MOBILE_OS") + "</clientType>"
					+ "<gameVersion>" + getJsonWithInfo(gameConfig,"GAME_VERSION") + "</gameVersion>"
					+ "</getServerInfo></ROOT>";



 			HttpURLConnection connection = null;
			InputStream inputStream = null;
			boolean isParsingSuccess = false;
			String message = null;
			String serverstatus = null;
			try {
 				URL url = new URL(path);
				connection = (HttpURLConnection) url.openConnection();
				connection.setRequestMethod("POST");
				connection.setConnectTimeout(30 * 1000);
				connection.setReadTimeout(30 * 1000);
				connection.setDoOutput(true);
				connection.setDoInput(true);
				connection.setUseCaches(false);
				connection.setRequestProperty("contentType",
						"application/x-www-form-urlencoded;charset=UTF-8;text/html");
				OutputStream outStream = connection.getOutputStream();
				// getBytes uses the platform default charset for the body.
				outStream.write(serverInfo.getBytes());
				outStream.flush();
				// A non-200 status opens the tips screen and leaves isParsingSuccess false, so
				// nothing after the parse runs.
				if (HttpURLConnection.HTTP_OK != connection.getResponseCode()) {
					showVersionTips("服务器响应错误","GetJSInfoError");
				} else {//如果服务器响应的状态码为200
					inputStream = connection.getInputStream();
					XmlPullParser pullParser = Xml.newPullParser();
					pullParser.setInput(inputStream, "UTF-8");
					int eventType = pullParser.getEventType();
					while (eventType != XmlPullParser.END_DOCUMENT) {
						switch (eventType) {
							case XmlPullParser.START_DOCUMENT:

								break;
							case XmlPullParser.START_TAG:
								if (pullParser.getName().equals("serveUrl")) {
									webServerUrl = pullParser.nextText();
								} else if (pullParser.getName().equals("message")) {
									message = pullParser.nextText();
								} else if (pullParser.getName().equals("serverstatus")) {
									serverstatus = pullParser.nextText();
								}else if (pullParser.getName().equals("swfCdnUrl")) {
									swfCdnUrl = pullParser.nextText();
								}
								break;
							case XmlPullParser.END_TAG:
								break;
							default:
								break;
						}
						eventType = pullParser.next();
					}
					isParsingSuccess = true;
				}
			} catch (SocketTimeoutException e) {
				showVersionTips("连接超时","GetJSInfoError");
				e.printStackTrace();
			} catch (IOException e) {
				showVersionTips("请检查您的网络连接","GetJSInfoError");
				e.printStackTrace();
			} catch (NumberFormatException e) {
				showVersionTips("解析数据错误-1","GetJSInfoError");
				e.printStackTrace();
			} catch (Exception e) {
				showVersionTips("解析数据错误-2","GetJSInfoError");
				e.printStackTrace();
			} finally {
				try {
					if (inputStream != null) {
						inputStream.close();
					}
					if (connection != null) {
						connection.disconnect();
					}
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
			}

			if (isParsingSuccess) {
				// Status "1" or a non-empty message starts the game with "0". The condition below
				// is its exact opposite, so exactly one of starting and fetching the list happens.
				if ("1".equals(serverstatus) || (message!=null&&!"".equals(message))) {
					startGameAcitivity("0");
				}

				// When the reply had an empty serveUrl, serverUrl is used instead; if the tag was
				// absent, the static field keeps its earlier value.
				if("".equals(webServerUrl))
				{
					webServerUrl = serverUrl;
				}
				AppConst.serverUrl = webServerUrl;
				AppConst.swfCdnUrl = swfCdnUrl;
				if (!"1".equals(serverstatus) && (message==null||"".equals(message))) {
					getUploadListThread = new GetUploadListThread();
					getUploadListThread.start();
				}
			}
		}
	}

	/**
	 * GETs the remote version list; the random v parameter makes each URL unique so that caches
	 * are bypassed. ResourceGroupInfo, JSGameVersion and ResourceGroupMC each open an entry, and
	 * groupName or jsName set its name. groupVersion or jsVersion set its version, and the closing
	 * wrapper tag appends the entry. On success it calls searchUpdateZip on this same thread.
	 */
	private class GetUploadListThread extends Thread {
		@Override
		public void run() {
			super.run();
			String path = webServerUrl + "/web/QbanKillGame/GetAlnoVioMobileNewGameNativeVersion.do?v="+Math.random();
			HttpURLConnection connection = null;
			InputStream inputStream = null;
			boolean isParsingSuccess = false;
			try {
				URL url = new URL(path);
				connection = (HttpURLConnection) url.openConnection();
				connection.setRequestMethod("GET");
				connection.setConnectTimeout(30 * 1000);
				connection.setReadTimeout(30 * 1000);
				if (HttpURLConnection.HTTP_OK != connection.getResponseCode()) {
					showVersionTips("服务器响应错误","GetJSInfoError");
				} else {//如果服务器响应的状态码为200
					inputStream = connection.getInputStream();
					XmlPullParser pullParser = Xml.newPullParser();
					pullParser.setInput(inputStream, "UTF-8");
					int eventType = pullParser.getEventType();
					while (eventType != XmlPullParser.END_DOCUMENT) {
						switch (eventType) {
							case XmlPullParser.START_DOCUMENT:
								// The list is created fresh at document start, so each fetch
								// replaces any earlier list.
								resourceWebVersionList = new ArrayList<ResourceGroupInfo>();
								break;
							case XmlPullParser.START_TAG:

								if (pullParser.getName().equals("ResourceGroupInfo")) {
									resourceWebVersionInfo = new ResourceGroupInfo();
								}else if (pullParser.getName().equals("JSGameVersion")) {
									resourceWebVersionInfo = new ResourceGroupInfo();
								}else if (pullParser.getName().equals("ResourceGroupMC")) {
									resourceWebVersionInfo = new ResourceGroupInfo();
								}
								if(resourceWebVersionInfo!=null)
								{
									if (pullParser.getName().equals("groupName")) {
										resourceWebVersionInfo.setGroupName(pullParser.nextText());
									}else if (pullParser.getName().equals("groupVersion")) {
										// A non-numeric version throws NumberFormatException,
										// which the catch below reports with its own error text.
										resourceWebVersionInfo.setGroupVersion(Integer.parseInt(pullParser.nextText()));
									}else if (pullParser.getName().equals("jsName")) {
										resourceWebVersionInfo.setGroupName(pullParser.nextText());
									}else if (pullParser.getName().equals("jsVersion")) {
										resourceWebVersionInfo.setGroupVersion(Integer.parseInt(pullParser.nextText()));
									}
								}
								break;
							case XmlPullParser.END_TAG:
								if (pullParser.getName().equals("ResourceGroupInfo")||pullParser.getName().equals("JSGameVersion")||pullParser.getName().equals("ResourceGroupMC")) {
									resourceWebVersionList.add(resourceWebVersionInfo);
									resourceWebVersionInfo =null;
								}
								break;
							default:
								break;
						}
						eventType = pullParser.next();
					}
					isParsingSuccess = true;
				}
			}  catch (SocketTimeoutException e) {
				showVersionTips("连接超时","GetJSInfoError");
				e.printStackTrace();
			} catch (IOException e) {
				showVersionTips("请检查您的网络连接","GetJSInfoError");
				e.printStackTrace();
			} catch (NumberFormatException e) {
				showVersionTips("解析数据错误-3","GetJSInfoError");
				e.printStackTrace();
			} catch (Exception e) {
				showVersionTips("解析数据错误-4","GetJSInfoError");
				e.printStackTrace();
			} finally {
				try {
					if (inputStream != null) {
						inputStream.close();
					}
					if (connection != null) {
						connection.disconnect();
					}
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
			}

			if (isParsingSuccess) {
				searchUpdateZip();
			}
		}
	}



	/**
	 * Runs on a pool thread. It blocks until every group task has counted the latch down, then
	 * reports success. If interrupted, for example by shutdownNow after a task error, it reports
	 * failure instead.
	 */
	public class UploadResultListener implements Runnable {
		private CountDownLatch downLatch;

		private OnAllThreadResultListener listener;

		public UploadResultListener(CountDownLatch downLatch,OnAllThreadResultListener listener) {
			this.downLatch = downLatch;
			this.listener = listener;
		}

		public void run() {
			try {
				this.downLatch.await();
				listener.onSuccess();
			} catch (InterruptedException e) {
				e.printStackTrace();
				listener.onFailed();
			}
		}
	}

	public interface OnAllThreadResultListener {

		public void onSuccess();

		public void onFailed();
	}

	/**
	 * Callbacks for one group task, run on the pool thread: progress for every chunk read, error
	 * on any failure, and finish once the unzip is done.
	 */
	public interface OnThreadResultListener {
		public void onProgressChange(int totalSize, int currentSize);

		public void onError(String errorStr);

		public void onFinish(String resourceName, int version);
	}

	/**
	 * Downloads one group's zip from swfCdnUrl + jsPath + "/" + name + ".zip?v=" + version into
	 * targetDir, then extracts it there. Only a complete extraction counts the latch down and
	 * reports the group's version.
	 */
	public class UploadZipFile implements Runnable {
		private CountDownLatch downLatch;
		private String groupName;
		private int fileVersion;
		private String fileName;
		private String targetDir;
		private OnThreadResultListener listener;

		public UploadZipFile(CountDownLatch downLatch, String targetDir,ResourceGroupInfo resourceGroupInfo, OnThreadResultListener listener) {
			this.downLatch = downLatch;
			this.groupName = resourceGroupInfo.getGroupName();
			this.fileName = resourceGroupInfo.getGroupName() + ".zip";
			this.fileVersion = resourceGroupInfo.getGroupVersion();
			this.targetDir = targetDir;
			this.listener = listener;
		}

		public void run() {
			try {
				InputStream inputStream = null;
				BufferedInputStream bufin = null;
				FileOutputStream fileOutputStream = null;
				HttpURLConnection connection = null;
				String filePath = "";
				File zipFile = null;
				boolean isSuccess = false;
				try {
					filePath = targetDir + fileName;
					zipFile = new File(filePath);
					// An old zip must go because the stream below opens in append mode; otherwise
					// new bytes would follow the old ones.
					if (zipFile.exists()) {
						zipFile.delete();
					}
					String url = swfCdnUrl + jsPath+"/"+ fileName+"?v="+fileVersion;
					URL signUrl = new URL(url);
					connection = (HttpURLConnection) signUrl.openConnection();
					connection.setConnectTimeout(30 * 1000);
					connection.setReadTimeout(30 * 1000);
					if (HttpURLConnection.HTTP_OK != connection
							.getResponseCode()) {
						// A non-200 status reports an error, which shuts the pool down, and skips
						// the unzip.
						listener.onError("下载数据错误!");
					} else {
						inputStream = connection.getInputStream();
						int totalSize = connection.getContentLength();
						bufin = new BufferedInputStream(
								inputStream);
						fileOutputStream = new FileOutputStream(zipFile, true);
						int totalRead = 0;
						final int buf_size = 4 * 1024;
						byte[] buffer = new byte[buf_size];
						final long startTime = System.currentTimeMillis();
						for (;;) {
							int len = bufin.read(buffer);
							if (len == -1) {
								isSuccess = true;
								break;
							} else if (stop) {
								isSuccess = false;
								zipFile.delete();
								break;
							}
							fileOutputStream.write(buffer, 0, len);
							totalRead += len;
							// Seconds elapsed, at least 1 so the division below cannot divide by
							// zero. For example, 512,000 bytes after 2 s is 250 KB/s.
							int interval = (int) ((System.currentTimeMillis() - startTime) / 1000);
							if (interval == 0) {
								interval = 1;
							}
							int downLoadSpeed = totalRead / interval / 1024;
							listener.onProgressChange(totalSize, totalRead);
						}
					}
				} catch (SocketTimeoutException e) {
					listener.onError("连接超时");
				} catch (IOException e) {
					listener.onError("请检查您的网络连接");
				} catch (NumberFormatException e) {
					listener.onError("解析数据错误-6");
				} catch (Exception e) {
					listener.onError("解析数据错误-7");
				} finally {
					try {
						if (bufin != null) {
							bufin.close();
						}
						if (fileOutputStream != null) {
							fileOutputStream.close();
						}
						if (null != inputStream) {
							inputStream.close();
						}

						if (null != connection) {
							connection.disconnect();
						}
					} catch (Exception e) {
						e.printStackTrace();
						return;
					}
				}

				// Unzips only when the stream reached its end and the activity is still running.
				if (isSuccess&&!stop) {
					unzip(zipFile);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Extracts into the zip's own folder, making directories for entries that end in '/' and
		 * parents for files. After all entries it deletes the zip, counts the latch down and
		 * reports the version. Any error reports onError and returns before the count-down.
		 */
		private void unzip(File zipFile) {
			ZipInputStream inZip = null;
			FileInputStream fileInputStream = null;
			String filePath=zipFile.getParent()+"/";
			try {
				fileInputStream = new FileInputStream(
						zipFile.getAbsolutePath());
				inZip = new ZipInputStream(new BufferedInputStream(
						fileInputStream));
				ZipEntry zipEntry = null;
				String szName = "";
				while ((zipEntry = inZip.getNextEntry()) != null) {
					try {
						byte[] buffer = new byte[1024 * 4];
						int size = 0;
						szName = zipEntry.getName();
						// For example, with folder /data/g/ the entry "../x.js" resolves to
						// /data/x.js, which lacks the prefix /data/g/ and is skipped. The trailing
						// separator keeps a sibling folder such as /data/g2 from matching.
						File file = new File(filePath + szName);
						// 跳过会解压到目标目录之外的条目
						if (!file.getCanonicalPath().startsWith(
								new File(filePath).getCanonicalPath() + File.separator)) {
							continue;
						}
						if (szName.endsWith("/")) {
							file.mkdirs();
						} else {
							// 获取文件路径信息
							String fileDir = new File(file.getParent())
									.getAbsolutePath();
							File fileDirs = new File(fileDir);
							if (!fileDirs.exists()) {
								fileDirs.mkdirs();
							}

							FileOutputStream fileOutputStream = new FileOutputStream(
									file);
							BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(
									fileOutputStream, 1024 * 4);
							try {
								while ((size = inZip.read(buffer, 0, buffer.length)) != -1) {
									bufferedOutputStream.write(buffer, 0, size);
								}
								bufferedOutputStream.flush();
							} finally {
								bufferedOutputStream.close();
							}
						}

					} catch (Exception e) {
						e.printStackTrace();
						listener.onError("解压数据错误");
						return;
					}
				}
				inZip.close();
			} catch (Exception e) {
				e.printStackTrace();
				listener.onError("解压数据错误");
				return;
			} finally {
				try {
					if (inZip != null) {
						inZip.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// The only path that counts down, so the latch reaches zero only when every group has
			// extracted without error.
			zipFile.delete();
			downLatch.countDown();
			listener.onFinish(groupName,fileVersion);
		}
	}


	/**
	 * 从 assets 中的 json 文件读取指定字段的字符串值
	 *
	 * @param filename assets 中的文件路径
	 * @param tagStr 字段名
	 * @return 字段值，读取失败时返回空字符串
	 */
	public String getJsonWithInfo(String filename,String tagStr) {
		// Reads and parses the whole asset on each call; getString also returns numeric values as
		// text. A missing key throws JSONException, which gives "".
		AssetManager assets =  this.getAssets();
		StringBuffer sb= new StringBuffer();
		InputStreamReader inputStreamReader= null;
		BufferedReader bufReader =null;
		try {
			inputStreamReader = new InputStreamReader(assets.open(filename));
			bufReader = new BufferedReader(inputStreamReader);
			String line="";
			while((line = bufReader.readLine()) != null)
			{
				sb.append(line);
			}
			JSONObject jsonObject = new JSONObject(sb.toString());
			return jsonObject.getString(tagStr);
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}catch (JSONException e) {
			e.printStackTrace();
			return "";
		} finally {
			if (inputStreamReader != null) {
				try {
					inputStreamReader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (bufReader != null) {
				try {
					bufReader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 从 assets 中的 json 文件读取指定字段的整数值
	 *
	 * @param filename assets 中的文件路径
	 * @param tagStr 字段名
	 * @return 字段值，读取失败时返回 -1
	 */
	public int getJsonWithVersion(String filename,String tagStr) {
		// Same reading as getJsonWithInfo; a missing key or a value that cannot be read as an int
		// gives -1, which the version comparisons treat as unknown.
		AssetManager assets =  this.getAssets();
		StringBuffer sb= new StringBuffer();
		InputStreamReader inputStreamReader= null;
		BufferedReader bufReader =null;
		try {
			inputStreamReader = new InputStreamReader(assets.open(filename));
			bufReader = new BufferedReader(inputStreamReader);
			String line="";
			while((line = bufReader.readLine()) != null)
			{
				sb.append(line);
			}
			JSONObject jsonObject = new JSONObject(sb.toString());
			return jsonObject.getInt(tagStr);
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		} catch (JSONException e) {
			e.printStackTrace();
			return -1;
		} finally {
			if (inputStreamReader != null) {
				try {
					inputStreamReader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (bufReader != null) {
				try {
					bufReader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
