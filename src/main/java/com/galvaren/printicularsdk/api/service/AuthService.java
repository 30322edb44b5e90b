package com.galvaren.printicularsdk.api.service;

import com.galvaren.printicularsdk.model.json.S3Credentials;

import io.reactivex.Single;

import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Plain JSON service for upload credentials.
 */
public interface AuthService {

    @GET("1.0/users/0/s3credentials")
    Single<S3Credentials> getS3Credentials(@Query("deviceToken") String deviceToken);
}
