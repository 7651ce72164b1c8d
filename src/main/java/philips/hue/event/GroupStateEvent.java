/*
 * Declares an empty event class with no fields or behaviour.
 */
package philips.hue.event;

public class GroupStateEvent {

}
