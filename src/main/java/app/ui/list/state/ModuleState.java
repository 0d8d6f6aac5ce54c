/*
 * Mutable holder for a state code, message and error code; the fields are public and also exposed
 * through accessors, and toString prints all three.
 */
package app.ui.list.state;

public class ModuleState {

    public int state;
    public String message;
    public int errorCode;

    @Override
    public String toString() {
        return "ModuleState{" +
                "state=" + state +
                ", message='" + message + '\'' +
                ", errorCode=" + errorCode +
                '}';
    }


    public String getMessage() {
        return message;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
