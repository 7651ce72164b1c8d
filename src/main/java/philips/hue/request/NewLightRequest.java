package philips.hue.request;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import lombok.Data;

/**
 * @Description: New light API Request
 */
@Data
public class NewLightRequest {

    @SerializedName("deviceid")
    List<String> deviceId;
}
