/*
 * Lets a subclass supply bytes through getFileStream and sends them from an AsyncTask. The request
 * skips the Volley queue that the JSON requests use. The background task opens the subclass URL
 * and sets the MIME type from fileType and an optional bearer token. It then encodes the bytes and
 * writes them through CountingOutputStream to report progress. A status below 400 is read as text
 * and passed to handleSuccessResponse. Any other status, or any exception, dismisses the progress
 * indicator and calls the error listener with null.
 */
package io.takers.android.connectivity.base;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Base64;

import util.logging.Logger;

import com.android.volley.Request;

import io.takers.android.R;
import io.takers.android.connectivity.listeners.ServerErrorListener;
import io.takers.android.connectivity.listeners.ServerSuccessListener;
import io.takers.android.globals.AppUtils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/**
 * Uploads a Base64-encoded file over HttpURLConnection instead of Volley.
 */
abstract public class BaseFileUploadRequest extends BaseServerRequest {

    private static final String TAG = "FileUploadRequest";
    /**
     * These three constants index fileMIMETypes, so 0 is gif, 1 is jpeg and 2 is png. Their values
     * must keep matching the order of that array.
     */
    public static final int FILE_TYPE_GIF = 0;
    public static final int FILE_TYPE_JPG = 1;
    public static final int FILE_TYPE_PNG = 2;
    /**
     * The Content-Type header is fileMIMETypes[fileType].
     */
    public String[] fileMIMETypes = {"image/gif", "image/jpeg", "image/png"};
    protected Activity activity;
    /**
     * The constructor always overwrites the -1. Any value outside 0 to 2 makes the lookup throw
     * inside the task, and that lands in the error callback.
     */
    protected int fileType = -1;
    /**
     * May be null, and then CountingOutputStream reports no progress.
     */
    protected FileUploadProgressListener fileUploadProgressListener;

    public interface FileUploadProgressListener {
        /**
         * Receives the cumulative bytes written and a whole-number percentage of the encoded
         * length. It is called on the background thread, so UI work must be posted to the main
         * thread.
         */
        void transferred(long numofbytes, int perc);
    }

    /**
     * Stores the listeners in the inherited fields; the file itself is left to subclasses.
     */
    public BaseFileUploadRequest(Activity activity, int fileType, FileUploadProgressListener fileUploadProgressListener, ServerSuccessListener successListener, ServerErrorListener errorListener) {
        this.activity = activity;
        this.fileType = fileType;
        this.fileUploadProgressListener = fileUploadProgressListener;
        this.successListener = successListener;
        this.errorListener = errorListener;
    }

    /**
     * Passes writes through to the wrapped stream and counts the bytes, so that progress can be
     * measured against a known total.
     */
    public static class CountingOutputStream extends FilterOutputStream {

        private final FileUploadProgressListener progListener;
        private long transferred;
        /**
         * Total used for the percentage. For the upload this is the Base64 length, not the
         * original file size.
         */
        private long fileLength;

        public CountingOutputStream(final OutputStream out, long fileLength,
                                    final FileUploadProgressListener listener) {
            super(out);
            this.fileLength = fileLength;
            this.progListener = listener;
            this.transferred = 0;
        }

        /**
         * Single-byte path, which makes one callback per byte.
         */
        public void write(int b) throws IOException {
            out.write(b);
            if (progListener != null) {
                transferred++;
                // Multiplies in long before dividing, so large files do not overflow; 250 of 1000
                // bytes gives 25. With a listener set and fileLength 0, the division throws
                // ArithmeticException.
                int perc = (int) ((transferred * 100) / fileLength);
                progListener.transferred(transferred, perc);
            }
        }

        /**
         * FilterOutputStream.write(byte[]) delegates here, and the range is written in one call
         * instead of byte by byte. The upload therefore gets a single callback at 100 percent.
         */
        public void write(byte[] b, int off, int len) throws IOException {
            out.write(b, off, len);
            if (progListener != null) {
                transferred += len;
                int perc = (int) ((transferred * 100) / fileLength);
                progListener.transferred(transferred, perc);
            }
        }
    }

    /**
     * Expected to return the file stream in a ByteArrayOutputStream
     *
     * @return ByteArrayOutputStream
     */
    protected abstract ByteArrayOutputStream getFileStream();

