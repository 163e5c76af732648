/*
 * Listens to the edit field's editor actions and key events. On Done, Enter or Back it reads the
 * field's whole text and hands it to a single callback. The TextWatcher methods only log or do
 * nothing.
 */
package com.core;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

public class GameTextInputWrapper implements TextWatcher,
	TextView.OnEditorActionListener, View.OnKeyListener{
	private static final String TAG = "GamePlatform";
	private GameTextEdit mEditText = null;
	private  OnTextChanged onTextChanged = null;
	

	
	public GameTextInputWrapper(GameTextEdit editText) {
		mEditText = editText;
	}
	
	@Override
	public boolean onEditorAction(TextView textview, int actionId, KeyEvent keyEvent) {
		
		Log.d(TAG, "onEditorActionarg1="+actionId+"TextView="+textview.toString()+"keyEvent ="+ keyEvent);
		
		// Any of three triggers submits: the IME Done action, an action id equal to the Back key
		// code, or an Enter key event, which can be null for IME actions.
		if (actionId == EditorInfo.IME_ACTION_DONE 
				|| actionId == KeyEvent.KEYCODE_BACK
				|| (keyEvent != null && KeyEvent.KEYCODE_ENTER == keyEvent.getKeyCode())) {
			processText();
		}
		
		// Returning false leaves the event unconsumed, so the default handling still runs.
		return false;
	}

	@Override
	public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
		// Only the key release counts, so one Back press submits once rather than on both down and
		// up.
		if( KeyEvent.ACTION_UP == keyEvent.getAction() && KeyEvent.KEYCODE_BACK == keyCode){
			processText();
		}
		
		return false;
	}

	@Override
	public void afterTextChanged(Editable s) {
		if(s == null) return ;
		Log.d(TAG,"afterTextChanged>>>"+s.toString());
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		// Do nothing
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before,
			int count) {
		// Do nothing
		
	}
	/**
	 * 将输入框文本交给监听器处理
	 */
	public void processText(){
		// Any exception thrown while reading or relaying is printed and swallowed, so a failing
		// listener never reaches the caller.
		try {
			String text = mEditText.getText().toString();
			if(text == null) return ;	
			if(onTextChanged != null){
				onTextChanged.processText(text);
			}
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	
	}
	
	public void setOnTextChanged(OnTextChanged onTextChanged) {
		this.onTextChanged = onTextChanged;
	}
	
	public interface  OnTextChanged{
		public void processText(String text);
	}
}
