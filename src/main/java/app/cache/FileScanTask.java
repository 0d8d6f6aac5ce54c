/*
 * Pairs a path and a name, and caches how many dot-separated segments the path has.
 */
package app.cache;

/**
 * 路径与名称，附带按 `.` 分段数量的缓存
 */
public class FileScanTask {

    public String path = "";
    public String name = "";
    public int segmentCount = -1;

    public FileScanTask(String path, String name) {
        this.path = path;
        this.name = name;
    }

    /**
     * 返回路径分片数量。
     *
     * @return 路径分片长度，按 `.` 分隔
     */
    public int getSegmentCount() {
        // -1 means not yet computed; the first call caches the count, so a.b.c gives 3.
        if (segmentCount == -1) {
            segmentCount = path.split("\\.").length;
        }
        return segmentCount;
    }
}
