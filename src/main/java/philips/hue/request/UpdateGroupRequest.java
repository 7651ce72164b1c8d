package philips.hue.request;

import com.a.b.a.c_2;

import java.util.List;

import lombok.Data;

/**
 * Unlike CreateGroupRequest, has no type field; all fields start null.
 */
@Data
public class UpdateGroupRequest {

    private List<String> lights;

    private String name;

    @c_2(a = "class")
    private String classType;
}
