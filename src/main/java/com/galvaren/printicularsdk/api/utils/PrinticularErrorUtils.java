package com.galvaren.printicularsdk.api.utils;

import com.galvaren.printicularsdk.model.PrinticularSdkError;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import retrofit2.HttpException;
import retrofit2.Response;
import timber.log.Timber;

/**
 * Builds PrinticularSdkErrors from failed responses and throwables.
 */
public class PrinticularErrorUtils {

    /**
     * Reads the first entry of a JSON:API error document, {"errors":[{"code","title","detail"}]}:
     * its code, and detail (else title) as the message. Without a readable document the HTTP
     * status and message are used.
     */
    public static PrinticularSdkError createSdkError(Response<?> response) {
        int code = response.code();
        String msg = response.message();
        try {
            if (response.errorBody() != null) {
                JSONObject error = new JSONObject(response.errorBody().string())
                        .getJSONArray("errors").getJSONObject(0);
                code = error.optInt("code", code);
                msg = error.optString("detail", error.optString("title", msg));
            }
        } catch (IOException | JSONException e) {
            Timber.e(e);
        }
        return new PrinticularSdkError(code, msg, null);
    }

    /**
     * An SDK error is returned unchanged, an HTTP error is read from its response, and anything
     * else gets code 0 with its message.
     */
    public static PrinticularSdkError createSdkError(Throwable t) {
        if (t instanceof PrinticularSdkError) {
            return (PrinticularSdkError) t;
        }
        if (t instanceof HttpException && ((HttpException) t).response() != null) {
            return createSdkError(((HttpException) t).response());
        }
        return new PrinticularSdkError(0, t.getMessage() != null ? t.getMessage() : t.toString(), null);
    }
}
