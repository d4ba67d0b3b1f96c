// Stand-in for the Facebook SDK's SharePhotoContent.
package com.facebook.share.model;

import java.util.ArrayList;
import java.util.List;

public final class SharePhotoContent extends ShareContent {

    private final List<SharePhoto> photos;
    private final ShareHashtag hashtag;

    private SharePhotoContent(Builder builder) {
        photos = new ArrayList<>(builder.photos);
        hashtag = builder.hashtag;
    }

    @Override
    public String describe() {
        StringBuilder sb = new StringBuilder("photo");
        for (SharePhoto photo : photos) {
            sb.append('|').append(photo.describe());
        }
        return sb.append('|').append(hashtag != null ? hashtag.getHashtag() : "").toString();
    }

    public static final class Builder {
        private final List<SharePhoto> photos = new ArrayList<>();
        private ShareHashtag hashtag;

        public Builder addPhoto(SharePhoto photo) {
            if (photo != null) {
                photos.add(photo);
            }
            return this;
        }

        public Builder setShareHashtag(ShareHashtag hashtag) {
            this.hashtag = hashtag;
            return this;
        }

        public SharePhotoContent build() {
            return new SharePhotoContent(this);
        }
    }
}
