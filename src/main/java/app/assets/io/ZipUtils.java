/*
 * Builds and extracts zip archives with the Apache Ant zip classes, and scans an archive for
 * entries with the extension gba. zip walks a source directory through addDir and addFile, which
 * recurse and build entry names from the directory names joined by "/". unzip picks a name
 * encoding with detectEncoding, then copies each entry under the target directory. Errors while
 * zipping are printed and swallowed, while unzip, detectEncoding and findGbaEntry throw them to
 * the caller.
 */
package app.assets.io;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;
import org.apache.tools.zip.ZipOutputStream;

import app.app.core.core.core.util.StringUtils;
import lib.io.IoUtils;

public class ZipUtils
{
	public static void zip(File src, File zip, boolean recursive){
		try{
			zip(src, new FileOutputStream(zip), recursive);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * With recursive set, the source directory becomes the archive's top folder; otherwise its
	 * children are top-level entries, though subdirectories are still walked in full. For a
	 * directory a holding x and d/y, that gives "a/x" and "a/d/y" versus "x" and "d/y".
	 */
	public static void zip(File src, OutputStream zip, boolean recursive){
		// A missing source closes the caller's stream and returns without writing an archive.
		if(!src.exists()){
			String message = src.getAbsolutePath() + "不存在！";
			IoUtils.closeQuietly(zip);
			return;
		}
		ZipOutputStream zipStream = null;
		try{
			zipStream = new ZipOutputStream(zip);
			if(recursive){
				addDir(src, zipStream, "");
			}else{
				File[] ls = src.listFiles();
				if(ls != null && ls.length > 0){
					for(File f : ls){
						if(f.isDirectory()){
							addDir(f, zipStream, "");
						}else{
							addFile(f, zipStream, "");
						}
					}
				}
			}
			// Closing writes the archive's central directory; the close in finally covers the
			// failure path.
			zipStream.close();
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			IoUtils.closeQuietly(zipStream);
		}
	}

	/**
	 * Returns the only gba entry name, "NotGBA" when there is none, or "MoreGBA" for two or more,
	 * so entries a.gba and b.gba yield "MoreGBA".
	 */
	public static String findGbaEntry(String zipFile) throws Exception{
		ZipFile zip = new ZipFile(zipFile);
		Enumeration e = zip.getEntries();
		String entryName = "";
		int count = 0;
		boolean gbk = false;
		while(true){
			if(e.hasMoreElements()){
				String zName = ((ZipEntry)e.nextElement()).getName();
				// undecodable name: reopen once with GBK and start over
				if(zName.contains("\ufffd") && !gbk){
					zip.close();
					zip = new ZipFile(zipFile, "GBK");
					gbk = true;
					e = zip.getEntries();
					// The count restarts because entries already seen under the default encoding
					// are read again. The gbk flag limits this to one reopen, so a name still
					// undecodable under GBK is only checked for its extension.
					entryName = "";
					count = 0;
					continue;
				}else{
					if(StringUtils.fileExtension(zName).equals("gba")){
						count++;
						if(count == 1){
							entryName = zName;
						}
					}
				}
			}else{
				zip.close();
				if(count < 1){
					return "NotGBA";
				}else if(count == 1){
					return entryName;
				}else{
					return "MoreGBA";
				}
			}
		}
	}

	public static void unzip(File zipFile, File path) throws Exception{
		ZipFile zip = new ZipFile(zipFile, detectEncoding(zipFile));

		// The trailing separator stops the prefix check below from accepting a sibling: with base
		// "/out/", a path under "/out2" fails.
		String base = path.getCanonicalPath();
		if(!base.endsWith(File.separator)){
			base += File.separator;
		}
		try{
		Enumeration e = zip.getEntries();
		while(e.hasMoreElements()){
			ZipEntry en = (ZipEntry)e.nextElement();
			String zName = en.getName();
			File f = new File(path, zName);
			// skip entries that would land outside the target directory
			if(!f.getCanonicalPath().startsWith(base)){
				continue;
			}
			if(en.isDirectory()){
				String message = "正在创建解压目录 - " + zName;
				if(!f.exists()){
					f.mkdirs();
				}
			}else{
				String message = "正在创建解压文件 - " + zName;
				File f2 = f.getParentFile();
				if(f2 != null && !f2.exists()){
					f2.mkdirs();
				}
				BufferedOutputStream bos =
					new BufferedOutputStream(new FileOutputStream(f));
				BufferedInputStream bis = new BufferedInputStream(zip.getInputStream(en));
				try{
				byte[] bts = new byte[1024];
				int len;
				while((len = bis.read(bts)) != -1){
					bos.write(bts, 0, len);
				}
				// This close flushes the buffered output; the quiet closes in finally handle a
				// failed copy.
				bos.close();
				}finally{
					IoUtils.closeQuietly(bis);
					IoUtils.closeQuietly(bos);
				}
			}
		}
		}finally{
		zip.close();
		}
	}
	
	public static void unzipPath(String zipFile, String path) throws Exception{
		unzip(new File(zipFile), new File(path));
	}

	public static void unzipTo(File zipFile, String toPath) throws Exception{
		unzip(zipFile, new File(toPath));
	}

	/**
	 * Returns the archive's default encoding unless some entry name holds the replacement
	 * character, in which case it returns "GBK".
	 */
	public static String detectEncoding(File zipFile) throws IOException{
		ZipFile zip = new ZipFile(zipFile);
		Enumeration e = zip.getEntries();
		String types = zip.getEncoding();
		while(e.hasMoreElements()){
			String name = ((ZipEntry)e.nextElement()).getName();
			if(name.contains("\ufffd")){
				types = "GBK";
				break;
			}
		}
		zip.close();
		return types;
	}

	public static void addFile(File f, ZipOutputStream zips, String rootZip){
		if(!f.exists()){
			return;
		}
		BufferedInputStream bis = null;
		try{
			bis = new BufferedInputStream(new FileInputStream(f));
			ZipEntry en = new ZipEntry(rootZip + f.getName());
			zips.putNextEntry(en);
			byte[] bts = new byte[8 * 1024];
			int len;
			while((len = bis.read(bts)) != -1){
				zips.write(bts, 0, len);
			}
			bis.close();
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			IoUtils.closeQuietly(bis);
		}
	}

	public static void addDir(File f, ZipOutputStream zips, String rootZip){
		if(!f.exists()){
			return;
		}
		File[] ls = f.listFiles();
		// Each directory level adds its name and "/" to the prefix. An empty directory, or one
		// that cannot be listed, adds no entry.
		rootZip += f.getName() + "/";
		if(ls != null && ls.length > 0){
			for(File file : ls){
				if(file.isDirectory()){
					addDir(file, zips, rootZip);
				}else{
					addFile(file, zips, rootZip);
				}
			}
		}
	}

}
