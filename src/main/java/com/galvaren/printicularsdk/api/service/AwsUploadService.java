/*
 * Retrofit calls that upload a file straight to an S3 bucket as a multipart form POST, or check
 * whether an object exists. Absolute URLs with a {bucket_name} placeholder override the service's
 * base URL.
 */
package com.galvaren.printicularsdk.api.service;

import com.galvaren.printicularsdk.model.jsonapi.Image;

import io.reactivex.Single;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Response;
import retrofit2.http.HEAD;
import retrofit2.http.HTTP;
import retrofit2.http.Multipart;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Path;

/**
 * Service for uploading images to AWS.
 **/
public interface AwsUploadService {

  /**
   * Form fields from the map come before the file part because S3 POST uploads require the file
   * field after the other fields.
   */
  @HTTP(method = "POST", path = "https://{bucket_name}.s3.amazonaws.com", hasBody = true)
  @Multipart
  Single<Response<Image>> uploadToAws(@Path("bucket_name") String bucketName,
      @PartMap Map<String, RequestBody> params, @Part MultipartBody.Part file);

  /**
   * Same form upload, sent to the bucket's transfer-acceleration endpoint.
   */
  @HTTP(method = "POST", path = "https://{bucket_name}.s3-accelerate.amazonaws.com", hasBody = true) @Multipart
  Single<Response<Image>> uploadToAwsUsingAccelerate(@Path("bucket_name") String bucketName,
      @PartMap Map<String, RequestBody> params, @Part MultipartBody.Part file);

  /**
   * The HEAD call has no body, so the caller reads only the status code of the Response.
   */
  @HEAD("https://{bucket_name}.s3.amazonaws.com/{expected_location}")
  Single<Response<Void>> doesFileExistInS3(@Path("bucket_name") String bucketName,
      @Path("expected_location") String expectedLocation);
}
