/*
 * Holds the string names of engine events that are forwarded through the launcher's
 * callExternalInterface. Each event comes in three variants: an unprefixed one for ordinary chat
 * rooms, a music_ one for the song room and a wolfwords_ one. AgoraEngineEventHandler chooses
 * among them by AppConst.roomType. The string values are what the receiving side listens for, so
 * renaming a constant is harmless but changing a value breaks the matching listener.
 */
package com.telrario.qbankill.Agora;

public class AgoraDefinitionEventName {
	
	/**
	 * Default-room names; AgoraEngineEventHandler sends these whenever roomType is neither
	 * "MusicRoom" nor "Wolfwords", including when it is null.
	 */
	public static final String JOIN_CHANNEL_SUCCESS_EVENT = "join_channel_success_event";
	
	public static final String USER_JOINED_EVENT = "user_joined_event";
	
	public static final String LEAVE_CHANNEL_SUCCESS_EVENT = "leave_channel_success_event";
	
	public static final String USER_OFFLINE_EVENT = "user_offline_event";
	
	//房间类聊天使用
	public static final String REFUSE_RECORD_AUDIO_PERMISSION_EVENT = "refuse_record_audio_permission_event";
	/**
	 * The two permission names exist only in the default group and have no music or wolfwords
	 * counterparts.
	 */
	public static final String ALLOW_RECORD_AUDIO_PERMISSION_EVENT = "allow_record_audio_permission_event";
	
	public static final String CONNECTION_STATE_CHANGED_EVENT = "connection_state_changed_event";
	public static final String AUDIO_VOLUME_INDICATION_EVENT = "audio_volume_indication_event";
	public static final String TOKEN_PRIVILEGE_WILL_EXPIRE_EVENT = "token_privilege_will_expire_event";
	public static final String REJOIN_CHANNEL_SUCCESS_EVENT = "rejoin_channel_success_event";
	public static final String REMOTE_AUDIO_STATE_CHANGED_EVENT = "remote_audio_state_changed_event";
	public static final String AGORA_ERROR_EVENT = "agora_error_event";
	
	//点歌房使用
	public static final String MUSIC_JOIN_CHANNEL_SUCCESS_EVENT = "music_join_channel_success_event";
	public static final String MUSIC_USER_JOINED_EVENT = "music_user_joined_event";
	public static final String MUSIC_LEAVE_CHANNEL_SUCCESS_EVENT = "music_leave_channel_success_event";
	public static final String MUSIC_USER_OFFLINE_EVENT = "music_user_offline_event";
	public static final String MUSIC_CONNECTION_STATE_CHANGED_EVENT = "music_connection_state_changed_event";
	public static final String MUSIC_AUDIO_VOLUME_INDICATION_EVENT = "music_audio_volume_indication_event";
	public static final String MUSIC_TOKEN_PRIVILEGE_WILL_EXPIRE_EVENT = "music_token_privilege_will_expire_event";
	public static final String MUSIC_REJOIN_CHANNEL_SUCCESS_EVENT = "music_rejoin_channel_success_event";
	public static final String MUSIC_REMOTE_AUDIO_STATE_CHANGED_EVENT = "music_remote_audio_state_changed_event";
	public static final String MUSIC_AGORA_ERROR_EVENT = "music_agora_error_event";
	
	//Wolfwords 房间使用
		public static final String WOLFWORDS_JOIN_CHANNEL_SUCCESS_EVENT = "wolfwords_join_channel_success_event";
		public static final String WOLFWORDS_USER_JOINED_EVENT = "wolfwords_user_joined_event";
		public static final String WOLFWORDS_LEAVE_CHANNEL_SUCCESS_EVENT = "wolfwords_leave_channel_success_event";
		public static final String WOLFWORDS_USER_OFFLINE_EVENT = "wolfwords_user_offline_event";
		public static final String WOLFWORDS_CONNECTION_STATE_CHANGED_EVENT = "wolfwords_connection_state_changed_event";
		public static final String WOLFWORDS_AUDIO_VOLUME_INDICATION_EVENT = "wolfwords_audio_volume_indication_event";
		public static final String WOLFWORDS_TOKEN_PRIVILEGE_WILL_EXPIRE_EVENT = "wolfwords_token_privilege_will_expire_event";
		public static final String WOLFWORDS_REJOIN_CHANNEL_SUCCESS_EVENT = "wolfwords_rejoin_channel_success_event";
		public static final String WOLFWORDS_REMOTE_AUDIO_STATE_CHANGED_EVENT = "wolfwords_remote_audio_state_changed_event";
		public static final String WOLFWORDS_AGORA_ERROR_EVENT = "wolfwords_agora_error_event";

}
