/*
 * Gson-mapped group update carrying lights, name and classType, the last serialised as class.
 */
package philips.hue.request;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import lombok.Data;

@Data
public class UpdateGroupRequest {

    private List<String> lights;

    private String name;

    @SerializedName("class")
    private String classType;
}
