/*
 * Holds process-wide state as public static fields: stage size, server and media URLs, JSON
 * holders for pending posts and compression, progress flags, recording limits, login strings and
 * call or room flags. Every field is static and mutable, so all code in the process reads and
 * writes the same values and sees each other's changes. The activity registry is the only part
 * with behavior. Callers add and remove activities, and exit() finishes each one still listed
 * before ending the process.
 */
package com.telrario.qbankill;

import android.app.Activity;
import android.os.Environment;

import com.telrario.qbankill.TXRTC.TRTCSDK;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @description 全局变量配置
 */
public class AppConst {

    /**
     * Default stage width and height in pixels. Both are floats so scale ratios computed from them
     * are not truncated.
     */
    public static float STAGE_W = 1080;
    public static float STAGE_H = 2341;
    public static String warnStr = "";
    public static String serverUrl = "";
    public static String swfCdnUrl = "";
    public static MainActivity MAIN_ACTIVITY;
    public static UploadActivity UPLOAD_ACTIVITY;
    public static String pyqVideoUrl = "";
    public static JSONObject pyqJsonObject = new JSONObject();
    public static JSONObject picKeyJson = new JSONObject();
    public static boolean sendPYQProcessFlg = false;
    public static String videoFristPic = "";
    public static String videoFlg = "";
    public static int recordVideoType = 0; //0:不是拍Storyshot 1: 拍StoryShot
    public static String videoUrl = "";
    public static String videoReviewPicUrl = "";
    /**
     * Limits written as multiples of 1000, so the audio range is 1000 to 60000 and the video
     * minimum is 2000, all in the same unit.
     */
    public static int AUDIO_MIN_TIME = 1000;
    public static int AUDIO_MAX_TIME = 60 * 1000;
    public static int VIDEO_MIN_TIME = 2 * 1000;
    public static JSONArray compressJsonArray = new JSONArray();
    public static Boolean isCompressFlg = false;
    public static int Video_Compress_Count = 0;
    public static JSONObject jsonObject = new JSONObject();
    public static boolean sendProcessFlg = false;
    public static boolean sendDownloadProcessFlg = false;
    public static String UserName = "";
    public static String Password = "";
    public static File videoFile;
    public static List MediaCacheList = new ArrayList();
    public static Boolean isCacheFlg = false;
    public static String playingAudioKey = "";
    public static String fuid = "";
    /**
     * Built once when the class loads: the external storage path plus "/qbankill/". The trailing
     * slash lets callers append a file name directly.
     */
    public static String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/qbankill/";

    /**
     * Starts empty and is filled only by code outside this class.
     */
    public static HashMap<String, String> VIOCEPATH = new HashMap<String, String>();
    /**
     * addActivity fills this list; an activity that calls removeActivity at its destroy leaves it
     * again, so the list does not keep it referenced until exit.
     */
    private static List<Activity> activityList = new LinkedList<Activity>();

    /**
     * Duplicates are allowed, so adding the same activity twice makes exit() call finish on it
     * twice.
     */
    public static void addActivity(Activity activity) {
        activityList.add(activity);
    }

    public static void removeActivity(Activity activity) {
        // Removes only the first entry equal to the activity.
        activityList.remove(activity);
    }

    /**
     * Finishes only the registered activities. System.exit(0) then ends the whole process, so
     * nothing runs after this call.
     */
    public static void exit() {
        for (Activity activity : activityList) {
            activity.finish();
        }
        System.exit(0);
    }

    public static String roomType = "";
    public static String audioType = "2";
    public static String lineShareInfo = "";
    /**
     * Starts true, meaning no call is in progress until something sets it false.
     */
    public static Boolean mCallEnd =  true;
    public static Boolean hasPhonePermission =  false;

    //微信参数
    public static String APP_ID = "YOUR_WECHAT_APP_ID";
    public static String APP_PACEAGE_NAME = "com.ffvs.qbkilltext";

    /**
     * Null until another part of the program assigns an instance.
     */
    public static TRTCSDK TRTC_SDK = null;

    //网易云抢歌活动需要的
    public static HashMap<String, String> allQiangGeLyricSongInfo = new HashMap<String, String>(); //抢歌的歌都有啥歌词
    public static HashMap<String, String> allQiangGeMidiSongInfo = new HashMap<String, String>(); //抢歌的歌都有啥midi

    public static String initNECopyrightedMediaFlg = "0"; //网易云抢歌活动需要的，0：没初始化，1：已经初始化
    public static String QIANGGE_LOCAL_SONG_FLG = "0"; //网易云抢歌活动需要的，0：播放的非抢歌本地的歌， 1: 播放的抢歌本地的歌
    public static boolean isInRoomChannel = false; //是否进入到房间频道了
}
