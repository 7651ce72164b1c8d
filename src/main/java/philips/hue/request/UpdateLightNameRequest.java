/*
 * Lombok-generated holder for a single new light name value.
 */
package philips.hue.request;

import lombok.Data;

@Data
public class UpdateLightNameRequest {

    private String name;
}
