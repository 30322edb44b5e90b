package com.galvaren.printicularsdk.api.callback;

/**
 * Upload callback: onProgress is called once per uploaded photo, onImageFailure once per photo
 * that failed.
 */
public interface PrinticularUploadCallback<T> extends PrinticularCallback<T> {

    void onProgress(Double progress, String photoId, Object image);

    void onImageFailure(Throwable error);
}
