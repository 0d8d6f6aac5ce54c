package app.bundle.io;

/**
 * PluginBuilder.saveBundle writes activity, body, color spinner and manager script.
 */
public interface PluginSdk {
	String getTitle();
	
	int getVersion();
	void register();
	
	String getActivity();
	String getColorSpinner();
	String getBody();
	
	String getManagerJs();
}
