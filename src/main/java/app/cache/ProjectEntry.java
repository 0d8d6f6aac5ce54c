/*
 * Immutable record of a named project, its file and two boolean flags, all fixed at construction.
 */
package app.cache;

import java.io.File;

public class ProjectEntry
{
	public final String name;
	public final File file;
	public final boolean primary;
	public final boolean secondary;
	
	public ProjectEntry(String name, File file, boolean primary, boolean secondary)
	{
		this.name = name;
		this.file = file;
		this.primary = primary;
		this.secondary = secondary;
	}
}
