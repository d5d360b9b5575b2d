/*
 * Uploads a user picture by PUT to the users path plus an api suffix, using the Base64 image
 * upload of its base classes, and types the reply as FileObject. Both setUserId and setApi must be
 * called before execute, which otherwise throws one of the two nested exceptions.
 */
package io.takers.android.connectivity;

import android.app.Activity;
import android.content.Context;

import com.android.volley.Request;

import io.takers.android.connectivity.base.BaseImageUploadRequest;
import io.takers.android.connectivity.listeners.ServerErrorListener;
import io.takers.android.connectivity.listeners.ServerSuccessListener;
import io.takers.android.parseJsonEntities.requestReplyEntities.FileObject;

import java.io.File;

public class UserPictureImageUploadRequest extends BaseImageUploadRequest {
    private String userId;
    /**
     * URL suffix set by setApi. It is separate from the api parameter of getUrl, which is ignored.
     */
    private String api;

    public UserPictureImageUploadRequest(Activity activity, final File file, int fileType, FileUploadProgressListener fileUploadProgressListener, ServerSuccessListener successListener, ServerErrorListener errorListener) {
        super(activity, file, fileType, fileUploadProgressListener, successListener, errorListener);
    }

    /**
     * Inner, not static, so each instance is bound to an enclosing request.
     */
    public class UserIdNotSetException extends RuntimeException {
    }

    public class ApiNotSetException extends RuntimeException {
    }

    @Override
    protected Class<?> getResultEntityClass() {
        return FileObject.class;
    }

    @Override
    protected String getUrl(String api) {
        // The suffix comes from the field, never from the parameter.
        return super.getUrl("users" + withSuffixIfExists(this.api));
    }

    public UserPictureImageUploadRequest setApi(String api) {
        this.api = api;
        return this;
    }

    public UserPictureImageUploadRequest setUserId(String userId) {
        this.userId = userId;
        return this;
    }

    @Override
    public Request execute(Context context, Object cancelTag, boolean shouldCache) {
        // These checks run before the base's network check, so a missing id or api throws even
        // when offline, and no upload starts.
        if (userId == null) throw new UserIdNotSetException();
        if (api == null) throw new ApiNotSetException();
        return super.execute(context, cancelTag, shouldCache);
    }

    /**
     * PUT replaces the base's POST.
     */
    @Override
    protected int getRequestMethod() {
        return Request.Method.PUT;
    }

}
