/*
 * Holds a numeric user id together with its decimal string form, computed once, so 42 yields "42".
 */
package brtc.api;

public class UserIdentity {
    private int intId;
    private String stringId;

    public UserIdentity(int id) {
        this.intId = id;
        this.stringId = String.valueOf(id);
    }

    public String getStringId() {
        return stringId;
    }

    public int getIntId() {
        return intId;
    }
}
