/*
 * Gson-mapped body for creating a group. classType is written under the JSON key class, and type
 * defaults to Room.
 */
package philips.hue.request;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import lombok.Data;

@Data
public class CreateGroupRequest {

    private List<String> lights;

    private String name;

    private String type = "Room";

    @SerializedName("class")
    private String classType;

}
