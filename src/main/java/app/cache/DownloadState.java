/*
 * Three download states, each carrying a fixed int code from 0 to 2, read back through getValue.
 */
package app.cache;

public enum DownloadState {

    NONE(0),
    DOWNLOADED(1),
    DOWNLOADING(2);

    /**
     * 获取状态值
     *
     * @return 状态值
     */
    public int getValue() {
        return value;
    }

    private final int value;

    DownloadState(int value) {
        this.value = value;
    }
}
