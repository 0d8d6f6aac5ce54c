/*
 * Runs a callback on a background Timer a set number of times, then stops itself, while a negative
 * count repeats until cancelled. The task, timer and count are guarded by the instance lock, and
 * schedule cancels any previous run before starting a fresh Timer.
 */
package app.util;

import java.util.Timer;
import java.util.TimerTask;

public class CountdownTimer
{
	public TimerTask task;

	public int remaining = 1;
	public Timer timer = null;
	public Runnable callback = null;

	public boolean isScheduled()
	{
		return task != null && task.scheduledExecutionTime() > 0;
	}

	public void cancel()
	{
		synchronized(this)
		{
			task = null;
			if(timer == null) return;
			timer.cancel();
			timer.purge();
			timer = null;
		}
	}

	public void schedule(int count, long delay, long interval, final Runnable callback)
	{
		synchronized(this)
		{
			remaining = count;
			this.callback = callback;
			cancel();
			this.timer = new Timer();

			task = new TimerTask()
			{
				@Override
				public void run()
				{
					synchronized(CountdownTimer.this)
					{
						// A task from an earlier schedule that still gets to run is ignored,
						// because schedule has replaced the field.
						if(task != this) return;
						// A negative count repeats without limit
						if(remaining < 0)
						{
							if(CountdownTimer.this.callback != null) CountdownTimer.this.callback.run();
						} else if(remaining > 0)
						{
							// With count 3 the callback runs on three ticks and the fourth tick
							// cancels, so count 0 never runs it.
							remaining--;
							if(CountdownTimer.this.callback != null) CountdownTimer.this.callback.run();
						} else CountdownTimer.this.cancel();
					}
				}
			};

			this.timer.schedule(task, delay, interval);
		}
	}
}
