package app.assets.io;

import app.editor.callback.FileEntry;

public class ArchiveSource {

	public final FileEntry entry; // 压缩包文件

	public final boolean recursive; // 是否递归读取

	// 如果为 true ，此处要填充 file ！
	public final boolean pagedSource;

	/**
	 * 通过 setFile 设置，默认为 null
	 */
	public PagedFile file = null;

	/**
	 * 基于 PagedFile 的 arch 数据源。
	 * @param source 要读取的压缩包文档
	 * @param recursive 是否递归读取
	 */
	public ArchiveSource(PagedFile source, boolean recursive) {
		this.entry = FileEntry.fromFile(source.getFile());
		this.recursive = recursive;
		// Only this constructor sets pagedSource, but it does not store source in file, so setFile
		// must be called before getFile is used.
		this.pagedSource = true;
	}

	public void setFile(PagedFile file) {
		this.file = file;
	}

	public PagedFile getFile() {
		return file;
	}

	/**
	 * 基于文件的 arch 数据源。
	 * @param source 要读取的压缩包文件
	 * @param recursive 是否递归读取
	 */
	public ArchiveSource(FileEntry source, boolean recursive) {
		this.entry = source;
		this.recursive = recursive;
		this.pagedSource = false;
	}
}
