package app.bundle.io;

import java.io.File;
import java.util.UUID;

import app.layout.tree.Document;
import app.layout.tree.Element;
import app.html.parser.HtmlParser;
import app.cache.AppPaths;
import app.util.FileUtils;
import app.util.Storage;

public class PluginBuilder implements PluginSdk {
	public final Document document;
	public final Element root;
	public PluginInfo info;
	public int version = 1;
	public boolean edit = false;
	public PluginBuilder() {
		// Defaults to the SDK file and id for version 2.
		this(FileUtils.SdkPaths.getSdk(2), 2);
	}
	
	public PluginBuilder(File htmlFile, int version) {
		String pk = "plugin_" + UUID.randomUUID().toString()
				.replace("-", "");
		this.version = version;
		this.document = HtmlParser.parse(htmlFile, "http://plugins.example/sdk" + version);
		this.root = document.getElementById(FileUtils.SdkPaths.sdkId(version));
		this.root.setSavedDirectory(root.getSavedDirectory());
		// The edit field starts false, so this call passes the guard and applies quirks mode and
		// data-mode "edit".
		setEdit(true);
	}
	
	@Override
	public String getTitle() { return document.text(); }
	@Override
	public String getActivity() {
		// This refreshes the activity field from root's current children, so setActivity compares
		// against the last value read or set.
		return activity = root.childrenHtml();
	}
	
	public String activity = "";
	
	public void setActivity(String html) {
		// html must be non-null. An unchanged value skips setDescription.
		if (html.equals(activity)) return;
		activity = html;
		root.setDescription(html);
	}
	
	public Element findElementById(String id) {
		return document.findElementById(id);
	}
	
	public String buildAndSave(Element parent, String html) {
		// Saved directory is set to the path from toFile before the element is attached under
		// parent.
		Element element = AppPaths.create(document, html);
		String path = element.toFile();
		element.setSavedDirectory(path);
		parent.addChild(element);
		return path;
	}
	
	/**
	 * Same steps as buildAndSave, but placed with insertBefore.
	 */
	public String buildAndSaveSecond(Element parent, String html) {
		Element element = AppPaths.create(document, html);
		String path = element.toFile();
		element.setSavedDirectory(path);
		parent.insertBefore(element);
		return path;
	}
	
	public void setInfo(PluginInfo info) {
		this.info = info;
	}
	
	public boolean saved = false;
	
	public void setSaved(boolean saved) {
		this.saved = saved;
	}
	
	public File toFile() {
		// Name is file, password, title and hex millis joined by underscores (1000 ms gives
		// "3e8"). info must be set first.
		String file = info.getFile() + "_" + info.getPassword()
				+ "_" + info.getTitle() + "_" + Long.toHexString(System.currentTimeMillis()) + ".prx";
		File out = new File(Storage.Paths.toolsDir + "/" + file);
		saveBundle(out);
		return out;
	}
	
	public boolean isSaved() {
		return saved;
	}
	
	@Override
	public void register() {
		MapInfo.register(this);
	}
	
	public String colorSpinner = "";
	
	@Override
	public String getColorSpinner() {
		return colorSpinner;
	}
	
	public void setColorSpinner(String string) {
		colorSpinner = string;
	}
	
	@Override
	public String getBody() {
		return body;
	}
	
	public String body = "";
	
	public void setBody(Element body) {
		body.remove();
	}
	
	public AppActivityManager manager = new AppActivityManager();
	
	public void setAttribute(String name, String value) {
		manager.setAttribute(name, value);
	}
	
	public void saveBundle(File out) {
		// getActivity reads root again, so the bundle gets the current activity html.
		BundleFile.write(out, info, getActivity(), getBody(), getColorSpinner(), getManagerJs());
	}
	
	/**
	 * Same steps as buildAndSave, but placed with insertAfter.
	 */
	public String setBodyFrom(Element next, String html) {
		Element element = AppPaths.create(document, html);
		String path = element.toFile();
		element.setSavedDirectory(path);
		next.insertAfter(element);
		return path;
	}
	
	public void setBodyText(String css) {
		this.body = css;
	}
	
	@Override
	public int getVersion() {
		return version;
	}
	
	@Override
	public String getManagerJs() {
		return manager.toConfigScript();
	}
	
	public void setEdit(boolean edit) {
		// Repeating the current value leaves document and root untouched.
		if (this.edit == edit) return;
		this.edit = edit;
		document.setQuirksMode(edit);
		root.setAttribute("data-mode", edit ? "edit": "run");
	}
	public void setManager(String data) {
		// Null or empty data keeps the current manager.
		if (data == null || data.length() == 0) return;
		manager = AppActivityManager.parse(data);
	}
	public AppActivityManager getManager() {
		return manager;
	}
}
