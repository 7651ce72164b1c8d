/*
 * Models a sensor read through Gson, with Lombok generating accessors, equals, hashCode and
 * toString for the outer class; the nested state and config classes have no accessors of their
 * own.
 */
package philips.hue.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import lombok.Data;

@Data
public class Sensor {

    /**
     * Copies each map key into its sensor's id, changing the sensors in place.
     */
    public static List<Sensor> toList(Map<String, Sensor> map) {
        List<Sensor> list = new ArrayList<>();
        for (Map.Entry<String, Sensor> entry : map.entrySet()) {
            entry.getValue().setId(entry.getKey());
            list.add(entry.getValue());
        }
        return list;
    }

    private String id;
    private SensorState state;
    private SensorConfig config;
    private String name;
    private String type;
    private String modelid;
    /**
     * Gson maps the JSON key manufacturername here.
     */
    @SerializedName("manufacturername")
    private String manufacturerName;
    private String swversion;
    private String uniqueid;
    private boolean recycle;

    public static class SensorState {

        private String lastupdated;
        private int status;
    }

    public static class SensorConfig {

        private boolean on;
        private boolean reachable;
    }
}
