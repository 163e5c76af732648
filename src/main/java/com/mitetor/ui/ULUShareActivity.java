/*
 * Full-screen activity that opens a share chooser. onCreate reads the orientation, image, text and
 * link extras, builds the chooser entries through checkAndAddItem, and passes the link and text to
 * ShareSelectCallback for the chosen entry. Each entry appears only if its string flag is "1", its
 * icon exists, and its app is installed where a package is named.
 */
package com.mitetor.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.mitetor.SdkBase;
import com.mitetor.uluinterface.ULUShareListener;
import com.mitetor.utils.DialogUtils;
import com.mitetor.utils.ResourceUtils2;

import java.util.ArrayList;
import java.util.List;

public class ULUShareActivity extends AppCompatActivity {

    public Uri imageUri = null;

    /**
     * Static, so one listener is shared by every instance and stays set after the activity
     * finishes.
     */
    public static ULUShareListener mULUShareListener;

    public static void setULUShareListener(ULUShareListener uluShareListener) {
        mULUShareListener = uluShareListener;
    }

    public ULUShareActivity() {
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    private boolean checkAppInstalled(String packageName) {
        if (packageName == null || "".equals(packageName)) {
            return false;
        }
        // Scans every installed package for an exact name match; a null or empty list counts as
        // not installed.
        List<PackageInfo> pinfo = getPackageManager().getInstalledPackages(0);
        if (pinfo == null || pinfo.isEmpty()) {
            return false;
        }
        for (int i = 0; i < pinfo.size(); i++) {
            if (packageName.equals(pinfo.get(i).packageName)) {
                return true;
            }
        }

        return false;
    }

    private void checkAndAddItem(List<ShareDialogHelper.ShareItem> items, String flagId, String imgId, String title,
                                 String pkgName) {
        int flagResId, iconResId;
        try {
            // A missing string resource (id 0 or less) or any flag other than "1", e.g. "0", drops
            // the entry.
            flagResId = ResourceUtils2.getStringId(flagId);
            if (flagResId <= 0) {
                return;
            } else {
                String flag = getResources().getString(flagResId);
                if (!"1".equals(flag)) {
                    return;
                }
            }

            iconResId = ResourceUtils2.getMipmapId(imgId);
            if (iconResId <= 0) {
                return;
            }



            if (TextUtils.isEmpty(title)) {
                return;
            }

            // A null or empty package skips the install check, so that entry depends only on its
            // flag, icon and title.
            if (!TextUtils.isEmpty(pkgName)) {
                if (!checkAppInstalled(pkgName)) {
                    return;
                }
            }

            items.add(new ShareDialogHelper.ShareItem(this,iconResId, title));
        } catch (Throwable error) {
            // Any error, such as a missing resource, skips only this entry; the remaining entries
            // are still checked.
            error.printStackTrace();
        }
    }

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        DialogUtils.init(this, getApplication());
        setContentView(ResourceUtils2.getLayoutId("ulu_translucent"));

        Intent it = getIntent();
        // Without an intent there is nothing to share, so the activity closes before reading
        // extras.
        if(it==null) {
            finish();
            return;
        }
        int orientation = it.getIntExtra("shareOrientation", -1);

        // Only positive values are applied, so the -1 default and 0 leave the orientation
        // unchanged; API level 26 never gets one.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O && orientation > 0) {
            setRequestedOrientation(orientation);
        }

        if(it.getStringExtra("shareImage")!=null) {
            // A parse failure leaves imageUri at its null start value.
            try {
                imageUri = Uri.parse(it.getStringExtra("shareImage"));
            }catch (Exception e){
                e.printStackTrace();
            }
        }else{
            imageUri = null;
        }
        // Missing or empty text and link become empty strings, so the callback never receives
        // null.
        String shareText = it.getStringExtra("shareText");
        if(TextUtils.isEmpty(shareText)) {
            shareText = "";
        }

        String shareLink = it.getStringExtra("shareLink");
        if(TextUtils.isEmpty(shareLink)) {
            shareLink = "";
        }

        List<ShareDialogHelper.ShareItem> items = new ArrayList<>();
        // Entries are tried in a fixed order; the first and third also need an SDK initialization
        // flag, and the third has no package check.
        if(SdkBase.kakaoInitialized) {
            checkAndAddItem(items, "ulu_share_kakao_on", "ulu_kakao", "KakaoTalk", "com.kakao.talk");
        }
        checkAndAddItem(items, "ulu_share_fb_on", "ulu_facebook", "Facebook", "com.facebook.katana");
        if(SdkBase.twitterInitialized) {
            checkAndAddItem(items, "ulu_share_twitter_on", "ulu_twitter", "Twitter", null);
        }

        checkAndAddItem(items, "ulu_share_ins_on", "ulu_ins", "Instagram", "com.instagram.android");

        ShareDialogHelper.showShareDialog(this, items, new ShareSelectCallback(this, shareLink, shareText));

    }

    /**
     * Public way for other objects to close this activity.
     */
    public void finishActivity() {
        finish();
    }
}
