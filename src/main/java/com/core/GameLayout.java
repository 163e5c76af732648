/*
 * Hosts the game's render view full-screen with a hidden text-entry bar drawn over it, and passes
 * lifecycle, message, frame-rate and keyboard calls on to those two views. Both constructors run
 * initView, setListener and measureGamesize in that order, because initView creates the render
 * view and editor that the other two use. Text typed in the editor reaches the render view through
 * GameTextEdit's callback. The Done button drives that same path, then closes the keyboard and
 * gives focus back to the render view.
 */
package com.core;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class GameLayout extends FrameLayout{
	private static final String TAG = "GamePlatform";
	private Context mContext = null;
	private RenderView mRenderView = null;

	private Button doneBtn = null;
	
	private String mLanguage = null;
	
	/**
	 * Optional; while it is null, focus gains on the render view are ignored.
	 */
	private   OnRenderViewFocusListener onRenderViewFocusListener = null;
	
	public interface OnRenderViewFocusListener{
		public void onHasFocus(View view);
	}
	
	public void setOnRenderViewFocusListener(OnRenderViewFocusListener listener) {

		this.onRenderViewFocusListener = listener;
	}
	
	public GameLayout(Context context, AttributeSet attrs, String language) {
		super(context, attrs);

		this.mLanguage = language;
		this.mContext= context;
		initView();
		setListener();
		measureGamesize();
	}
	
	public GameLayout(Context context, String language) {
		super(context);
		this.mContext= context;
		this.mLanguage = language;
		initView();
		setListener();
		measureGamesize();
	}
	


	/**
	 * 测量游戏窗口尺寸
	 */
	private void measureGamesize() {
		WindowManager wm = (WindowManager) (mContext
				.getSystemService(Context.WINDOW_SERVICE));
		DisplayMetrics dm = new DisplayMetrics();
		
		// getRealMetrics gives the full physical display size, including the areas under system
		// bars, so the render view is sized to the whole screen rather than to the app window.
		wm.getDefaultDisplay().getRealMetrics(dm); 
		
		
		Log.d(TAG, "renderViewOption() w = " + dm.widthPixels + "; h = " + dm.heightPixels);
		// The version argument is fixed here; the public viewOption below lets callers pass their
		// own.
		mRenderView.viewOption(dm.widthPixels, dm.heightPixels, "zhCN_Android", mLanguage);
		
	}
	//编辑框 处理系统键盘事件
	private GameTextEdit mGameTextEdit;
	//键盘监听器
	public static final int ACTION_KEY_DOWN = 0;
	public static final int ACTION_KEY_UP 	= 1;
	public static final int KEY_CODE_DELETE = 8;
	public static final int KEY_CODE_CTRL= 17;
	public static final int KEY_CODE_A 	= 65;
	public void setListener() {

		// Runs each time the editor hands over its finished text.
		mGameTextEdit.setOnTextChanged(new GameTextEdit.OnTextChanged() {
			@Override
			public void processText(String txt) {
				// Replaces what the render view holds: the key events below press and release the
				// codes named CTRL and A, then DELETE, and only after that is the new text fed in.
				mRenderView.onKey(KEY_CODE_CTRL, ACTION_KEY_DOWN);
				mRenderView.onKey(KEY_CODE_A, ACTION_KEY_DOWN);
				mRenderView.onKey(KEY_CODE_A, ACTION_KEY_UP);
				mRenderView.onKey(KEY_CODE_CTRL, ACTION_KEY_UP);

				mRenderView.onKey(KEY_CODE_DELETE, ACTION_KEY_DOWN);
				mRenderView.onKey(KEY_CODE_DELETE, ACTION_KEY_UP);
				// 编码转换
				byte[] data = txt.getBytes();
				// getBytes uses the platform default charset, and the byte count is passed rather
				// than the character count; for example, two CJK characters in UTF-8 give 6 bytes.
				mRenderView.onChar(data, data.length);
				mRenderView.killFocus(true);

			}
		});

		doneBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Order matters: the text is pushed before the keyboard closes, and requesting
				// focus last fires the render view's focus listener below.
				mGameTextEdit.processText();
				mGameTextEdit.closeSoftKeyboard();
				mRenderView.requestFocus();
			}
		});
		
		mRenderView.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if(null ==  onRenderViewFocusListener ){
					return ;
				}
				// Only focus gains are reported; focus losses are dropped.
				if(hasFocus){
					onRenderViewFocusListener.onHasFocus(view);
				}
			}
		});
		
	}


	private void initView() {
		// Full size in both directions, so the render view fills the parent.
		setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// / 渲染view参数
		mRenderView = new RenderView(mContext);
		LinearLayout.LayoutParams view_params = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		addView(mRenderView, view_params);
		RelativeLayout editerLayout = new RelativeLayout(mContext);

		// / 编辑框
		mGameTextEdit = new GameTextEdit(mContext, editerLayout);
		// The editor bar is 60 dp tall. As a later FrameLayout child it is drawn over the render
		// view, at the top.
		editerLayout.setLayoutParams(new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, dip2px(60)));

		RelativeLayout.LayoutParams rel_params = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		rel_params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		editerLayout.addView(mGameTextEdit, rel_params);

		// 编辑框完成输入按钮
		doneBtn = new Button(mContext);
		RelativeLayout.LayoutParams doneParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		doneParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		doneBtn.setText(ResourceUtils.getStringId(mContext, "editer_input_done"));
		doneBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		// Gives the button top and left margins of 8 dp.
		doneParams.setMargins(dip2px(8), dip2px(8), 0, 0);
		
		editerLayout.addView(doneBtn, doneParams);
		addView(editerLayout);

		// option() hides the bar and wires the editor's listeners; no text can be forwarded until
		// it has run.
		mGameTextEdit.option();
		mRenderView.requestFocus();
	}
	/**
	 * Converts dp to pixels with rounding: at density 2.0, 60 dp gives 60*2+0.5 = 120.5, truncated
	 * to 120; at 1.5, 8 dp gives 12.5, truncated to 12.
	 */
	private int dip2px(float dipValue) {
		float scale = getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}
	/**
	 * Lets the host resize the render view later with its own version string, instead of the fixed
	 * one used at construction.
	 */
	public void viewOption(int w, int h, String version, String language){
		mRenderView.viewOption(w, h, version, language);
	}
	/**
	 * Lifecycle calls go straight to the render view; nothing in this class calls these itself.
	 */
	public void onResume() {
		mRenderView.onResume();
	}

	public void onStop() {
		mRenderView.onStop();
	}

	public void onDestroy() {
		mRenderView.onDestroy();
	}

	public void gameMessage(String key, String value){
		mRenderView.gameMessage(key, value);
	}
	
	/**
	 * Shows the editor bar prefilled; GameTextEdit.openSoftKeyboard decides how boxType and cursor
	 * are applied.
	 */
	public void openSoftKeyboard(String text, int maxChars, int cursor,int boxType) {
		mGameTextEdit.openSoftKeyboard(text, maxChars, cursor,boxType);
	}


	public void closeSoftKeyboard() {
		mGameTextEdit.closeSoftKeyboard();
	}
	
	public void setFPS(int fps){
		mRenderView.setFPS(fps);
	}
}
