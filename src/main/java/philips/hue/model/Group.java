/*
 * Models a group of lights: its identifier, name, type, member light IDs, the LightAction applied
 * to it and its GroupState. It also keeps a list of resolved Light objects. refreshLightObjects
 * fills that list from a map of lights while holding lock, and getAverageBrightness and the
 * hasOnly checks read the list under the same lock. Identity comes from the identifier alone
 * through equals and hashCode, while hasChanged compares contents. writeToParcel and the Parcel
 * constructor share one field order.
 */
package philips.hue.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import philips.hue.api.GuardedBy;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Group implements Parcelable {
    /**
     * Not part of the group's own fields from a map-shaped response; toList copies it in from the
     * map key.
     */
    private String identifier;
    /**
     * The name of the group.
     */
    private String name;
    /**
     * The type of group.
     */
    private String type;
    /**
     * Whether the group is marked as recycled.
     */
    private boolean recycle;
    private GroupState state;
    /**
     * The identifiers of the lights that belong to this group.
     */
    private List<String> lights;
    private LightAction action;
    /**
     * List of the Light objects that belong to this group.
     * This is filled separately by {@link #refreshLightObjects(Map)}, so it's not guaranteed that it will have a value.
     */
    @GuardedBy
    private List<Light> lightObjects = new ArrayList<Light>();

    @GuardedBy
    private final Object lock = new Object();

    /**
     * Mutates each Group in place by stamping its map key as the identifier; list order follows
     * the map's iteration order, and an empty map gives an empty list.
     */
    public static List<Group> toList(Map<String, Group> mapped) {
        List<Group> list = new ArrayList<Group>();

        for (Map.Entry<String, Group> entry : mapped.entrySet()) {
            entry.getValue().setIdentifier(entry.getKey());
            list.add(entry.getValue());
        }

        return list;
    }

    /**
     * Returns true only when lightObjects is non-empty and every light has the given type. Before
     * refreshLightObjects runs, the list is empty and every type check answers false.
     */
    private boolean hasOnlyLightType(Light.LightType lightType) {
        synchronized (lock) {
            boolean allTheSame = true;
            if (!lightObjects.isEmpty()) {
                allTheSame = true;
                for (Light light : lightObjects) {
                    if (light.getType() != lightType) {
                        allTheSame = false;
                        break;
                    }
                }
            } else {
                allTheSame = false;
            }
            return allTheSame;
        }
    }

    public Group() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; recycle comes back from the
     * byte as nonzero-is-true.
     */
    public Group(Parcel in) {
        this.identifier = in.readString();
        this.name = in.readString();
        this.type = in.readString();
        this.recycle = in.readByte() != 0;
        this.lights = in.createStringArrayList();
        this.action = in.readParcelable(LightAction.class.getClassLoader());
        // createTypedArrayList makes a new list, replacing the empty one from the field
        // initializer.
        this.lightObjects = in.createTypedArrayList(Light.CREATOR);
        this.state = in.readParcelable(GroupState.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        } else if (!(obj instanceof Group)) {
            return false;
        } else if (!TextUtils.isEmpty(((Group) obj).getIdentifier()) && !TextUtils.isEmpty(this.getIdentifier())) {
            return this.getIdentifier().equals(((Group) obj).getIdentifier());
        } else {
            return false;
        }
    }

    /**
     * Follows equals: groups with the same non-empty identifier hash alike.
     */
    @Override
    public int hashCode() {
        return TextUtils.isEmpty(identifier) ? 0 : identifier.hashCode();
    }

    public LightAction getAction() {
        return this.action;
    }

    /**
     * Averages only lights that are on and reachable, using integer division: 100 and 151 give
     * 125. With no such light it falls back to the action's brightness, which is 0 when unset.
     * Holds lock while walking lightObjects, which refreshLightObjects clears and refills.
     */
    public int getAverageBrightness() {
        synchronized (lock) {
            if (!lightObjects.isEmpty()) {
                int brightnessSum = 0, total = 0;
                // getLightObjects returns the same list the lock guards, so this loop still runs
                // inside the synchronized block; null entries are skipped.
                for (Light light : getLightObjects()) {
                    if (light != null && light.getState().getOn() && light.getState().getReachable()) {
                        brightnessSum += light.getState().getBrightness();
                        total++;
                    }
                }
                if (total != 0) {
                    return brightnessSum / total;
                }
            }
        }

        // Reached with the lock released, either because no lights are resolved or because none is
        // on and reachable.
        return getAction().getBrightness();
    }

    public String getIdentifier() {
        return identifier;
    }

    /**
     * Returns the live list that refreshLightObjects clears and refills under getLock(), not a
     * copy.
     */
    public List<Light> getLightObjects() {
        return this.lightObjects;
    }

    /**
     * Builds a new list on each call, dropping null and empty IDs; a null lights field gives an
     * empty list.
     */
    public List<String> getLights() {
        List<String> lightIds = new ArrayList<String>();
        if (lights != null) {
            for (String id : lights) {
                if (!TextUtils.isEmpty(id)) {
                    lightIds.add(id);
                }
            }
        }
        return lightIds;
    }

    /**
     * Exposes the guard object so outside code can synchronize with refreshLightObjects and the
     * readers of lightObjects.
     */
    public Object getLock() {
        return lock;
    }

    public String getName() {
        return this.name;
    }

    public GroupState getState() {
        return this.state;
    }

    public String getType() {
        return type;
    }

    /**
     * Groups count as different if the name differs, or LightAction.hasChanged reports a change,
     * or the any-on flags differ, or exactly one side has a state. A different count of non-empty
     * light IDs or a different average brightness also counts. The checks short-circuit left to
     * right, and the two averages lock each group in turn, never both together.
     */
    public boolean hasChanged(Group group) {
        return !name.equals(group.getName())
                || this.action.hasChanged(group.getAction())
                || (state != null && group.getState() != null && state.isAnyOn() != group.getState().isAnyOn())
                || (state != null && group.getState() == null)
                || (state == null && group.getState() != null)
                || getLights().size() != group.getLights().size()
                || getAverageBrightness() != group.getAverageBrightness();
    }

    public boolean hasOnlyColorLights() {
        return hasOnlyLightType(Light.LightType.COLOR_LIGHT);
    }

    public boolean hasOnlyDimmableLights() {
        return hasOnlyLightType(Light.LightType.DIMMABLE_LIGHT);
    }

    /**
     * The type checked here is COLOR_TEMPERATURE_LIGHT.
     */
    public boolean hasOnlyHWALights() {
        return hasOnlyLightType(Light.LightType.COLOR_TEMPERATURE_LIGHT);
    }

    public boolean isRecycle() {
        return this.recycle;
    }

    /**
     * Clears and rebuilds inside one lock, so the readers see either the old list or the full new
     * one. It iterates getLights, so empty IDs are skipped, and it writes each ID into the Light
     * object taken from the map.
     */
    public void refreshLightObjects(Map<String, Light> lightMap) {
        synchronized (lock) {
            lightObjects.clear();
            for (String id : getLights()) {
                Light light = lightMap.get(id);
                light.setIdentifier(id);
                lightObjects.add(light);
            }
        }
    }

    public void setAction(LightAction action) {
        this.action = action;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    /**
     * Replaces the list object itself without taking the lock.
     */
    public void setLightObjects(List<Light> lightObjects) {
        this.lightObjects = lightObjects;
    }

    public void setLights(List<String> lights) {
        this.lights = lights;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRecycle(boolean recycle) {
        this.recycle = recycle;
    }

    public void setState(GroupState state) {
        this.state = state;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        // Also prints the lock object through its default toString.
        return "Group(identifier=" + this.getIdentifier() + ", name=" + this.getName() + ", type=" + this.getType() + ", state=" + this.getState() + ", recycle=" + this.isRecycle() + ", action=" + this.getAction() + ", lights=" + this.getLights() + ", lightObjects=" + this.getLightObjects() + ", lock=" + this.getLock() + ")";
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The Parcel constructor reads fields back in this exact order.
        parcel.writeString(identifier);
        parcel.writeString(name);
        parcel.writeString(type);
        // Writes the boolean as byte 1 or 0; the reader treats any nonzero byte as true.
        parcel.writeByte((byte) (recycle ? 1 : 0));
        parcel.writeStringList(lights);
        parcel.writeParcelable(action, flags);
        parcel.writeTypedList(lightObjects);
        parcel.writeParcelable(state, flags);
    }

    public static final Creator<Group> CREATOR = new Creator<Group>() {
        @Override
        public Group createFromParcel(Parcel parcel) {
            return new Group(parcel);
        }

        @Override
        public Group[] newArray(int size) {
            return new Group[size];
        }
    };
}
