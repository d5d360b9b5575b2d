/*
 * Media file reference with an id, a media type, a file type and a set of size-named URLs read
 * from the "sizes" key. FileURLs offers three fallback chains, and each returns the first URL that
 * is not empty. The chains lean towards large, middle-sized and small images in turn. Two
 * FileObjects compare equal when their fileId values match.
 */
package io.takers.android.parseJsonEntities.requestReplyEntities;

import com.google.gson.annotations.SerializedName;

import io.takers.android.globals.AppUtils;
import io.takers.android.parseJsonEntities.requestReplyEntities.base.JsonEntity;

public class FileObject extends JsonEntity {
    public int fileId;
    public String mediaType;
    @SerializedName("sizes")
    public FileURLs URLs;
    @SerializedName("type")
    public String fileType;

    @Override
    public JsonEntity setDefaultValues() {
        URLs = new FileURLs();
        return this;
    }

    public static class FileURLs extends JsonEntity {
        public String small;
        public String medium;
        public String large;
        public String thumb;
        public String normal;
        public String big;
        public String smarker;
        public String marker;

        /**
         * Checks large, big, medium, normal and small in that order, then returns thumb even if it
         * is empty; smarker and marker are never checked. For example, when only small is set,
         * small is returned.
         */
        public String getLargest() {
            if (!AppUtils.isEmpty(large))
                return large;
            else if (!AppUtils.isEmpty(big))
                return big;
            else if (!AppUtils.isEmpty(medium))
                return medium;
            else if (!AppUtils.isEmpty(normal))
                return normal;
            else if (!AppUtils.isEmpty(small))
                return small;
            else
                return thumb;
        }

        /**
         * Checks normal, medium, big, large and small in that order, then falls back to thumb.
         */
        public String getMedium() {
            if (!AppUtils.isEmpty(normal))
                return normal;
            else if (!AppUtils.isEmpty(medium))
                return medium;
            else if (!AppUtils.isEmpty(big))
                return big;
            else if (!AppUtils.isEmpty(large))
                return large;
            else if (!AppUtils.isEmpty(small))
                return small;
            else
                return thumb;
        }


        /**
         * Checks thumb, small, normal, medium and big in that order, then falls back to large.
         */
        public String getSmallest() {
            if (!AppUtils.isEmpty(thumb))
                return thumb;
            else if (!AppUtils.isEmpty(small))
                return small;
            else if (!AppUtils.isEmpty(normal))
                return normal;
            else if (!AppUtils.isEmpty(medium))
                return medium;
            else if (!AppUtils.isEmpty(big))
                return big;
            else
                return large;
        }

        @Override
        public JsonEntity setDefaultValues() {
            return this;
        }
    }


    /**
     * Compares only the ids and gives false for null. Because it takes a FileObject, it overloads
     * equals rather than overriding the Object version.
     */
    public boolean equals(FileObject fileObject) {
        return fileObject != null && this.fileId == fileObject.fileId;

    }
}
