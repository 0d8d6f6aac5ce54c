/*
 * Searches for files by name across a directory's entries, and sometimes the tools directory,
 * using a fixed thread pool. Callers set input with setInput, then call search, which stores the
 * callback and lowercased query and clears earlier results, and then call refresh to run the scan.
 * Worker tasks walk each directory recursively, scoring names against the query and collecting
 * matches into shared dirs and files lists, with one score kept per path. Once every worker
 * finishes, both lists are sorted and passed to onLoaded; onProgress is reported for each visited
 * entry.
 */
package app.files.manager.browser.search;

import androidx.documentfile.provider.DocumentFile;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.assets.io.ElementConsumer;
import app.assets.io.FileUtils2;
import app.core.tools.settings.AppPaths;
import app.editor.callback.FileEntry;
import app.cache.RelationType;
import app.util.fn.compare.TileSet;
import app.activity.AppContext;
import app.app.core.core.core.util.StringUtils;
import app.core.rom.editor.delay.Constants;
import app.core.rom.editor.delay.TextChangedDefaults;
import app.core.rom.editor.delay.TileFormat;

public class DensityUtils {
	/**
	 * Worker count for each processEntries call; it also sets the latch count and the number of
	 * index ranges.
	 */
	public int threads = 5;
	public final Constants activity = new Constants();
	/**
	 * Match score per path, written by workers under its own lock and read by compareEntries.
	 */
	public final HashMap<String, Float> colorSpinner = new HashMap<>();
	/**
	 * Paths accepted in this search; the check and add share one lock, so two workers never add
	 * the same path.
	 */
	public final HashSet<String> seenPaths = new HashSet<>();
	/**
	 * Copy-on-write because workers append concurrently while process reads the sizes.
	 */
	public final List<FileEntry> dirs = new CopyOnWriteArrayList<>();
	public final List<FileEntry> files = new CopyOnWriteArrayList<>();
	public EmptyStub callback;
	public String query;
	public String[] extensions;
	public List<FileEntry> entries;
	public String dirPath;
	
	public interface EmptyStub {
		void onLoaded(List<FileEntry> dirs, List<FileEntry> files);
		void onProgress(String path, int count);
	}
	
	/**
	 * Input entries go first; the tools directory is scanned too only when dirPath is neither it
	 * nor inside it and fewer than 10000 results exist. processEntries blocks until its workers
	 * finish, so sorting sees complete lists.
	 */
	private void loadEntries() {
		processEntries(entries);
		if (!FileUtils2.comparePaths(AppPaths.toolsDir, dirPath).isChildOrOwn() &&
		    dirs.size() + files.size() < 10000) {
			scanDirectory();
		}
		TileFormat cmp = new TileFormat(this);
			TileSet.sort(dirs, cmp);
			TileSet.sort(files, cmp);
			callback.onLoaded(dirs, files);
	}
	
	/**
	 * Ascending score, ties by case-insensitive name: "b.txt" and "A.txt" both scoring 0.5 put
	 * "A.txt" first.
	 */
	private int compareEntries(FileEntry a, FileEntry b) {
		float spinA = colorSpinner.get(a.getPath());
		float spinB = colorSpinner.get(b.getPath());
		int cmp = Float.compare(spinA, spinB);
		return (cmp == 0) ? a.getName().toLowerCase()
		 .compareTo(b.getName().toLowerCase())
		 : cmp;
	}
	
	public int compare(FileEntry a, FileEntry b) {
		return compareEntries(a, b);
	}
	
	public void search(String query, EmptyStub callback) {
		this.callback = callback;
		// Lowercased once because process scores it against lowercased names.
		this.query = query.toLowerCase();
		clearResults();
		reset();
		activity.setCallback(new TextChangedDefaults(this));
	}
	
	public void reset() {
		activity.pause();
	}
	
	public final void processEntries(List<FileEntry> entries) {
		// total counts non-text directories and unprocessed counts text-based entries; non-text
		// files count in neither.
		int total = 0;
		int unprocessed = 0;
		for (FileEntry entry : entries) {
			if (!entry.isTextBased()) {
				if (entry.isDirectory()) {
					total++;
				}
			} else {
				unprocessed++;
			}
		}
		ExecutorService service = Executors.newFixedThreadPool(threads);
		// Each worker counts down once, so await returns only after all ranges are done.
		CountDownLatch latch = new CountDownLatch(threads);
		// One index range per worker: the directories are spread evenly, the processed
		// entries go to the first range and the last range takes the remainder.
		int chunk = total / threads;
		// Example with 5 threads and 23 entries, 3 text-based and 12 non-text directories: chunk
		// is 2 and the ranges are 0-5, 5-7, 7-9, 9-11 and 11-23, summing to entries.size().
		int[] chunks = new int[threads];
		for(int i = 0; i < threads - 1; i++) {
			chunks[i] = chunk;
		}
		chunks[0] += unprocessed;
		final int start = threads - 1;
		chunks[start] = entries.size() - (unprocessed + (chunk * (threads - 1)));
		int offset = 0;
		for (int n = 0; n < threads; n++) {
			int end = offset + chunks[n];
			service.execute(new EmptyHolder(offset, end, entries, latch));
			offset = end;
		}
		// An interrupt is printed and the pool is still shut down.
		try {
			latch.await();
		} catch (Exception e) {
			e.printStackTrace();
		}
		service.shutdown();
	}
	
