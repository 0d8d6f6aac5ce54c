package app.main.ui.model.action.move;

/**
 * Settings of a move action: the direction (1 to 6, in MoveDialog.DIRECTIONS order), the width and
 * height of the moved area and the offset. A config is not changed in place; update returns a new
 * one.
 */
public class MoveConfig {
    public final int position;
    public final int width;
    public final int height;
    public final int offset;

    public MoveConfig(int position, int width, int height, int offset) {
        this.position = position;
        this.width = width;
        this.height = height;
        this.offset = offset;
    }

    public int getPosition() {
        return position;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getOffset() {
        return offset;
    }

    /**
     * The given config is left as it was; the values go into a new config.
     */
    public static MoveConfig update(MoveConfig config, int position, int width, int height, int offset) {
        return new MoveConfig(position, width, height, offset);
    }
}
