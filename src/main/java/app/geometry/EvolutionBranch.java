package app.geometry;

import app.gba.editor.core.rom.RomAccessor;

/**
 * 一条进化分支：4 个 short（进化方式、参数、目标精灵、填充），共 8 字节
 */
public class EvolutionBranch {

    public int id;          // 进化方式
    public int value;       // 参数（等级、道具、招式……）
    public int splitCount;  // 目标精灵
    public int padding;
    // selected == true 则代表该分支已被修改
    public boolean selected = false;

    /**
     * Reads the four unsigned shorts at offset, offset + 2, offset + 4 and offset + 6.
     */
    public EvolutionBranch(RomAccessor reader, int offset) {
        this.id = reader.readShortValue(offset);
        this.value = reader.readShortValue(offset + 2);
        this.splitCount = reader.readShortValue(offset + 4);
        this.padding = reader.readShortValue(offset + 6);
    }

    public int getId() {
        return id;
    }

    /**
     * Each setter marks the branch selected only when the value actually changes.
     */
    public void setId(int id) {
        if (this.id == id) return;
        this.id = id;
        setSelected(true);
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        if (this.value == value) return;
        this.value = value;
        setSelected(true);
    }

    public int getSplitCount() {
        return splitCount;
    }

    public void setSplitCount(int splitCount) {
        if (this.splitCount == splitCount) return;
        this.splitCount = splitCount;
        setSelected(true);
    }

    public int getPadding() {
        return padding;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
