package philips.hue.api;

import java.util.List;

import philips.hue.response.HueParameterResponse;

/**
 * A callback interface that is invoked when there is an error in response or the response is received
 * from the server
 */
public interface ApiCallback {
    /**
     * Receives the parsed response list once the server reply arrives.
     */
    void onSuccess(List<HueParameterResponse> response);

    void onError(Throwable error);
}
