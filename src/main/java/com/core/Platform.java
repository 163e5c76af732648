/*
 * Bridges the game and the device: it reads device state, reports it to the game as key/value
 * pairs through GameLayout.gameMessage, and offers actions for brightness, clipboard, microphone
 * and file reads. registerReceiver is to be paired with unregisterReceiver. When the render view's
 * init broadcast arrives, GameSuccessReceiver sends one snapshot of screen, memory, CPU and
 * carrier data and then sets initSuccess, which gates BatteryReceiver's reports. Most methods
 * print exceptions and carry on instead of passing them up.
 */
package com.core;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.game.AndroidAdapter;
import com.game.MainActivity;

import java.io.BufferedReader;
import java.io.FileReader;

public class Platform {
	private static final String TAG = "GamePlatfrom";
	private MainActivity mainActivity = null;
	private GameLayout gameLayout = null;
	private GameSuccessReceiver gameSuccessReceiver = null;
	private  BatteryReceiver mBatteryReceiver = null;
	/**
	 * Set once the init snapshot has been sent; until then battery broadcasts are dropped.
	 */
	private boolean initSuccess = false;
	/**
	 * Last raw brightness reported; because it starts at 0, any non-zero first reading is sent.
	 */
	private int lastBrightness = 0;
	public Platform(MainActivity activity,GameLayout gameLayout){
		this.mainActivity = activity;	
		this.gameLayout = gameLayout;
		mBatteryReceiver = new BatteryReceiver();
		gameSuccessReceiver = new GameSuccessReceiver();
	}
	
