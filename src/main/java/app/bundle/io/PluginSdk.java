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
}
