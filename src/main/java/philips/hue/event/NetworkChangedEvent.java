/*
 * Lombok @Data generates the accessors, equals, hashCode and toString for the connectivity flag.
 */
package philips.hue.event;

import lombok.Data;

@Data
public class NetworkChangedEvent {
    boolean isConnected;


}
