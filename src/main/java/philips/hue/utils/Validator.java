/*
 * One stateless method; whoever handles Back asks the fragment first and stops on true.
 */
package philips.hue.utils;

/**
 * Implemented by fragments that may take the Back press for themselves: isValid() returns true
 * when the fragment handled it (for example by leaving selection mode), and Back then goes no
 * further.
 */
public interface Validator {
    boolean isValid();
}
