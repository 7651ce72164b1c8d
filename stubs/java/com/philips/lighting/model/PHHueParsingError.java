/*
 * Stand-in for the lighting SDK's parsing error report.
 */
package com.philips.lighting.model;

public class PHHueParsingError {
    private final String message;

    public PHHueParsingError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
