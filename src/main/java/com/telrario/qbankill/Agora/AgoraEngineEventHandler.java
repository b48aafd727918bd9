/*
 * Turns Agora RTC engine callbacks into named events for the launcher: each callback packs its
 * arguments into a JSONObject, picks an event name from AgoraDefinitionEventName by the global
 * AppConst.roomType, and passes the name and JSON text to
 * AppConst.MAIN_ACTIVITY.getLauncher().callExternalInterface. roomType is read each time a
 * callback runs, so changing it redirects later events without registering the handler again. Join
 * and rejoin also clear the shared AppConst.mCallEnd flag, and audio mixing changes are forwarded
 * as plain strings only in the music room.
 */
package com.telrario.qbankill.Agora;

import com.telrario.qbankill.AppConst;

import io.agora.rtc.IRtcEngineEventHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class AgoraEngineEventHandler {

    /**
     * One static handler instance shared by every engine that registers it; it keeps no state of
     * its own, so all routing depends on AppConst. AppConst.MAIN_ACTIVITY must be non-null and
     * able to return a launcher before any callback fires, or the call throws.
     */
    public static final IRtcEngineEventHandler mRtcEventHandler = new IRtcEngineEventHandler() {

        // Unlike onUserJoined, this override does not call super before forwarding; the payload
        // holds uid and reason as given.
        @Override
        public void onUserOffline(int uid, int reason) {
            // A JSONException is swallowed, so the event is still sent with whatever keys were put
            // before the failure; every callback below follows the same pattern.
            JSONObject jo = new JSONObject();
            try {
                jo.put("uid", uid);
                jo.put("reason", reason);
            } catch (JSONException e) {
            }
            // "MusicRoom".equals is used so that a null roomType falls through to the default
            // branch instead of throwing; matching is case-sensitive, so "musicroom" also lands in
            // the default group.
            if ("MusicRoom".equals(AppConst.roomType)) {
                AppConst.MAIN_ACTIVITY.getLauncher().callExternalInterface(AgoraDefinitionEventName.MUSIC_USER_OFFLINE_EVENT, jo.toString());
            } else if ("Wolfwords".equals(AppConst.roomType)) {
                AppConst.MAIN_ACTIVITY.getLauncher().callExternalInterface(AgoraDefinitionEventName.WOLFWORDS_USER_OFFLINE_EVENT, jo.toString());
            } else {
                AppConst.MAIN_ACTIVITY.getLauncher().callExternalInterface(AgoraDefinitionEventName.USER_OFFLINE_EVENT, jo.toString());
            }
        }

        @Override
        public void onUserJoined(int uid, int elapsed) {
            super.onUserJoined(uid, elapsed);

            JSONObject jo = new JSONObject();
            try {
                jo.put("uid", uid);
                jo.put("elapsed", elapsed);
            } catch (JSONException e) {
            }

            if ("MusicRoom".equals(AppConst.roomType)) {
                AppConst.MAIN_ACTIVITY.getLauncher().callExternalInterface(AgoraDefinitionEventName.MUSIC_USER_JOINED_EVENT, jo.toString());
            } else if ("Wolfwords".equals(AppConst.roomType)) {
                AppConst.MAIN_ACTIVITY.getLauncher().callExternalInterface(AgoraDefinitionEventName.WOLFWORDS_USER_JOINED_EVENT, jo.toString());
            } else {
                AppConst.MAIN_ACTIVITY.getLauncher().callExternalInterface(AgoraDefinitionEventName.USER_JOINED_EVENT, jo.toString());
            }
        }

        @Override
        public void onRemoteAudioStateChanged(int uid, int state, int reason, int elapsed) {
            // Forwards the four integers as raw engine codes without interpreting them; the
            // receiver must map state and reason values itself.
            JSONObject jo = new JSONObject();
            try {
                jo.put("uid", uid);
                jo.put("state", state);
                jo.put("reason", reason);
                jo.put("elapsed", elapsed);
            } catch (JSONException e) {
            }

            if ("MusicRoom".equals(AppConst.roomType)) {
                AppConst.MAIN_ACTIVITY.getLauncher().callExternalInterface(AgoraDefinitionEventName.MUSIC_REMOTE_AUDIO_STATE_CHANGED_EVENT, jo.toString());
            } else if ("Wolfwords".equals(AppConst.roomType)) {
                AppConst.MAIN_ACTIVITY.getLauncher().callExternalInterface(AgoraDefinitionEventName.WOLFWORDS_REMOTE_AUDIO_STATE_CHANGED_EVENT, jo.toString());
            } else {
                AppConst.MAIN_ACTIVITY.getLauncher().callExternalInterface(AgoraDefinitionEventName.REMOTE_AUDIO_STATE_CHANGED_EVENT, jo.toString());
            }
        }

        @Override
        public void onJoinChannelSuccess(String channel, int uid, int elapsed) {

            super.onJoinChannelSuccess(channel, uid, elapsed);

            // Cleared before the event is sent, so mCallEnd is already false when the join event
            // is dispatched.
            AppConst.mCallEnd = false;

            JSONObject jo = new JSONObject();
            try {
                jo.put("channel", channel);
                jo.put("uid", uid);
                jo.put("elapsed", elapsed);
            } catch (JSONException e) {
            }

            if ("MusicRoom".equals(AppConst.roomType)) {
                AppConst.MAIN_ACTIVITY.getLauncher().callExternalInterface(AgoraDefinitionEventName.MUSIC_JOIN_CHANNEL_SUCCESS_EVENT, jo.toString());
            } else if ("Wolfwords".equals(AppConst.roomType)) {
                AppConst.MAIN_ACTIVITY.getLauncher().callExternalInterface(AgoraDefinitionEventName.WOLFWORDS_JOIN_CHANNEL_SUCCESS_EVENT, jo.toString());
            } else {
                AppConst.MAIN_ACTIVITY.getLauncher().callExternalInterface(AgoraDefinitionEventName.JOIN_CHANNEL_SUCCESS_EVENT, jo.toString());
            }
        }

        @Override
        public void onLeaveChannel(RtcStats stats) {
            super.onLeaveChannel(stats);

            JSONObject jo = new JSONObject();
            try {
                // The RtcStats object is stored as a single value rather than split into fields,
                // so the receiver gets whatever string form the JSON serializer makes of it.
                jo.put("stats", stats);
            } catch (JSONException e) {
            }

            if ("MusicRoom".equals(AppConst.roomType)) {
                AppConst.MAIN_ACTIVITY.getLauncher().callExternalInterface(AgoraDefinitionEventName.MUSIC_LEAVE_CHANNEL_SUCCESS_EVENT, jo.toString());
            } else if ("Wolfwords".equals(AppConst.roomType)) {
                AppConst.MAIN_ACTIVITY.getLauncher().callExternalInterface(AgoraDefinitionEventName.WOLFWORDS_LEAVE_CHANNEL_SUCCESS_EVENT, jo.toString());
            } else {
                AppConst.MAIN_ACTIVITY.getLauncher().callExternalInterface(AgoraDefinitionEventName.LEAVE_CHANNEL_SUCCESS_EVENT, jo.toString());
            }
        }

        @Override
        public void onAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume) {
            super.onAudioVolumeIndication(speakers, totalVolume);

            JSONObject jo = new JSONObject();

            // The payload is filled only when the first entry is the local user. For example,
            // speakers [uid 0] with totalVolume 120 sends {"speakers":0,"totalVolume":120}, while
            // a first entry of uid 1234, a null array or an empty one sends "{}" under the same
            // event name.
            try {
                // uid 0 is the local user
                if (speakers != null && speakers.length > 0 && speakers[0].uid == 0) {
                    // The value stored is the uid itself, which is always 0 here, not the speaker
                    // list.
                    jo.put("speakers", speakers[0].uid);
                    jo.put("totalVolume", totalVolume);
                }
            } catch (JSONException e) {
            }

            if ("MusicRoom".equals(AppConst.roomType)) {
                AppConst.MAIN_ACTIVITY.getLauncher().callExternalInterface(AgoraDefinitionEventName.MUSIC_AUDIO_VOLUME_INDICATION_EVENT, jo.toString());
            } else if ("Wolfwords".equals(AppConst.roomType)) {
                AppConst.MAIN_ACTIVITY.getLauncher().callExternalInterface(AgoraDefinitionEventName.WOLFWORDS_AUDIO_VOLUME_INDICATION_EVENT, jo.toString());
            } else {
                AppConst.MAIN_ACTIVITY.getLauncher().callExternalInterface(AgoraDefinitionEventName.AUDIO_VOLUME_INDICATION_EVENT, jo.toString());
            }
        }

        @Override
        public void onTokenPrivilegeWillExpire(String token) {
            JSONObject jo = new JSONObject();
            try {
                jo.put("token", token);
            } catch (JSONException e) {

            }

            if ("MusicRoom".equals(AppConst.roomType)) {
                AppConst.MAIN_ACTIVITY.getLauncher().callExternalInterface(AgoraDefinitionEventName.MUSIC_TOKEN_PRIVILEGE_WILL_EXPIRE_EVENT, jo.toString());
            } else if ("Wolfwords".equals(AppConst.roomType)) {
                AppConst.MAIN_ACTIVITY.getLauncher().callExternalInterface(AgoraDefinitionEventName.WOLFWORDS_TOKEN_PRIVILEGE_WILL_EXPIRE_EVENT, jo.toString());
            } else {
                AppConst.MAIN_ACTIVITY.getLauncher().callExternalInterface(AgoraDefinitionEventName.TOKEN_PRIVILEGE_WILL_EXPIRE_EVENT, jo.toString());
            }
        }

        @Override
        public void onRejoinChannelSuccess(String channel, int uid, int elapsed) {

            // Reset here as well as on first join, so a rejoin leaves mCallEnd false just as a
            // first join does.
            AppConst.mCallEnd = false;

            JSONObject jo = new JSONObject();
            try {
                jo.put("channel", channel);
                jo.put("uid", uid);
                jo.put("elapsed", elapsed);
            } catch (JSONException e) {

            }

            if ("MusicRoom".equals(AppConst.roomType)) {
                AppConst.MAIN_ACTIVITY.getLauncher().callExternalInterface(AgoraDefinitionEventName.MUSIC_REJOIN_CHANNEL_SUCCESS_EVENT, jo.toString());
            } else if ("Wolfwords".equals(AppConst.roomType)) {
                AppConst.MAIN_ACTIVITY.getLauncher().callExternalInterface(AgoraDefinitionEventName.WOLFWORDS_REJOIN_CHANNEL_SUCCESS_EVENT, jo.toString());
            } else {
                AppConst.MAIN_ACTIVITY.getLauncher().callExternalInterface(AgoraDefinitionEventName.REJOIN_CHANNEL_SUCCESS_EVENT, jo.toString());
            }
        }

        @Override
        public void onConnectionStateChanged(int state, int reason) {

            JSONObject jo = new JSONObject();
            try {
                jo.put("state", state);
                jo.put("reason", reason);
            } catch (JSONException e) {

            }

            if ("MusicRoom".equals(AppConst.roomType)) {
                AppConst.MAIN_ACTIVITY.getLauncher().callExternalInterface(AgoraDefinitionEventName.MUSIC_CONNECTION_STATE_CHANGED_EVENT, jo.toString());
            } else if ("Wolfwords".equals(AppConst.roomType)) {
                AppConst.MAIN_ACTIVITY.getLauncher().callExternalInterface(AgoraDefinitionEventName.WOLFWORDS_CONNECTION_STATE_CHANGED_EVENT, jo.toString());
            } else {
                AppConst.MAIN_ACTIVITY.getLauncher().callExternalInterface(AgoraDefinitionEventName.CONNECTION_STATE_CHANGED_EVENT, jo.toString());
            }
        }

        @Override
        public void onError(int error) {
            JSONObject jo = new JSONObject();
            try {
                // Only the integer error code is sent; no description is attached.
                jo.put("error", error);
            } catch (JSONException e) {

            }

            if ("MusicRoom".equals(AppConst.roomType)) {
                AppConst.MAIN_ACTIVITY.getLauncher().callExternalInterface(AgoraDefinitionEventName.MUSIC_AGORA_ERROR_EVENT, jo.toString());
            } else if ("Wolfwords".equals(AppConst.roomType)) {
                AppConst.MAIN_ACTIVITY.getLauncher().callExternalInterface(AgoraDefinitionEventName.WOLFWORDS_AGORA_ERROR_EVENT, jo.toString());
            } else {
                AppConst.MAIN_ACTIVITY.getLauncher().callExternalInterface(AgoraDefinitionEventName.AGORA_ERROR_EVENT, jo.toString());
            }
        }

        @Override
        public void onAudioMixingStateChanged(int state, int errorCode) {
            // Handled only in the music room; for any other roomType this callback does nothing
            // and no event is sent.
            if ("MusicRoom".equals(AppConst.roomType)) {
                // A nonzero errorCode takes priority over state: errorCode 5 sends "playSongError"
                // with "5", while errorCode 0 with state 3 sends "playSongState" with "3". These
                // payloads are plain numeric strings built by concatenation, not JSON, and both
                // event names are literals not listed in AgoraDefinitionEventName.
                if (errorCode != 0) {
                    AppConst.MAIN_ACTIVITY.getLauncher().callExternalInterface("playSongError", "" + errorCode);
                } else {
                    AppConst.MAIN_ACTIVITY.getLauncher().callExternalInterface("playSongState", "" + state);
                }
            }
        }

    };
}
