/*
 * Loads bitmaps for display, first from a per-URL file under the app's external pictures directory
 * and otherwise by download on an AsyncTask, which then writes that file. loadImage returns the
 * bitmap only on a cache hit. On a miss it returns null, and the result reaches the ImageView and
 * callback later, on the main thread. Both paths can scale before display, while the cache file
 * holds the unscaled download.
 */
package io.takers.android.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.ImageView;

import io.takers.android.globals.AppPreferences;
import io.takers.android.globals.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class ImageLoader {

    /**
     * Returns "success" after writing, and null if the file already exists or writing fails, so an
     * existing cached file is never overwritten. A failed write leaves no file behind.
     */
    public static String saveBitmap(File file, Bitmap bitmap) {
        if(file.exists())
            return null;

        try (FileOutputStream ostream = new FileOutputStream(file)) {
            // The cache is stored as JPEG at quality 90, so a cached image is lossy even if the
            // source was lossless.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, ostream);
            ostream.flush();
        } catch (Exception e) {
            e.printStackTrace();
            // This is also reached when the bitmap is null, as after a failed download; the empty
            // file opened above is then removed.
            file.delete();
            return null;
        }
        return "success";
    }

    /**
     * Load a bitmap from local cache if available or from remote server
     * Also saves the downloaded bitmap to local cache
     * A scale of 0.0 or less means no scaling
     */
    public static Bitmap loadImage(Context context, String url, ImageView imageView, String localFileDir, double scale) {
        // This variant passes no callback and sends no Authorization header.
        return loadImage(context, url, imageView, localFileDir, scale, null, false);
    }

    /**
     * With localFileDir null, nothing is read from or written to disk, and every call downloads.
     */
    public static Bitmap loadImage(Context context, String url, ImageView imageView, String localFileDir, double scale, BitmapCallback callback, boolean authRequired) {
        Bitmap bmp = null;

        String imagePath = null;
        File file = null;
        try {
            if (localFileDir != null) {
                imagePath = getImagePath(context, localFileDir);

                // The cache name is the whole URL with every character but letters, digits and dots
                // made '_', so ".../a/pic.jpg" and ".../b/pic.jpg" get files of their own.
                String fileName = url.replaceAll("[^A-Za-z0-9.]", "_");
                file = new File(imagePath + "/" + fileName);
                String fileAbsolutePath = file.getAbsolutePath();

                bmp = null;
                try {
                    // decodeFile returns null for a missing or undecodable file, which sends
                    // control to the download branch.
                    bmp = BitmapFactory.decodeFile(fileAbsolutePath);
                } catch (Exception e) {
                    // not cached, download below
                }
            }

            if (bmp == null) {
                if (file != null) {
                    File folder = new File(imagePath);

                    try {
                        // mkdir creates only the last folder level below the pictures root.
                        folder.mkdir();
                    } catch (Exception e) {
                        e.printStackTrace();
                        return bmp;
                    }
                }

                try {
                    // The task runs asynchronously, and this call returns null right after
                    // starting it.
                    new DownloadTask(file, url, imageView, scale, callback, authRequired).execute();
                } catch (Exception e) {
                    e.printStackTrace();
                    return bmp;
                }
            } else {
                if (scale > 0.0) {
                    try {
                        // Example: a 200x100 cached bitmap with scale 0.5 becomes 100x50; the
                        // casts truncate, so 0.33 gives 66x33.
                        bmp = AppUtils.scaleBitmap(bmp, (int) (bmp.getWidth() * scale), (int) (bmp.getHeight() * scale));
                    } catch (Exception e) {
                        e.printStackTrace();
                        return bmp;
                    }
                }

                if(callback!=null)
                {
                    try {
                        // On a cache hit the callback runs synchronously, before the ImageView is
                        // set, and always gets the scaled bitmap.
                        callback.onBitmapLoaded(bmp);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return bmp;
                    }
                }

                if (imageView != null) {
                    try {
                        imageView.setImageBitmap(bmp);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return bmp;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return bmp;
        }
        return bmp;
    }

    private static String getImagePath(Context context, String localFileDir) {
        // getExternalFilesDir can return null when shared storage is unavailable, making toString
        // throw; loadImage's outer handler catches that.
        String rootDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES).toString();
        File root = new File(rootDir);
        if (!root.exists()) {
            return null;
        }
        // The result is the pictures root plus localFileDir, for example root/avatars for
        // "avatars".
        return (root.getPath() + "/" + localFileDir);
    }

    /**
     * Carries one request from loadImage to the main thread: doInBackground fills bitmap, then
     * showResult displays, caches and reports it.
     */
    private static class DownloadTask extends AsyncTask<Object, Void, Void> {

        private File file;
        private String url;
        private ImageView imageView;
        private Bitmap bitmap;
        private double scale;
        private boolean authRequired;
        BitmapCallback callback;

        private DownloadTask(File file, String url, ImageView imageView, double scale, BitmapCallback callback, boolean authRequired) {
            this.file = file;
            this.url = url;
            this.imageView = imageView;
            this.scale = scale;
            this.authRequired = authRequired;
            this.callback = callback;
        }

        protected Void doInBackground(Object... parms) {
            try {
                // This runs off the main thread; any connection or decode error leaves bitmap
                // null.
                URLConnection conn = new URL(url).openConnection();
                if(authRequired)
                    conn.setRequestProperty("Authorization", "Bearer " + AppPreferences.getUserAccessToken());
                try (InputStream in = conn.getInputStream()) {
                    bitmap = BitmapFactory.decodeStream(in);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // onPostExecute runs on the main thread, so touching the ImageView here is allowed.
            showResult(result);
        }

        protected void showResult(Void nothing) {
            // The unscaled reference is kept for the cache file before bitmap may be replaced by a
            // scaled copy.
            Bitmap downloaded = bitmap;
            if (imageView != null) {
                // This replaces the field, so the callback also gets the scaled bitmap, but only
                // when an ImageView was given. The file keeps the downloaded one, as a cache hit
                // scales it again.
                if (scale > 0.0 && bitmap != null) {
                    bitmap = AppUtils.scaleBitmap(bitmap, (int) (bitmap.getWidth() * scale), (int) (bitmap.getHeight() * scale));
                }
                imageView.setImageBitmap(bitmap);
            }

            if (file != null) {
                saveBitmap(file, downloaded);
            }

            if(callback!=null)
            {
                // After a failed download the callback receives null.
                callback.onBitmapLoaded(bitmap);
            }
        }
    }

    public interface BitmapCallback {
        void onBitmapLoaded(Bitmap bitmap);
    }
}
