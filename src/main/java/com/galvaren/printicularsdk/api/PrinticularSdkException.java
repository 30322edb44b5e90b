package com.galvaren.printicularsdk.api;

/**
 * Thrown by the SDK for invalid set-up arguments and failed template pages.
 */
public class PrinticularSdkException extends Exception {

    public PrinticularSdkException(String message) {
        super(message);
    }
}
