package app.bundle.io;

/**
 * PluginBuilder.saveBundle writes html, css, js and the configs script.
 */
public interface PluginSdk {
	String getResult();
	
	int getType();
	void remove();
	
	String getHtml();
	String getJs();
	String getCss();
	
	String getConfigsJs();

	/**
	 * Makes the plug-in's own files ready before it runs; nothing to do unless a plug-in keeps
	 * files apart from its page.
	 */
	default void prepare() {
	}
}
