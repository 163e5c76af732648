/*
 * Creates an AlertDialog builder for the given activity, inflates the payment chooser layout by
 * its resource name through ResourceUtils2, and looks up the text view with id name googlepay in
 * that layout.
 */
package com.mitetor.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.mitetor.utils.ResourceUtils2;

/**
 * Inflates the payment chooser layout.
 */
public class PayDialogHelper {
    public static void showPayChooser(final Activity activity) {

        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = LayoutInflater.from(activity);
        View v = inflater.inflate(ResourceUtils2.getLayoutId("ulu_pay_choose"), null);
        TextView googleTv = v.findViewById(ResourceUtils2.getIdId("googlepay"));
    }
}
