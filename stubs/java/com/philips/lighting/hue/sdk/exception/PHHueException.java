/*
 * Stand-in for the lighting SDK's unchecked exception (the SDK is served by no registry).
 */
package com.philips.lighting.hue.sdk.exception;

public class PHHueException extends RuntimeException {
    public PHHueException(String message) {
        super(message);
    }
}