	/**
	 * Non-dot children are passed on, directories before files; a null or empty listing does
	 * nothing. The local lists shadow the result fields.
	 */
	public final void scanDirectory() {
		File dir = new File(AppPaths.toolsDir);
		List<FileEntry> dirs = new ArrayList<>();
		List<FileEntry> files = new ArrayList<>();
		File[] children = dir.listFiles();
		if (children == null || children.length == 0) {
			return;
		}
		for (File child : children) {
			String name = child.getName();
			if (name.length() != 0 && name.charAt(0) != '.') {
				if (child.isDirectory()) {
					dirs.add(new FileEntry(child));
				} else {
					files.add(new FileEntry(child));
				}
			}
		}
		List<FileEntry> entries = new ArrayList<>();
		entries.addAll(dirs);
		entries.addAll(files);
		processEntries(entries);
	}
	
	public void setInput(String dirPath, List<FileEntry> entries, String[] extensions) {
		this.dirPath = dirPath;
		this.entries = entries;
		this.extensions = extensions;
	}
	
	public class EmptyHolder implements Runnable {
		public final int start;
		public final int end;
		public final List<FileEntry> items;
		public final CountDownLatch doneLatch;
		
		public EmptyHolder(int start, int end, List<FileEntry> items, CountDownLatch doneLatch) {
			this.start = start;
			this.end = end;
			this.items = items;
			this.doneLatch = doneLatch;
		}
		
		@Override
		public void run() {
			// The size bound guards a range reaching past the list end.
			for (int i = start; i < end && i < items.size(); i++) {
				process(items.get(i));
			}
			doneLatch.countDown();
		}
		
		public final boolean matchesExtension(String name) {
			// Null accepts no file, an empty array accepts every file, otherwise the extension
			// must equal one entry exactly. Directories never reach this check.
			if (extensions == null) {
				return false;
			}
			if (extensions.length == 0) {
				return true;
			}
			String fileExt = StringUtils.fileExtension(name);
			for (String ext : extensions) {
				if (fileExt.equals(ext)) {
					return true;
				}
			}
			return false;
		}
		
		public final void process(FileEntry entry) {
			if (activity.isIdle()) {
				return;
			}
			if (entry.isTextBased()) {
				return;
			}
			String name = entry.getName();
			String path = entry.getPath();
			boolean isDir = entry.isDirectory();
			int totalCount = dirs.size() + files.size();
			// At the cap the count is reported as 10001, activity is paused through reset and this
			// branch stops.
			if (totalCount >= 10000) {
				callback.onProgress(path + (isDir ? "/" : ""), 10001);
				reset();
				return;
			}
			callback.onProgress(path + (isDir ? "/" : ""), totalCount);
			if (name == null || name.length() == 0) {
				return;
			}
			if (name.charAt(0) == '.') {
				return;
			}
			synchronized (seenPaths) {
				if (seenPaths.contains(path)) {
					return;
				}
				// Non-matching files are rejected before their path is recorded; directories
				// always pass so their children still get walked.
				if (!isDir && !matchesExtension(name)) {
					return;
				}
				seenPaths.add(path);
			}
			float score = StringUtils.matchScore(query, name.toLowerCase());
			// A score of -1 means no match, yet non-matching directories are still descended into
			// below.
			if (score != -1f) {
				synchronized (colorSpinner) {
					colorSpinner.put(path, score);
				}
				if (isDir) {
					dirs.add(entry);
				} else {
					files.add(entry);
				}
			}
			if (!isDir) {
				return;
			}
			FileEntry[] children = entry.listChildren();
			if (children != null && children.length != 0) {
				for (FileEntry child : children) {
					process(child);
				}
			} else {
				// Empty listing: retry through a DocumentFile for paths matching one of the configured directories
				RelationType relation = FileUtils2.comparePaths(AppPaths.androidObbDir, entry.getPath());
				RelationType relation2 = FileUtils2.comparePaths(AppPaths.androidDataExternalDir, entry.getPath());
				// Only the exact obb or external data directory qualifies, not its subdirectories,
				// and only when the entry has no document and hasRoot accepts the path.
				boolean isCache = relation.isEqual() || relation2.isEqual();
				if (!entry.hasDocument() && isCache && ElementConsumer.hasRoot(path)) {
					DocumentFile docFile = ElementConsumer.getDocumentFile(path);
					if (docFile != null) {
						FileEntry fileEntry = new FileEntry(AppContext.getContext(), FileUtils2.parentPath(path), docFile);
						FileEntry[] children2 = fileEntry.listChildren();
						if (children2 == null || children2.length == 0) {
							return;
						} else {
							for(FileEntry child : children2) {
								process(child);
							}
						}
					}
				}
			}
		}
	}
	/**
	 * Empties all four result collections so a new search starts clean.
	 */
	public final void clearResults() {
		dirs.clear();
		files.clear();
		colorSpinner.clear();
		seenPaths.clear();
	}
	
	public void refresh() {
		 loadEntries();
	}
}
