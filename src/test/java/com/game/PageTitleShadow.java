package com.game;

import android.webkit.WebView;

import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * A web view's title as a browser engine gives it: the loaded page's title (GameHost.page), which
 * a script run in the page leaves as it was. Robolectric's own answers the last URL loaded.
 */
@Implements(WebView.class)
public class PageTitleShadow extends ShadowWebView {
    String title;

    @Implementation
    @Override
    protected String getTitle() {
        return title != null ? title : super.getTitle();
    }

    @Implementation
    @Override
    protected void loadUrl(String url, Map<String, String> headers) {
        super.loadUrl(url, headers);
        if (!url.startsWith("javascript:")) title = null;
    }
}
