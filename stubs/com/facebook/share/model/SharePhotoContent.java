package com.facebook.share.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Facebook SDK's SharePhotoContent: photos and a hashtag for the share dialog.
 */
public class SharePhotoContent {
    private final List<SharePhoto> photos;
    private final ShareHashtag shareHashtag;

    private SharePhotoContent(List<SharePhoto> photos, ShareHashtag shareHashtag) {
        this.photos = photos;
        this.shareHashtag = shareHashtag;
    }

    public List<SharePhoto> getPhotos() {
        return photos;
    }

    public ShareHashtag getShareHashtag() {
        return shareHashtag;
    }

    public static class Builder {
        private final List<SharePhoto> photos = new ArrayList<>();
        private ShareHashtag shareHashtag;

        public Builder addPhoto(SharePhoto photo) {
            photos.add(photo);
            return this;
        }

        public Builder setShareHashtag(ShareHashtag shareHashtag) {
            this.shareHashtag = shareHashtag;
            return this;
        }

        public SharePhotoContent build() {
            return new SharePhotoContent(new ArrayList<>(photos), shareHashtag);
        }
    }
}
