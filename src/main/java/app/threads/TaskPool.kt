package app.threads

class TaskPool {
    inner class Worker {
        // Runs the job under a temporary thread name and restores the previous name afterwards.
        inner class NamedThreadTask(
            private val threadName: String,
            private val id: Int,
            private val limit: Int
        ) : Runnable {
            override fun run() {
                val currentThread = Thread.currentThread()
                // Read before renaming, since that is the name to restore.
                val oldName = currentThread.name
                currentThread.name = threadName
                try {
                    runJob(true, id, limit)
                } finally {
                    // Restored in finally so the thread gets its old name back even when runJob
                    // throws.
                    currentThread.name = oldName
                }
            }
        }
    }
}
