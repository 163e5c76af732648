package com.core;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GameTextEditTest {

    @Test
    public void openShowsTheBarClampsTheCaretAndEachSubmitHandsOverTheText() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout bar = new FrameLayout(activity);
        GameTextEdit edit = new GameTextEdit(activity, bar);
        bar.addView(edit);
        activity.setContentView(bar);
        List<String> got = new ArrayList<>();
        edit.setOnTextChanged(got::add);
        edit.option();
        assertEquals(View.GONE, bar.getVisibility());

        edit.openSoftKeyboard("abc", 3, 10, 2);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(3, edit.getSelectionStart());

        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        edit.setText("hello");
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(List.of("abc", "hello"), got);

        edit.closeSoftKeyboard();
        assertEquals(View.GONE, bar.getVisibility());
    }
}
