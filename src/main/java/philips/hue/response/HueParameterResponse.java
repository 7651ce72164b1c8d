/*
 * Holds the success and error JSON elements unparsed for callers to inspect.
 */
package philips.hue.response;

import com.google.gson.JsonElement;

import lombok.Data;

@Data
public class HueParameterResponse {

    JsonElement success;

    JsonElement error;
}
