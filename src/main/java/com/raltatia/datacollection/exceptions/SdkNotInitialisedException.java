package com.raltatia.datacollection.exceptions;

/**
 * Thrown by an SDK call made before the SDK was initialised with its key.
 */
public class SdkNotInitialisedException extends Exception {

    public SdkNotInitialisedException(String message) {
        super(message);
    }
}
