package app.ui.dialog;

/**
 * One map-script entry as ScriptEditDialog edits it: the script offset and, for the table types
 * (modes 2 and 4), the variable id and the value it is compared with (flag). path tells where the
 * entry stands; the dialog carries it through unchanged.
 */
public class ScriptParams {
    public int offset;
    public int varId;
    public int flag;
    public String path;

    public ScriptParams() {
    }

    public ScriptParams(int offset, int varId, int flag, String path) {
        this.offset = offset;
        this.varId = varId;
        this.flag = flag;
        this.path = path;
    }
}
