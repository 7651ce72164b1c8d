/*
 * Carries a single Group as the payload of an event object.
 */
package philips.hue.event;

import philips.hue.model.Group;

public class GroupEvent {

    private Group group;

    public Group getGroup() {
        return group;
    }

    public void setGroup(Group group) {
        this.group = group;
    }
}
