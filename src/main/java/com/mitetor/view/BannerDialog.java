/*
 * The dialog's views are built once, in onCreate, from the list setBanners gave, so the list must
 * be set before the dialog is first shown. Each banner image carries its PayParams as its tag and
 * starts its own BannerImageTask. onClick reads that tag to tell a banner from Close, and every
 * dismissal ends in onDismiss, which finishes the host activity.
 */
package com.mitetor.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mitetor.Bean.PayParams;
import com.mitetor.ui.WebviewActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The banners that BannerLoadTask reads, in PayParams: title in orderNo, image at token (the
 * shared httpUrl) + productId (bgUrl), target in notifyUrl, verified when the target opens. They
 * stand one under the other in an InterceptYLinearLayout (a drag settles on one banner); tapping
 * the image of a verified banner opens its target in WebviewActivity. "Close" (or back) closes the
 * dialog and finishes the activity it was shown for, as BannerLoadTask does when there are none.
 */
public class BannerDialog extends Dialog implements View.OnClickListener, DialogInterface.OnDismissListener
{
    public final Activity activity;
    /**
     * Starts empty, so a dialog shown without setBanners has only Close.
     */
    public List<PayParams> banners = new ArrayList<PayParams>();

    public BannerDialog(final Activity activity, final int themeResId) {
        super(activity, themeResId);
        this.activity = activity;
        // Back cancels the dialog, and a cancel also dismisses it, so both paths reach onDismiss.
        this.setOnDismissListener(this);
    }

    public void setBanners(final List<PayParams> banners) {
        // The list is kept as given and is read only when onCreate runs.
        this.banners = banners;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 12 dp in pixels: at density 2.0 the padding is 24 px.
        final int pad = (int)(12 * this.activity.getResources().getDisplayMetrics().density);
        final LinearLayout root = new LinearLayout(this.activity);
        root.setOrientation(LinearLayout.VERTICAL);
        final TextView close = new TextView(this.activity);
        close.setText("Close");
        close.setGravity(Gravity.END);
        close.setPadding(pad, pad, pad, pad);
        close.setOnClickListener(this);
        root.addView(close, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        final InterceptYLinearLayout list = new InterceptYLinearLayout(this.activity);
        for (final PayParams banner : this.banners) {
            final LinearLayout item = new LinearLayout(this.activity);
            item.setOrientation(LinearLayout.VERTICAL);
            item.setPadding(pad, 0, pad, pad);
            final ContentTextView title = new ContentTextView(this.activity);
            title.setText(banner.getOrderNo());
            item.addView(title);
            final ImageView image = new ImageView(this.activity);
            image.setAdjustViewBounds(true);
            // The tag is what makes onClick treat this view as a banner; Close has none.
            image.setTag(banner);
            image.setOnClickListener(this);
            item.addView(image, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Token and productId are joined with nothing between them, so the token must end
            // where the image path begins.
            new BannerImageTask(image).execute(banner.getToken() + banner.getProductId());
            list.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // Height 0 with weight 1 gives the list the window height left under Close. That exact
        // height is what lets InterceptYLinearLayout scroll taller content.
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        this.setContentView(root);
        this.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onClick(final View view) {
        if (!(view.getTag() instanceof PayParams)) {
            this.dismiss();
            return;
        }
        final PayParams banner = (PayParams)view.getTag();
        // Taps on an unverified banner do nothing and leave the dialog open.
        if (banner.isVerified()) {
            final Intent intent = new Intent(this.activity, WebviewActivity.class);
            intent.putExtra("url", banner.getNotifyUrl());
            // The extra key is "tittle" as spelled, and the banner title goes there.
            intent.putExtra("tittle", banner.getOrderNo());
            this.activity.startActivity(intent);
        }
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        this.activity.finish();
    }
}
