/*
 * Sets an image from a URL as a view's background, using a file in the app's data directory as a
 * cache. The file is named after the URL's last path segment. On a cache miss the bytes are
 * downloaded on a new thread and written to that file. The background change is then posted to the
 * view's UI thread.
 */
package com.lanveria.payment.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import java.io.FileNotFoundException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class ImageLoader {

    public ImageLoader() {
    }

    public static void loadImage(Context context, String url, final View iv) {
        if (url == null || iv == null) {
            return;
        }
        // For a url ending in "/img/a.png" the path is dataDir + "/a.png", so two URLs with the
        // same last segment share one file.
        final String path = genPath(context, url);
        try {
            Bitmap b = BitmapFactory.decodeFile(path);
            // decodeFile returns null for a missing or undecodable file, and the throw sends both
            // cases to the download branch.
            if (b == null) {
                throw new FileNotFoundException(path);
            }
            iv.setBackgroundDrawable(new BitmapDrawable(b));
        } catch (Exception e) {
            //无文件, 进行下载
            downloadDataInNewThread(url, new Callback<byte[]>() {
                @Override
                public void onCallback(byte[] msg) {
                    // A null array means the download failed, and the view is left as it was.
                    if (msg == null) {
                        return;
                    }
                    try {
                        final Bitmap b = BitmapFactory.decodeByteArray(msg, 0, msg.length);
                        //存到文件去
                        IOUtils.write(msg, path);
                        // The callback runs on the download thread, so the view change is posted
                        // to the UI thread.
                        iv.post(new Runnable() {
                            @Override
                            public void run() {
                                iv.setBackgroundDrawable(new BitmapDrawable(b));
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        }
    }

    public static void downloadDataInNewThread(final String url, final Callback<byte[]> callback) {
        new Thread() {
            public void run() {
                byte[] data = null;
                InputStream is;
                DefaultHttpClient client = new DefaultHttpClient();
                try {
                    HttpGet get = new HttpGet(url);
                    HttpResponse response = client.execute(get);
                    is = response.getEntity().getContent();
                    data = IOUtils.parseIsToByteArray(is);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs whether or not the request succeeded. The callback is always called, with
                // null data on failure.
                client.getConnectionManager().shutdown();
                callback.onCallback(data);
            }
        }.start();
    }

    private static String genPath(Context context, String url) {
        // If the url has no "/", lastIndexOf gives -1 and the whole url becomes the file name.
        String imgName = url.substring(url.lastIndexOf("/") + 1);
        return context.getApplicationInfo().dataDir + "/" + imgName;
    }
}
