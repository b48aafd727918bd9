package com.telrario.qbankill.TXRTC;

import android.os.Bundle;
import android.util.Log;

import com.telrario.qbankill.AppConst;
import com.telrario.qbankill.MainActivity;
import com.tencent.liteav.audio.TXAudioEffectManager;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;
import com.tencent.txcopyrightedmedia.ITXCMMusicTrack;
import com.tencent.txcopyrightedmedia.ITXMusicPreloadCallback;
import com.tencent.txcopyrightedmedia.ITXSongScore;
import com.tencent.txcopyrightedmedia.ITXSongScoreCallback;
import com.tencent.txcopyrightedmedia.TXCMMusicExtParams;
import com.tencent.txcopyrightedmedia.TXCopyrightedMedia;
import com.tencent.txcopyrightedmedia.TXSongScoreConfig;
import com.tencent.txcopyrightedmedia.TXSongScoreNoteItem;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Nearly every public method takes a JSON string or plain arguments from the host and returns
 * nothing; results come back later as named messages. initTRTCSDK registers the instance in
 * AppConst.TRTC_SDK.
 */
public class TRTCSDK {
    /**
     * Static, so a second instance sees the same engine. A null value means initTRTCSDK has not
     * run yet or disposeTRTCSdk has cleared it, and most public methods then do nothing.
     */
    private static TRTCCloud mTRTCCloud;
    /**
     * Each listener callback picks one event name by AppConst.roomType: "MusicRoom" picks the
     * MUSIC_ set, "Wolfwords" WOLFWORDS_, "WolfScript" WOLFSCRIPT_, "QiangGe" QIANGGE_ and "Ktv"
     * KTV_. Any other value, including null, falls back to these unprefixed names.
     */
    public static final String JOIN_CHANNEL_SUCCESS_EVENT = "join_channel_success_event";
    public static final String LEAVE_CHANNEL_SUCCESS_EVENT = "leave_channel_success_event";
    public static final String REJOIN_CHANNEL_SUCCESS_EVENT = "rejoin_channel_success_event";
    public static final String USER_JOINED_EVENT = "user_joined_event";
    public static final String USER_OFFLINE_EVENT = "user_offline_event";
    public static final String ALLOW_RECORD_AUDIO_PERMISSION_EVENT = "allow_record_audio_permission_event";
    public static final String REFUSE_RECORD_AUDIO_PERMISSION_EVENT = "refuse_record_audio_permission_event";
    public static final String AGORA_ERROR_EVENT = "agora_error_event";
    public static final String REMOTE_AUDIO_STATE_CHANGED_EVENT = "remote_audio_state_changed_event";
    public static final String CONNECTION_STATE_CHANGED_EVENT = "connection_state_changed_event";
    public static final String AUDIO_VOLUME_INDICATION_EVENT = "audio_volume_indication_event";
    public static final String TOKEN_PRIVILEGE_WILL_EXPIRE_EVENT = "token_privilege_will_expire_event";

    //------------------- 狼人对话 sdk回调监听 ---------------------//
    //接收到状态回调
    public static final String WOLFWORDS_JOIN_CHANNEL_SUCCESS_EVENT = "wolfwords_join_channel_success_event";
    public static final String WOLFWORDS_LEAVE_CHANNEL_SUCCESS_EVENT = "wolfwords_leave_channel_success_event";
    public static final String WOLFWORDS_REJOIN_CHANNEL_SUCCESS_EVENT = "wolfwords_rejoin_channel_success_event";
    public static final String WOLFWORDS_USER_JOINED_EVENT = "wolfwords_user_joined_event";
    public static final String WOLFWORDS_USER_OFFLINE_EVENT = "wolfwords_user_offline_event";
    public static final String WOLFWORDS_AGORA_ERROR_EVENT = "wolfwords_agora_error_event";
    public static final String WOLFWORDS_REMOTE_AUDIO_STATE_CHANGED_EVENT = "wolfwords_remote_audio_state_changed_event";
    public static final String WOLFWORDS_CONNECTION_STATE_CHANGED_EVENT = "wolfwords_connection_state_changed_event";
    public static final String WOLFWORDS_AUDIO_VOLUME_INDICATION_EVENT = "wolfwords_audio_volume_indication_event";
    public static final String WOLFWORDS_TOKEN_PRIVILEGE_WILL_EXPIRE_EVENT = "wolfwords_token_privilege_will_expire_event";

    //------------------- 狼人剧本 sdk回调监听 ---------------------//
    //接收到状态回调
    public static final String WOLFSCRIPT_JOIN_CHANNEL_SUCCESS_EVENT = "wolfscript_join_channel_success_event";
    public static final String WOLFSCRIPT_LEAVE_CHANNEL_SUCCESS_EVENT = "wolfscript_leave_channel_success_event";
    public static final String WOLFSCRIPT_REJOIN_CHANNEL_SUCCESS_EVENT = "wolfscript_rejoin_channel_success_event";
    public static final String WOLFSCRIPT_USER_JOINED_EVENT = "wolfscript_user_joined_event";
    public static final String WOLFSCRIPT_USER_OFFLINE_EVENT = "wolfscript_user_offline_event";
    public static final String WOLFSCRIPT_AGORA_ERROR_EVENT = "wolfscript_agora_error_event";
    public static final String WOLFSCRIPT_REMOTE_AUDIO_STATE_CHANGED_EVENT = "wolfscript_remote_audio_state_changed_event";
    public static final String WOLFSCRIPT_CONNECTION_STATE_CHANGED_EVENT = "wolfscript_connection_state_changed_event";
    public static final String WOLFSCRIPT_AUDIO_VOLUME_INDICATION_EVENT = "wolfscript_audio_volume_indication_event";
    public static final String WOLFSCRIPT_TOKEN_PRIVILEGE_WILL_EXPIRE_EVENT = "wolfscript_token_privilege_will_expire_event";

    //------------------- 狼人声音 sdk回调监听 ---------------------//
    //接收到状态回调
    public static final String WOLFVOICE_JOIN_CHANNEL_SUCCESS_EVENT = "wolfvoice_join_channel_success_event";
    public static final String WOLFVOICE_LEAVE_CHANNEL_SUCCESS_EVENT = "wolfvoice_leave_channel_success_event";
    public static final String WOLFVOICE_REJOIN_CHANNEL_SUCCESS_EVENT = "wolfvoice_rejoin_channel_success_event";
    public static final String WOLFVOICE_USER_JOINED_EVENT = "wolfvoice_user_joined_event";
    public static final String WOLFVOICE_USER_OFFLINE_EVENT = "wolfvoice_user_offline_event";
    public static final String WOLFVOICE_AGORA_ERROR_EVENT = "wolfvoice_agora_error_event";
    public static final String WOLFVOICE_REMOTE_AUDIO_STATE_CHANGED_EVENT = "wolfvoice_remote_audio_state_changed_event";
    public static final String WOLFVOICE_CONNECTION_STATE_CHANGED_EVENT = "wolfvoice_connection_state_changed_event";
    public static final String WOLFVOICE_AUDIO_VOLUME_INDICATION_EVENT = "wolfvoice_audio_volume_indication_event";
    public static final String WOLFVOICE_TOKEN_PRIVILEGE_WILL_EXPIRE_EVENT = "wolfvoice_token_privilege_will_expire_event";

    //------------------- 音乐人声 sdk回调监听 ---------------------//
    //接收到状态回调
    public static final String MUSIC_JOIN_CHANNEL_SUCCESS_EVENT = "music_join_channel_success_event";
    public static final String MUSIC_LEAVE_CHANNEL_SUCCESS_EVENT = "music_leave_channel_success_event";
    public static final String MUSIC_REJOIN_CHANNEL_SUCCESS_EVENT = "music_rejoin_channel_success_event";
    public static final String MUSIC_USER_JOINED_EVENT = "music_user_joined_event";
    public static final String MUSIC_USER_OFFLINE_EVENT = "music_user_offline_event";
    public static final String MUSIC_AGORA_ERROR_EVENT = "music_agora_error_event";
    public static final String MUSIC_REMOTE_AUDIO_STATE_CHANGED_EVENT = "music_remote_audio_state_changed_event";
    public static final String MUSIC_CONNECTION_STATE_CHANGED_EVENT = "music_connection_state_changed_event";
    public static final String MUSIC_AUDIO_VOLUME_INDICATION_EVENT = "music_audio_volume_indication_event";
    public static final String MUSIC_TOKEN_PRIVILEGE_WILL_EXPIRE_EVENT = "music_token_privilege_will_expire_event";

    //------------------- QiangGe sdk回调监听 ---------------------//
    //接收到状态回调
    public static final String QIANGGE_JOIN_CHANNEL_SUCCESS_EVENT = "qiangge_join_channel_success_event";
    public static final String QIANGGE_LEAVE_CHANNEL_SUCCESS_EVENT = "qiangge_leave_channel_success_event";
    public static final String QIANGGE_REJOIN_CHANNEL_SUCCESS_EVENT = "qiangge_rejoin_channel_success_event";
    public static final String QIANGGE_USER_JOINED_EVENT = "qiangge_user_joined_event";
    public static final String QIANGGE_USER_OFFLINE_EVENT = "qiangge_user_offline_event";
    public static final String QIANGGE_AGORA_ERROR_EVENT = "qiangge_agora_error_event";
    public static final String QIANGGE_REMOTE_AUDIO_STATE_CHANGED_EVENT = "qiangge_remote_audio_state_changed_event";
    public static final String QIANGGE_CONNECTION_STATE_CHANGED_EVENT = "qiangge_connection_state_changed_event";
    public static final String QIANGGE_AUDIO_VOLUME_INDICATION_EVENT = "qiangge_audio_volume_indication_event";
    public static final String QIANGGE_TOKEN_PRIVILEGE_WILL_EXPIRE_EVENT = "qiangge_token_privilege_will_expire_event";
    public static final String QIANGGE_ADD_SING_SCORE_EVENT = "qiangge_add_sing_score_event";
    public static final String QIANGGE_COMPUTE_SING_SCORE_EVENT = "qiangge_compute_sing_score_event";

    //------------------- KTV对唱 sdk回调监听 ---------------------//
    //接收到状态回调
    public static final String KTV_JOIN_CHANNEL_SUCCESS_EVENT = "ktv_join_channel_success_event";
    public static final String KTV_LEAVE_CHANNEL_SUCCESS_EVENT = "ktv_leave_channel_success_event";
    public static final String KTV_REJOIN_CHANNEL_SUCCESS_EVENT = "ktv_rejoin_channel_success_event";
    public static final String KTV_USER_JOINED_EVENT = "ktv_user_joined_event";
    public static final String KTV_USER_OFFLINE_EVENT = "ktv_user_offline_event";
    public static final String KTV_AGORA_ERROR_EVENT = "ktv_agora_error_event";
    public static final String KTV_REMOTE_AUDIO_STATE_CHANGED_EVENT = "ktv_remote_audio_state_changed_event";
    public static final String KTV_AUDIO_VOLUME_INDICATION_EVENT = "ktv_audio_volume_indication_event";

    public static final String SCRIPTHALL_JOIN_CHANNEL_SUCCESS_EVENT = "scripthall_join_channel_success_event";
    public static final String SCRIPTHALL_LEAVE_CHANNEL_SUCCESS_EVENT = "scripthall_leave_channel_success_event";
    public static final String SCRIPTHALL_REJOIN_CHANNEL_SUCCESS_EVENT = "scripthall_rejoin_channel_success_event";
    public static final String SCRIPTHALL_USER_JOINED_EVENT = "scripthall_user_joined_event";
    public static final String SCRIPTHALL_USER_OFFLINE_EVENT = "scripthall_user_offline_event";
    public static final String SCRIPTHALL_AGORA_ERROR_EVENT = "scripthall_agora_error_event";
    public static final String SCRIPTHALL_REMOTE_AUDIO_STATE_CHANGED_EVENT = "scripthall_remote_audio_state_changed_event";
    public static final String SCRIPTHALL_CONNECTION_STATE_CHANGED_EVENT = "scripthall_connection_state_changed_event";
    public static final String SCRIPTHALL_AUDIO_VOLUME_INDICATION_EVENT = "scripthall_audio_volume_indication_event";
    public static final String SCRIPTHALL_TOKEN_PRIVILEGE_WILL_EXPIRE_EVENT = "scripthall_token_privilege_will_expire_event";

    /**
     * Starts at 0. resetAppId fills it only while it is still 0, but joinVoiceChannel overwrites
     * it whenever the request carries a non-empty appIdTX, so the last join decides the value used
     * by enterRoom.
     */
    public static int PRIVATE_APP_ID;//腾讯sdkAppId
    /**
     * One of the two candidates that resetAppId chooses between by channel tag; the two fields
     * start with the same number.
     */
    public static int PRIVATE_APP_ID_16vs = 1600013096;
    public static int PRIVATE_APP_ID_tengxun = 1600013096;

    /**
     * Static and shared by the QiangGe and KTV paths. This class only ever writes 0 or 2 to it,
     * and the value 2 is the gate that the progress timers, volume changes and voice scoring all
     * check.
     */
    public static int playMusicStatus = 0;//原唱播放状态  0<p>播放暂停<p>1播放准备开始<p>2播放中<p>3播放停止(默认0)
    /**
     * Only onUserVoiceVolume changes it in this class, moving it from 1 to 2 in QiangGe rooms once
     * the local user is heard speaking.
     */
    public static int gradeStatus = 0; //0未开始 1准备打分 2正在打分 3打分完毕

    /**
     * Fetched lazily from mTRTCCloud by whichever method needs it first. stopPlayQiangGeSong,
     * stopPlayKtvSong and the leave and dispose paths set it back to null, so the next player call
     * fetches it again.
     */
    private TXAudioEffectManager audioEffectManager = null;
    /**
     * Built by joinVoiceChannel and read by onEnterRoom and onConnectionRecovery to report the
     * channel and uid; leaving or disposing clears it.
     */
    private TRTCCloudDef.TRTCParams mTRTCParams;

    /**
     * Created by startKtvScore, fed captured PCM by mTRTCAudioFrameListener, finished by
     * stopKtvScore, and destroyed in onMIDIScoreFinish once readyToScore is false.
     */
    private ITXSongScore score;
    private ITXCMMusicTrack mMusicTrack;
    private TXCopyrightedMedia copyrightedMedia = null;
    private ArrayList<JSONObject> downloadList = null;//需要下载的原唱歌曲列表
    /**
     * Holds {fileType, fileTag, fileUrl} objects, where fileType is "song", "lyric" or "midi".
     * DownloadOneFile fetches each one over HTTP into cacheFilePath.
     */
    private List<JSONObject> downloadScoreList = null;//需要下载的歌词和打分列表

    /**
     * Replaced for every batch in downloadSongResourceFile. stopDownLoadSongResource shuts it down
     * and clears it.
     */
    private ExecutorService executor;
    /**
     * Its count equals the number of files in the current batch. Each file that completes counts
     * it down once, and DownloadResultListener waits for it to reach zero.
     */
    private CountDownLatch downLatch;
    // 下载线程数量
    private int threadCount = 0;
    // 下载线程池基础线程数
    private int threadCore = 1;
    // 是否主动停止下载
    private boolean stop = false;

    /**文件缓存路径*/
    private String cacheFilePath = "";
    /**
     * The folder part of QiangGe file URLs, built as AppConst.swfCdnUrl + downloadPath + "/" +
     * songId + extension. KTV file URLs come whole in the request instead.
     */
    private String downloadPath = "";

    private Timer musicProgressTimer = null;//获取音乐播放进度
    private TimerTask musicProgressTimerTask = null;
    /**
     * An estimate, not read from the player. It starts at startPlayTime and the progress task adds
     * 30 ms on each 30 ms tick.
     */
    private long musicProgressTimestampMs = 0L;//音乐播放进度

    boolean isQiangGeMusicPause = false;

    private Timer gradeTimer = null;//打分进度器
    private TimerTask gradeTimerTask = null;

    private int startGradeTime = 0;
    private int endGradeTime = 0;

    private int gradeTimestampMs = 0;//打分进度
    private long tmpGradeTimeMis = 0;//打分进度标识

    private ArrayList<Double> systemPicthArray = null;//原唱所有音调
    private ArrayList<Double> userPicthArray = null;//用户所有音调

    private int userPitchIndex = 0;//用户打分时第几个音调

    /**
     * Kept as the raw uidStr string so onUserVoiceVolume can match it against
     * TRTCVolumeInfo.userId to find the local speaker.
     */
    private String myUid = "";

    //版权音乐参数设置
    private TXCMMusicExtParams extParams;

    /**
     * When 1, a finished "song" file is reported as testDownloadOneSongComplete and
     * DownloadOneFile writes into testCacheFilePath. startDownLoadSongResource sets it back to 0.
     */
    public int testFlg = 0; //拉起qbanmobile歌曲打分 0为关闭 1为打开
    private String testCacheFilePath = "";

    //---------------------------------------音频通话参数------------------------------
    private int volume = 50; //用于控制运行音量大小，可以根据业务设计需要进行数值设定
    /**
     * Raised by one on every startAudioMixing, so the new track never reuses the id whose observer
     * was just detached; the first call plays under id 2.
     */
    private int musicId = 1; //唯一ID
    private int loopCount = 0; //音乐循环播放次数
    private boolean publish = true; //是否将音乐上行给远端用户
    /**
     * Together with endPlayTime, sets the QiangGe clip window in milliseconds. Both values go into
     * the AudioMusicParam, and endPlayTime is also the point at which tryToStopQiangGeSong stops
     * playback.
     */
    public long startPlayTime = 0; //曲目播放开始位置
    public long endPlayTime = 0; //曲目播放结束位置

    private int localSongFlg = 0;//是否使用本地mp3播放原唱 0为不使用本地歌曲 1为使用本地歌曲
    /**
     * ysdMusicId (0) and localMusicId (1) have the same numbers as the KTV originMusicId and
     * accompMusicId. Player calls take an id, so a stop on 0 or 1 acts on whichever track holds
     * that id at the time.
     */
    private int ysdMusicId = 0;
    private int localMusicId = 1;

    public int musicVolume; //原唱播放音量

    /**
     * A 1-second task that reports the whole seconds played of the track under musicId. A Timer
     * cannot be scheduled again after cancel, so a resume builds a new one.
     */
    Timer mTimer = null;
    TimerTask mTimerTask = null;

    boolean isPause = false;
    /**
     * Saved by pauseAudioMixing and only logged by resumeAudioMixing, which then resets it to 0.
     */
    private long pauseProgress = 0;

    //---------------------------------------KTV对唱参数------------------------------
    Timer ktvPlayingSongTimer = null;//获取播放的歌曲进度
    TimerTask ktvPlayingSongTimerTask = null;
    /**
     * An estimate of the KTV playback position. Each 35 ms tick adds 35; on the singer the tick
     * resets it to the real player position about once per second, and on a listener each incoming
     * ktvLyricPtsMS replaces it.
     */
    private long ktvPlayingSongTimestampMs = 0L;//播放的歌曲进度

