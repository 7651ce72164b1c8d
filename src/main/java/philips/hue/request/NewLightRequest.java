package philips.hue.request;

import com.a.b.a.c_2;

import java.util.List;

import lombok.Data;

/**
 * @Description: New light API Request
 */
@Data
public class NewLightRequest {

    @c_2(a = "deviceid")
    List<String> deviceId;
}
