/*
 * Captures the arguments for one ComparatorHelper.process call and runs it when the script engine
 * delivers a command, passing the engine and its ItemList callback along.
 */
package app.rom.editor.ui.initialitems;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import script.engine.ScriptEngine;
import app.permission.script.ItemList;

public final class AppUtils implements ScriptEngine.ParamBundle {

	public final ComparatorHelper comparatorHelper;
	public final List keys;
	public final List values;
	public final AtomicInteger first;
	public final AtomicInteger second;
	public final AtomicInteger third;

	public AppUtils(ComparatorHelper comparatorHelper, List keys, List values,
			AtomicInteger first, AtomicInteger second, AtomicInteger third) {
        this.comparatorHelper = comparatorHelper;
        this.keys = keys;
        this.values = values;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
	public final void onCommand(ScriptEngine engine, ItemList callback) {
        // The lists and the three counters are stored as the references given, so process works on
        // the same objects the creator holds.
        comparatorHelper.process(keys, values, first, second, third, engine, callback);
    }
}
