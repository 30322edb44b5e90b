package com.galvaren.printicularsdk.api.service;

import com.galvaren.printicularsdk.PrinticularSDK;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds the SDK's client key (X-Client-Key) and device id (X-Device-Id) to every request. A value
 * the SDK does not hold is left out.
 */
public class AuthenticationInterceptor implements Interceptor {

    private final PrinticularSDK sdk;

    public AuthenticationInterceptor(PrinticularSDK sdk) {
        this.sdk = sdk;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request.Builder builder = chain.request().newBuilder();
        if (sdk.getClientKey() != null) {
            builder.header("X-Client-Key", sdk.getClientKey());
        }
        if (sdk.getDeviceId() != null) {
            builder.header("X-Device-Id", sdk.getDeviceId());
        }
        return chain.proceed(builder.build());
    }
}
