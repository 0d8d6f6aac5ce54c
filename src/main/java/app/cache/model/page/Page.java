/*
 * Plain page record; each new instance gets a random UUID string id, version and revision 1, and
 * bits 16.
 */
package app.cache.model.page;

import java.util.UUID;

public class Page {

	public String   id       = UUID.randomUUID().toString();
	public int      version  = 1;
	public int      revision = 1;
	public int      bits     = 16;
	public String   text;
	public String   type;
	public String   layout;
	public String   label;
	public String   tag;

	public Page(String text) {
        this.text = text;
    }
}
