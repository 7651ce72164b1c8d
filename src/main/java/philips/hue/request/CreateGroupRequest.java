package philips.hue.request;

import com.a.b.a.c_2;

import java.util.List;

import lombok.Data;

@Data
public class CreateGroupRequest {

    private List<String> lights;

    private String name;

    /**
     * Defaults to "Room" unless overwritten; lights and name start null.
     */
    private String type = "Room";

    @c_2(a = "class")
    private String classType;

}
