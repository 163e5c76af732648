/*
 * Builds the share picker as an AlertDialog whose rows come from an ItemAdapter. Its row clicks,
 * its cancel button and its cancel listener all go to one ItemListener. The listener holds the
 * same list as the adapter, so a row position maps straight to its item. A row leads to onSelect;
 * the cancel button or a cancel of the dialog leads to onCancel.
 */
package com.mitetor.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * The share picker: a list of share targets (icon and title). A pick goes to the callback's
 * onSelect, closing the list without a pick to its onCancel.
 */
public class ShareDialogHelper {

    /**
     * A share target: its icon (a mipmap) and title.
     */
    public static class ShareItem {
        public final Drawable icon;
        public final String title;

        public ShareItem(Context context, int iconResId, String title) {
            // The drawable is loaded once, when the item is made, not for each row drawn.
            this.icon = context.getResources().getDrawable(iconResId);
            this.title = title;
        }
    }

    public static void showShareDialog(Activity activity, List<ShareItem> items, ShareSelectCallback callback) {
        ItemListener listener = new ItemListener(items, callback);
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setAdapter(new ItemAdapter(activity, items), listener)
                .setNegativeButton(android.R.string.cancel, listener)
                .setOnCancelListener(listener)
                .create();
        dialog.show();
    }

    /**
     * One row per item: the icon left of the title.
     */
    public static class ItemAdapter extends ArrayAdapter<ShareItem> {

        public ItemAdapter(Context context, List<ShareItem> items) {
            // Resource id 0 is never inflated, because getView below builds each row itself.
            super(context, 0, items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused only if it is a TextView; otherwise a new one is made.
            TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(getContext());
            // 12 dp in pixels, used for both the padding and the icon gap; e.g. density 2.0 gives
            // 24 px.
            int pad = (int) (12 * getContext().getResources().getDisplayMetrics().density);
            ShareItem item = getItem(position);
            row.setPadding(pad, pad, pad, pad);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setCompoundDrawablePadding(pad);
            row.setCompoundDrawablesWithIntrinsicBounds(item.icon, null, null, null);
            row.setText(item.title);
            row.setId(android.R.id.text1);
            return row;
        }
    }

    /**
     * A row picks its item; the cancel button or back cancels.
     */
    public static class ItemListener implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {
        public final List<ShareItem> items;
        public final ShareSelectCallback callback;

        public ItemListener(List<ShareItem> items, ShareSelectCallback callback) {
            this.items = items;
            this.callback = callback;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            // Row clicks give a position of 0 or more, while dialog buttons give negative
            // constants (BUTTON_NEGATIVE is -2), so the cancel button lands in onCancel.
            if (which >= 0) {
                callback.onSelect(items.get(which));
            } else {
                callback.onCancel();
            }
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            callback.onCancel();
        }
    }
}
