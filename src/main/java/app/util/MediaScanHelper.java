/*
 * Collects absolute paths and MIME types and hands them to Android's MediaScannerConnection in a
 * single call. scan and scanFile are varargs and single-file entry points into scanFiles.
 */
package app.util;

import android.content.Context;
import android.media.MediaScannerConnection;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.assets.io.FileUtils2;

/** Asks the media scanner to index the given files, skipping those under /data */
public final class MediaScanHelper
{
	public static void scan(Context c, File... files)
	{
		scanFiles(c, files);
	}

	public static void scanFile(Context c, File f)
	{
		scan(c, f);
	}

	public static void scanFiles(Context c, File[] files)
	{
		if(files == null || files.length == 0) return;
		List<String> pathList = new ArrayList<>();
		List<String> mimeList = new ArrayList<>();
		
		for(File f : files)
		{
			
			String path = f.getAbsolutePath();
			// Path and MIME type are appended together so the two arrays stay index-aligned.
			if(!path.startsWith("/data"))
			{
				String mime = FileUtils2.getMimeType(f);
				pathList.add(path);
				mimeList.add(mime);
			}
		}
		// Runs even when every file was filtered out, uses the application context and passes no
		// completion listener.
		MediaScannerConnection.scanFile(c.getApplicationContext(),
										pathList.toArray(new String[0]),
										mimeList.toArray(new String[0]),
										null);
	}
}
