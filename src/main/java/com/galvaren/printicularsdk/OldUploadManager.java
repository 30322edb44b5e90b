package com.galvaren.printicularsdk;

import android.content.Context;

import com.galvaren.printicularsdk.api.callback.PrinticularUploadCallback;
import com.galvaren.printicularsdk.api.service.AuthService;
import com.galvaren.printicularsdk.api.service.PrinticularService;
import com.galvaren.printicularsdk.model.jsonapi.Image;
import com.galvaren.printicularsdk.utils.Md5Utils;
import com.zenvatia.photokit.models.Photo;

import io.reactivex.Maybe;

import java.util.List;

/**
 * The upload of the Context overload: UploadManager's work, always through the standard S3
 * endpoint.
 */
public class OldUploadManager extends UploadManager {

    public OldUploadManager(AuthService authService, PrinticularService printicularService, String deviceId, Md5Utils md5Utils) {
        super(authService, printicularService, deviceId, md5Utils);
    }

    public Maybe<Image[]> beginImageUploadProcess(Context context, List<Photo> photos,
                                                  PrinticularUploadCallback<Image[]> callback) {
        return upload(photos, callback, false);
    }
}
