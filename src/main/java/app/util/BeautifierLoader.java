/*
 * Maps a file extension to a bundled JavaScript beautifier and returns that file as a file URL. It
 * first installs the script directory if the file is missing or the stored version preference is
 * not 1.
 */
package app.util;

import java.io.File;

import app.core.tools.settings.AppPaths;
import app.assets.io.FileDeleter;
import app.assets.io.TileFormat;

public class BeautifierLoader
{
	public static String getBeautifierUrl(String extension)
	{
		String fileName;

		switch(extension)
		{
			case "html":
				fileName = "beautify-html.min-1.14.5.js";
				break;
			case "js":
				fileName = "beautify.min-1.14.5.js";
				break;
			case "css":
				fileName = "beautify-css.min-1.14.5.js";
				break;
			default:
				// Unsupported extensions yield an empty string and never trigger an install.
				return "";
		}

		File installedBeautifierFile = new File(AppPaths.htmlBeautifyDir, fileName);
		boolean needInstallBeautifier = !installedBeautifierFile.exists();
		needInstallBeautifier = needInstallBeautifier || PrefsHelper.getPrefs().getInt("HtmlBeautifyJsFileVersion") != 1;

		if(needInstallBeautifier)
		{
			install();
		}
		return "file:///" + installedBeautifierFile.getAbsolutePath();
	}

	public static void install()
	{
		File toolsDir = new File(AppPaths.htmlBeautifyDir);
		// Deleting first makes install replace the whole directory rather than merge into it, and
		// the version is recorded only after the asset is unpacked.
		if(toolsDir.exists())
			FileDeleter.delete(toolsDir);
		TileFormat.extractAsset("libHtmlBeautify.so", toolsDir);
		PrefsHelper.getPrefs().putInt("HtmlBeautifyJsFileVersion", 1);
	}
}
