/*
 * Pairs a success string with an error string as the result of deleting a group. Equality and
 * hashing compare both fields null-safely, and canEqual lets subclasses opt out.
 */
package philips.hue.model;

public class DeleteGroupResponse {
    private String success;
    private String error;

    protected boolean canEqual(Object other) {
        return other instanceof DeleteGroupResponse;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof DeleteGroupResponse)) return false;
        DeleteGroupResponse other = (DeleteGroupResponse) o;
        // Asks the other side, so a subclass overriding canEqual fails equality in both
        // directions.
        if (!other.canEqual(this)) return false;
        String this$success = this.getSuccess();
        String other$success = other.getSuccess();
        if (this$success == null ? other$success != null : !this$success.equals(other$success))
            return false;
        String this$error = this.getError();
        String other$error = other.getError();
        if (this$error == null ? other$error != null : !this$error.equals(other$error))
            return false;
        return true;
    }

    public String getError() {
        return this.error;
    }

    public String getSuccess() {
        return this.success;
    }

    @Override
    public int hashCode() {
        // With both fields null: 1 * 59 + 43 = 102, then 102 * 59 + 43 = 6061.
        final int PRIME = 59;
        int result = 1;
        String $success = this.getSuccess();
        result = result * PRIME + ($success == null ? 43 : $success.hashCode());
        String $error = this.getError();
        result = result * PRIME + ($error == null ? 43 : $error.hashCode());
        return result;
    }

    public void setError(String error) {
        this.error = error;
    }

    public void setSuccess(String success) {
        this.success = success;
    }

    @Override
    public String toString() {
        return "DeleteGroupResponse(success=" + this.getSuccess() + ", error=" + this.getError() + ")";
    }
}
