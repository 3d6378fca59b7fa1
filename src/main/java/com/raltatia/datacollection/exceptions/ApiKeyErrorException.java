package com.raltatia.datacollection.exceptions;

/**
 * Thrown when the SDK's key can't be decrypted or lacks an entry the SDK needs.
 */
public class ApiKeyErrorException extends Exception {

    public ApiKeyErrorException(String message) {
        super(message);
    }
}
