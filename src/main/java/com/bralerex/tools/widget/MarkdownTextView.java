/*
 * Throttles markdown rendering for a text view: setText hands text to setMarkdown, which renders
 * now, after 50 ms, or parks it in pendingText while a render is in flight. doRender writes the
 * MapInfo output through setTextInternal and then replays the parked text.
 */
package com.bralerex.tools.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import lib.markdown.render.MapInfo;

public class MarkdownTextView extends AppCompatTextView {
    public TextView.BufferType bufferType = TextView.BufferType.NORMAL;
    public MapInfo mapInfo;

    public String pendingText = null; // 待渲染的最新文本
    public volatile boolean rendering = false;
    public volatile long lastRenderTime = 0;


    public MarkdownTextView(@NonNull Context context) {
        super(context);
    }

    public MarkdownTextView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MarkdownTextView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        this.bufferType = type;
        setMarkdown(text);
    }

    private void setMarkdown(CharSequence text) {
        if (mapInfo == null) mapInfo = MapInfo.getInstance(getContext());
        String str = text == null ? "" : text.toString();
        // Only the newest parked text is kept; earlier parked texts are overwritten and never
        // rendered.
        if (rendering) {
            pendingText = str;
            return;
        }

        rendering = true;
        Runnable task =()-> doRender(str);
        long now = System.currentTimeMillis();
        // 距上次渲染超过 50ms 时立即渲染，否则延迟 50ms
        if (now - lastRenderTime > 50) {
            task.run();
        } else {
            postDelayed(task, 50);
        }
    }

    private void doRender(String str) {
        CharSequence rendered = mapInfo.render(str);
        setTextInternal(rendered);
        rendering = false;
        lastRenderTime = System.currentTimeMillis();

        if (pendingText != null) {
            String next = pendingText;
            pendingText = null;
            setMarkdown(next);
        }
    }

    public final void setTextInternal(CharSequence text) {
        // Calls super directly so the rendered text does not loop back into setMarkdown.
        super.setText(text, bufferType);
    }
}
