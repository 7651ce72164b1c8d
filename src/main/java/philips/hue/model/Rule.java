/*
 * Models a rule with an id, a name, lists of conditions and actions, and an enabled or disabled
 * status, filled by Gson. toList moves each map key into its rule's id, and addSelfDestructAction
 * later builds its command from that id, so the id and a non-null actions list must be in place
 * before it is called. equals, hashCode and toString cover all five fields.
 */
package philips.hue.model;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Rule {
    private String id;

    private String name;

    private List<Condition> conditions;

    private List<ApiCommand> actions;

    private RuleStatus status;

    /**
     * Stamps each map key into the rule's id, changing the rules held by the map, and lists them
     * in the map's iteration order; a null value throws NullPointerException.
     */
    public static List<Rule> toList(Map<String, Rule> map) {
        ArrayList<Rule> list = new ArrayList();
        Iterator<Map.Entry<String, Rule>> iterator = map.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Rule> entry = iterator.next();
            Rule rule = entry.getValue();
            rule.setId(entry.getKey());
            list.add(rule);
        }
        return list;
    }

    // Appends a DELETE action on this rule's own address.
    public void addSelfDestructAction() {
        // TextUtils.isEmpty is true for null or "", so a rule with no id gets no action.
        if (TextUtils.isEmpty(id)) return;
        // With a null actions list nothing is added and no list is created. For id "7" the
        // appended command has address "/rules/7", method DELETE and an empty JSON body.
        if (actions != null) {
            ApiCommand action = new ApiCommand();
            action.setAddress("/rules/" + id);
            action.setMethod(ApiCommand.HttpMethod.DELETE);
            action.setBody(new JsonObject());
            // Appends to the list the rule holds, which is the same list passed to setActions, so
            // whoever passed it sees the new command too.
            actions.add(action);
        }
    }

    protected boolean canEqual(Object other) {
        return other instanceof Rule;
    }

    /**
     * Lists compare element by element through each element's equals; Condition defines no equals,
     * so conditions match only when they are the same instances.
     */
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof Rule)) return false;
        Rule other = (Rule) o;
        if (!other.canEqual(this)) return false;
        String this$id = this.getId();
        String other$id = other.getId();
        if (this$id == null ? other$id != null : !this$id.equals(other$id)) return false;
        String this$name = this.getName();
        String other$name = other.getName();
        if (this$name == null ? other$name != null : !this$name.equals(other$name)) return false;
        List<Condition> this$conditions = this.getConditions();
        List<Condition> other$conditions = other.getConditions();
        if (this$conditions == null ? other$conditions != null : !this$conditions.equals(other$conditions)) return false;
        List<ApiCommand> this$actions = this.getActions();
        List<ApiCommand> other$actions = other.getActions();
        if (this$actions == null ? other$actions != null : !this$actions.equals(other$actions)) return false;
        RuleStatus this$status = this.getStatus();
        Object other$status = other.getStatus();
        // status is the last field compared, so its outcome is the result; null matches only null.
        if (this$status == null) {
            if (other$status == null) return true;
        } else if (this$status.equals(other$status)) return true;
        return false;
    }

    public List<ApiCommand> getActions() {
        return this.actions;
    }

    public List<Condition> getConditions() {
        return this.conditions;
    }

    public String getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public RuleStatus getStatus() {
        return this.status;
    }

    /**
     * Hashes the same five fields as equals, with multiplier 59 and 43 for each null field.
     */
    public int hashCode() {
        int PRIME = 59;
        int result = 1;
        String $id = this.getId();
        result = result * PRIME + ($id == null ? 43 : $id.hashCode());
        String $name = this.getName();
        result = result * PRIME + ($name == null ? 43 : $name.hashCode());
        List<Condition> $conditions = this.getConditions();
        result = result * PRIME + ($conditions == null ? 43 : $conditions.hashCode());
        List<ApiCommand> $actions = this.getActions();
        result = result * PRIME + ($actions == null ? 43 : $actions.hashCode());
        RuleStatus $status = this.getStatus();
        result = result * PRIME + ($status == null ? 43 : $status.hashCode());
        return result;
    }

    public void setActions(List<ApiCommand> actions) {
        this.actions = actions;
    }

    public void setConditions(List<Condition> conditions) {
        this.conditions = conditions;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setStatus(RuleStatus status) {
        this.status = status;
    }

    public String toString() {
        return "Rule(id=" + this.getId() + ", name=" + this.getName() + ", conditions=" + this.getConditions() + ", actions=" + this.getActions() + ", status=" + this.getStatus() + ")";
    }

    /**
     * One rule condition held as three raw strings, address, operator and value, stored without
     * any checks.
     */
    public static class Condition {
        private String address;

        private String operator;

        private String value;

        public String getAddress() {
            return this.address;
        }

        public String getOperator() {
            return this.operator;
        }

        public String getValue() {
            return this.value;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public void setOperator(String operator) {
            this.operator = operator;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }

    /**
     * Gson maps these constants to and from the JSON text "enabled" and "disabled".
     */
    public static enum RuleStatus {
        @SerializedName("enabled") ENABLED,
        @SerializedName("disabled") DISABLED;
    }
}
