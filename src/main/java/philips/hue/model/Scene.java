/*
 * Models a scene: its id, name, recycle flag, the ids of its lights and one LightState per light
 * key, filled by Gson. toList moves each map key into its scene's id, as Light and Rule do. equals
 * and hashCode cover all five fields, so their result for two scenes rests in part on LightState's
 * own equals and hashCode.
 */
package philips.hue.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Scene {
    private String id;

    private String name;

    /**
     * A Boolean rather than boolean, so a missing value stays null and is distinct from false in
     * equals, hashCode and toString.
     */
    private Boolean recycle;

    private List<String> lights;

    /**
     * Gson fills this from the JSON key "lightstates"; the map keys are strings, with one
     * LightState per key.
     */
    @SerializedName("lightstates")
    private Map<String, LightState> lightStates;

    /**
     * Stamps each map key into the scene's id, changing the scenes held by the map, and returns
     * them in the map's iteration order; a null value throws NullPointerException.
     */
    public static List<Scene> toList(Map<String, Scene> map) {
        ArrayList<Scene> list = new ArrayList();
        Iterator<Map.Entry<String, Scene>> iterator = map.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Scene> entry = iterator.next();
            Scene scene = entry.getValue();
            scene.setId(entry.getKey());
            list.add(scene);
        }
        return list;
    }

    protected boolean canEqual(Object other) {
        return other instanceof Scene;
    }

    /**
     * The lights list compares in order, so the same ids in another order are unequal; the
     * lightStates map compares by key and by LightState.equals.
     */
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof Scene)) return false;
        Scene other = (Scene) o;
        if (!other.canEqual(this)) return false;
        String this$id = this.getId();
        String other$id = other.getId();
        if (this$id == null ? other$id != null : !this$id.equals(other$id)) return false;
        String this$name = this.getName();
        String other$name = other.getName();
        if (this$name == null ? other$name != null : !this$name.equals(other$name)) return false;
        Boolean this$recycle = this.getRecycle();
        Boolean other$recycle = other.getRecycle();
        if (this$recycle == null ? other$recycle != null : !this$recycle.equals(other$recycle)) return false;
        List<String> this$lights = this.getLights();
        List<String> other$lights = other.getLights();
        if (this$lights == null ? other$lights != null : !this$lights.equals(other$lights)) return false;
        Map<String, LightState> this$lightStates = this.getLightStates();
        Object other$lightStates = other.getLightStates();
        if (this$lightStates == null) {
            if (other$lightStates == null) return true;
        } else if (this$lightStates.equals(other$lightStates)) return true;
        return false;
    }

    public String getId() {
        return this.id;
    }

    public Map<String, LightState> getLightStates() {
        return this.lightStates;
    }

    public List<String> getLights() {
        return this.lights;
    }

    public String getName() {
        return this.name;
    }

    public Boolean getRecycle() {
        return this.recycle;
    }

    /**
     * Hashes the same five fields as equals: a null field adds 43 and each step multiplies by 59.
     */
    public int hashCode() {
        int PRIME = 59;
        int result = 1;
        String $id = this.getId();
        result = result * PRIME + ($id == null ? 43 : $id.hashCode());
        String $name = this.getName();
        result = result * PRIME + ($name == null ? 43 : $name.hashCode());
        Boolean $recycle = this.getRecycle();
        result = result * PRIME + ($recycle == null ? 43 : $recycle.hashCode());
        List<String> $lights = this.getLights();
        result = result * PRIME + ($lights == null ? 43 : $lights.hashCode());
        Map<String, LightState> $lightStates = this.getLightStates();
        result = result * PRIME + ($lightStates == null ? 43 : $lightStates.hashCode());
        return result;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLightStates(Map<String, LightState> lightStates) {
        this.lightStates = lightStates;
    }

    public void setLights(List<String> lights) {
        this.lights = lights;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRecycle(Boolean recycle) {
        this.recycle = recycle;
    }

    /**
     * Nested lists and maps print through their own toString.
     */
    public String toString() {
        return "Scene(id=" + this.getId() + ", name=" + this.getName() + ", recycle=" + this.getRecycle() + ", lights=" + this.getLights() + ", lightStates=" + this.getLightStates() + ")";
    }

}
