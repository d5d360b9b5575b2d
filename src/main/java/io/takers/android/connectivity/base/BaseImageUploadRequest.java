/*
 * Supplies the upload bytes for image uploads. It decodes the stored file into a Bitmap and
 * re-encodes it as JPEG at quality 100, and results are typed as FileObject.
 */
package io.takers.android.connectivity.base;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import io.takers.android.connectivity.listeners.ServerErrorListener;
import io.takers.android.connectivity.listeners.ServerSuccessListener;
import io.takers.android.parseJsonEntities.requestReplyEntities.FileObject;

import java.io.ByteArrayOutputStream;
import java.io.File;

abstract public class BaseImageUploadRequest extends BaseFileUploadRequest {

    private File file;

    public BaseImageUploadRequest(Activity activity, final File file, int fileType, FileUploadProgressListener uploadProgressListener, ServerSuccessListener successListener, ServerErrorListener errorListener) {

        super(activity, fileType, uploadProgressListener, successListener, errorListener);
        this.file = file;
    }

    @Override
    protected Class<?> getResultEntityClass() {
        return FileObject.class;
    }

    @Override
    protected ByteArrayOutputStream getFileStream() {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // decodeFile returns null for a missing or non-image file. compress then throws
        // NullPointerException, which the base's upload task turns into an error callback.
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        // Always re-encodes as JPEG whatever the source format, so a PNG's transparency or a GIF's
        // animation is lost.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        return baos;
    }


}
