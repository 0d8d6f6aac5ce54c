/*
 * Single-method callback that hands a text string to whoever implements it.
 */
package app.db.callback;

public interface TextCallback {

	void onText( String text);


}
