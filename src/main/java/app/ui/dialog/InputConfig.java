/*
 * Holds the settings for a text input dialog as public fields with defaults: disabled, not
 * cancelable, empty title, message and hint, and fixed button labels. Each setter returns this so
 * calls can be chained, e.g. new InputConfig().setTitle(t).setHint(h).
 */
package app.ui.dialog;

public class InputConfig {
    public boolean enabled = false;
    public String path;
    public String name;
    public String value;
    public String title = "";
    public String message = "";
    public String hint = "";
    public String confirmText = "确定";
    public String cancelText = "取消";
    public boolean cancelable = false;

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

    public InputConfig setTitle(String title){
        this.title = title;
        return this;
    }

    public InputConfig setMessage(String message){
        this.message = message;
        return this;
    }

    public InputConfig setHint(String hint){
        this.hint = hint;
        return this;
    }
}
