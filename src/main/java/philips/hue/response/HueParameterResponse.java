package philips.hue.response;

import com.a.b.l;

import lombok.Data;

@Data
public class HueParameterResponse {

    l success;

    l error;
}