    private int originMusicId = 0;//原唱声道音乐id
    private int accompMusicId = 1;//伴奏声道音乐id
    /**
     * The three flags that mark download progress, reset by startDownloadKtvSong. Scoring starts
     * when the singer has song, lyric and midi, or when a listener has song and midi.
     */
    private int ktvDownloadLyricFlg = 0;//ktv歌词文件(vtt文件)下载完成标志
    private int ktvDownloadMidiFlg = 0;//ktv_Midi文件(pitch文件)下载完成标志
    private int ktvDownloadSongFlg = 0;//ktv歌曲(原伴唱文件)下载完成标志
    /**
     * Read as 1 only for the singer. It decides whether progress is taken from the player and
     * broadcast, and whether this device scores the voice. tryToStopPlayKtv sets it back to 0.
     */
    private int isSingerFlg = 0;//0 听众 1 演唱者
    private String originFlg = "0";//KTV原唱伴唱状态 "0"为伴唱 "1"为原唱
    /**
     * The volume applied to whichever of the two KTV tracks is audible; the other is held at 0.
     */
    private int songVolume = 0;//KTV原唱伴唱音量
    /**
     * Written by onMIDIGroveAndHint on the singer and broadcast by the KTV tick. setKtvLocalAudio
     * sets them back to 0 and "0" when the singer's microphone closes.
     */
    private int currentPitch = 0;//ktv实时音调
    private String isHitFlg = "0";//当前音符是否击中，"0"否 "1"是
    /**
     * Wall-clock throttles for the singer tick: the lyric time is refreshed after more than 1000
     * ms, and the pitch broadcast goes out after more than 70 ms.
     */
    private long lastUpdateTime = 0;//ktv歌词最后更新时间
    private long lastUpdatePitchTime = 0;//ktv音调最后更新时间

    /**
     * When 0, onMIDIGroveAndHint stops updating the pitch, so listeners keep getting the zeroed
     * values.
     */
    private int singerLocalFlg = 1;//演唱者是否开启本地采集，默认1开启
    /**
     * Taken from getMusicDurationInMS of the original-track URI and sent with every
     * startKtvPlayingSongTimer and pitch message.
     */
    private long songDuration = 0L;//歌曲总时长

    /**
     * Becomes true right after score.prepare() and false in stopKtvScore. onMIDIScoreFinish
     * destroys the score only once it is false.
     */
    private boolean readyToScore = false;//是否打分
    private Timer leaveChannelTimer = null;//离开频道失败重试
    /**
     * Set in onEnterRoom and cleared in onExitRoom. While it is set, joinVoiceChannel ignores any
     * other channel, and leaveVoiceChannel only acts while it is set.
     */
    private String currentChannelName = null;//当前房间号

    private boolean initCopyRightFlg = false;//是否初始化音乐版权SDK
    private boolean waitDownloadFlg = false;//是否等待下载
    /**
     * Set to 1 in onMIDIScorePrepared. onRecvCustomCmdMsg ignores start, timer and lyric commands
     * until it is 1.
     */
    private int ktvPrepareSongFlg = 0;//ktv是否准备好歌曲
    /**
     * Stores the TRTC role constant, not the host's 1 or 2 value. setKtvLocalAudio starts capture
     * only when it is the anchor role.
     */
    private int currentRole = -1;//当前角色  20为主播 21为观众
    /**
     * Reported to the host as SetSongHasOriginAndAccomp, with the values set in
     * playKtvSongWithTRtc.
     */
    private int songHasOriginAndAccomp = 0;//0原伴唱都有 1只有原唱 2只有伴唱
    private int ktvTotalScore = 0;//总分
    private int currentSystemIndex = -1;//系统分索引

    //---------------------------------------测试参数------------------------------
    private ArrayList<Double> testUserSongScorePitchAry = null;
    private ArrayList<Double> testSystemSongScorePitchAry_zero = null;
    private ArrayList<Double> testSystemSongScorePitchAry2_zero = null;

    private ArrayList<byte[]> pcmdataList = null;
    private int handleCount = 0;

    //---------------------------------------生命周期------------------------------

