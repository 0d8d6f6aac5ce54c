package app.cache;

import java.util.Objects;

public class DownloadTask {

    public final int retries;

    public final boolean resumable;

    public final boolean cached;

    public final String url;

    public DownloadTask(String url, int retries, boolean resumable, boolean cached) {
        this.url = url;
        this.retries = retries;
        this.resumable = resumable;
        this.cached = cached;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (null == obj || DownloadTask.class != obj.getClass()) {
            return false;
        } else {
            DownloadTask task = (DownloadTask) obj;
            // url is not compared, so tasks with different urls but the same retries and flags are
            // equal.
            return (
                this.retries == task.retries &&
                this.resumable == task.resumable &&
                this.cached == task.cached
            );
        }
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields equals compares, so equal tasks share a hash.
        return Objects.hash(this.retries, this.resumable, this.cached);
    }
}
