package app.cache;

/**
 * A JSON object built up key by key and written out with toString(indent).
 */
public class JsonMap extends ExtensionFragment {

    public JsonMap() {
        super();
    }
}
