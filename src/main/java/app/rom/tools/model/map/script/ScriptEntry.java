package app.rom.tools.model.map.script;

/**
 * One 8-byte entry of a type 2 or 4 map script table: variable, value, script pointer.
 */
public class ScriptEntry {
    public int variable;
    public int value;
    public int script;

    public ScriptEntry(int variable, int value, int script) {
        this.variable = variable;
        this.value = value;
        this.script = script;
    }
}
