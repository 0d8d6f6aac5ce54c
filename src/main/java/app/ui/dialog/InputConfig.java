package app.ui.dialog;

/**
 * Mutable value holder. Each setter returns this so calls can be chained, and enabled starts
 * false.
 */
public class InputConfig {
    public boolean enabled = false;
    public String path;
    public String name;
    public String value;

    public InputConfig setPath(String path){
        this.path = path;
        return this;
    }

    public InputConfig setName(String name){
        this.name = name;
        return this;
    }

    public InputConfig setValue(String value){
        this.value = value;
        return this;
    }
}