    /**
     * 生命周期 初始化对象时调用
     *
     * @param appIdTX 渠道标识
     */
    public void initTRTCSDK(String appIdTX){
        // Guarded by the static engine, so only the first call per process, or the first after
        // disposeTRTCSdk, does anything. Later calls send no initAgoraSDKSuccess message.
        if(mTRTCCloud == null){
            // Registered before any SDK call so other code can reach this instance even if the
            // setup below throws.
            AppConst.TRTC_SDK = this;
            try {
                //判断appId
                resetAppId(appIdTX);

                // The application context is used, so the shared engine does not hold on to the
                // activity.
                mTRTCCloud = TRTCCloud.sharedInstance(AppConst.MAIN_ACTIVITY.getApplicationContext());
                // Routes all room, user, volume and custom-command callbacks to
                // TRTCCloudImplListener.
                mTRTCCloud.setListener(new TRTCCloudImplListener(AppConst.MAIN_ACTIVITY));
                //设置音频路由-扬声器
                mTRTCCloud.setAudioRoute(TRTCCloudDef.TRTC_AUDIO_ROUTE_SPEAKER);

                //---------------TRTC SDK 音量大小---------------
                TRTCCloudDef.TRTCAudioVolumeEvaluateParams params = new TRTCCloudDef.TRTCAudioVolumeEvaluateParams();
                // Volume reports stay off with interval 0 until enableAudioVolumeIndication turns
                // them on at 100 ms with voice detection.
                params.enableSpectrumCalculation = false;//true:启用频谱计算
                params.enableVadDetection = false;
                params.interval = 0;//0：关闭；>0：启用，回调间隔，单位毫秒。推荐设置200以上。

                mTRTCCloud.enableAudioVolumeEvaluation(false,params);//true:音量大小 false:禁止音量大小

                // Sent only when every step above succeeded; any exception is printed and no
                // message goes out.
                MainActivity.sendMessageToUnity("initAgoraSDKSuccess","initAgoraSDKSuccess");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 生命周期 每次重新进入房间时
     *
     */
    public void joinVoiceChannel(String json){
        // Every key is read with getString, so a missing key throws JSONException. That is caught
        // below, so nothing is joined and no message is sent.
        try {
            JSONObject jsonObject = new JSONObject(json);
            String channelName = jsonObject.getString("channelName");
            String token = jsonObject.getString("token");
            String uidStr = jsonObject.getString("uidStr");
            String cRoleStr = jsonObject.getString("cRoleStr");
            String roomTypeStr = jsonObject.getString("roomType");
            String appIdTX = jsonObject.getString("appIdTX");
            String myChannelName = channelName;

            //处理房间号
            if(currentChannelName != null && !currentChannelName.equals(myChannelName)){//判断该频道是否在退出中 且房间号不等于新进入的房间号 则return
                return;
            }

            //判断腾讯服appId
            if(appIdTX != null && !"".equals(appIdTX)){
                // Only JSONException is caught here, so a non-numeric appIdTX, uidStr or cRoleStr
                // throws NumberFormatException to the caller.
                PRIVATE_APP_ID = Integer.parseInt(appIdTX);
            }

            //Unity房间模式
            AppConst.roomType = roomTypeStr;
            // Set before the SDK has confirmed entry. A failed enterRoom only logs in onEnterRoom
            // and leaves this true.
            AppConst.isInRoomChannel = true;

            //UID
            myUid = uidStr;
            // An empty uidStr makes the TRTC user id the string "0".
            int myUID = 0;
            if(uidStr != null && !"".equals(uidStr)){
                myUID = Integer.parseInt(uidStr);
            }
            //CROLE
            int myCRole = 1;
            if(cRoleStr != null && !"".equals(cRoleStr)){
                myCRole = Integer.parseInt(cRoleStr);
            }
            // Only "1", or an empty value that keeps the default 1, becomes anchor; "2", "0" or
            // any other number becomes audience.
            if(myCRole == 1){//主播
                myCRole = TRTCCloudDef.TRTCRoleAnchor;
            }else {//观众
                myCRole = TRTCCloudDef.TRTCRoleAudience;
            }
            //保存角色
            currentRole = myCRole;

            Log.i("trtc", "trtc - 加入语音频道 - uid：" + myUID + " PRIVATE_APP_ID:" + PRIVATE_APP_ID + " channelName:" + myChannelName);

            if(mTRTCCloud != null){ //防止离开频道和进入房间同时执行这种情况
                mTRTCParams = new TRTCCloudDef.TRTCParams();
                mTRTCParams.sdkAppId = PRIVATE_APP_ID;
                mTRTCParams.userId = myUID + "";
                mTRTCParams.userSig = token;
                mTRTCParams.strRoomId = myChannelName;
                mTRTCParams.role = myCRole;

                // Anchors start music-quality capture before entering; audience members join
                // without capture.
                if(myCRole == TRTCCloudDef.TRTCRoleAnchor)
                {
                    mTRTCCloud.startLocalAudio(TRTCCloudDef.TRTC_AUDIO_QUALITY_MUSIC);
                }

                // Ktv rooms enter with the LIVE scene; every other room type uses the
                // VOICE_CHATROOM scene.
                if ("Ktv".equals(AppConst.roomType)) {
                    mTRTCCloud.enterRoom(mTRTCParams, TRTCCloudDef.TRTC_APP_SCENE_LIVE);
                }else {
                    mTRTCCloud.enterRoom(mTRTCParams, TRTCCloudDef.TRTC_APP_SCENE_VOICE_CHATROOM);
                }

                // Sent as soon as enterRoom returns. The real result, with channel and uid, comes
                // later from onEnterRoom.
                MainActivity.sendMessageToUnity("joinVoiceChannelSuccess","joinVoiceChannelSuccess");
                if ("QiangGe".equals(AppConst.roomType) || "Ktv".equals(AppConst.roomType)) {
                    initCopyRightFlg = false;//是否初始化音乐版权SDK
                    waitDownloadFlg = false;//是否等待下载
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 生命周期 每次重新离开房间时
     *
     */
    public void leaveVoiceChannel(){
        // Does nothing until onEnterRoom has recorded a channel, so a leave asked for before entry
        // completes is ignored.
        if(currentChannelName != null){
            startLeaveChannelTask();
        }
    }


    /**
     * 开始离开频道排程
     */
    private void startLeaveChannelTask(){
        //停止之前的离开频道排程
        stopLeaveChannelTask();
        // A fresh Timer each time; stopLeaveChannelTask has already cancelled the old one.
        leaveChannelTimer = new Timer();
        TimerTask leaveChannelTask = new TimerTask(){
            public void run() {
                Log.i("trtc","leaveChannelTask");
                tryToLeaveChannelRun();
            }
        };
        // Runs the leave at once and again every 2000 ms until onExitRoom calls
        // stopLeaveChannelTask. If the SDK confirms after 3 s, exitRoom has run twice, at 0 and at
        // 2000 ms.
        leaveChannelTimer.schedule(leaveChannelTask,0, 2000);
    }

    private void stopLeaveChannelTask(){
        // Cancels the timer and any attempt still queued; clearing the field lets the next leave
        // create a new one.
        if(leaveChannelTimer != null){
            leaveChannelTimer.cancel();
            leaveChannelTimer.purge();
            leaveChannelTimer = null;
        }
    }

    /**
     * 尝试离开频道
     */
    private void tryToLeaveChannelRun(){
        // Runs on the Timer thread, not the caller's, and may run several times before onExitRoom
        // arrives.
        try {
            if(mTRTCCloud != null){
                // Marks the call as ended, so disposeTRTCSdk skips stopping the mixing track.
                AppConst.mCallEnd = true;

                // KTV and QiangGe playback stop while still in the room, because the singer's
                // endPlayKtv notice goes out as a custom command that needs the room.
                tryToStopPlayKtv();
                stopPlayQiangGeSong();

                //无论何种角色，离开频道始终停止采集发送
                mTRTCCloud.stopLocalAudio();
                if(audioEffectManager != null){
                    destroyTimer();
                    audioEffectManager.stopPlayMusic(musicId);
                    audioEffectManager.setMusicObserver(musicId, null);
                }
                // The result comes back in onExitRoom, which clears currentChannelName and stops
                // this retry timer.
                mTRTCCloud.exitRoom();

                mTRTCParams = null;
                audioEffectManager = null;

                //离开房间
                AppConst.isInRoomChannel = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 静音所有音频<p>0非静音1静音
     *
     */
    public void muteAudio(String json){
        try {
            JSONObject jsonObject = new JSONObject(json);
            // muteFlag "1" mutes; any other value, including "0", unmutes.
            String muteFlag = jsonObject.getString("muteFlag");

            Boolean muteFlgBool = false;

            if("1".equals(muteFlag))
            {
                muteFlgBool = true;
            }

            if(mTRTCCloud != null){
                //拉取所有音频流
                mTRTCCloud.muteAllRemoteAudio(muteFlgBool);
                MainActivity.sendMessageToUnity("muteAudioSuccess","muteAudioSuccess");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 静音麦克风<p>0非静音1静音
     *
     */
    public void muteMicphone(String json){
        try {
            JSONObject jsonObject = new JSONObject(json);
            String muteFlag = jsonObject.getString("muteFlag");

            Boolean muteFlgBool = false;

            if("1".equals(muteFlag))
            {
                muteFlgBool = true;
            }

            if(mTRTCCloud != null){
                //采集所有音频流
                mTRTCCloud.muteLocalAudio(muteFlgBool);
                MainActivity.sendMessageToUnity("muteMicphoneSuccess","muteMicphoneSuccess");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 关闭/打开麦克风<p>0关闭1打开
     *
     */
    public void setMicphoneState(String json){
        try {
            JSONObject jsonObject = new JSONObject(json);
            String openFlag = jsonObject.getString("openFlag");

            if(mTRTCCloud != null){
                // Sets capture volume to 100 or 0 instead of starting or stopping capture, so role
                // and publishing stay as they are; any value other than "1" silences.
                if("1".equals(openFlag))
                {
                    mTRTCCloud.setAudioCaptureVolume(100);
                }else {
                    mTRTCCloud.setAudioCaptureVolume(0);
                }
                Log.i("trtc", "开/关本地音频采集 openFlag:" + openFlag);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新Token处理结果
     *
     */
    public void renewToken(String json){
        try {
            JSONObject jsonObject = new JSONObject(json);
            String newToken = jsonObject.getString("newToken");

            // Only the cached mTRTCParams.userSig changes; this method makes no SDK call.
            if(mTRTCCloud != null && mTRTCParams != null){
                mTRTCParams.userSig = newToken;
                Log.i("trtc", "更新Token处理结果：");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置语音角色<p>1主播2观众
     *
     */
    public void setUserRole(String json){
        try {
            JSONObject jsonObject = new JSONObject(json);
            String cRoleStr =  jsonObject.getString("role");

            //CROLE
            int cRole = 1;
            // "1" or an empty role becomes anchor; any other number becomes audience. The result
            // is stored in currentRole even when the engine is missing.
            if(cRoleStr != null && !"".equals(cRoleStr)){
                cRole = Integer.parseInt(cRoleStr);
            }

            int myCRole;
            if(cRole == 1){//主播
                myCRole = TRTCCloudDef.TRTCRoleAnchor;
            }else {//观众
                myCRole = TRTCCloudDef.TRTCRoleAudience;
            }

            //保存角色
            currentRole = myCRole;

            if(mTRTCCloud != null){
                // After the role switch, capture is started or stopped to match; onSwitchRole only
                // logs the outcome.
                mTRTCCloud.switchRole(myCRole);
                if(myCRole == TRTCCloudDef.TRTCRoleAnchor){//开启
                    mTRTCCloud.startLocalAudio(TRTCCloudDef.TRTC_AUDIO_QUALITY_MUSIC);
                }else {//关闭
                    mTRTCCloud.stopLocalAudio();
                }
                Log.i("trtc", "设置语音角色 cRole：" + cRole);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置音频路由<p>1听筒 其他为扬声器
     *
     */
    public void setSpeakerState(String json){
        try {
            JSONObject jsonObject = new JSONObject(json);
            String stateFlag = jsonObject.getString("state");

            if(mTRTCCloud != null){
                // "1" routes to the earpiece; any other value goes to the speaker, the route set
                // at start-up.
                if("1".equals(stateFlag))
                {
                    mTRTCCloud.setAudioRoute(TRTCCloudDef.TRTC_AUDIO_ROUTE_EARPIECE);
                }else {
                    mTRTCCloud.setAudioRoute(TRTCCloudDef.TRTC_AUDIO_ROUTE_SPEAKER);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 开启/关闭音量大小<p>0关闭1打开
     *
     */
    public void enableAudioVolumeIndication(String json){
        try {
            JSONObject jsonObject = new JSONObject(json);
            String enableFlag = jsonObject.getString("enableFlag");

            Boolean enableFlagBool = false;

            if("1".equals(enableFlag))
            {
                enableFlagBool = true;
            }

            if(mTRTCCloud != null){
                //---------------TRTC SDK 音量大小---------------
                TRTCCloudDef.TRTCAudioVolumeEvaluateParams params = new TRTCCloudDef.TRTCAudioVolumeEvaluateParams();
                params.enableSpectrumCalculation = false;//true:启用频谱计算
                // Voice detection is turned on here so the vad field in onUserVoiceVolume can show
                // when the local user is speaking.
                params.enableVadDetection = true;
                // Reports arrive every 100 ms while enabled; turning off passes the same params
                // with false.
                params.interval = 100;//0：关闭；>0：启用，回调间隔，单位毫秒。推荐设置200以上。

                mTRTCCloud.enableAudioVolumeEvaluation(enableFlagBool,params);//true:音量大小 false:禁止音量大小
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //------------------- 音乐人声sdk专属 ---------------------//

    /**
     * 音乐人声<p>开始混音播放
     *
     */
    public void startAudioMixing(String musicFilePath){
        if(mTRTCCloud != null){
            // Needs an initialized engine; the effect manager is fetched on first use.
            if(audioEffectManager == null){
                audioEffectManager = mTRTCCloud.getAudioEffectManager();
            }

            if(audioEffectManager != null){
                // The previous track's timer, playback and observer are removed under the old id
                // before the id is raised, so late callbacks from the old track are not handled.
                destroyTimer();
                audioEffectManager.stopPlayMusic(musicId);
                audioEffectManager.setMusicObserver(musicId, null);
                //新的musicId
                musicId += 1;
                Log.i("trtc", "开始混音播放 - startAudioMixing musicId:" + musicId);

                // The observer is attached before startPlayMusic so onStart for the new id is
                // delivered.
                audioEffectManager.setMusicObserver(musicId, mTXMusicPlayObserver);
                //---------------配置参数---------------
                TXAudioEffectManager.AudioMusicParam param = new TXAudioEffectManager.AudioMusicParam(musicId, musicFilePath);
                param.endTimeMS = 0; //设置音乐播放结束时间。
                param.loopCount = loopCount; //循环播放次数
                param.publish = publish; //是否将音乐上行给远端用户
                param.startTimeMS = 0; //设置音乐播放起始时间

                audioEffectManager.startPlayMusic(param);
                // Applies the stored volume (0-100) to every music track, not only this one.
                audioEffectManager.setAllMusicVolume(volume);
                //---------------TRTC SDK 计时器---------------
                initTimer();
                if(mTimer != null)
                {
                    // The first tick runs at once and then every 1000 ms, sending currentTime in
                    // whole seconds.
                    mTimer.schedule(mTimerTask, 0, 1000);
                }

                // A new track starts unpaused, so a later pause cancels the timer again.
                isPause = false;
                pauseProgress = 0;
            }
        }
    }

    /**
     * 音乐人声<p>停止混音播放
     *
     */
    public void stopAudioMixing(){
        Log.i("trtc", "停止混音播放 - stopAudioMixing");
        // The stop runs on a new thread; callers get control back before the track has stopped.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if(mTRTCCloud != null && audioEffectManager != null){
                        audioEffectManager.stopPlayMusic(musicId);
                        audioEffectManager.setMusicObserver(musicId, null);
                        //全局变量初始化
                        isPause = false;
                        pauseProgress = 0;
                        if(mTimer != null)
                        {
                            // Cancelled but not cleared; a later resume calls destroyTimer and
                            // initTimer for a fresh Timer.
                            mTimer.cancel();
                        }
                        MainActivity.sendMessageToUnity("playSongState","713");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 音乐人声<p>暂停混音播放
     *
     */
    public void pauseAudioMixing(){
        Log.i("trtc", "暂停混音播放 - pauseAudioMixing");
        if(mTRTCCloud != null && audioEffectManager != null){
            // Pauses the track under the current musicId; pauseProgress is read only for the
            // resume log.
            audioEffectManager.pausePlayMusic(musicId);
            //获取当前播放位置 用来与resume对接
            pauseProgress = audioEffectManager.getMusicCurrentPosInMS(musicId);

            // Only the first of several pauses in a row cancels the timer; every pause still sends
            // state 711.
            if(isPause == false)
            {
                isPause = true;
                //---------------TRTC SDK 计时器---------------
                if(mTimer != null)
                {
                    mTimer.cancel();
                }
            }
            MainActivity.sendMessageToUnity("playSongState","711");
        }
    }

    /**
     * 音乐人声<p>恢复混音播放
     *
     */
    public void resumeAudioMixing(){
        Log.i("trtc", "恢复混音播放 - resumeAudioMixing"
                + " pauseProgress:" + pauseProgress);
        if(mTRTCCloud != null && audioEffectManager != null){
            audioEffectManager.resumePlayMusic(musicId);
            //重置计时器
            if(isPause == true)
            {
                // A cancelled java.util.Timer cannot take new tasks, so the resume builds a fresh
                // timer and task before scheduling.
                destroyTimer();
                initTimer();
                //---------------TRTC SDK 计时器---------------
                if(mTimer != null)
                {
                    mTimer.schedule(mTimerTask, 0, 1000);
                }
                isPause = false;
            }
            //全局变量初始化
            pauseProgress = 0;
        }
    }

    /**
     * 音乐人声<p>调整混音播放音量
     *
     */
    public void adjustAudioMixingVolume(int myVolume){
        // Values outside 0-100 are ignored; both 0 and 100 are accepted.
        if(myVolume > 100 || myVolume < 0){
            return;
        }
        // Stored even with no active player, so the next startAudioMixing plays at this volume.
        volume = myVolume;
        if(mTRTCCloud != null && audioEffectManager != null){
            audioEffectManager.setAllMusicVolume(volume);
        }
    }

    //---------------------------------------TRTC SDK 计时器------------------------------

    /**
     * 计时器<p>每秒向Unity发送当前播放秒数
     *
     */
    public void initTimer()
    {
        // The task reads the track under musicId on each tick and sends whole seconds; 65432 ms is
        // reported as "65". The caller must schedule it on mTimer.
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                if(mTRTCCloud != null && audioEffectManager != null){
                    //获取当前播放位置，单位: 秒
                    long currentTime = audioEffectManager.getMusicCurrentPosInMS(musicId) / 1000;
                    MainActivity.sendMessageToUnity("currentTime", currentTime + "");
                }
            }
        };

        //初始化时钟
        mTimer = new Timer();
    }

    /**
     * 计时器<p>销毁
     *
     */
    public void destroyTimer()
    {
        // Cancels both timer and task, then clears the fields so initTimer starts from nothing.
        if(mTimer != null)
        {
            mTimer.cancel();
        }
        if(mTimerTask != null){
            mTimerTask.cancel();
        }
        mTimer = null;
        mTimerTask = null;
    }

    /**
     * 音乐人声<p>自己声音变声
     *
     */
    public int setLocalVoiceChanger(int voiceChangerType){
        // Returns 1 whenever an effect manager is available, even for a type with no mapping,
        // which leaves the current effect as it was. Returns -1 when the engine is not
        // initialized.
        if(mTRTCCloud != null){
            if(audioEffectManager == null){
                audioEffectManager = mTRTCCloud.getAudioEffectManager();
            }
            if(audioEffectManager != null){
                // The host's type numbers do not follow the SDK enum order; for example, type 1
                // maps to TXLiveVoiceChangerType_3.
                if(voiceChangerType == 0){//原声
                    audioEffectManager.setVoiceChangerType(TXAudioEffectManager.TXVoiceChangerType.TXLiveVoiceChangerType_0);
                }else if(voiceChangerType == 1){//孩童
                    audioEffectManager.setVoiceChangerType(TXAudioEffectManager.TXVoiceChangerType.TXLiveVoiceChangerType_3);
                }else if(voiceChangerType == 2){//阿姨
                    audioEffectManager.setVoiceChangerType(TXAudioEffectManager.TXVoiceChangerType.TXLiveVoiceChangerType_1);
                }else if(voiceChangerType == 3){//大叔
                    audioEffectManager.setVoiceChangerType(TXAudioEffectManager.TXVoiceChangerType.TXLiveVoiceChangerType_2);
                }else if(voiceChangerType == 4){//崩溃
                    audioEffectManager.setVoiceChangerType(TXAudioEffectManager.TXVoiceChangerType.TXLiveVoiceChangerType_8);
                }else if(voiceChangerType == 5){//机器人
                    audioEffectManager.setVoiceChangerType(TXAudioEffectManager.TXVoiceChangerType.TXLiveVoiceChangerType_11);
                }
                else if(voiceChangerType == 6){//外国人
                    audioEffectManager.setVoiceChangerType(TXAudioEffectManager.TXVoiceChangerType.TXLiveVoiceChangerType_10);
                }
                return 1;
            }
        }
        return -1;
    }

    /**
     * 音乐人声<p>自己声音混响
     *
     */
    public int setLocalVoiceReverbPreset(int reverbPreset){
        // Same return rule as setLocalVoiceChanger: 1 with a manager, even for an unmapped preset,
        // and -1 with no engine.
        if (mTRTCCloud != null) {
            if(audioEffectManager == null){
                audioEffectManager = mTRTCCloud.getAudioEffectManager();
            }
            if(audioEffectManager != null){
                // Preset numbers are remapped rather than matched by number; for example, 1 maps
                // to TXLiveVoiceReverbType_7. setKtvVoiceChanger, by contrast, maps each number to
                // the enum value with the same number.
                if(reverbPreset == 0){//原声
                    audioEffectManager.setVoiceReverbType(TXAudioEffectManager.TXVoiceReverbType.TXLiveVoiceReverbType_0);
                }else if(reverbPreset == 1){//ktv
                    audioEffectManager.setVoiceReverbType(TXAudioEffectManager.TXVoiceReverbType.TXLiveVoiceReverbType_7);
                }else if(reverbPreset == 2){//房间
                    audioEffectManager.setVoiceReverbType(TXAudioEffectManager.TXVoiceReverbType.TXLiveVoiceReverbType_4);
                }else if(reverbPreset == 3){//空灵
                    audioEffectManager.setVoiceReverbType(TXAudioEffectManager.TXVoiceReverbType.TXLiveVoiceReverbType_6);
                }else if(reverbPreset == 4){//厚重
                    audioEffectManager.setVoiceReverbType(TXAudioEffectManager.TXVoiceReverbType.TXLiveVoiceReverbType_2);
                }else if(reverbPreset == 5){//浑厚
                    audioEffectManager.setVoiceReverbType(TXAudioEffectManager.TXVoiceReverbType.TXLiveVoiceReverbType_3);
                }else if(reverbPreset == 6){//清脆
                    audioEffectManager.setVoiceReverbType(TXAudioEffectManager.TXVoiceReverbType.TXLiveVoiceReverbType_1);
                }else if(reverbPreset == 7){//浪漫
                    audioEffectManager.setVoiceReverbType(TXAudioEffectManager.TXVoiceReverbType.TXLiveVoiceReverbType_9);
                }
                return 1;
            }
        }
        return -1;
    }

    //---------------------------------------以下是数据回调------------------------------
    protected class TRTCCloudImplListener extends TRTCCloudListener{
        /**
         * Each callback turns the SDK event into a small JSON payload and sends it under the event
         * name chosen by AppConst.roomType. The activity is held through a WeakReference so the
         * listener does not keep it alive.
         */
        private WeakReference<MainActivity> mContext;

        public TRTCCloudImplListener(MainActivity activity) {
            mContext = new WeakReference<MainActivity>(activity);
        }

        @Override
        public void onError(int errCode, String errMsg, Bundle bundle) {
            Log.i("trtc", "sdk callback onError errCode:" + errCode);

            JSONObject jsonObject = new JSONObject();
            try {
                // The payload is {"error": code}; errMsg and the bundle are only logged.
                jsonObject.put("error", errCode);
            } catch (JSONException e) {
            }

            //Unity房间模式
            if ("MusicRoom".equals(AppConst.roomType)) {
                MainActivity.sendMessageToUnity(MUSIC_AGORA_ERROR_EVENT, jsonObject.toString());
            } else if ("Wolfwords".equals(AppConst.roomType)) {
                MainActivity.sendMessageToUnity(WOLFWORDS_AGORA_ERROR_EVENT, jsonObject.toString());
            } else if ("WolfScript".equals(AppConst.roomType)) {
                MainActivity.sendMessageToUnity(WOLFSCRIPT_AGORA_ERROR_EVENT, jsonObject.toString());
            } else if ("QiangGe".equals(AppConst.roomType)) {
                MainActivity.sendMessageToUnity(QIANGGE_AGORA_ERROR_EVENT, jsonObject.toString());
            } else if ("Ktv".equals(AppConst.roomType)) {
                MainActivity.sendMessageToUnity(KTV_AGORA_ERROR_EVENT, jsonObject.toString());
            } else {
                MainActivity.sendMessageToUnity(AGORA_ERROR_EVENT, jsonObject.toString());
            }
        }

        @Override
        public void onWarning(int warningCode, String warningMsg, Bundle bundle) {
            Log.i("trtc", "sdk callback onWarning warningCode:" + warningCode);
        }

        @Override
        public void onEnterRoom(long result) {
            // A positive result is the time spent entering, in milliseconds; zero or negative
            // means entry failed, which is only logged.
            if(result > 0){
                AppConst.mCallEnd = false;

                Log.i("trtc", "本地加入频道成功:" + result);
                Log.i("trtc", "本地加入频道成功 频道名:" + mTRTCParams.strRoomId);

                JSONObject jsonObject = new JSONObject();
                try {
                    if(mTRTCParams != null){
                        // Recording the channel here is what joinVoiceChannel's guard and
                        // leaveVoiceChannel read; onExitRoom clears it.
                        currentChannelName = mTRTCParams.strRoomId;
                        jsonObject.put("channel",mTRTCParams.strRoomId);
                        jsonObject.put("uid", mTRTCParams.userId);
                        // elapsed is always sent as 0, whatever result says.
                        jsonObject.put("elapsed", 0);
                    }
                } catch (JSONException e) {
                }

                //Unity房间模式
                if ("MusicRoom".equals(AppConst.roomType)) {
                    MainActivity.sendMessageToUnity(MUSIC_JOIN_CHANNEL_SUCCESS_EVENT, jsonObject.toString());
                } else if ("Wolfwords".equals(AppConst.roomType)) {
                    MainActivity.sendMessageToUnity(WOLFWORDS_JOIN_CHANNEL_SUCCESS_EVENT, jsonObject.toString());
                } else if ("WolfScript".equals(AppConst.roomType)) {
                    MainActivity.sendMessageToUnity(WOLFSCRIPT_JOIN_CHANNEL_SUCCESS_EVENT, jsonObject.toString());
                } else if ("QiangGe".equals(AppConst.roomType)) {
                    MainActivity.sendMessageToUnity(QIANGGE_JOIN_CHANNEL_SUCCESS_EVENT, jsonObject.toString());
                } else if ("Ktv".equals(AppConst.roomType)) {
                    MainActivity.sendMessageToUnity(KTV_JOIN_CHANNEL_SUCCESS_EVENT, jsonObject.toString());
                } else {
                    MainActivity.sendMessageToUnity(JOIN_CHANNEL_SUCCESS_EVENT, jsonObject.toString());
                }
                if (initCopyRightFlg == false && ("QiangGe".equals(AppConst.roomType) || "Ktv".equals(AppConst.roomType))) {
                    initCopyRightFlg = true;
                    initCopyrightedMedia(currentChannelName);
                    if (waitDownloadFlg) {
                        waitDownloadFlg = false;
                        Log.i("ktv", "等待初始化完成-已完成初始化-开始下载");
                        tryToDownloadKTVSong();
                    }
                }
            }else{
                Log.i("ktv", "本地加入频道失败:" + result);
            }
        }

        @Override
        public void onExitRoom(int reason) {
            Log.i("trtc","本地离开频道成功 - reason: " + reason);
            // Clearing the channel lets joinVoiceChannel accept a different room again.
            currentChannelName = null;

            // Stops the 2-second retry loop started by leaveVoiceChannel.
            stopLeaveChannelTask();

            JSONObject jsonObject = new JSONObject();
            try {
                // The payload is always {"stats": 0}; reason is only logged.
                jsonObject.put("stats",0);
            } catch (JSONException e) {
            }

            //Unity房间模式
            if ("MusicRoom".equals(AppConst.roomType)) {
                MainActivity.sendMessageToUnity(MUSIC_LEAVE_CHANNEL_SUCCESS_EVENT, jsonObject.toString());
            } else if ("Wolfwords".equals(AppConst.roomType)) {
                MainActivity.sendMessageToUnity(WOLFWORDS_LEAVE_CHANNEL_SUCCESS_EVENT, jsonObject.toString());
            } else if ("WolfScript".equals(AppConst.roomType)) {
                MainActivity.sendMessageToUnity(WOLFSCRIPT_LEAVE_CHANNEL_SUCCESS_EVENT, jsonObject.toString());
            } else if ("QiangGe".equals(AppConst.roomType)) {
                MainActivity.sendMessageToUnity(QIANGGE_LEAVE_CHANNEL_SUCCESS_EVENT, jsonObject.toString());
            } else if ("Ktv".equals(AppConst.roomType)) {
                MainActivity.sendMessageToUnity(KTV_LEAVE_CHANNEL_SUCCESS_EVENT, jsonObject.toString());
            } else {
                MainActivity.sendMessageToUnity(LEAVE_CHANNEL_SUCCESS_EVENT, jsonObject.toString());
            }
        }

        @Override
        public void onSwitchRole(int errCode, String errMsg) {
            if(errCode == 0)
            {
                Log.i("trtc","本地切换角色的事件成功");
            }else {
                Log.i("trtc","本地切换角色的事件失败 errCode：" + errCode + " errMsg:" + errMsg);
            }
        }

        @Override
        public void onRemoteUserEnterRoom(String userId) {
            Log.i("trtc","远端用户加入当前房间 userId:" + userId);

            JSONObject jsonObject = new JSONObject();
            try {
                // The payload is {"uid": userId}.
                jsonObject.put("uid",userId);
            } catch (JSONException e) {
            }

            //Unity房间模式
            if ("MusicRoom".equals(AppConst.roomType)) {
                MainActivity.sendMessageToUnity(MUSIC_USER_JOINED_EVENT, jsonObject.toString());
            } else if ("Wolfwords".equals(AppConst.roomType)) {
                MainActivity.sendMessageToUnity(WOLFWORDS_USER_JOINED_EVENT, jsonObject.toString());
            } else if ("WolfScript".equals(AppConst.roomType)) {
                MainActivity.sendMessageToUnity(WOLFSCRIPT_USER_JOINED_EVENT, jsonObject.toString());
            } else if ("QiangGe".equals(AppConst.roomType)) {
                MainActivity.sendMessageToUnity(QIANGGE_USER_JOINED_EVENT, jsonObject.toString());
            } else if ("Ktv".equals(AppConst.roomType)) {
                MainActivity.sendMessageToUnity(KTV_USER_JOINED_EVENT, jsonObject.toString());
            } else {
                MainActivity.sendMessageToUnity(USER_JOINED_EVENT, jsonObject.toString());
            }
        }

        @Override
        public void onRemoteUserLeaveRoom(String userId, int reason) {
            Log.i("trtc","远端用户离开当前房间 userId:" + userId  + " reason:" + reason);

            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("uid",userId);
                // The payload is {"uid", "reason"}, with the SDK's leave reason code passed
                // through as is.
                jsonObject.put("reason",reason);
            } catch (JSONException e) {
            }

            //Unity房间模式
            if ("MusicRoom".equals(AppConst.roomType)) {
                MainActivity.sendMessageToUnity(MUSIC_USER_OFFLINE_EVENT, jsonObject.toString());
            } else if ("Wolfwords".equals(AppConst.roomType)) {
                MainActivity.sendMessageToUnity(WOLFWORDS_USER_OFFLINE_EVENT, jsonObject.toString());
            } else if ("WolfScript".equals(AppConst.roomType)) {
                MainActivity.sendMessageToUnity(WOLFSCRIPT_USER_OFFLINE_EVENT, jsonObject.toString());
            } else if ("QiangGe".equals(AppConst.roomType)) {
                MainActivity.sendMessageToUnity(QIANGGE_USER_OFFLINE_EVENT, jsonObject.toString());
            } else if ("Ktv".equals(AppConst.roomType)) {
                MainActivity.sendMessageToUnity(KTV_USER_OFFLINE_EVENT, jsonObject.toString());
            } else {
                MainActivity.sendMessageToUnity(USER_OFFLINE_EVENT, jsonObject.toString());
            }
        }

        @Override
        public void onUserAudioAvailable(String userId, boolean available) {
            Log.i("trtc","某远端用户发布/取消了自己的音频 userId:" + userId + " available:" + available);
        }

        @Override
        public void onRemoteAudioStatusUpdated(String userId, int status, int reason, Bundle bundle) {
            Log.i("trtc","远端音频状态变化的事件回调 userId:" + userId + " status:" + status + " reason:" + reason);

            JSONObject jsonObject = new JSONObject();
            try {
                // The payload is {"uid", "state", "reason"}, with the status and reason numbers
                // passed through as is.
                jsonObject.put("uid",userId);
                jsonObject.put("state", status);
                jsonObject.put("reason",reason);
            } catch (JSONException e) {
            }

            //Unity房间模式
            if ("MusicRoom".equals(AppConst.roomType)) {
                MainActivity.sendMessageToUnity(MUSIC_REMOTE_AUDIO_STATE_CHANGED_EVENT, jsonObject.toString());
            } else if ("Wolfwords".equals(AppConst.roomType)) {
                MainActivity.sendMessageToUnity(WOLFWORDS_REMOTE_AUDIO_STATE_CHANGED_EVENT, jsonObject.toString());
            } else if ("WolfScript".equals(AppConst.roomType)) {
                MainActivity.sendMessageToUnity(WOLFSCRIPT_REMOTE_AUDIO_STATE_CHANGED_EVENT, jsonObject.toString());
            } else if ("QiangGe".equals(AppConst.roomType)) {
                MainActivity.sendMessageToUnity(QIANGGE_REMOTE_AUDIO_STATE_CHANGED_EVENT, jsonObject.toString());
            } else if ("Ktv".equals(AppConst.roomType)) {
                MainActivity.sendMessageToUnity(KTV_REMOTE_AUDIO_STATE_CHANGED_EVENT, jsonObject.toString());
            } else {
                MainActivity.sendMessageToUnity(REMOTE_AUDIO_STATE_CHANGED_EVENT, jsonObject.toString());
            }
        }

        @Override
        public void onConnectionLost() {
            Log.i("trtc","SDK 与云端的连接已经断开");
        }

        @Override
        public void onTryToReconnect() {
            Log.i("trtc","SDK 正在尝试重新连接到云端");
        }

        @Override
        public void onConnectionRecovery() {
            Log.i("trtc","SDK 与云端的连接已经恢复");

            // Marks the call as active again and sends the same payload as a join, under the
            // REJOIN event.
            AppConst.mCallEnd = false;

            JSONObject jsonObject = new JSONObject();
            try {
                if(mTRTCParams != null){
                    jsonObject.put("channel",mTRTCParams.strRoomId);
                    jsonObject.put("uid", mTRTCParams.userId);
                    jsonObject.put("elapsed", 0);
                }
            } catch (JSONException e) {
            }

            //Unity房间模式
            if ("MusicRoom".equals(AppConst.roomType)) {
                MainActivity.sendMessageToUnity(MUSIC_REJOIN_CHANNEL_SUCCESS_EVENT, jsonObject.toString());
            } else if ("Wolfwords".equals(AppConst.roomType)) {
                MainActivity.sendMessageToUnity(WOLFWORDS_REJOIN_CHANNEL_SUCCESS_EVENT, jsonObject.toString());
            } else if ("WolfScript".equals(AppConst.roomType)) {
                MainActivity.sendMessageToUnity(WOLFSCRIPT_REJOIN_CHANNEL_SUCCESS_EVENT, jsonObject.toString());
            } else if ("QiangGe".equals(AppConst.roomType)) {
                MainActivity.sendMessageToUnity(QIANGGE_REJOIN_CHANNEL_SUCCESS_EVENT, jsonObject.toString());
            } else if ("Ktv".equals(AppConst.roomType)) {
                MainActivity.sendMessageToUnity(KTV_REJOIN_CHANNEL_SUCCESS_EVENT, jsonObject.toString());
            } else {
                MainActivity.sendMessageToUnity(REJOIN_CHANNEL_SUCCESS_EVENT, jsonObject.toString());
            }
        }

        @Override
        public void onAudioRouteChanged(int newRoute, int oldRoute) {
            Log.i("trtc","当前音频路由发生变化 newRoute:" + newRoute + " oldRoute:" + oldRoute);
        }

        @Override
        public void onUserVoiceVolume(ArrayList<TRTCCloudDef.TRTCVolumeInfo> volumeInfos, int totalVolume) {
            //---------------TRTC SDK 音量大小---------------
            JSONObject jsonObject = new JSONObject();// 定义一个JSON对象
            // Builds {"speaker_<userId>": volume} for every entry; an empty list sends nothing.
            if(volumeInfos != null){
                try {
                    if(volumeInfos.size() > 0){
                        boolean selfSpeking = false;
                        for(int i=0;i<volumeInfos.size();i++){
                            int userVolume = volumeInfos.get(i).volume;

                            // The local user counts as speaking when its entry has volume above 0
                            // and vad equal to 1. For example, with myUid "1001", an entry
                            // {"1001", volume 12, vad 1} matches.
                            if (myUid.equals(volumeInfos.get(i).userId) && volumeInfos.get(i).volume > 0 && volumeInfos.get(i).vad == 1) {
                                selfSpeking = true;
                            }
                            jsonObject.put("speaker_" + volumeInfos.get(i).userId,volumeInfos.get(i).volume);
                        }

                        //Unity房间模式
                        if ("MusicRoom".equals(AppConst.roomType)) {
                            MainActivity.sendMessageToUnity(MUSIC_AUDIO_VOLUME_INDICATION_EVENT, jsonObject.toString());
                        } else if ("Wolfwords".equals(AppConst.roomType)) {
                            MainActivity.sendMessageToUnity(WOLFWORDS_AUDIO_VOLUME_INDICATION_EVENT, jsonObject.toString());
                        } else if ("WolfScript".equals(AppConst.roomType)) {
                            MainActivity.sendMessageToUnity(WOLFSCRIPT_AUDIO_VOLUME_INDICATION_EVENT, jsonObject.toString());
                        } else if ("QiangGe".equals(AppConst.roomType)) {
                            MainActivity.sendMessageToUnity(QIANGGE_AUDIO_VOLUME_INDICATION_EVENT, jsonObject.toString());
                        } else if ("Ktv".equals(AppConst.roomType)) {
                            MainActivity.sendMessageToUnity(KTV_AUDIO_VOLUME_INDICATION_EVENT, jsonObject.toString());
                        } else {
                            MainActivity.sendMessageToUnity(AUDIO_VOLUME_INDICATION_EVENT, jsonObject.toString());
                        }

                        //准备打分
                        if("QiangGe".equals(AppConst.roomType)){
                            // In QiangGe rooms, a waiting grade (1) becomes active (2) only after
                            // the local user is heard; the static gradeStatus is visible to other
                            // code.
                            if(gradeStatus == 1){
                                if(selfSpeking){
                                    Log.i("qiangge1", "当前准备打分中，则启动计时器开始打分 gradeTimestampMs:" + gradeTimestampMs);
                                    gradeStatus = 2;
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onUserVideoAvailable(String userId, boolean available) {
            //拉取视频流
            if (available) {
                // Subscribes to the remote main video stream without a render view.
                mTRTCCloud.startRemoteView(userId, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG, null);
            } else {
                mTRTCCloud.stopRemoteView(userId, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG);
            }
        }

        @Override
        public void onRecvSEIMsg(String userId, byte[] data) {
        }

        @Override
        public void onRecvCustomCmdMsg(String userId, int cmdID, int seq, byte[] data) {
            // Custom commands are routed by their "sendMsg" field, not by cmdID. The singer sends
            // startKtvPlayingSongTimer on 1, endPlayKtv on 2, startPlayKtvSong on 3,
            // ktvCurrentSongInfo on 4 and ktvAddScoreInfo on 5.
            String customMsg = new String(data);
            try {
                JSONObject jsonObject = new JSONObject(customMsg);
                if (jsonObject.has("sendMsg")) {
                    String sendMsg = jsonObject.getString("sendMsg");

                    // A listener acts on the singer's start only after its own score files are
                    // prepared (ktvPrepareSongFlg 1); otherwise it waits for the next
                    // ktvCurrentSongInfo.
                    if ("startPlayKtvSong".equals(sendMsg)) {//播放歌曲消息
                        String startFlg = jsonObject.getString("startPlayKtvSong");

                        //Unity房间模式
                        if ("Ktv".equals(AppConst.roomType) && "1".equals(startFlg) && ktvPrepareSongFlg == 1) {
                            Log.i("ktv", "sendseimsg,是ktv准备开始播放歌曲消息");
                            ktvPlayingSongTimestampMs = 0;
                            destoryKtvPlayingSongTimer();
                            // A fresh timer is built but not scheduled yet; the later
                            // startKtvPlayingSongTimer command starts it.
                            initKtvPlayingSongTimer();
                            playMusicStatus = 2;//主动播放成功
                            MainActivity.sendMessageToUnity("startKtvSong", "1");//现在可以正式播放歌曲
                        }
                    } else if ("startKtvPlayingSongTimer".equals(sendMsg)) {//播放歌曲进度条消息
                        // Starts the listener's 35 ms progress tick and passes the singer's song
                        // length to the host.
                        if (ktvPrepareSongFlg == 1) {
                            startKtvPlayingSongTimer();
                            long songDuration = jsonObject.getLong("songDuration");//歌曲总时长
                            MainActivity.sendMessageToUnity("startKtvPlayingSongTimer", songDuration + "");
                        }
                    } else if ("ktvCurrentSongInfo".equals(sendMsg)) {//当前歌词流消息
                        if (ktvPrepareSongFlg == 1) {
                            // A listener that missed the start commands, such as one that joined
                            // late or came back from the background, runs both start steps on its
                            // first song-info message.
                            if (playMusicStatus != 2) {
                                Log.i("ktv", "当前播放状态未处于播放状态（后台返回用）");
                                ktvPlayingSongTimestampMs = 0;
                                destoryKtvPlayingSongTimer();
                                initKtvPlayingSongTimer();
                                playMusicStatus = 2;//主动播放成功
                                MainActivity.sendMessageToUnity("startKtvSong", "1");//现在可以正式播放歌曲
                                startKtvPlayingSongTimer();
                                JSONObject jsonObj = jsonObject.getJSONObject("ktvCurrentSongInfo");
                                long songDuration = jsonObj.getLong("songDuration");//歌曲总时长
                                MainActivity.sendMessageToUnity("startKtvPlayingSongTimer", songDuration + "");
                            }
                            JSONObject songInfoObj = jsonObject.getJSONObject("ktvCurrentSongInfo");
                            if (songInfoObj.has("ktvLyricPtsMS")) {
                                long ktvLyricPtsMS = songInfoObj.getLong("ktvLyricPtsMS");
                                // Overwrites the listener's estimate with the singer's lyric time.
                                // Between these updates the listener's own tick adds 35 ms each
                                // time.
                                ktvPlayingSongTimestampMs = ktvLyricPtsMS;
                            }

                            if ("Ktv".equals(AppConst.roomType) && songInfoObj != null) {//音调消息
                                // The whole info object (pitch, isHit, songDuration and possibly
                                // ktvLyricPtsMS) goes to the host as ktvPitch.
                                MainActivity.sendMessageToUnity("ktvPitch", songInfoObj.toString());
                            }
                        }
                    } else if ("endPlayKtv".equals(sendMsg)) {//停止播放歌曲消息
                        // On a listener isSingerFlg is 0, so this stops locally without sending
                        // endPlayKtv back out.
                        tryToStopPlayKtv();
                    } else if ("ktvAddScoreInfo".equals(sendMsg)) {//打分消息
                        JSONObject addInfoObj = jsonObject.getJSONObject("ktvAddScoreInfo");
                        if ("Ktv".equals(AppConst.roomType) && addInfoObj != null) {//打分消息
                            // Forwards the singer's per-line score to the host under the same name
                            // the singer uses locally.
                            MainActivity.sendMessageToUnity("ktvMidiSCore", addInfoObj.toString());
                        }
                    }
                }
            } catch (JSONException e) {
                Log.i("ktv", "onRecvSEIMsgerr=" + e.toString() + ",jsonObject=" + AppConst.jsonObject.toString());
                e.printStackTrace();
            }
        }
    }

    private void resetAppId(String appIdTX){
        // Only fills an app id that is still 0, so a value set by an earlier join survives later
        // calls. The two named channel tags pick the _tengxun field; every other tag picks _16vs.
        if(PRIVATE_APP_ID == 0){
            //判断腾讯服appId
            if("QbanMobile_TX_LY".equals(appIdTX) || "QbanMobile_QQGAME".equals(appIdTX)){
                PRIVATE_APP_ID = PRIVATE_APP_ID_tengxun;
            }else {
                PRIVATE_APP_ID = PRIVATE_APP_ID_16vs;
            }
        }
    }

    //--------------------------------------版权音乐参数------------------------------
    private void initCopyrightedMedia(String roomId) {
        // The media instance is created and initialized once, until destoryCopyrightedMedia. The
        // room id and play scene below are updated on every call.
        if (copyrightedMedia == null) {
            copyrightedMedia = TXCopyrightedMedia.instance();
            copyrightedMedia.init();
        }
        // 扩展参数，RoomId 房间号，主要用于房间级别音乐管理
        copyrightedMedia.setExtInfo("RoomId", roomId);
        // 扩展参数，音乐播放场景，
        copyrightedMedia.setExtInfo("PlayScene", "Chat");
        // 房间中下载缓存的最大音乐数
        copyrightedMedia.setMusicCacheMaxCount(50);

        // Created once with the default bitrate. Only the clip type is set again for each room.
        if (extParams == null) {
            extParams = new TXCMMusicExtParams();
            extParams.setBitrateDefinition("audio/default");
        }

        // 根据场景进行设置
        if ("QiangGe".equals(AppConst.roomType)) {
            if (localSongFlg == 0) {
                extParams.setClipType(1); // 设置裁剪类型
            }else {
                extParams.setClipType(0);
            }
        } else if ("Ktv".equals(AppConst.roomType)) {
            extParams.setClipType(0); // 设置裁剪类型
        }
    }

    /**
     * 销毁CopyrightedMedia
     */
    private void destoryCopyrightedMedia() {
        // After this, isMusicPreloaded and preloadMusic are skipped through their null checks
        // until initCopyrightedMedia runs again.
        if (copyrightedMedia != null) {
            copyrightedMedia.destroy();
            copyrightedMedia = null;
        }
    }

    /**
     * 初始化下载原唱地址
     *
     * @param appName    缓存根路径
     * @param swfCdnUrl  服务器地址
     * @param swfFilePath  下载地址
     */
    public void initDownLoadPath(String appName, String swfCdnUrl, String swfFilePath) {
        // 文件存储路径
        cacheFilePath = appName + getFileDirByUrl(swfCdnUrl) + "QiangGeResource/";

        // cacheFilePath becomes appName + the folder derived from swfCdnUrl + "QiangGeResource/";
        // KTV files are stored there too.
        Log.i("ktv","缓存路径=="+appName + "," + getFileDirByUrl(swfCdnUrl) + "," + "QiangGeResource/");

        // 下载文件的路径
        downloadPath = swfFilePath;
    }

    private static String getFileDirByUrl(String str) {
        str = str.substring(0, str.lastIndexOf('/') + 1);
        str = str.replaceFirst("://", "/");
        str = str.replace(":", "#0A");
        return str;
    }

    /**
     * 下载多个歌曲
     *
     * @param code_list 歌曲信息队列，歌曲之间以“;”分割，字段之间以“,”分割
     */
    public void startDownLoadSongResource(String code_list, String isPreloaded, String songURLStatus,String songLyricPitchStatus) {
        Log.i("ktv","startDownLoadSongResource------"+code_list+","+isPreloaded+","+songURLStatus+","+songLyricPitchStatus);

        // Resets the stop flag left by earlier cancels and leaves test mode.
        stop = false;
        testFlg = 0;

        // Both lists are cleared before each call, so only the songs in this request are tracked.
        if (downloadList == null) {
            downloadList = new ArrayList<JSONObject>();
        } else {
            downloadList.clear();
        }

        if (downloadScoreList == null) {
            downloadScoreList = new ArrayList<JSONObject>();
        } else {
            downloadScoreList.clear();
        }

        if (code_list != null && !"".equals(code_list)) {
            // Songs are separated by ";" and fields by ",". QiangGe needs more than 5 fields and
            // uses [0] songId and [3] playToken. Ktv uses [0] id, [1] token, [2] lyric URL and [3]
            // midi URL, with no length check.
            String[] items = code_list.split(";");

            if (items != null && items.length > 0) {
                int songCount = 0;

                for (int i = 0; i < items.length; i++) {
                    String item = items[i];
                    String[] itemObj = item.split(",");
                    if ("QiangGe".equals(AppConst.roomType)) {
                        if (itemObj.length > 5) {
                            if ("1".equals(songURLStatus)) {
                                JSONObject jsonObject = new JSONObject();
                                try {
                                    jsonObject.put("songId", itemObj[0]);
                                    jsonObject.put("playToken", itemObj[3]);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // With isPreloaded "1" and more than one song, the first song is
                                // queued only if it is already cached. For "A;B" with A not
                                // cached, only B is queued.
                                if (songCount == 0 && "1".equals(isPreloaded) && items.length > 1) {
                                    if (copyrightedMedia != null) {
                                        if (copyrightedMedia.isMusicPreloaded(itemObj[0], extParams.toString())) {
                                            downloadList.add(jsonObject);
                                        }
                                    }
                                } else {
                                    downloadList.add(jsonObject);
                                }
                                songCount++;

                                if (localSongFlg == 1) {//如果使用本地mp3文件
                                    // The random query value makes each request URL different from
                                    // the one before.
                                    String songURL = AppConst.swfCdnUrl + downloadPath + "/" + itemObj[0] + ".mp3?v=" + Math.random();
                                    JSONObject jsonObjSong = new JSONObject();
                                    try {
                                        jsonObjSong.put("fileType", "song");
                                        jsonObjSong.put("fileTag", itemObj[0]);
                                        jsonObjSong.put("fileUrl", songURL);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    downloadScoreList.add(jsonObjSong);
                                }
                            }
                            if ("1".equals(songLyricPitchStatus)) {
                                // QiangGe lyric files come from the same CDN folder as .xml files
                                // and are saved under the song id.
                                String lyricURL = AppConst.swfCdnUrl + downloadPath + "/" + itemObj[0] + ".xml?v=" + Math.random();
                                JSONObject jsonObjScore = new JSONObject();
                                try {
                                    jsonObjScore.put("fileType", "lyric");
                                    jsonObjScore.put("fileTag", itemObj[0]);
                                    jsonObjScore.put("fileUrl", lyricURL);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                downloadScoreList.add(jsonObjScore);
                            }
                        }
                    } else if ("Ktv".equals(AppConst.roomType)) {
                        if ("1".equals(songURLStatus)) {
                            JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put("songId", itemObj[0]);
                                jsonObject.put("playToken", itemObj[1]);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (songCount == 0 && "1".equals(isPreloaded) && items.length > 1) {
                                if (copyrightedMedia != null) {
                                    if (copyrightedMedia.isMusicPreloaded(itemObj[0], extParams.toString())) {
                                        downloadList.add(jsonObject);
                                    }
                                }
                            } else {
                                downloadList.add(jsonObject);
                            }
                            songCount++;
                        }
                        if ("1".equals(songLyricPitchStatus)) {
                            JSONObject jsonObjectL = new JSONObject();
                            try {
                                jsonObjectL.put("fileType", "lyric");
                                jsonObjectL.put("fileTag", itemObj[0]);
                                // Ktv lyric and midi URLs come whole from the request, unlike
                                // QiangGe's built URLs.
                                jsonObjectL.put("fileUrl", itemObj[2]);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            downloadScoreList.add(jsonObjectL);

                            JSONObject jsonObjectP = new JSONObject();
                            try {
                                jsonObjectP.put("fileType", "midi");
                                jsonObjectP.put("fileTag", itemObj[0]);
                                jsonObjectP.put("fileUrl", itemObj[3]);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            downloadScoreList.add(jsonObjectP);
                        }
                    }
                }
            }
        }

        // Songs already cached report completion at once; the others start preloading in the
        // background.
        if (downloadList != null && downloadList.size() > 0) {
            for (int i = 0; i < downloadList.size(); i++) {
                JSONObject oneSongObj = downloadList.get(i);
                if (oneSongObj != null) {
                    downloadSongResource(oneSongObj);
                }
            }

        } else {
            // Sent when no song is queued. With both lists empty, this message goes out twice,
            // once from each branch.
            MainActivity.sendMessageToUnity("downLoadAllSongResourceComplete", "");
        }

        if (downloadScoreList != null && downloadScoreList.size() > 0) {
            File destDir = new File(cacheFilePath);// 目标保存路径
            Log.i("music","文件存储路径"+cacheFilePath);
            // The cache folder is created only when there are files to fetch.
            if (!destDir.exists()) {
                destDir.mkdirs();
                Log.i("music","创建文件存储路径"+cacheFilePath);
            }
            downloadSongResourceFile(downloadScoreList);
        } else {
            MainActivity.sendMessageToUnity("downLoadAllSongResourceComplete", "");
        }
    }

    /**
     * 下载ktv歌曲
     *
     * @param code_list 歌曲code、歌曲playToken
     */
    public void startDownloadKtvSong(String code_list, String isSinger) {
        // Resets every per-song KTV flag, the score and the held-back marker before a new song is
        // queued.
        stop = false;

        ktvDownloadLyricFlg = 0;//ktv歌词文件(vtt文件)下载完成标志
        ktvDownloadMidiFlg = 0;//ktv_Midi文件(pitch文件)下载完成标志
        ktvDownloadSongFlg = 0;//ktv歌曲(原伴唱文件)下载完成标志
        currentPitch = 0;
        isHitFlg = "0";
        lastUpdateTime = 0;
        lastUpdatePitchTime = 0;
        // A non-numeric isSinger throws NumberFormatException; nothing here catches it.
        isSingerFlg = Integer.parseInt(isSinger);
        readyToScore = false;
        waitDownloadFlg = false;//是否等待下载
        ktvPrepareSongFlg = 0;//ktv是否准备好歌曲
        songHasOriginAndAccomp = 0;
        ktvTotalScore = 0;//总分

        if (downloadList == null) {
            downloadList = new ArrayList<JSONObject>();
        } else {
            downloadList.clear();
        }

        if (downloadScoreList == null) {
            downloadScoreList = new ArrayList<JSONObject>();
        } else {
            downloadScoreList.clear();
        }

        Log.i("ktv", "预加载曲库歌曲 allSongInfo：" + code_list);

        if (code_list != null && !"".equals(code_list)) {
            // One song, as "id,playToken,lyricUrl,midiUrl". The song goes into downloadList, and
            // the lyric and midi files into downloadScoreList.
            String[] items = code_list.split(",");

            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("songId", items[0]);
                jsonObject.put("playToken", items[1]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            downloadList.add(jsonObject);

            JSONObject jsonObjectL = new JSONObject();
            try {
                jsonObjectL.put("fileType", "lyric");
                jsonObjectL.put("fileTag", items[0]);
                jsonObjectL.put("fileUrl", items[2]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            downloadScoreList.add(jsonObjectL);

            JSONObject jsonObjectP = new JSONObject();
            try {
                jsonObjectP.put("fileType", "midi");
                jsonObjectP.put("fileTag", items[0]);
                jsonObjectP.put("fileUrl", items[3]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            downloadScoreList.add(jsonObjectP);
        }

        if (initCopyRightFlg) {
            Log.i("ktv", "已完成初始化-开始下载");
            tryToDownloadKTVSong();
        } else {
            Log.i("ktv", "未完成初始化-等待");
            waitDownloadFlg = true;
        }
    }

    /**
     * 开始下载KTV歌曲
     *
     */
    private void tryToDownloadKTVSong() {
        //开始下载歌曲
        if (downloadList != null && downloadList.size() > 0) {

            // The same two-step start as the end of startDownLoadSongResource: songs go to preload
            // and files to the thread pool.
            for (int i = 0; i < downloadList.size(); i++) {
                JSONObject oneSongObj = downloadList.get(i);
                if (oneSongObj != null) {
                    downloadSongResource(oneSongObj);
                }
            }

        } else {
            MainActivity.sendMessageToUnity("downLoadAllSongResourceComplete", "");
        }

        //开始下载歌词和midi
        if (downloadScoreList != null && downloadScoreList.size() > 0) {

            File destDir = new File(cacheFilePath);// 目标保存路径
            Log.i("ktv", "文件存储路径" + cacheFilePath);
            if (!destDir.exists()) {
                destDir.mkdirs();
                Log.i("ktv", "创建文件存储路径" + cacheFilePath);
            }

            downloadSongResourceFile(downloadScoreList);
        } else {
            MainActivity.sendMessageToUnity("downLoadAllSongResourceComplete", "");
        }
    }

    /**
     * 预加载版权歌曲
     */
    private void downloadSongResource(JSONObject oneSongObj) {
        try {
            Log.i("ktv", "开始加载歌曲 oneSongInfo：" + oneSongObj.toString());

            // getString throws JSONException for a missing key instead of returning null; the
            // catch below then prints it and sends nothing.
            if (oneSongObj == null || oneSongObj.getString("songId") == null || oneSongObj.getString("playToken") == null) {
                MainActivity.sendMessageToUnity("downLoadAllSongResourceComplete", "");
                return;
            }
            String songId = oneSongObj.getString("songId");
            String playToken = oneSongObj.getString("playToken");

            //主动结束加载歌曲
            if (stop) {
                return;
            }

            if (copyrightedMedia != null) {
                // An already cached song is handled like a finished preload and takes the same
                // success branch at once.
                boolean isReady = copyrightedMedia.isMusicPreloaded(songId, extParams.toString());
                if (isReady) {
                    if (!stop) {
                        if ("QiangGe".equals(AppConst.roomType)) {
                            if (localSongFlg == 0) {
                                MainActivity.sendMessageToUnity("downloadOneSongComplete", songId);//发送下载完成
                            }
                        } else if ("Ktv".equals(AppConst.roomType)) {
                            ktvDownloadSongFlg = 1;
                            Log.i("ktv", "ktv下载完歌曲");
                            if (isSingerFlg == 1) {
                                // Whichever of song, lyric and midi arrives last starts scoring.
                                // The singer waits for all three; a listener needs only song and
                                // midi.
                                if (ktvDownloadSongFlg == 1 && ktvDownloadLyricFlg == 1 && ktvDownloadMidiFlg == 1) {
                                    startKtvScore(songId);
                                }
                            } else {
                                if (ktvDownloadSongFlg == 1 && ktvDownloadMidiFlg == 1) {
                                    startKtvScore(songId);
                                }
                            }
                        }
                    }
                } else {
                    // Asynchronous; the result arrives in onPreloadComplete. The stop flag is
                    // checked there again, because a cancel may come while the song is loading.
                    copyrightedMedia.preloadMusic(songId, extParams.toString(), playToken, new ITXMusicPreloadCallback() {
                        @Override
                        public void onPreloadStart(String musicId, String extraInfo) {
                            Log.i("ktv", "开始预加载歌曲中 musicId：" + musicId);
                        }

                        @Override
                        public void onPreloadProgress(String musicId, String extraInfo, float progress) {

                        }

                        @Override
                        public void onPreloadComplete(String musicId, String extraInfo, int errorCode, String msg) {
                            Log.i("ktv", "预加载歌曲结束 musicId：" + musicId + " errorCode:" + errorCode + " msg:" + msg);

                            if (errorCode == 0) {//加载成功
                                if (!stop) {
                                    if ("QiangGe".equals(AppConst.roomType)) {
                                        if (localSongFlg == 0) {
                                            MainActivity.sendMessageToUnity("downloadOneSongComplete", songId);//发送下载完成
                                        }
                                    } else if ("Ktv".equals(AppConst.roomType)) {
                                        ktvDownloadSongFlg = 1;
                                        Log.i("ktv", "ktv下载完歌曲");
                                        if (isSingerFlg == 1) {
                                            if (ktvDownloadSongFlg == 1 && ktvDownloadLyricFlg == 1 && ktvDownloadMidiFlg == 1) {
                                                startKtvScore(songId);
                                            }
                                        } else {
                                            if (ktvDownloadSongFlg == 1 && ktvDownloadMidiFlg == 1) {
                                                startKtvScore(songId);
                                            }
                                        }
                                    }
                                }
                            } else {//加载失败
                                Log.i("ktv", "预加载歌曲失败 musicId：" + musicId + " errorCode:" + errorCode + " msg:" + msg);
                                if (!stop) {
                                    if ("QiangGe".equals(AppConst.roomType)) {
                                        if (localSongFlg == 0) {
                                            MainActivity.sendMessageToUnity("downLoadSongResourceFailed", msg);
                                        }
                                    } else if ("Ktv".equals(AppConst.roomType)) {
                                        MainActivity.sendMessageToUnity("ktvdownloadAllSongFailed", "preloadMusic songId:" + songId);//发送下载失败
                                    }
                                }
                            }
                        }
                    });
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //------------------ 下载 ------------------------
    // 多线程下载 歌词 打分文件
    private void downloadSongResourceFile(List<JSONObject> donwloadList) {
        if (donwloadList != null && donwloadList.size() > 0) {

            // The previous latch and executor are dropped here; each batch shuts its executor
            // down once its tasks are queued, so its threads end with the batch, and
            // stopDownLoadSongResource is what interrupts a running executor.
            if (downLatch != null) {
                downLatch = null;
            }
            if (executor != null && !executor.isTerminated()) {
                executor = null;
            }

            // One latch count and one task per file. An empty or null list returns without
            // starting anything.
            threadCount = donwloadList.size();

            downLatch = new CountDownLatch(threadCount);

            executor = Executors.newFixedThreadPool(threadCore + 1);

            // Submitted first, so it takes one of the two pool threads and waits for the latch
            // while the file tasks share the other thread.
            executor.submit(
                    new DownloadResultListener(downLatch, new OnAllDownloadThreadResultListener() {
                        @Override
                        public void onSuccess() {
                            // 所有线程下载完毕
                            if (!stop) {
                                // Fires only after every file has counted down; a file that fails
                                // never counts down, so this success message is not sent for that
                                // batch.
                                Log.i("ktv", "整体下载歌词文件线程完成");
                                MainActivity.sendMessageToUnity("downLoadAllSongResourceComplete", "");
                            }
                        }

                        @Override
                        public void onFailed() {
                            if (!stop) {
                                MainActivity.sendMessageToUnity("downLoadSongResourceFailed", "整体线程错误 - Parsing data error");
                            }
                        }
                    }));


            for (int i = 0; i < threadCount; i++) {
                executor.submit(
                        new DownloadOneFile(downLatch, donwloadList.get(i), i, threadCount, new OnDownloadThreadResultListener() {
                            @Override
                            public void onProgressChange(int allLength, int currentLength, int index, int allIndex) {
                            }

                            @Override
                            public void onFinish(String fileType,String fileTag) {
                                if (!stop) {
                                    Log.i("ktv", "单个文件下载成功，当前文件 fileType：" + fileType + " fileTag:" + fileTag);

                                    // In test mode a downloaded song is reported only as
                                    // testDownloadOneSongComplete and skips the room-specific
                                    // handling.
                                    if (testFlg == 1 && "song".equals(fileType)) {//测试专属
                                        MainActivity.sendMessageToUnity("testDownloadOneSongComplete", fileTag);
                                        return;
                                    }else {
                                        if (localSongFlg == 0) {
                                            if ("lyric".equals(fileType)) {
                                                if ("Ktv".equals(AppConst.roomType)) {
                                                    ktvDownloadLyricFlg = 1;
                                                    if (isSingerFlg == 1) {//演唱者
                                                        if (ktvDownloadSongFlg == 1 && ktvDownloadLyricFlg == 1 && ktvDownloadMidiFlg == 1) {
                                                            startKtvScore(fileTag);
                                                        }
                                                    } else {
                                                        String ktvLyricPath = cacheFilePath + fileTag + ".vtt";
                                                        MainActivity.sendMessageToUnity("ktvdownloadLyricComplete", ktvLyricPath);
                                                    }
                                                } else if ("QiangGe".equals(AppConst.roomType)) {
                                                    MainActivity.sendMessageToUnity("downloadOneSongLyricComplete", fileTag);//发送下载完成
                                                }
                                            } else if ("midi".equals(fileType)) {
                                                if ("Ktv".equals(AppConst.roomType)) {
                                                    ktvDownloadMidiFlg = 1;
                                                    if (isSingerFlg == 1) {//演唱者
                                                        if (ktvDownloadSongFlg == 1 && ktvDownloadLyricFlg == 1 && ktvDownloadMidiFlg == 1) {
                                                            startKtvScore(fileTag);
                                                        }
                                                    } else {
                                                        if (ktvDownloadSongFlg == 1 && ktvDownloadMidiFlg == 1) {
                                                            startKtvScore(fileTag);
                                                        }
                                                    }
                                                } else if ("qiangge".equals(AppConst.roomType)) {
                                                    MainActivity.sendMessageToUnity("downloadOneSongScoreComplete", fileTag);//发送下载完成
                                                }
                                            }
                                        } else {
                                            // In local-mp3 mode one QiangGe .xml file serves as
                                            // both lyrics and score, so both completion messages
                                            // are sent. The mp3 itself is reported as the song.
                                            if ("lyric".equals(fileType)) {
                                                if ("QiangGe".equals(AppConst.roomType)) {
                                                    MainActivity.sendMessageToUnity("downloadOneSongLyricComplete", fileTag);//发送下载完成
                                                    MainActivity.sendMessageToUnity("downloadOneSongScoreComplete", fileTag);//发送下载完成
                                                }
                                            } else if ("song".equals(fileType)) {
                                                MainActivity.sendMessageToUnity("downloadOneSongComplete", fileTag);//发送下载完成
                                            }
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onError(String str) {
                                if (!stop) {
                                    // The first error sets stop, so later file callbacks stay
                                    // silent and a running read loop quits. shutdownNow interrupts
                                    // the waiting DownloadResultListener, whose onFailed then sees
                                    // stop and sends nothing more.
                                    stop = true;
                                    executor.shutdownNow();//停掉所有线程

                                    if ("Ktv".equals(AppConst.roomType)) {
                                        MainActivity.sendMessageToUnity("ktvdownloadAllSongFailed", "lyric&midi:" + str);//发送下载失败
                                    } else if ("QiangGe".equals(AppConst.roomType)) {
                                        MainActivity.sendMessageToUnity("downLoadSongResourceFailed", str);//发送下载失败
                                    }
                                }

                                Log.i("ktv", "单个文件下载错误 str：" + str);
                            }
                        }));
            }
            // Tasks already queued still run; the pool's threads end once the last one returns.
            executor.shutdown();//全部任务提交后关闭线程池，批次结束时线程随之退出

        }
    }

    /**
     * 停止下载
     * <p>
     * 初始化时、以及其他的页面需要停止
     */
    public void stopDownLoadSongResource() {
        Log.i("ktv", "停止下载歌曲");
        // Setting stop silences preload and file callbacks and ends any DownloadOneFile read loop
        // at its next chunk.
        stop = true;

        if (copyrightedMedia != null) {
            if (downloadList != null && downloadList.size() > 0) {

                for (int i = 0; i < downloadList.size(); i++) {
                    JSONObject oneSongObj = downloadList.get(i);
                    if (oneSongObj != null) {
                        try {
                            if (oneSongObj.getString("songId") == null || oneSongObj.getString("playToken") == null) {
                                continue;
                            }
                            String songId = oneSongObj.getString("songId");
                            copyrightedMedia.isMusicPreloaded(songId, extParams.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // Clearing the list leaves nothing queued from the cancelled request.
                downloadList.clear();
            }
        }

        if (executor != null && !executor.isTerminated()) {
            // Interrupts the waiting result listener and any running file task, and drops the pool
            // so the next batch makes its own.
            executor.shutdownNow();
            executor = null;
        }
        if (downLatch != null) {
            downLatch = null;
        }
    }

    /**
     * 检测ktv是否下载完歌曲
     */
    public boolean checkKtvDownComplete() {
        // The singer needs song, lyric and midi. A listener needs only lyric and midi here,
        // although scoring on a listener starts after song and midi.
        if (isSingerFlg == 1) {
            if (ktvDownloadSongFlg == 1 && ktvDownloadLyricFlg == 1 && ktvDownloadMidiFlg == 1) {
                return true;
            }
        } else if (isSingerFlg == 0) {
            if (ktvDownloadLyricFlg == 1 && ktvDownloadMidiFlg == 1) {
                return true;
            }
        }
        return false;
    }

    //---------------------------------------------- 以下为qiangge测试专属------------------------

    //加载指定测试歌曲
    public void testDownloadSong(String oneSongInfo,String playToken) {
        Log.i("qiangge", "test - 歌曲加载 oneSongInfo：" + oneSongInfo + " playToken:" + playToken);

        // Marks test mode so file downloads and song reports take their test branches until
        // startDownLoadSongResource clears it.
        testFlg = 1;//测试专属 某些情况需要强制区分

        if (copyrightedMedia != null) {
            boolean isReady = copyrightedMedia.isMusicPreloaded(oneSongInfo, extParams.toString());
            if (isReady) {
                Log.i("qiangge", "test - 已完成预加载，则直接返回加载完成消息 oneSongInfo：" + oneSongInfo);
                MainActivity.sendMessageToUnity("testDownloadOneSongComplete", oneSongInfo);//发送下载完成
            } else {
                copyrightedMedia.preloadMusic(oneSongInfo, extParams.toString(), playToken, new ITXMusicPreloadCallback() {
                    @Override
                    public void onPreloadStart(String musicId, String extraInfo) {
                        Log.i("qiangge", "开始预加载歌曲中 musicId：" + musicId);
                    }

                    @Override
                    public void onPreloadProgress(String musicId, String extraInfo, float progress) {

                    }

                    @Override
                    public void onPreloadComplete(String musicId, String extraInfo, int errorCode, String msg) {
                        Log.i("qiangge", "预加载歌曲结束 musicId：" + musicId + " errorCode:" + errorCode + " msg:" + msg);

                        if (errorCode == 0) {//加载成功
                            MainActivity.sendMessageToUnity("testDownloadOneSongComplete", musicId);//发送下载完成
                        } else {//加载失败
                            MainActivity.sendMessageToUnity("testDownloadOneSongError", errorCode + "");
                        }
                    }
                });
            }
        }
    }

    //---------------------------------------------- 以下为播放功能------------------------------

    //播放原唱歌曲
    public void startPlayQiangGeSong(String songCode , long startTime, long endTime, int volume) {
        Log.i("qiangge", "开始播放原唱 songCode：" + songCode + " startTime:" + startTime + " endTime:" + endTime);

        // The window and volume are stored before stopPlayQiangGeSong runs, because that method
        // does not reset them and the play helpers read them.
        startPlayTime = startTime; //曲目播放开始位置
        endPlayTime = endTime; //曲目播放结束位置
        musicVolume = volume; //原唱播放音量

        //音乐播放进度

        musicProgressTimestampMs = startPlayTime;

        // stopPlayQiangGeSong destroys the progress timer and clears audioEffectManager, so
        // initMusicProgressTimer builds a fresh timer afterward and the play helpers fetch the
        // manager again.
        isQiangGeMusicPause = false;

        //先停止之前的 再播放新的
        stopPlayQiangGeSong();
        initMusicProgressTimer();

        if (localSongFlg == 0) {
            if (copyrightedMedia != null) {
                boolean isReady = copyrightedMedia.isMusicPreloaded(songCode, extParams.toString());
                if (isReady) {

                    // Set before playback starts so the observer's progress and end checks treat
                    // the track as playing.
                    playMusicStatus = 2;//主动播放成功

                    playSongWithTRtc(songCode);
                    Log.i("qiangge", "开始准备mMusicTrack songCode：" + songCode + " startTime:" + startTime + " endTime:" + endTime);
                }
            }
        } else {
            playMusicStatus = 2;//主动播放成功

            // The mp3 path is the one DownloadOneFile wrote, cacheFilePath + songCode + ".mp3"; it
            // plays audibly under localMusicId.
            String localMusicPath = cacheFilePath + songCode + ".mp3";//当前路径取决于初始化时的路径
            playSongUrlWithTRtc(localMusicPath);

            //开始加载这首歌
            if (copyrightedMedia != null) {
                boolean isReady = copyrightedMedia.isMusicPreloaded(songCode, extParams.toString());
                if (isReady) {
                    Log.i("qiangge", "准备mMusicTrack完成 songCode：" + songCode + " playMusicStatus:" + playMusicStatus);
                    if (playMusicStatus == 2) {//播放状态
                        playSongWithTRtc(songCode);
                    }
                    Log.i("qiangge", "开始准备mMusicTrack songCode：" + songCode + " startTime:" + startTime + " endTime:" + endTime);
                }
            }
        }
    }

    /**
     * tx使用混音播放原唱
     *
     * @param songCode
     */
    private void playSongWithTRtc(String songCode){
        // Uses mTRTCCloud without a null check, so the engine must be initialized before a QiangGe
        // song is played.
        if(audioEffectManager == null ){
            audioEffectManager = mTRTCCloud.getAudioEffectManager();
        }
        if(audioEffectManager != null){
            // Type 0 asks genMusicURI for the original-vocal version, the same choice
            // playKtvSongWithTRtc uses for its original track.
            String song_origin_uri = TXCopyrightedMedia.genMusicURI(songCode, 0, extParams.toString());
            Log.i("qiangge", "使用Trtc播放原唱音频 origintUri：" + song_origin_uri);
            //---------------开始播放原唱---------------
            audioEffectManager.stopPlayMusic(ysdMusicId);//先停止
            audioEffectManager.setMusicObserver(ysdMusicId, mTXMusicPlayObserver);//重新设置
            //---------------配置参数---------------
            TXAudioEffectManager.AudioMusicParam param = new TXAudioEffectManager.AudioMusicParam(ysdMusicId, song_origin_uri);
            param.startTimeMS = startPlayTime; //设置音乐播放起始时间
            param.endTimeMS = endPlayTime; //设置音乐播放结束时间
            param.loopCount = 0; //设置音乐播放次数，这里0为不循环播放，1为循环播放一次，以此类推
            if(localSongFlg == 0){
                param.publish = true; //是否需要上行，如果设置为TRUE说明远端用户可以听到，如果设置为FALSE说明远端用户无法听到。
                audioEffectManager.setMusicPlayoutVolume(ysdMusicId,musicVolume);
                audioEffectManager.setMusicPublishVolume(ysdMusicId,musicVolume);
            }else{
                param.publish = true; //是否需要上行，如果设置为TRUE说明远端用户可以听到，如果设置为FALSE说明远端用户无法听到。
                audioEffectManager.setMusicPlayoutVolume(ysdMusicId, 0);//为0时则不能听到声音(消音)
                audioEffectManager.setMusicPublishVolume(ysdMusicId, 0);//为0时则不能听到声音(消音)
            }

            audioEffectManager.startPlayMusic(param);
            audioEffectManager.getMusicDurationInMS(song_origin_uri);
        }
    }

    /**
     * tx使用网址混音播放原唱
     *
     * @param url
     */
    private void playSongUrlWithTRtc(String url){
        Log.i("qiangge", "使用Trtc网址播放原唱音频 url：" + url);

        if(audioEffectManager == null){
            audioEffectManager = mTRTCCloud.getAudioEffectManager();
        }

        // An empty or null url skips playback; the volumes are applied after startPlayMusic here.
        if(audioEffectManager != null && url != null && !"".equals(url)){
            //---------------开始播放原唱---------------
            audioEffectManager.stopPlayMusic(localMusicId);//先停止
            audioEffectManager.setMusicObserver(localMusicId, mTXMusicPlayObserver);//重新设置
            //---------------配置参数---------------
            TXAudioEffectManager.AudioMusicParam param = new TXAudioEffectManager.AudioMusicParam(localMusicId, url);
            param.startTimeMS = startPlayTime; //设置音乐播放起始时间
            param.endTimeMS = endPlayTime; //设置音乐播放结束时间
            param.loopCount = 0; //设置音乐播放次数，这里0为不循环播放，1为循环播放一次，以此类推
            param.publish = true; //是否需要上行，如果设置为TRUE说明远端用户可以听到，如果设置为FALSE说明远端用户无法听到。
            audioEffectManager.startPlayMusic(param);
            audioEffectManager.setMusicPlayoutVolume(localMusicId,musicVolume); //原唱的本地播放音量
            audioEffectManager.setMusicPublishVolume(localMusicId,musicVolume); //原唱的远端播放音量，设置为0远端用户听不到原唱。

        }
    }

    /**
     * 暂停播放原唱
     */
    public void testPauseQiangGeSong(){
        // Pauses only ysdMusicId and sets the status to 0, which makes the progress task idle.
        // Only the first pause cancels the timer.
        if (audioEffectManager != null && playMusicStatus > 0) {

            Log.i("music","停止播放音频 playMusicStatus:" + playMusicStatus);

            audioEffectManager.pausePlayMusic(ysdMusicId);
            playMusicStatus = 0;

            if (isQiangGeMusicPause == false) {
                isQiangGeMusicPause = true;

                //音乐播放进度
                if (musicProgressTimer != null) {
                    musicProgressTimer.cancel();
                }
            }
        }
    }

    /**
     * 恢复播放原唱
     */
    public void testResumeQiangGeSong(){
        // Runs only from status 0. The progress estimate is not reset, so it continues from the
        // paused value on a new timer, since a cancelled Timer cannot be reused.
        if (audioEffectManager != null && playMusicStatus == 0) {

            Log.i("music","停止播放音频 - playMusicStatus:" + playMusicStatus);

            audioEffectManager.resumePlayMusic(ysdMusicId);

            playMusicStatus = 2;

            //重置计时器
            if (isQiangGeMusicPause == true) {
                //音乐播放进度
                destoryMusicProgressTimer();
                initMusicProgressTimer();
                startMusicProgressTimer();
                isQiangGeMusicPause = false;
            }
        }
    }

    // 原唱回调：开始播放、播放进度、播放结束
    public TXAudioEffectManager.TXMusicPlayObserver mTXMusicPlayObserver = new TXAudioEffectManager.TXMusicPlayObserver() {
        // One observer serves all modes and branches on AppConst.roomType. In QiangGe it reacts
        // only to the audible track's id; with localSongFlg 1, only id 1 (localMusicId) starts the
        // 30 ms progress timer.
        @Override
        public void onStart(int id, int errCode) {
            if ("MusicRoom".equals(AppConst.roomType)) {
                if (errCode == 0) {
                    MainActivity.sendMessageToUnity("playSongState", "0");//开始播放
                } else {
                    MainActivity.sendMessageToUnity("playSongError", errCode + "");//播放错误
                }

            } else if ("QiangGe".equals(AppConst.roomType)) {
                if (errCode == 0) {
                    if ((localSongFlg == 0 && id == ysdMusicId) || (localSongFlg == 1 && id == localMusicId)) {
                        startMusicProgressTimer();
                    }
                }
            } else if ("Ktv".equals(AppConst.roomType)) {
                // In KTV only the original track has this observer. Its start schedules the
                // singer's progress tick and tells listeners (cmd 1, reliable and ordered) the
                // song length.
                if (errCode == 0) {
                    startKtvPlayingSongTimer();
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("sendMsg", "startKtvPlayingSongTimer");
                        jsonObject.put("songDuration", songDuration);
                        Log.i("ktv", "startKtvPlayingSongTimer--sendCustomCmdMsg");
                        mTRTCCloud.sendCustomCmdMsg(1, jsonObject.toString().getBytes(), true, true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    MainActivity.sendMessageToUnity("startKtvPlayingSongTimer", songDuration + "");//现在可以正式播放歌曲

                }
            }
        }

        @Override
        public void onPlayProgress(int id, long curPtsMS, long durationMS) {
            // MusicRoom sends state 710 on every progress callback. QiangGe checks the real
            // position against endPlayTime here as well as in the estimate timer.
            if ("MusicRoom".equals(AppConst.roomType)) {
                MainActivity.sendMessageToUnity("playSongState", "710");
            } else if ("QiangGe".equals(AppConst.roomType)) {
                if ((localSongFlg == 0 && id == ysdMusicId) || (localSongFlg == 1 && id == localMusicId)) {
                    tryToStopQiangGeSong(curPtsMS);
                }
            }
        }

        @Override
        public void onComplete(int id, int errCode) {
            // The end of a MusicRoom track stops mixing. A KTV end stops everything and notifies
            // the host with endPlayKtv.
            if ("MusicRoom".equals(AppConst.roomType)) {
                stopAudioMixing();
            } else if ("QiangGe".equals(AppConst.roomType)) {
                if ((localSongFlg == 0 && id == ysdMusicId) || (localSongFlg == 1 && id == localMusicId)) {
                    stopPlayQiangGeSong();
                }
            } else if ("Ktv".equals(AppConst.roomType)) {
                tryToStopPlayKtv();
                MainActivity.sendMessageToUnity("endPlayKtv", "");
            }
        }
    };

    /**
     * 停止播放原唱
     */
    public void stopPlayQiangGeSong(){
        try {
            Log.i("qiangge", "停止播放原唱音频");
            if (mMusicTrack != null) {
                mMusicTrack.stop();
                mMusicTrack.destroy();
                mMusicTrack = null;
            }

            if (mTRTCCloud != null) {
                if (audioEffectManager != null) {
                    // Both QiangGe ids are stopped and their observers removed, since either mode
                    // may have been playing; clearing the manager makes the next play fetch it
                    // again.
                    audioEffectManager.stopPlayMusic(ysdMusicId);
                    audioEffectManager.stopPlayMusic(localMusicId);

                    audioEffectManager.setMusicObserver(ysdMusicId, null);
                    audioEffectManager.setMusicObserver(localMusicId, null);

                    audioEffectManager = null;
                }
            }

            //全局变量初始化
            destoryMusicProgressTimer();
            // Resetting the status makes a pending progress tick idle even if it runs once more.
            playMusicStatus = 0;
            isQiangGeMusicPause = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 调整原唱播放音量
     *
     * @param volume 原唱音量
     */
    public void adjustPlayQiangGeSongVolume(int volume) {
        if (playMusicStatus > 0) {
            musicVolume = volume; //原唱播放音量

            if (playMusicStatus == 2) {//播放状态
                if (mTRTCCloud != null && audioEffectManager != null) {
                    if(localSongFlg == 0){
                        audioEffectManager.setMusicPlayoutVolume(ysdMusicId,musicVolume); //原唱的本地播放音量
                        audioEffectManager.setMusicPublishVolume(ysdMusicId,musicVolume); //原唱的远端播放音量
                    }else {
                        audioEffectManager.setMusicPlayoutVolume(localMusicId,musicVolume); //原唱的本地播放音量
                        audioEffectManager.setMusicPublishVolume(localMusicId,musicVolume); //原唱的远端播放音量
                    }
                }
            }
        }
    }

    /**
     * 尝试停止播放原唱
     *
     */
    private void tryToStopQiangGeSong(long curPtsMS){
        // Stops once playback reaches the end of the window. With endPlayTime 40000 and a start at
        // 10000, the 30 ms estimate reaches the end after 1000 ticks, unless onPlayProgress
        // reports 40000 first.
        if(playMusicStatus == 2){
            if(curPtsMS >= endPlayTime){
                Log.i("qiangge","尝试停止原唱音频 position_ms：" + curPtsMS);
                stopPlayQiangGeSong();
            }
        }
    }

    //------------------------------------音乐播放时间-----------------------------
    private void initMusicProgressTimer() {
        // Reuses an existing timer or task. Callers that need a fresh one call
        // destoryMusicProgressTimer first, since a cancelled Timer cannot be scheduled again.
        if (musicProgressTimer == null) {
            musicProgressTimer = new Timer();
        }

        if (musicProgressTimerTask == null) {
            musicProgressTimerTask = new TimerTask() {
                @Override
                public void run() {
                    if (playMusicStatus == 2) {
                        if (mTRTCCloud != null && audioEffectManager != null) {
                            //---------------音乐播放检测---------------
                            tryToStopQiangGeSong(musicProgressTimestampMs);

                            // In test mode every tick also sends the estimated position as
                            // getTestPlaySongProgress.
                            if (testFlg == 1) {//测试歌曲专属
                                Log.i("qiangge", "test - 歌词进度 musicProgressTimestampMs：" + musicProgressTimestampMs);
                                MainActivity.sendMessageToUnity("getTestPlaySongProgress", musicProgressTimestampMs + "");//发送播放进度
                            }

                            //每30ms累加一次进度
                            musicProgressTimestampMs += 30;
                        }
                    }
                }
            };
        }
    }

    public void startMusicProgressTimer() {
        if (musicProgressTimer != null && musicProgressTimerTask != null) {
            // The 30 ms period matches the 30 ms step added per tick, so the estimate moves at
            // roughly real time.
            musicProgressTimer.schedule(musicProgressTimerTask, 0, 30);
            isQiangGeMusicPause = false;
        }
    }

    private void destoryMusicProgressTimer() {
        // Cancels and clears both objects, so initMusicProgressTimer builds new ones.
        if (musicProgressTimer != null) {
            musicProgressTimer.cancel();
        }

        if (musicProgressTimerTask != null) {
            musicProgressTimerTask.cancel();
        }

        musicProgressTimer = null;
        musicProgressTimerTask = null;
    }


    /**
     * 销毁腾讯SDK
     */
    public void disposeTRTCSdk() {
        try {
            // Tear-down runs on a new thread, so the caller returns before the engine is
            // destroyed.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (mTRTCCloud != null) {
                        // mCallEnd is false while the call is active, meaning no leave has run, so
                        // the mixing track and its timer are stopped here as well.
                        if(AppConst.mCallEnd == false){
                            if(audioEffectManager != null){
                                audioEffectManager.stopPlayMusic(musicId);
                                audioEffectManager.setMusicObserver(musicId, null);
                                destroyTimer();
                            }
                        }
                        // KTV and QiangGe playback are stopped while mTRTCCloud is still set,
                        // since both use it for sending or stopping.
                        tryToStopPlayKtv();
                        stopPlayQiangGeSong();

                        destoryCopyrightedMedia();//ktv歌曲
                        mTRTCCloud.stopLocalAudio();
                        mTRTCCloud.exitRoom();
                        // The listener is removed before the engine is destroyed, so no callback
                        // reaches this instance after the fields below are cleared.
                        mTRTCCloud.setListener(null);
                        mTRTCCloud = null;
                        audioEffectManager = null;
                        mTRTCParams = null;
                        // After this, the static field is null, so initTRTCSDK creates a new
                        // shared engine on its next call.
                        TRTCCloud.destroySharedInstance();
                        AppConst.isInRoomChannel = false;
                        Log.i("qiangge", "销毁腾讯SDK");
                    }
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //---------------------------------------KTV对唱功能------------------------------

    /**
     * 开启/关闭耳返
     * <p>
     * 开启耳返，在本地录音时，会把录进去的声音直接返回到耳机当中
     * <p>
     * 演唱者专属
     */
    public void setKtvEnableVoiceEarMonitor(String enableFlg) {
        if (audioEffectManager != null) {
            // Values other than "0" and "1" are ignored. Without an effect manager, for example
            // before a song has started, nothing changes.
            if ("0".equals(enableFlg)) {
                audioEffectManager.enableVoiceEarMonitor(false);//关闭耳返播放功能
            } else if ("1".equals(enableFlg)) {
                audioEffectManager.enableVoiceEarMonitor(true);//开启耳返播放功能
            }
        }
    }

    /**
     * 耳返音量
     * <p>
     * 演唱者专属
     */
    public void setVoiceEarMonitorVolume(String volume) {
        Log.i("ktv", "setVoiceEarMonitorVolume volume=" + volume);
        if (audioEffectManager != null) {
            // A non-numeric volume throws NumberFormatException.
            audioEffectManager.setVoiceEarMonitorVolume(Integer.parseInt(volume));
        }
    }

    /**
     * 设置原唱/伴唱
     * <p>
     * "0" 为伴唱 "1"为原唱
     * <p>
     * 演唱者专属
     */
    public void setKtvOriginType(String originFlg) {
        // Stored even with no manager, so playKtvSongWithTRtc and ktvSetSongVolume apply it later.
        this.originFlg = originFlg;
        Log.i("ktv", "设置原唱flg=" + originFlg);
        if (audioEffectManager != null) {
            // Both tracks always play together, and switching only swaps volumes, so they stay in
            // step. With songVolume 60 and "0", the original track goes to 0/0 and the
            // accompaniment to 60/60.
            if ("0".equals(originFlg)) {//伴唱
                audioEffectManager.setMusicPlayoutVolume(originMusicId, 0);
                audioEffectManager.setMusicPlayoutVolume(accompMusicId, songVolume);
                audioEffectManager.setMusicPublishVolume(originMusicId, 0);
                audioEffectManager.setMusicPublishVolume(accompMusicId, songVolume);
            } else if ("1".equals(originFlg)) {//原唱
                audioEffectManager.setMusicPlayoutVolume(originMusicId, songVolume);
                audioEffectManager.setMusicPlayoutVolume(accompMusicId, 0);
                audioEffectManager.setMusicPublishVolume(originMusicId, songVolume);
                audioEffectManager.setMusicPublishVolume(accompMusicId, 0);
            }
        }
    }

    /**
     * 暂停播放歌曲
     * <p>
     *
     * @param pauseFlg (0:暂停播放，1：继续播放)
     *                 <p>
     *                 演唱者专属
     */
    public void setKtvPauseType(String pauseFlg) {
        if (audioEffectManager != null) {
            // Both tracks are paused or resumed together so they stay in step; other values are
            // ignored.
            if ("0".equals(pauseFlg)) {
                audioEffectManager.pausePlayMusic(originMusicId);//暂停播放歌曲
                audioEffectManager.pausePlayMusic(accompMusicId);//暂停播放歌曲
            } else if ("1".equals(pauseFlg)) {
                audioEffectManager.resumePlayMusic(originMusicId);//恢复播放
                audioEffectManager.resumePlayMusic(accompMusicId);//恢复播放
            }
        }
    }

    /**
     * 开始播放ktv歌曲，并通知听众
     * <p>
     * 演唱者专属
     */
    public void startPlayKtvSong(String songId,int songVolume,int manVolume,String originFlg,String enableMonitorFgl,String monitorVolume) {
        Log.i("ktv", "开始播放ktv歌曲：" + songId);

        // Pitch, hit and throttle state are reset so listeners get no values left from the
        // previous song.
        currentPitch = 0;
        isHitFlg = "0";
        lastUpdateTime = 0;
        lastUpdatePitchTime = 0;

        // Stops both tracks and clears the manager; playKtvSongWithTRtc fetches a fresh one.
        stopPlayKtvSong();//切歌先停止

        if (copyrightedMedia != null) {
            // A song that is not preloaded does not play and listeners are not notified.
            boolean isReady = copyrightedMedia.isMusicPreloaded(songId, extParams.toString());
            if (isReady) {
                playMusicStatus = 2;//主动播放成功
                singerLocalFlg = 1;
                playKtvSongWithTRtc(songId, songVolume,manVolume,originFlg,enableMonitorFgl,monitorVolume);

                try {//给听众发消息
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("sendMsg", "startPlayKtvSong");
                    jsonObject.put("startPlayKtvSong", "1");//现在可以正式播放歌曲

                    Log.i("ktv", "startPlayKtvSong--sendCustomCmdMsg");

                    // Sent reliable and ordered as cmd 3. A listener starts its display only if
                    // its own ktvPrepareSongFlg is already 1.
                    mTRTCCloud.sendCustomCmdMsg(3, jsonObject.toString().getBytes(), true, true);
                } catch (JSONException e) {
                    Log.i("ktv", "sendSEIerror=" + e.toString());
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 设置歌曲音量(0~100)
     * <p>
     * 演唱者专属
     */
    public void ktvSetSongVolume(int songVolume){
        if (audioEffectManager != null) {
            // Volumes outside 0-100 are ignored. A valid one is applied through setKtvOriginType
            // so it reaches only the audible track.
            if (songVolume <= 100 && songVolume >= 0) {
                if (mTRTCCloud != null && audioEffectManager != null) {
                    this.songVolume = songVolume; //原唱播放音量
                    setKtvOriginType(originFlg); //设置KTV原唱伴唱状态
                }
            }
        }
    }

    /**
     * 设置人声采集音量
     * <p>
     * 演唱者专属
     */
    public void ktvSetManVolume(int manVolume){
        if (mTRTCCloud != null) {
            // The same capture-volume call as setMicphoneState, but it passes the given number
            // through unchanged.
            mTRTCCloud.setAudioCaptureVolume(manVolume);
        }
    }

    /**
     * tx使用混音播放原唱和伴唱
     *
     * @param songId
     */
    private void playKtvSongWithTRtc(final String songId, int songVolume, int manVolume, String originFlg,String enableMonitorFgl,String monitorVolume){
        if(audioEffectManager == null ){
            audioEffectManager = mTRTCCloud.getAudioEffectManager();
        }
        if(audioEffectManager != null){
            this.songVolume = songVolume;

            // Type 0 is the original-vocal URI and type 1 the accompaniment; both use the same
            // extParams string that the preload used.
            String song_origin_uri = TXCopyrightedMedia.genMusicURI(songId, 0, extParams.toString());//原唱
            String song_accomp_uri = TXCopyrightedMedia.genMusicURI(songId, 1, extParams.toString());//伴唱

            // When both URIs exist, the caller's flag is kept. When only one exists, the flag is
            // forced to that track, and the value 1 or 2 is reported. When neither exists, 0 is
            // reported and the flag is left as it was.
            if(song_origin_uri != null && !"".equals(song_origin_uri) && song_accomp_uri != null && !"".equals(song_accomp_uri)){
                songHasOriginAndAccomp = 0;

                //KTV原唱伴唱状态 "0"为伴唱 "1"为原唱
                this.originFlg = originFlg;
            }else{
                if(song_origin_uri != null && !"".equals(song_origin_uri)){//只有原唱
                    songHasOriginAndAccomp = 1;

                    this.originFlg = "1";
                }else if(song_accomp_uri != null && !"".equals(song_accomp_uri)){//只有伴唱
                    songHasOriginAndAccomp = 2;

                    this.originFlg = "0";
                }
            }
            MainActivity.sendMessageToUnity("SetSongHasOriginAndAccomp",songHasOriginAndAccomp + "");

            Log.i("ktv", "origintUri:" + song_origin_uri);
            Log.i("ktv", "accompUri:" + song_accomp_uri);
            //---------------- 歌曲总时长 ----------------
            songDuration = audioEffectManager.getMusicDurationInMS(song_origin_uri);

            Log.i("ktv", "歌曲总时长 - totalTime：" + songDuration);

            //---------------开始播放原唱---------------
            audioEffectManager.stopPlayMusic(originMusicId);//先停止
            audioEffectManager.stopPlayMusic(accompMusicId);//先停止

            // Only the original track gets the observer, so onStart and onComplete come from it
            // alone.
            audioEffectManager.setMusicObserver(originMusicId, mTXMusicPlayObserver);
            //---------------原唱配置参数---------------
            TXAudioEffectManager.AudioMusicParam paramOrigin = new TXAudioEffectManager.AudioMusicParam(originMusicId, song_origin_uri);
            paramOrigin.publish = true; //是否需要上行，如果设置为TRUE说明远端用户可以听到，如果设置为FALSE说明远端用户无法听到。
            //---------------伴唱配置参数---------------
            TXAudioEffectManager.AudioMusicParam paramAccomp = new TXAudioEffectManager.AudioMusicParam(accompMusicId, song_accomp_uri);
            paramAccomp.publish = true; //是否需要上行，如果设置为TRUE说明远端用户可以听到，如果设置为FALSE说明远端用户无法听到。

            // Stores the volume before the tracks start; the call to setKtvOriginType after
            // startPlayMusic applies it to the running tracks.
            ktvSetSongVolume(songVolume);
            ktvSetManVolume(manVolume);

            //KTV应用层播放进度
            ktvPlayingSongTimestampMs = 0;
            Log.i("ktv", "开始播放原唱音乐 ktvPlayingSongTimestampMs = 0");

            // A fresh timer is built but not scheduled; the observer's onStart schedules it once
            // the original track is playing.
            destoryKtvPlayingSongTimer();
            initKtvPlayingSongTimer();

            audioEffectManager.startPlayMusic(paramOrigin); //原唱
            audioEffectManager.startPlayMusic(paramAccomp); //伴唱

            //---------------原伴唱处理---------------
            setKtvOriginType(this.originFlg);

            //---------------耳返处理---------------
            setKtvEnableVoiceEarMonitor(enableMonitorFgl);

            // The ear-monitor volume is set only when monitoring is turned on; a null flag throws
            // here.
            if(enableMonitorFgl.equals("1")) {//开启耳返
                setVoiceEarMonitorVolume(monitorVolume);
            }
        }
    }

    /**
     * 中途进入房间时根据歌曲播放状态同步播放进度
     * <p>
     * playSongStatus 2准备播放 3播放中
     */
    public void updatePlayKtvStatusByTRtc(int playSongStatus,int lastTime){
        // Helps a device that enters mid-song. Status 2 marks the song as ready without starting
        // the tick. Status 3 jumps the estimate to lastTime and starts the tick. Any other status
        // is ignored.
        if (playSongStatus == 2 || playSongStatus == 3) {//播放状态
            Log.i("ktv", "中途进入 - 给听众发送歌曲播放状态通知 playSongStatus: " + playSongStatus + " lastTime:" + lastTime);

            ktvPlayingSongTimestampMs = 0;
            destoryKtvPlayingSongTimer();
            initKtvPlayingSongTimer();

            playMusicStatus = 2;//主动播放成功
            MainActivity.sendMessageToUnity("startKtvSong", "1");//现在可以正式播放歌曲

            if(playSongStatus == 3){//播放中
                ktvPlayingSongTimestampMs = lastTime;
                Log.i("ktv", "演唱者播放中 ktvPlayingSongTimestampMs = 0");
                startKtvPlayingSongTimer();
                MainActivity.sendMessageToUnity("startKtvPlayingSongTimer", "");//现在可以正式播放歌曲
            }
        }
    }

    //------------------------------------ktv歌曲播放时间-----------------------------
    private void initKtvPlayingSongTimer() {
        if (ktvPlayingSongTimer == null) {
            ktvPlayingSongTimer = new Timer();
        }

        if (ktvPlayingSongTimerTask == null) {
            // Runs every 35 ms while the status is 2 and adds 35 to the estimate. On the singer
            // the real position replaces the estimate about once per second; a listener only sends
            // its estimate to the host.
            ktvPlayingSongTimerTask = new TimerTask() {
                @Override
                public void run() {
                    if (playMusicStatus == 2) {
                        ktvPlayingSongTimestampMs += 35;
                        if ("Ktv".equals(AppConst.roomType)) {
                            if (isSingerFlg == 1) {
                                // Uses audioEffectManager without a check; the singer's tick only
                                // runs while a song started by playKtvSongWithTRtc holds it.
                                long currentTime = audioEffectManager.getMusicCurrentPosInMS(originMusicId);
                                boolean pitchUpdated = false;
                                try {
                                    JSONObject jsonObject = new JSONObject();

                                    long now = System.currentTimeMillis();

                                    //每1000ms更新一次歌词进度
                                    if (now - lastUpdateTime > 1000) {
                                        lastUpdateTime = now;
                                        long songTime = 0;
                                        // The lyric time sent is 500 ms behind the player, floored
                                        // at 0. At 12300 ms the message carries 11800 while the
                                        // local estimate becomes 12300.
                                        if (currentTime - 500 >= 0) {
                                            songTime = currentTime - 500;
                                        }
                                        jsonObject.put("ktvLyricPtsMS", songTime);
                                        ktvPlayingSongTimestampMs = currentTime;
                                    }

                                    //每70ms向听众发送一次歌曲信息
                                    if (now - lastUpdatePitchTime > 70) {
                                        pitchUpdated = true;
                                        lastUpdatePitchTime = now;
                                        jsonObject.put("pitch", currentPitch);
                                        jsonObject.put("isHit", isHitFlg);
                                        jsonObject.put("songDuration", songDuration);

                                        JSONObject jsonObjectL = new JSONObject();
                                        jsonObjectL.put("sendMsg", "ktvCurrentSongInfo");
                                        jsonObjectL.put("ktvCurrentSongInfo", jsonObject);//歌词时间戳和音调

                                        mTRTCCloud.sendCustomCmdMsg(4, jsonObjectL.toString().getBytes(), false, false);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                //发送给unity
                                MainActivity.sendMessageToUnity("ktvLyricPtsMS", ktvPlayingSongTimestampMs + "");

                                //保存相同音调信息到自身
                                if (pitchUpdated) {
                                    // The singer's host gets the same pitch and hit values that
                                    // were just broadcast, but only on ticks that sent them.
                                    JSONObject jsonObjPitch = new JSONObject();
                                    try {
                                        jsonObjPitch.put("pitch", currentPitch);
                                        jsonObjPitch.put("isHit", isHitFlg);
                                    } catch (JSONException e) {
                                    }
                                    MainActivity.sendMessageToUnity("ktvPitch", jsonObjPitch.toString());
                                }
                            } else {
                                MainActivity.sendMessageToUnity("ktvLyricPtsMS", ktvPlayingSongTimestampMs + "");
                            }
                        }
                    }
                }
            };
        }
    }

    public void startKtvPlayingSongTimer() {
        if (ktvPlayingSongTimer != null && ktvPlayingSongTimerTask != null) {
            // The 35 ms period matches the 35 ms step, so listener estimates advance at roughly
            // real time between the singer's updates.
            ktvPlayingSongTimer.schedule(ktvPlayingSongTimerTask, 0, 35);
        }
    }

    private void destoryKtvPlayingSongTimer() {
        // Cancels and clears both objects so initKtvPlayingSongTimer builds new ones.
        if (ktvPlayingSongTimer != null) {
            ktvPlayingSongTimer.cancel();
        }

        if (ktvPlayingSongTimerTask != null) {
            ktvPlayingSongTimerTask.cancel();
        }

        ktvPlayingSongTimer = null;
        ktvPlayingSongTimerTask = null;
    }

    /**
     * 停止播放ktv歌曲
     */
    public void stopPlayKtvSong() {
        try {
            Log.i("ktv===========", "停止播放音频stopPlayKtvSong");
            if (mMusicTrack != null) {
                mMusicTrack.stop();
                mMusicTrack.destroy();
                mMusicTrack = null;
            }

            if (mTRTCCloud != null) {
                if (audioEffectManager != null) {
                    // Both KTV ids are stopped and their observers removed; clearing the manager
                    // makes the next play fetch it again.
                    audioEffectManager.stopPlayMusic(originMusicId);
                    audioEffectManager.stopPlayMusic(accompMusicId);

                    audioEffectManager.setMusicObserver(originMusicId, null);
                    audioEffectManager.setMusicObserver(accompMusicId, null);

                    audioEffectManager = null;
                }
            }

            //全局变量初始化
            playMusicStatus = 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 停止播放歌曲
     * <p>
     * 停止下载和进度计时器，演唱者通知听众并停止播放，结束打分并重置状态
     */
    public void tryToStopPlayKtv() {
        // Cancels any pending KTV download first, which also sets stop so late preload or file
        // callbacks stay silent.
        stopDownLoadSongResource();
        destoryKtvPlayingSongTimer();
        // Only the singer tells listeners to stop (cmd 2, reliable and ordered) and stops the
        // tracks; mTRTCCloud must still be set here.
        if (isSingerFlg == 1) {
            try {//通知听众停止
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("sendMsg", "endPlayKtv");
                Log.i("ktv", "endPlayKtv--sendCustomCmdMsg");

                mTRTCCloud.sendCustomCmdMsg(2, jsonObject.toString().getBytes(), true, true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            stopPlayKtvSong();
        }

        stopKtvScore();
        // Falling back to listener means a second call does not broadcast endPlayKtv again.
        isSingerFlg = 0;
        ktvPrepareSongFlg = 0;//ktv是否准备开始播放歌曲
        playMusicStatus = 0;//播放状态置为0
        songHasOriginAndAccomp = 0;//默认原伴唱
        ktvTotalScore = 0;//总分

        Log.i("ktv", "KTV主动停止播放歌曲");
    }

    /**
     * 更改音调，实际音调为 pitchInt / 10
     */
    public void setKtvMusicPitchChanger(int pitchInt){
        Log.i("ktv", "setKtvMusicPitchChanger pitchInt：" + pitchInt);
        // The host sends tenths: 3 becomes 0.3 and -5 becomes -0.5, applied to both tracks so they
        // stay matched.
        float pitch = (float)pitchInt/10;
        if(mTRTCCloud != null){
            if(audioEffectManager == null){
                audioEffectManager = mTRTCCloud.getAudioEffectManager();
            }
            if(audioEffectManager != null){
                audioEffectManager.setMusicPitch(originMusicId,pitch);
                audioEffectManager.setMusicPitch(accompMusicId,pitch);
            }
        }
    }

    /**
     * 设置音频混响效果参数
     */
    public void setKtvVoiceChanger(String type) {
        // Each number maps to the reverb enum value with the same number; values outside 0-11 are
        // ignored and non-numeric text throws NumberFormatException.
        int voSceneType = Integer.parseInt(type);

        if (mTRTCCloud != null) {
            if(audioEffectManager == null){
                audioEffectManager = mTRTCCloud.getAudioEffectManager();
            }
            if (voSceneType == 0) {
                audioEffectManager.setVoiceReverbType(TXAudioEffectManager.TXVoiceReverbType.TXLiveVoiceReverbType_0);
            } else if (voSceneType == 1) {
                audioEffectManager.setVoiceReverbType(TXAudioEffectManager.TXVoiceReverbType.TXLiveVoiceReverbType_1);
            } else if (voSceneType == 2) {
                audioEffectManager.setVoiceReverbType(TXAudioEffectManager.TXVoiceReverbType.TXLiveVoiceReverbType_2);
            } else if (voSceneType == 3) {
                audioEffectManager.setVoiceReverbType(TXAudioEffectManager.TXVoiceReverbType.TXLiveVoiceReverbType_3);
            } else if (voSceneType == 4) {
                audioEffectManager.setVoiceReverbType(TXAudioEffectManager.TXVoiceReverbType.TXLiveVoiceReverbType_4);
            } else if (voSceneType == 5) {
                audioEffectManager.setVoiceReverbType(TXAudioEffectManager.TXVoiceReverbType.TXLiveVoiceReverbType_5);
            } else if (voSceneType == 6) {
                audioEffectManager.setVoiceReverbType(TXAudioEffectManager.TXVoiceReverbType.TXLiveVoiceReverbType_6);
            } else if (voSceneType == 7) {
                audioEffectManager.setVoiceReverbType(TXAudioEffectManager.TXVoiceReverbType.TXLiveVoiceReverbType_7);
            } else if (voSceneType == 8) {
                audioEffectManager.setVoiceReverbType(TXAudioEffectManager.TXVoiceReverbType.TXLiveVoiceReverbType_8);
            } else if (voSceneType == 9) {
                audioEffectManager.setVoiceReverbType(TXAudioEffectManager.TXVoiceReverbType.TXLiveVoiceReverbType_9);
            } else if (voSceneType == 10) {
                audioEffectManager.setVoiceReverbType(TXAudioEffectManager.TXVoiceReverbType.TXLiveVoiceReverbType_10);
            } else if (voSceneType == 11) {
                audioEffectManager.setVoiceReverbType(TXAudioEffectManager.TXVoiceReverbType.TXLiveVoiceReverbType_11);
            }
        }
    }

    /**
     * 设置本地音频采集
     *
     * @param openFlg 是否打开本地麦克风 0为关闭 1为打开
     */
    public void setKtvLocalAudio(String openFlg) {
        if (mTRTCCloud != null) {
            Log.i("ktv", "设置本地音频采集 - openFlg：" + openFlg + " currentRole:" + currentRole);

            if ("1".equals(openFlg)) {//开启
                // For the singer during playback, opening the microphone lets onMIDIGroveAndHint
                // update pitch again.
                if("Ktv".equals(AppConst.roomType) && isSingerFlg == 1 && playMusicStatus == 2){//演唱者
                    singerLocalFlg = 1;
                }

                // Capture is started only for the anchor role, while closing stops capture for any
                // role.
                if(currentRole == TRTCCloudDef.TRTCRoleAnchor){
                    //设置系统音量类型为媒体音量
                    mTRTCCloud.setSystemVolumeType(TRTCCloudDef.TRTCSystemVolumeTypeMedia);
                    //开启本地音频采集和发布。主播才有
                    mTRTCCloud.startLocalAudio(TRTCCloudDef.TRTC_AUDIO_QUALITY_MUSIC);
                }
            } else {//不开启
                // Closing the singer's microphone zeroes pitch and hit and freezes them, so
                // listeners see a silent singer rather than the last note.
                if("Ktv".equals(AppConst.roomType) && isSingerFlg == 1 && playMusicStatus == 2){//演唱者
                    Log.i("ktv","演唱者重置音高数据");
                    singerLocalFlg = 0;
                    currentPitch = 0;
                    isHitFlg = "0";
                }
                //停止本地音频采集和发布
                mTRTCCloud.stopLocalAudio();
            }
        }
    }

    /**
     * 启动打分 (演唱者)
     *
     * @param songId 歌曲
     */
    public void startKtvScore(String songId) {

        if (copyrightedMedia != null) {
            ktvTotalScore = 0;//总分

            TRTCCloudDef.TRTCAudioFrameCallbackFormat customAudioFormat = new TRTCCloudDef.TRTCAudioFrameCallbackFormat();
            // 声道数 1（单声道）
            customAudioFormat.channel = 1;
            // 采样率
            customAudioFormat.sampleRate = 44100;
            // 每次回调的采样点个数（44100 = 882 * 50）
            customAudioFormat.samplesPerCall = 882;

            // The format is set before the listener is attached, so the first frames already
            // arrive as 44100 Hz mono.
            mTRTCCloud.setCapturedAudioFrameCallbackFormat(customAudioFormat); //设置音频帧回调
            mTRTCCloud.setAudioFrameListener(mTRTCAudioFrameListener);

            Log.i("ktv", "startKtvScore---");
            // The same paths DownloadOneFile writes: cacheFilePath + id + ".vtt" for lyrics and
            // ".pitch" for the note file.
            String lyricPath = cacheFilePath + songId + ".vtt";
            String midiPath = cacheFilePath + songId + ".pitch";

            Log.i("ktv", "lyricPath---" + lyricPath);
            Log.i("ktv", "midiPath---" + midiPath);

            TXSongScoreConfig config = new TXSongScoreConfig();
            // Must match the capture format above, since each captured frame goes straight into
            // score.process.
            config.sampleRate = 44100;//采样率
            config.channel = 1; //设置1就是单声道
            config.lyricFilePath = lyricPath; //歌词文件路径
            config.noteFilePath = midiPath; //midi文件路径

            score = copyrightedMedia.createSongScore(config);
            score.setSongScoreCallback(new ITXSongScoreCallback() {
                @Override
                public void onMIDISCoreUpdate(int currentScore, int totalScore, int curIndex) {
                    Log.i("ktv", "输出每句歌词的分数 songTag:" + songId + " currentScore:" + currentScore + " totalScore:" + totalScore + " curIndex:" + curIndex);

                    if ("Ktv".equals(AppConst.roomType) && isSingerFlg == 1) {//演唱者
                        //有分数时额外加20分，最高100分
                        if (currentScore > 0) {
                            currentScore += 20;
                            if (currentScore > 100) {
                                currentScore = 100;
                            }
                        }
                        ktvTotalScore += currentScore;
                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("currentScore", currentScore);
                            jsonObject.put("totalScore", ktvTotalScore);
                            MainActivity.sendMessageToUnity("ktvMidiSCore", jsonObject.toString());

                            //通知听众
                            JSONObject jsonObjectS = new JSONObject();
                            jsonObjectS.put("sendMsg", "ktvAddScoreInfo");
                            jsonObjectS.put("ktvAddScoreInfo", jsonObject);
                            // Listeners get the same {currentScore, totalScore} object as cmd 5,
                            // unreliable and unordered, and pass it to their host as ktvMidiSCore.
                            mTRTCCloud.sendCustomCmdMsg(5, jsonObjectS.toString().getBytes(), false, false);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onMIDIScoreFinish(int[] scores, int curIndex) {
                    // Destroys the score only after stopKtvScore has cleared readyToScore, so a
                    // finish during normal play keeps it.
                    if (!readyToScore && score != null) {
                        score.destroy();
                        score = null;
                    }
                }

                @Override
                public void onMIDIGroveAndHint(boolean hit, float startPitch, float curPitch, int pitch) {
                    //hit为true表示当前音高命中
                    if ("Ktv".equals(AppConst.roomType) && isSingerFlg == 1 && singerLocalFlg == 1) {//演唱者
                        if (hit == true) {
                            isHitFlg = "1";
                        } else {
                            isHitFlg = "0";
                        }
                        currentPitch = pitch;
                    }
                }

                @Override
                public void onMIDIScoreError(int code, String info) {
                    Log.i("ktv", "onMIDIScoreError---" + code + "," + info);
                    // A scoring error is reported to the host as a download failure for this song.
                    MainActivity.sendMessageToUnity("ktvdownloadAllSongFailed", "onMIDIScoreError:" + songId);
                }

                @Override
                public void onMIDIScorePrepared() {
                    Log.i("ktv", "onMIDIScorePrepared---");
                    if (score != null) {

                        int total = score.calculateTotalScore();
                        Log.i("ktv", "total---" + total);

                        // Each note becomes "start,end,duration,height;", so two notes give
                        // "1000,1500,500,62;1600,2000,400,64;".
                        TXSongScoreNoteItem[] items = score.getAllGrove();
                        String midiText = "";
                        for (int i = 0; i < items.length; i++) {
                            midiText += items[i].startTime + ",";//midi开始时间
                            midiText += items[i].endTime + ",";//midi结束时间
                            midiText += items[i].duration + ",";//midi持续时间
                            midiText += items[i].noteHeight + ";";//midi音高
                        }

                        JSONObject jsonObject = new JSONObject();
                        String lyricPath = cacheFilePath + songId + ".vtt";

                        try {
                            jsonObject.put("lyricPath", lyricPath);
                            jsonObject.put("midiText", midiText);
                            jsonObject.put("allTotalScore", total);
                        } catch (JSONException e) {
                        }

                        // Setting this lets onRecvCustomCmdMsg act on the singer's start and
                        // progress commands.
                        ktvPrepareSongFlg = 1;//ktv是否准备开始播放歌曲

                        // The singer gets the lyric path, note text and total score; a listener
                        // gets only the note text.
                        if (isSingerFlg == 1) {//演唱者
                            MainActivity.sendMessageToUnity("ktvdownloadAllSongComplete", jsonObject.toString());//发送下载完成
                        } else {
                            MainActivity.sendMessageToUnity("ktvdownloadMidiComplete", midiText);
                        }

                    }
                }
            });

            // readyToScore is set at once, before onMIDIScorePrepared has fired.
            score.prepare();//此接口耗时操作，通过onMIDIScorePrepared回调准备结果
            readyToScore = true;
        }
    }

    /**
     * 停止打分
     */
    public void stopKtvScore() {
        // Uses mTRTCCloud without a check. The frame listener is removed first so process is not
        // called during finish, and readyToScore is cleared so the finish callback destroys the
        // score.
        mTRTCCloud.setAudioFrameListener(null);
        readyToScore = false;
        if (score != null) {
            score.finish();
        }
        Log.i("ktv", "结束打分");
    }

    public TRTCCloudListener.TRTCAudioFrameListener mTRTCAudioFrameListener = new TRTCCloudListener.TRTCAudioFrameListener() {

        // Scores only on the singer, only while playing and only once a score exists. Each PCM
        // frame is passed with the original track's current position so notes line up with song
        // time.
        @Override
        public void onCapturedAudioFrame(TRTCCloudDef.TRTCAudioFrame trtcAudioFrame) {
            if ("Ktv".equals(AppConst.roomType) && isSingerFlg == 1 && playMusicStatus == 2 && score != null) {//演唱者
                if (trtcAudioFrame.data != null && trtcAudioFrame.data.length > 0) {
                    score.process(trtcAudioFrame.data, trtcAudioFrame.data.length, mTRTCCloud.getAudioEffectManager().getMusicCurrentPosInMS(originMusicId));
                }
            }
        }

        @Override
        public void onMixedAllAudioFrame(TRTCCloudDef.TRTCAudioFrame trtcAudioFrame)  {

        }
        @Override
        public void onMixedPlayAudioFrame(TRTCCloudDef.TRTCAudioFrame trtcAudioFrame) {

        }
        @Override
        public void onLocalProcessedAudioFrame(TRTCCloudDef.TRTCAudioFrame trtcAudioFrame) {

        }
        @Override
        public void onRemoteUserAudioFrame(TRTCCloudDef.TRTCAudioFrame trtcAudioFrame, String userId) {

        }
        @Override
        public void onVoiceEarMonitorAudioFrame(TRTCCloudDef.TRTCAudioFrame trtcAudioFrame) {

        }
    };

    /**
     * One of these runs per batch. It blocks its pool thread until every file has counted down, or
     * reports failure when shutdownNow interrupts the wait.
     */
    public class DownloadResultListener implements Runnable {

        private CountDownLatch downLatch;
        private OnAllDownloadThreadResultListener listener;

        public DownloadResultListener(CountDownLatch downLatch, OnAllDownloadThreadResultListener listener) {
            this.downLatch = downLatch;
            this.listener = listener;
        }

        @Override
        public void run() {
            try {
                downLatch.await();
                listener.onSuccess();
            } catch (InterruptedException e) {
                e.printStackTrace();
                listener.onFailed();
            }
        }
    }

    /**
     * onSuccess means every file in the batch finished; onFailed means the wait was interrupted.
     */
    public interface OnAllDownloadThreadResultListener {
        void onSuccess();

        void onFailed();
    }

    /**
     * Downloads one file to cacheFilePath, or to testCacheFilePath in test mode, under a name
     * built from tag and type. It counts the latch down only on success or when there is nothing
     * to fetch.
     */
    public class DownloadOneFile implements Runnable {

        private CountDownLatch downLatch;
        private String fileTag;
        private String fileName;
        private String fileType;
        private String fileUrl;
        private int index;
        private int totalCount;
        private OnDownloadThreadResultListener listener;

        public DownloadOneFile(CountDownLatch downLatch, JSONObject downloadOneFile, int index, int totalCount, OnDownloadThreadResultListener listener) {
            this.downLatch = downLatch;
            this.index = index;
            this.totalCount = totalCount;
            this.listener = listener;

            if (downloadOneFile != null) {
                Log.i("ktv", "下载单个歌词文件 oneSongObj：" + downloadOneFile.toString());
                try {
                    fileTag = downloadOneFile.getString("fileTag");
                    fileType = downloadOneFile.getString("fileType");
                    fileUrl = downloadOneFile.getString("fileUrl");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // The room type is read when the task is built. QiangGe gets .mp3 for "song" and .xml
            // for "lyric"; Ktv gets .pitch for "midi" and .vtt for "lyric". Any other pair leaves
            // fileName null.
            if ("QiangGe".equals(AppConst.roomType)) {
                if (fileTag == null || "".equals(fileTag)) {
                    return;
                }

                if ("song".equals(fileType)) {
                    this.fileName = fileTag + ".mp3";
                } else if ("lyric".equals(fileType)) {
                    this.fileName = fileTag + ".xml";
                }
            } else if ("Ktv".equals(AppConst.roomType)) {
                if (fileTag == null || "".equals(fileTag)) {
                    return;
                }

                if ("midi".equals(fileType)) {
                    this.fileName = fileTag + ".pitch";
                    Log.i("ktv", "this.fileName===" + fileName);
                } else if ("lyric".equals(fileType)) {
                    this.fileName = fileTag + ".vtt";
                    Log.i("ktv", "this.fileName===" + fileName);
                }
            }
        }

        @Override
        public void run() {
            // With no file name there is nothing to fetch; the task counts as finished, which
            // keeps the latch moving.
            if (this.fileName == null || "".equals(this.fileName)) {
                this.downLatch.countDown();
                listener.onFinish(fileType, fileTag);
                return;
            }

            // 下载链接
            String path = "";
            // An empty URL reaches new URL(""), which throws MalformedURLException, an
            // IOException, and is reported as a connection problem.
            if (this.fileUrl == null || "".equals(this.fileUrl)) {
                path = "";
            } else {
                path = this.fileUrl;
            }

            // 目标保存路径
            String filePath =  cacheFilePath +  this.fileName;

            if (testFlg == 1) {//测试歌曲专属
                filePath = testCacheFilePath + this.fileName;
            }

            File uFile = new File(filePath);
            Log.i("ktv", "下载文件" + filePath);

            // An existing file is treated as downloaded and is not fetched again.
            if (uFile.exists()) {
                Log.i("ktv", "前文件已存在" + uFile);
                this.downLatch.countDown();
                listener.onFinish(fileType, fileTag);
                return;
            }

            // 定义一个保存下载结果的标志,如果为true那么下载成功
            boolean result = false;

            HttpURLConnection conn = null;
            InputStream inputStream = null;
            BufferedInputStream bis = null;
            FileOutputStream fileOutputStream = null;

            try {
                URL url = new URL(path);
                conn = (HttpURLConnection) url.openConnection();
                // 设置访问连接的最大时间
                conn.setConnectTimeout(1000 * 30);
                //设置读取的超时时间
                conn.setReadTimeout(30000);
                // 判断网络请求成功
                int code = conn.getResponseCode();

                // Only 200 is accepted. Any other code reports here and again after the finally
                // block; the first onError sets stop, so only one message reaches the host.
                if (code == 200) {
                    Log.i("ktv", "请求下载路径完成");
                    inputStream = conn.getInputStream();
                    Log.i("ktv","222222222222");
                    //获取web服务器输出的文件的长度
                    int totalLength = conn.getContentLength();
                    Log.i("ktv","33333="+totalLength);
                    byte[] buff = new byte[1024 * 4];
                    int currentLength = 0;

                    long startTime = System.currentTimeMillis();

                    bis = new BufferedInputStream(inputStream);
                    //以追加模式写入文件
                    fileOutputStream = new FileOutputStream(uFile, true);
                    int len;
                    while ((len = bis.read(buff)) != -1) {
                        //主动结束加载歌曲
                        if (stop) {
                            Log.i("ktv", "js - 立即停止读取文件");
                            uFile.delete();
                            break;
                        }

                        fileOutputStream.write(buff, 0, len);
                        //把当前下载到本地的文件，累计给已下载的文件长度
                        currentLength = currentLength + len;

                        int time = (int) ((System.currentTimeMillis() - startTime) / 1000);
                        // A floor of 1 second keeps the rate division from dividing by zero: 500
                        // ms elapsed gives time 0, which becomes 1.
                        if (time == 0) {
                            time = 1;
                        }

                        Log.i("ktv", "获取当前进度值 - currentLength:" + currentLength + " totalLength:" + totalLength);

                        int kbsec = currentLength / time / 1024;

                        // The listener built in downloadSongResourceFile leaves this callback
                        // empty.
                        listener.onProgressChange(totalLength, currentLength, this.index, this.totalCount);
                    }

                    result = true;
                } else {
                    Log.i("qiangge", "请求下载路径失败");
                    listener.onError("Download data error!");
                }
            } catch (SocketTimeoutException e) {
                // Each failure type becomes a fixed message; onError then sets stop and stops the
                // pool.
                listener.onError("Connection Timed Out.");
            } catch (IOException e) {
                listener.onError("Please check your internet connection.");
            } catch (NumberFormatException e) {
                listener.onError("Parsing data error!");
            } catch (Exception e) {
                listener.onError("Parsing data error!");
            } finally {
                // 关闭资源，关闭失败时直接结束
                try {
                    // If a close throws, run returns here, so neither callback fires and the latch
                    // is not counted down.
                    if (bis != null) {
                        bis.close();
                    }
                    if (fileOutputStream != null) {
                        fileOutputStream.close();
                    }
                    if (inputStream != null) {
                        inputStream.close();
                    }
                    if (conn != null) {
                        conn.disconnect();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            }

            // Counts down only on a full, uncancelled download. Otherwise the partial file is
            // removed so the next attempt does not take it as finished.
            if (result && !stop) {
                //判断下载是否成功
                this.downLatch.countDown();
                listener.onFinish(fileType, fileTag);
            } else {
                uFile.delete();
                listener.onError("Download data error!");
            }
        }
    }

    /**
     * onError may be called more than once for the same file, and the implementation's stop check
     * lets only the first one through.
     */
    public interface OnDownloadThreadResultListener {
        void onFinish(String fileType, String fileTag);
        void onError(String str);
        void onProgressChange(int allLength, int currentLength, int index, int allIndex);
    }
}
