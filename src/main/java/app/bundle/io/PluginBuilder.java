/*
 * Builds a plug-in page by parsing the SDK HTML template for a version into a Document and taking
 * its main view element as root. Callers insert widget elements around existing ones, replace the
 * page HTML, and set CSS, JS and user settings. saveBundle and toFile pass these through
 * BundleFile into a .prx file. Edit mode switches the document's quirks mode and the root's
 * data-mode attribute.
 */
package app.bundle.io;

import java.io.File;
import java.util.UUID;

import app.layout.tree.Document;
import app.layout.tree.Element;
import app.html.parser.HtmlParser;
import app.cache.WidgetTemplate;
import app.core.tools.settings.AppPaths;
import app.plugin.sdk.SdkPaths;

public class PluginBuilder implements PluginSdk {
	public final Document document;
	public final Element root;
	public PluginInfo info;
	public int version = 1;
	public boolean edit = false;
	public PluginBuilder() {
		// With no arguments, the builder uses the index file and main view of SDK version 2.
		this(SdkPaths.getIndexFile(2), 2);
	}
	
	public PluginBuilder(File htmlFile, int version) {
		String pk = "plugin_" + UUID.randomUUID().toString()
				.replace("-", "");
		this.version = version;
		// The version also picks the base URL that the parser is given.
		this.document = HtmlParser.parse(htmlFile, "http://plugins.example/sdk" + version);
		this.root = document.getElementById(SdkPaths.getMainViewName(version));
		this.root.setId(root.id());
		// edit starts false, so this call passes the guard and puts a new builder into edit mode.
		setEdit(true);
	}
	
	@Override
	public String getResult() { return document.html(); }
	@Override
	public String getHtml() {
		// Caching the live HTML here lets setActivity skip re-parsing when it gets the same string
		// back.
		return activity = root.childrenHtml();
	}
	
	public String activity = "";
	
	public void setActivity(String html) {
		if (html.equals(activity)) return;
		activity = html;
		root.html(html);
	}
	
	public Element findElementById(String id) {
		return document.findElementById(id);
	}
	
	/**
	 * Appends inside parent; buildAndSaveSecond and setBodyFrom insert before or after the element
	 * instead. All three set the new element's id to its uid and return it for later lookup.
	 */
	public String buildAndSave(Element parent, String html) {
		Element element = WidgetTemplate.createElementFor(document, html);
		String path = element.getUid();
		element.setId(path);
		parent.addChild(element);
		return path;
	}
	
	public String buildAndSaveSecond(Element parent, String html) {
		Element element = WidgetTemplate.createElementFor(document, html);
		String path = element.getUid();
		element.setId(path);
		parent.before(element);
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
		// info must be set first. The hex millisecond time keeps saves made at different moments
		// from overwriting each other.
		String file = info.getName() + "_" + info.getVersion()
				+ "_" + info.getAuthor() + "_" + Long.toHexString(System.currentTimeMillis()) + ".prx";
		File out = new File(AppPaths.pluginsDir + "/" + file);
		saveBundle(out);
		return out;
	}
	
	public boolean isSaved() {
		return saved;
	}
	
	@Override
	public void remove() {
		MapInfo.read(this);
	}
	
	public String colorSpinner = "";
	
	@Override
	public String getJs() {
		return colorSpinner;
	}
	
	public void setColorSpinner(String string) {
		colorSpinner = string;
	}
	
	@Override
	public String getCss() {
		return body;
	}
	
	public String body = "";
	
	public void setBody(Element body) {
		body.removeFromParent();
	}
	
	public AppActivityManager manager = new AppActivityManager();
	
	public void setAttribute(String name, String value) {
		manager.setAttribute(name, value);
	}
	
	public void saveBundle(File out) {
		// getHtml also refreshes the activity cache.
		BundleFile.write(out, info, getHtml(), getCss(), getJs(), getConfigsJs());
	}
	
	public String setBodyFrom(Element next, String html) {
		Element element = WidgetTemplate.createElementFor(document, html);
		String path = element.getUid();
		element.setId(path);
		next.after(element);
		return path;
	}
	
	public void setBodyText(String css) {
		this.body = css;
	}
	
	@Override
	public int getType() {
		return version;
	}
	
	@Override
	public String getConfigsJs() {
		return manager.toConfigScript();
	}
	
	public void setEdit(boolean edit) {
		// A repeated value returns at once, so the document and attribute are touched only on a
		// real change.
		if (this.edit == edit) return;
		this.edit = edit;
		document.setQuirksMode(edit);
		root.setAttribute("data-mode", edit ? "edit": "run");
	}
	public void setManager(String data) {
		// Null or empty data keeps the current settings; otherwise the manager is replaced by a
		// newly parsed one.
		if (data == null || data.length() == 0) return;
		manager = AppActivityManager.parse(data);
	}
	public AppActivityManager getManager() {
		return manager;
	}
}