    /**
     * Starts the upload in the background; always returns null.
     */
    @Override
    public Request execute(Context context, Object cancelTag, boolean shouldCache) {
        // When offline, it shows the no-internet message, dismisses progress and returns without
        // calling either listener.
        if (!AppUtils.isNetworkConnected()) {
            AppUtils.showMessageText(context, AppUtils.getString(R.string.no_internet_title), true, true);
            AppUtils.dismissProgress();
            return null;
        }
        // Upload on a background thread
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... nothing) {

                // Declared outside the try so that finally can disconnect even after a failure.
                HttpURLConnection conn = null;
                try {
                    // Passes an empty api, and the subclass builds the full path.
                    URL url = new URL(getUrl(""));
                    conn = (HttpURLConnection) url.openConnection();
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", fileMIMETypes[fileType]);
                    // HttpURLConnection takes the method by name, such as POST or PUT.
                    conn.setRequestMethod(getRequestMethodString());
                    String authToken = getHeader();
                    // The bearer header is added only when getHeader returns a non-empty token.
                    if (!AppUtils.isEmpty(authToken))
                        conn.setRequestProperty("Authorization", "Bearer " + authToken);

                    OutputStream os = conn.getOutputStream();
                    // The whole file is held in memory twice, as raw bytes and as Base64.
                    // Base64.DEFAULT adds line breaks, so 3000 bytes become 4000 characters plus
                    // newlines.
                    byte[] base64 = Base64.encode(getFileStream().toByteArray(), Base64.DEFAULT);
                    // Only the counting wrapper reports progress; os is closed directly, not
                    // through the wrapper.
                    new CountingOutputStream(os, base64.length, fileUploadProgressListener).write(base64);
                    os.close();

                    Logger.log(TAG, "Request Type: " + getClass().getSimpleName());
                    // Blocks until the server returns a status line.
                    int responseCode = conn.getResponseCode();
                    String serverResponseMessage = conn.getResponseMessage();

                    // Any status below 400, including 3xx, counts as success.
                    if (responseCode < HttpURLConnection.HTTP_BAD_REQUEST) {

                        BufferedReader reader =
                                new BufferedReader(new InputStreamReader(conn.getInputStream()));

                        // Lines are joined without separators.
                        StringBuffer response = new StringBuffer();
                        String line = null;
                        while ((line = reader.readLine()) != null) {

                            response.append(line);
                        }
                        reader.close();

                        Logger.log(TAG, "Response Json: " + response);
                        Logger.log(TAG, response.toString());

                        // The id is taken only after a successful response, so failed uploads
                        // never get one.
                        id = atomicInteger.getAndIncrement();
                        Logger.log(TAG, "Request (" + id + ") Type:   " + getClass().getSimpleName());
                        Logger.log(TAG, "Request (" + id + ") Method: " + getRequestMethodString());
                        Logger.log(TAG, "Request (" + id + ") url:    " + url);
                        Logger.log(TAG, "Request (" + id + ") Json:   " + response.toString());

                        // Passes an empty URL, and runs on this background thread rather than the
                        // main thread.
                        handleSuccessResponse(successListener, response.toString(), id, context, true, "");

                    } else {

                        // Status is 400 or higher.
                        InputStream errorStream = conn.getErrorStream();
                        // With no error body, the error listener is called all the same.
                        if (errorStream != null) {
                            // The \A delimiter makes next() return the whole stream as one token;
                            // an empty stream yields "".
                            Scanner s = new Scanner(errorStream).useDelimiter("\\A");
                            String errormessage = s.hasNext() ? s.next() : "";
                            AppUtils.dismissProgress();
                            // The listener gets null, not a VolleyError, so it must accept null.
                            errorListener.onErrorResponse(null);
                            Logger.log(TAG, errormessage);
                        } else {
                            AppUtils.dismissProgress();
                            errorListener.onErrorResponse(null);
                        }
                    }

                    // Logged for both success and error statuses.
                    Logger.log(TAG, serverResponseMessage);
                } catch (Exception e) {
                    AppUtils.dismissProgress();
                    // Any failure lands here, including a bad fileType index or a null from
                    // getFileStream, and gives a null error callback.
                    errorListener.onErrorResponse(null);

                    e.printStackTrace();
                } finally {
                    // Also closes the response streams that an error left open.
                    if (conn != null) conn.disconnect();
                }
                return null;
            }
        }.execute();
        return null;
    }

    @Override
    protected int getRequestMethod() {
        // POST by default; UserPictureImageUploadRequest overrides it with PUT.
        return Request.Method.POST;
    }

    @Override
    protected boolean requiresUserAccessToken() {
        return true;
    }
}
