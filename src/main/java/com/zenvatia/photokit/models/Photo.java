/*
 * Represents a photo from a source, identified by id. The image and thumbnail URIs are kept as
 * strings, which keeps the object Serializable, and each getter parses them again on every call.
 * The image URI's scheme decides whether the photo is local or network. isLocalFileReady checks
 * either the original file or the downloaded copy recorded with setLocalFileUriString. Optional
 * expiry, selection state, dimensions and related photos are set afterwards through setters.
 */
package com.zenvatia.photokit.models;

import android.net.Uri;
import android.webkit.URLUtil;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zenvatia.photokit.SourceTypeEnum;

import java.io.File;
import java.io.Serializable;
import java.util.List;

public class Photo implements Serializable {

    @NonNull
    private final String mId;

    @NonNull
    private SourceTypeEnum mSourceTypeEnum;

    @NonNull
    private final String mImageUriString;

    @NonNull
    private final String mThumbnailUriString;

    @NonNull
    private String mLocalFileUriString;

    @NonNull
    private String mName;

    @Nullable
    private String mDate;

    private int mHeight;

    private int mWidth;

    private int mOrientation;

    private String mChecksum;

    private boolean mIsSelected;

    private long mExpirationTimestamp;

    private List<Photo> relatedPhotos;

    @Nullable
    private String previewUrlString = null;

    /**
     * Only the id, the two URIs and the source type are set here; the source type may be null.
     * mName, mLocalFileUriString, mDate and mChecksum stay null until their setters run.
     */
    public Photo(@NonNull String id, @NonNull Uri imageUri, @NonNull Uri thumbnailUri, @Nullable SourceTypeEnum sourceTypeEnum) {
        mId = id;
        mImageUriString = imageUri.toString();
        mThumbnailUriString = thumbnailUri.toString();
        mSourceTypeEnum = sourceTypeEnum;
    }

    @NonNull
    public String getId() {
        return mId;
    }

    /**
     * Returns Uri.EMPTY instead of null when no string is stored.
     */
    @NonNull
    public Uri getUri() {

        if(mImageUriString == null){
            return Uri.EMPTY;
        }else{
            return Uri.parse(mImageUriString);
        }

    }

    @NonNull
    public Uri getThumbnailUri() {

        if(mThumbnailUriString == null){
            return Uri.EMPTY;
        }else{
            return Uri.parse(mThumbnailUriString);
        }

    }

    public void setLocalFileUriString(@NonNull String localFileUriString) {
        mLocalFileUriString = localFileUriString;
    }

    @NonNull
    public String getLocalFileUriString() {
        return mLocalFileUriString;
    }

    @NonNull
    public String getName() {
        return mName;
    }

    public void setName(@NonNull String name) {
        mName = name;
    }

    @Nullable
    public String getDate() {
        return mDate;
    }

    public void setDate(@NonNull String date) {
        mDate = date;
    }

    public int getHeight() {
        return mHeight;
    }

    public void setHeight(int height) {
        mHeight = height;
    }

    public int getWidth() {
        return mWidth;
    }

    public void setWidth(int width) {
        mWidth = width;
    }

    public int getmOrientation() {
        return mOrientation;
    }

    public void setmOrientation(int mOrientation) {
        this.mOrientation = mOrientation;
    }

    @Nullable
    public String getChecksum() {
        return mChecksum;
    }

    public void setChecksum(@NonNull String checkSum) {
        this.mChecksum = checkSum;
    }

    public boolean isSelected() {
        return mIsSelected;
    }

    public void setSelected(boolean selected) {
        mIsSelected = selected;
    }

    public SourceTypeEnum getSourceTypeEnum() {
        return mSourceTypeEnum;
    }

    public void setExpirationTimestamp(long expirationTimestamp) {
        mExpirationTimestamp = expirationTimestamp;
    }

    /**
     * An expiration of 0 means the photo never expires. Otherwise it stays valid while the current
     * millisecond time is before the stored timestamp.
     */
    public boolean isValid() {
        return mExpirationTimestamp == 0 || System.currentTimeMillis() < mExpirationTimestamp;
    }

    /**
     * This overloads rather than overrides Object.equals, so it is only chosen when the argument's
     * static type is Photo. It compares ids alone.
     */
    public boolean equals(Photo other) {
        return other != null && mId.equals(other.getId());
    }

    public boolean isLocalPhoto() {
        return !isNetworkPhoto();
    }

    /**
     * True only for http or https URLs; content:, file: and similar schemes count as local.
     */
    public boolean isNetworkPhoto() {
        return URLUtil.isNetworkUrl(mImageUriString);
    }

    /**
     * Picks which file to check: the original for a local photo, or the downloaded copy for a
     * network photo once its local URI has been set.
     */
    public boolean isLocalFileReady() {

        File localFile = null;

        if (isLocalPhoto()) {
            localFile = new File(getUri().getPath()); // local photo is the original
        } else if (isNetworkPhoto() && mLocalFileUriString != null) {
            localFile = new File(Uri.parse(mLocalFileUriString).getPath()); // downloaded copy of a network photo
        }

        // Ready only when the path names an existing regular file with at least one byte.
        return localFile != null && !localFile.isDirectory() && localFile.exists() && localFile.length() > 0;
    }

    public List<Photo> getRelatedPhotos() {
        return relatedPhotos;
    }

    public void setRelatedPhotos(List<Photo> relatedPhotos) {
        this.relatedPhotos = relatedPhotos;
    }

    /**
     * Divides the shorter side by the longer, so orientation doesn't matter: 4000x3000 and
     * 3000x4000 both give 0.75. If one dimension is 0 the result is 0, and if both are 0 it is
     * NaN.
     */
    public double getPhotoRatio() {

        double trueSmallest = Math.min(mWidth, mHeight);
        double trueLargest = Math.max(mWidth, mHeight);

        return trueSmallest / trueLargest;

    }

    @Nullable
    public String getPreviewUrlString() {
        return previewUrlString;
    }

    public void setPreviewUrlString(@Nullable String previewUrlString) {
        this.previewUrlString = previewUrlString;
    }

}
