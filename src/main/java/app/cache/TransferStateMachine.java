/*
 * Tracks a transfer through states 0, 1, 2 and 3 using two flags. Trace: toggle gives 2 with a
 * request; advance then gives 1. Another advance gives 3 and pauses. While paused, markReady does
 * nothing, and toggle returns to 0.
 */
package app.cache;

public class TransferStateMachine {

    // 0 表示未激活
    public int state = 0;
    public boolean paused = false;
    public boolean requested = false;

    public void advance() {
        if (this.requested) {
            this.state = 1;
            this.requested = false;
        } else {
            // With no pending request, advance parks the machine at 3 and pauses it.
            this.state = 3;
            this.paused = true;
        }
    }

    public void markReady() {
        if (this.paused) return;
        this.state = 1;
    }

    public void reset() {
        this.state = 0;
        this.paused = false;
        this.requested = false;
    }

    public void toggle() {
        if (this.paused) {
            this.state = 0;
            this.paused = false;
        } else {
            this.state = 2;
            this.requested = true;
        }
    }

    public boolean isActive() {
        return this.state != 0;
    }
}
