/*
 * String constants for the messages between platform code and the game: the "true"/"false"
 * replies, preference and platform names, and message keys grouped by direction, platform to game
 * and then game to platform.
 */
package com.game;

public class ProtocolKey {
	public static final String TRUE						= "true";
	public static final String FALSE					= "false";
	public static final String PrefsFile				= "prefs.xml";

	public static final String KEY_GAME					= "game";
	public static final String KEY_PLATFORM				= "platform";
	public static final String PLATFORM					= "Android";
	public static final String GAME						= "sgdts";

	// 语言类型
	public static final String LANGUAGE_KEY				= "Language";
	// 方法关键字	1.平台 -> 游戏
	public static final String SDK_CHANNEL_NAME			= "ULU";
	/**
	 * MainActivity compares Channel callback keys with this value; on a match the callback value
	 * becomes the GameLayout category instead of being forwarded to the game.
	 */
	public static final String SDK_INIT_SUCCESS			= "SDK_INIT_SUCCESS";
	public static final String ACTION_LoginResponse 	= "LoginResponse";
	public static final String ACTION_LoginVerify   	= "LoginVerify";
	public static final String ACTION_GMMODE        	= "GMMode";
	public static final String ACTION_ChannelName		= "ChannelName";
	public static final String ACTION_Logout			= "Logout";
	public static final String ACTION_Sub_ChannelName   = "SubChannel";
	public static final String ACTION_IsBindIDCard      = "IsBindIDCard";
	public static final String ACTION_IsAdult           = "IsAdult";
	public static final String ACTION_EnterSvrLimit     = "EnterSvrLimit";
	public static final String ACTION_LoginExtData      = "LoginExtData";
	public static final String ACTION_PayExtData        = "PayExtData";

	// 方法关键字	2.游戏 -> 平台
	public static final String ACTION_HasSDKExit		= "HasSDKExit";
}