	public void setScreenBrightness(final String brightnessValue){
		// Window attributes are changed on the UI thread, so the update is posted there.
		mainActivity.runOnUiThread(new Runnable() {
			public void run() {
				try {
					Window window = mainActivity.getWindow();
					WindowManager.LayoutParams params = window.getAttributes();
					// Window brightness is a fraction from 0 to 1, and a negative value restores
					// the system preference; a string that isn't a number throws, is caught and
					// leaves brightness unchanged.
					float brightness = Float.parseFloat(brightnessValue);
					params.screenBrightness = brightness;
					window.setAttributes(params);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		});
	}
	
	/**
	 * 是否插入SIM卡
	 * @param cx mainActivity
	 * @return 是否插入SIM卡
	 */
	private boolean hasSim(Context cx) {
		TelephonyManager telManager = (TelephonyManager) cx.getSystemService(Context.TELEPHONY_SERVICE);
		String operator = telManager.getSimOperator();
		// A SIM counts as present when the SIM operator code is non-empty.
		return !TextUtils.isEmpty(operator);

	}
	
	/**
	 * 获取运营商信息
	 * @param cx mainactivity
	 * @return  运营商名称
	 */
	public String getSubscriptionOperatorType(Context cx){
		
		// Without a SIM, or if the lookup below throws, the fixed no-SIM label is returned.
		if (!hasSim(cx)) {
			return "无sim卡";
		}
		
		String subscriptionOperator = "无sim卡";
		try {
			TelephonyManager manager = (TelephonyManager) cx.getSystemService(Context.TELEPHONY_SERVICE);
			String operatorType = manager.getNetworkOperator();
			// The network operator code is matched against three fixed groups, each mapped to a
			// carrier name; any other code, including an empty one, is returned unchanged.
			if ("46001".equals(operatorType) || "46006".equals(operatorType) || "46009".equals(operatorType)) {
				operatorType = "中国联通";
			} else if ("46000".equals(operatorType) || "46002".equals(operatorType) 
					|| "46004".equals(operatorType) || "46007".equals(operatorType)) {
				operatorType = "中国移动";
			} else if ("46003".equals(operatorType) || "46005".equals(operatorType) || "46011".equals(operatorType)) {
				operatorType = "中国电信";
			}
			subscriptionOperator = operatorType;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return subscriptionOperator;
	}
	
	
	/**
	 *  获取电话号码,手机号码写进SIM卡上了,只能从SIM卡中读取,不是所有运营商都可以读取
	 * @return null或电话号码
	 */
	public String getTel(Context cx){
		if(!hasSim(cx)){
			return null;
		}
	
		String tel = null;
		try {
			TelephonyManager phoneMgr=(TelephonyManager)mainActivity.getSystemService(Context.TELEPHONY_SERVICE);
			 // Can be null or empty when the number isn't stored on the SIM; an exception also
			 // leaves null.
			 tel = phoneMgr.getLine1Number(); 	
			 
		} catch (Exception e) {
			e.printStackTrace();
		}
		return tel;
	}

	/**
	 *  获取屏幕亮度
	 * @param cx mainactivity
	 * @return  亮度比例
	 */
	private double getScreenBrightness(Context cx) {
		int brightness = 0;
		double ratio = 0.6;
		try {	
			brightness = Settings.System.getInt(cx.getContentResolver(),
							Settings.System.SCREEN_BRIGHTNESS, 125);
			// The ratio is returned, and sent only when the reading differs from the last one;
			// 0.6 is returned only if the setting can't be read. For example, 200 gives
			// 200/255 ≈ 0.784.
			ratio = brightness / (double) 255;
			if(lastBrightness != brightness){	
				gameLayout.gameMessage("ScreenBright", Double.toString(ratio));
				lastBrightness = brightness;
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ratio;
	}
	
	public void getHardware(String methodKey, String path){
		try {
			String result="";
			String tempLine;
			
			 StringBuffer text = new StringBuffer();
			 // path names a file. Each line is re-terminated with "\n", and the whole text is
			 // sent under methodKey. If the read fails, nothing is sent.
			 FileReader fr = new FileReader(path);
			 BufferedReader reader = new BufferedReader(fr);

			while ((tempLine = reader.readLine()) != null) {
					// readLine strips line endings, so a "\n" is added back after each line; lines
					// "a" and "b" give "a\nb\n".
					text.append(tempLine + "\n");
			}
			result = text.toString();
			if(gameLayout != null){
				gameLayout.gameMessage(methodKey, result);
			}
			reader.close();
			fr.close();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 *  打开系统麦克风
	 * @return  是否准备就绪
	 */
	public String openMicrophone() {
		
		Log.d(TAG, "openMicrophone") ;
		
		try {		
			//确认是否有权限
			if(!AndroidAdapter.openMircrophonePermission(mainActivity)){
				return "false";
			}
			
			AudioManager audioManager = (AudioManager) mainActivity.getSystemService(Context.AUDIO_SERVICE);  
			// Sets communication mode, unmutes the microphone and turns the speakerphone off
			// before telling the game the microphone is ready.
			audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
			audioManager.setMicrophoneMute(false);
			Log.d(TAG, "audioManager.setMicrophoneMute(true);");

			audioManager.setSpeakerphoneOn(false); 
			gameLayout.gameMessage("MicrophoneReady", "true");			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "true";	
	}
	
	/**
	 *  关闭麦克风
	 */
	public void closeMicrophone(){
		Log.d(TAG, "closeMicrophone") ;
		try {
			AudioManager audioManager = (AudioManager) mainActivity.getSystemService(Context.AUDIO_SERVICE);  
			// Mirrors openMicrophone with mute on and speakerphone on, leaving the audio mode at
			// communication.
			audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
			audioManager.setMicrophoneMute(true);
			audioManager.setSpeakerphoneOn(true); 
			gameLayout.gameMessage("MicrophoneReady", "false");
	
		}catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 *  游戏中copy文本到系统
	 * @param text 文本内容
	 */
	public void copyText(String text){
		Log.d(TAG, "copyTextToSys >>> " + text);
		try {
			ClipboardManager cm = (ClipboardManager) mainActivity.getSystemService(Context.CLIPBOARD_SERVICE);
			// 将文本内容放到系统剪贴板里。
			cm.setText(text);
		
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public  void registerReceiver(){
		// The init receiver listens for a custom action string. The battery broadcast is sticky,
		// so the current level arrives as soon as it is registered, but it is dropped if init
		// hasn't finished.
		mainActivity.registerReceiver(gameSuccessReceiver, new IntentFilter("com.game.jule.RenderView.init.success"));
		mainActivity.registerReceiver(mBatteryReceiver,new IntentFilter(Intent.ACTION_BATTERY_CHANGED)); 
	}
	
	public void unregisterReceiver(){
		// Both receivers must already be registered; unregistering one that isn't throws
		// IllegalArgumentException.
		mainActivity.unregisterReceiver(gameSuccessReceiver);
		mainActivity.unregisterReceiver(mBatteryReceiver);
	}
	
	//监听游戏渲染view初始化成功
    private class GameSuccessReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				//获取屏幕亮度
				double brightness = getScreenBrightness(mainActivity);
				gameLayout.gameMessage("ScreenBright", Double.toString(brightness));
				
				//CPU类型
				String cpuABI =  "";
				try {
					cpuABI = Build.CPU_ABI;
				} catch (Exception e) {
					e.printStackTrace();
				}
				gameLayout.gameMessage("CpuType", cpuABI);
				
				//CPU核心数
				String core = "N/A";
				// The core count is always sent as the fixed text "N/A".
				gameLayout.gameMessage("CpuCoreNum", core);

				//内存
				long totalMemory = 0;
				try {
					ActivityManager am = (ActivityManager)mainActivity.getSystemService(Context.ACTIVITY_SERVICE);
					ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();
					am.getMemoryInfo(outInfo);
					// totalMem is in bytes; 0 is sent if the lookup fails.
					totalMemory = outInfo.totalMem;
				} catch (Exception e) {
					e.printStackTrace();
				}
				gameLayout.gameMessage("Memory", Long.toString(totalMemory));
				

				//屏幕信息	
				WindowManager wm = (WindowManager) mainActivity.getSystemService(Context.WINDOW_SERVICE);
				DisplayMetrics dm = new DisplayMetrics();
				// Real metrics include the system-bar areas, matching the size GameLayout gives
				// the render view.
				wm.getDefaultDisplay().getRealMetrics(dm); 
				
				int h = dm.heightPixels;
				gameLayout.gameMessage("ScreenHeight",  Integer.toString(h));
				int w = dm.widthPixels;
				gameLayout.gameMessage("ScreenWidth", Integer.toString(w));
				int density = dm.densityDpi;
				gameLayout.gameMessage("Density", Integer.toString(density));	
			
				//运营商
				String operator = getSubscriptionOperatorType(mainActivity);
				gameLayout.gameMessage("TelecomOper", operator);
				
				String tel = getTel(mainActivity);
				// Tel is sent only when a number was read; an empty string is still sent.
				if(tel != null){
					gameLayout.gameMessage("Tel", tel);
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}		
			// Set even if a step above threw, so battery reports start after the first init
			// broadcast in any case.
			initSuccess = true;
		}
    }
	
	//监听电量
	private class BatteryReceiver extends BroadcastReceiver {
		/**
		 * Starts at 0, so a first reading of 0 is never reported.
		 */
		private int lastLevel = 0;
	    @Override  
	    public void onReceive(Context context, Intent intent) {
	    	if(!initSuccess){
	    		return ;
	    	}
	    	
			if(Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())){
				int level = intent.getIntExtra("level", 0);
				int scale = intent.getIntExtra("scale", 100);
				// A report is sent only when the level has changed and the scale is non-zero; for
				// example, level 45 of scale 100 sends 0.45.
				if(lastLevel != level && scale != 0){
					float battery = (float)(level*1.0 / scale);
					gameLayout.gameMessage("Battery", Float.toString(battery));
					lastLevel  = level;
				}
			}
	    }
	}
}
