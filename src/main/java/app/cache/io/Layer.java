/*
 * Gives a visibility check that returns false for every background task.
 */
package app.cache.io;

import app.editor.core.callback.BackgroundTask;

public final class Layer
{
	public static boolean isVisible(BackgroundTask ev)
	{
		return false;
		
	}
}
