package com.galvaren.printicularsdk.model.json;

import com.squareup.moshi.Json;

/**
 * Plain JSON reply of AuthService: the signed S3 POST policy and the bucket it is for.
 */
public class S3Credentials {

    @Json(name = "accessKeyId")
    private String accessKeyId;

    @Json(name = "policy")
    private String policy;

    @Json(name = "signature")
    private String signature;

    @Json(name = "bucket")
    private String bucket;

    public S3Credentials() {
    }

    public String getAccessKeyId() {
        return accessKeyId;
    }

    public String getPolicy() {
        return policy;
    }

    public String getSignature() {
        return signature;
    }

    public String getBucket() {
        return bucket;
    }
}
