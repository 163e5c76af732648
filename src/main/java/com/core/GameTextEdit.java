/*
 * Single-line edit field that sits in a bar supplied by the caller, and shows or hides that bar
 * together with the soft keyboard. option() must run first: it hides the bar and installs a
 * GameTextInputWrapper. The wrapper's callbacks relay finished text to the listener set through
 * setOnTextChanged.
 */
package com.core;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.util.Timer;
import java.util.TimerTask;

public class GameTextEdit extends  EditText{

	private GameTextInputWrapper mTextInputWrapper = null;
	private OnTextChanged onTextChanged = null;
	private ViewGroup editorGroup = null;
	public GameTextEdit(Context context, ViewGroup editorGroup) {
		super(context);
		// Only this constructor sets editorGroup, and option, openSoftKeyboard and
		// closeSoftKeyboard all use it.
		this.editorGroup = editorGroup;
		
	}

	public GameTextEdit(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public GameTextEdit(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void setOnTextChanged(OnTextChanged onTextChanged) {
		this.onTextChanged = onTextChanged;
	}
	
	public void option(){
			
		this.editorGroup.setVisibility(View.GONE);
		// DONE gives the keyboard a Done action that the wrapper reacts to; NO_EXTRACT_UI stops
		// the keyboard from switching to a full-screen editor in landscape.
		setImeOptions(EditorInfo.IME_ACTION_DONE
				|EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		
		setSingleLine();
		mTextInputWrapper = new GameTextInputWrapper(this);
		// The wrapper's callback is relayed here, so the listener may be set before or after
		// option(); with no listener set, the text is dropped.
		mTextInputWrapper.setOnTextChanged(new GameTextInputWrapper.OnTextChanged() {
			
			@Override
			public void processText(String text) {
				if (onTextChanged != null) {
					onTextChanged.processText(text);
				}
				
			}
		});
		setOnKeyListener(mTextInputWrapper);
		setOnEditorActionListener(mTextInputWrapper);
		
	}

	/**
	 * 打开系统编辑框
	 * @param text 输入框文本
	 * @param maxCh 最大字符数
	 * @param cursor 光标位置
	 * @param boxType 输入框类型
	 */
	public void openSoftKeyboard(String text,int maxCh,int cursor,int boxType){
		this.editorGroup.setVisibility(View.VISIBLE);
		// Types 0, 1 and any unknown value give plain text, 2 gives numbers and 3 gives masked
		// password text.
		switch (boxType) {
		case 0:
		case 1:
		    setInputType(InputType.TYPE_CLASS_TEXT);
		    break;
		case 2:
		    setInputType(InputType.TYPE_CLASS_NUMBER);
		    break;
		case 3:
		    setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		    break;
		default:
		    setInputType(InputType.TYPE_CLASS_TEXT);
		    break;
		}
		this.setText(text);
		// The cursor is capped at the end of the text: with text "abc" and cursor 7, the selection
		// lands at 3.
		if(cursor >text.length())
		{
			cursor = text.length();
		}
		this.setSelection(cursor);
		this.requestFocus();
		
		// 延迟弹出软键盘
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {

		    public void run() {
				InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			    if (imm != null) {
					imm.showSoftInput(GameTextEdit.this, 0);
			    }
			    timer.cancel();
		    }
		}, 200);

	}
	
	/**
	 * 关闭系统编辑框
	 */
	public void closeSoftKeyboard(){
		// Hides the bar first, then asks the input method to close the keyboard for this view's
		// window.
		this.editorGroup.setVisibility(View.GONE);
		InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);		  
		imm.hideSoftInputFromWindow(getWindowToken(), 0);	
		
	}
	
	/**
	 * Does nothing until option() has created the wrapper.
	 */
	public void processText(){
		if(mTextInputWrapper != null) mTextInputWrapper.processText();
	}
	
	public interface  OnTextChanged{
		public void processText(String text);
	}
}
