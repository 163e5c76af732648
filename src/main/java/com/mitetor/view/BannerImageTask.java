/*
 * The fetch runs off the UI thread in doInBackground. onPostExecute, on the UI thread, sets the
 * bitmap only when one came back.
 */
package com.mitetor.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches a banner image by its URL and shows it in the view; a failed fetch leaves the view empty.
 */
public class BannerImageTask extends AsyncTask<String, Void, Bitmap>
{
    public final ImageView imageView;
    public BannerImageTask(final ImageView imageView)
    {
        this.imageView = imageView;
    }

    @Override
    public Bitmap doInBackground(final String... urls) {
        HttpURLConnection conn = null;
        try {
            // Only the first URL passed to execute is used.
            conn = (HttpURLConnection)new URL(urls[0]).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            // Any status but 200 gives null without reading the body.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            final InputStream in = conn.getInputStream();
            // decodeStream gives null for data it cannot decode, which onPostExecute then ignores
            // like a failed fetch.
            final Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            return bitmap;
        } catch (Exception e) {
            return null;
        } finally {
            // Runs on every path, including an exception.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    @Override
    public void onPostExecute(final Bitmap bitmap) {
        if (bitmap != null) {
            this.imageView.setImageBitmap(bitmap);
        }
    }
}
