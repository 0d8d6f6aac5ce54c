package com.bralerex.tools.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.ValueCallback;

import com.bralerex.tools.R;
import com.bralerex.tools.base.BaseActivity;

import app.codec.lz77.PackableSource;
import app.palette.core.support.color.SizeComparator;
import app.palette.editor.image.fragment.StringUtils;
import app.palette.fragment.PaletteFragment;

/**
 * Hosts the palette page for an image that is being imported into the ROM. The caller's source
 * object carries the image in and the result out: the page saves the chosen palette into it, and
 * once the screen closes the callback receives the same object, but only when it then reports
 * itself packable. Leaving without saving therefore calls nothing.
 */
public class ImportImageProcessActivity extends BaseActivity {
    public PackableSource source;
    public ValueCallback<PackableSource> callback;
    public StringUtils<?> page;
    public boolean delivered = false;

    /**
     * Arguments go through BaseActivity.extras, since the source and the callback cannot be
     * parcelled.
     */
    public static <T extends PackableSource> void startImport(Context ctx, T source, ValueCallback<T> callback) {
        BaseActivity.extras.put("importSource", source);
        BaseActivity.extras.put("importCallback", callback);
        ctx.startActivity(new Intent(ctx, ImportImageProcessActivity.class));
    }

    @Override
    public String getTitleText() {
        return "导入图片";
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_import_image_process);
        source = (PackableSource) BaseActivity.extras.get("importSource");
        callback = (ValueCallback<PackableSource>) BaseActivity.extras.get("importCallback");
        if (source == null) {
            finish();
            return;
        }
        page = new PaletteFragment((SizeComparator) source);
        switchFragment(page);
    }

    @Override
    public void finish() {
        deliverResult();
        super.finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (page != null) {
            page.onRelease();
        }
    }

    /**
     * Runs at most once, whichever way the screen closes.
     */
    public final void deliverResult() {
        if (delivered || source == null || callback == null) {
            return;
        }
        delivered = true;
        if (source.isPackable()) {
            callback.onReceiveValue(source);
        }
    }
}
