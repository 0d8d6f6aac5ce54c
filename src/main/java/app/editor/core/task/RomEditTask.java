package app.editor.core.task;

import app.cache.codec.image.LayerMap;
import app.db.callback.Processor;

/**
 * A ROM edit under the names its callers use: doInBackground gathers the blocks to write, and
 * onPostExecute gets the free-space address found for them together with those blocks.
 */
public abstract class RomEditTask implements Processor {

    public abstract LayerMap doInBackground();

    public abstract void onPostExecute(int address, LayerMap changes);

    @Override
    public LayerMap get() {
        return doInBackground();
    }

    @Override
    public void process(int address, LayerMap changes) {
        onPostExecute(address, changes);
    }
}
