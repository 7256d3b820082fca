package com.torvetec.module.common.base.model.error;

/**
 * A failed or unusable answer of the data layer; the message tells why.
 */
public class ErrorThrowable extends Exception {

    public ErrorThrowable(String message) {
        super(message);
    }

    public ErrorThrowable(String message, Throwable cause) {
        super(message, cause);
    }
}
