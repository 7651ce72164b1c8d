/*
 * Models one HTTP call as a path, a verb and a JSON body, and carries it between Android
 * components as a Parcelable. getGroupActionCommand builds a PUT to a group's action path, with a
 * LightState turned into a Gson JSON tree as the body. The readers recover parts of that call:
 * getGroupIdentifier reads the group ID from the path, getLightState reads the body back as a
 * LightState, and getSceneId reads a "scene" member. writeToParcel and the Parcel constructor
 * share one fixed order: address, then method ordinal, then body as JSON text.
 */
package philips.hue.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A class representing an API call.
 */
public class ApiCommand implements Parcelable {
    /**
     * For username "u" and group "3" the address becomes "/api/u/groups/3/action", which
     * getGroupIdentifier later reads back as "3".
     */
    public static ApiCommand getGroupActionCommand(String groupId, LightState lightState, String username) {
        ApiCommand apiCommand = new ApiCommand();
        apiCommand.setAddress("/api/" + username + "/groups/" + groupId + "/action");
        apiCommand.setBody(new Gson().toJsonTree(lightState, LightState.class));
        apiCommand.setMethod(HttpMethod.PUT);

        return apiCommand;
    }

    /**
     * Specifies which type of http command it is.
     */
    public enum HttpMethod {
        PUT,
        POST,
        DELETE
    }

    /**
     * Specifies the path being called.
     */
    private String address;
    /**
     * The method of the http request.
     */
    private HttpMethod method;
    /**
     * The data transferred in the call.
     */
    private JsonElement body;

    protected ApiCommand(Parcel in) {
        address = in.readString();
        // The ordinal written by writeToParcel indexes back into HttpMethod.values(), so writer
        // and reader must see the same constant order.
        method = HttpMethod.values()[in.readInt()];

        Gson mapper = new Gson();
        // JsonElement is not Parcelable, so the body travels as JSON text and Gson parses it back
        // into a tree.
        body = mapper.fromJson(in.readString(), JsonElement.class);
    }

    public ApiCommand() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getAddress() {
        return this.address;
    }

    public JsonElement getBody() {
        return this.body;
    }

    /**
     * Finds the ID of the group from the address of the ApiCommand if it contains the ID.
     *
     * @return The identifier of the group, or null if no ID was found.
     */
    public String getGroupIdentifier() {
        // A null or empty address, or one without "/group" (which "/groups" also contains),
        // returns null without running the regex.
        if (!TextUtils.isEmpty(address)) {
            if (address.contains("/group")) {
                // The first run of digits enclosed by slashes anywhere in the address wins; group
                // 2 is the digits alone, so "/api/u/groups/3/action" gives "3".
                Matcher matcher = Pattern.compile("(/)(\\d+)(/)").matcher(address);
                if (matcher.find()) {
                    return matcher.group(2);
                }
            }
        }
        return null;
    }

    public LightState getLightState() {
        LightState result = null;
        try {
            Gson mapper = new Gson();
            // If this throws com.google.gson.JsonSyntaxException, null is returned.
            result = mapper.fromJson(body, LightState.class);
        } catch (JsonSyntaxException jpe) {
            jpe.printStackTrace();
        }
        return result;
    }

    public HttpMethod getMethod() {
        return this.method;
    }

    public String getSceneId() {
        // Only an object body is searched for "scene"; a primitive, array or null body gives null.
        if (body instanceof JsonObject) {
            JsonObject jsonObject = (JsonObject) body;
            return jsonObject.get("scene").getAsString();
        } else {
            return null;
        }

    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setBody(JsonElement body) {
        this.body = body;
    }

    public void setMethod(HttpMethod method) {
        this.method = method;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(address);
        parcel.writeInt(method.ordinal());

        Gson mapper = new Gson();
        String serializedBody = mapper.toJson(body);
        parcel.writeString(serializedBody);
    }

    /**
     * Android finds this public static CREATOR to rebuild instances, and it routes to the
     * protected Parcel constructor.
     */
    public static final Creator<ApiCommand> CREATOR = new Creator<ApiCommand>() {
        @Override
        public ApiCommand createFromParcel(Parcel parcel) {
            return new ApiCommand(parcel);
        }

        @Override
        public ApiCommand[] newArray(int size) {
            return new ApiCommand[size];
        }
    };
}
