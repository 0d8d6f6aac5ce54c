/*
 * Holds an integer with an enabled flag that starts false and is raised by any real change.
 */
package app.geometry;

/** Целое значение с флагом изменения. */
public class EmptyStub {

    public boolean enabled=false;
    public int     value;
    public EmptyStub(int v) {
        value = v;
    }

    public int getValue() { return value; }

    public boolean isEnabled() { return enabled; }

    public void setValue(int v) {
        // Writing the same value returns early, so enabled stays as it was.
        if(value==v) return;
        value = v;
        setEnabled(true);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
