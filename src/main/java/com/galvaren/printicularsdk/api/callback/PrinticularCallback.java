package com.galvaren.printicularsdk.api.callback;

import com.galvaren.printicularsdk.model.PrinticularSdkError;

/**
 * Receives the result of an SDK call. The result passed to onSuccess may be null.
 */
public interface PrinticularCallback<T> {

    void onSuccess(T result);

    void onFailure(PrinticularSdkError error);
}
