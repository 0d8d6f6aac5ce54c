/*
 * Wraps a WebView with JavaScript and DOM storage enabled, tracks its scroll position for a
 * listener, and replaces the text-selection action menu with caller-defined labelled entries.
 * Entries live in actionMenu keyed by name. Each time an action mode starts, attachActionMode
 * rebuilds its menu from them, and a tapped item is routed by its title to the entry's listener
 * before the mode is finished. evaluateJs runs a script and passes the result, without its outer
 * double quotes, to a callback; getSelectedText uses it to read the page selection.
 */
package com.bralerex.tools.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CustomWebView extends WebView {

    /**
     * A label and click listener pair; the label is both the menu title shown and the lookup key
     * in actionMenu.
     */
    public static class MenuEntry {
        public String name = "";
        public MenuItem.OnMenuItemClickListener listener;

        public MenuEntry(String n, MenuItem.OnMenuItemClickListener l) {
            name = n;
            listener = l;
        }

        public static String getName(MenuEntry entry) {
            return entry.name;
        }

        public static MenuItem.OnMenuItemClickListener getListener(MenuEntry entry) {
            return entry.listener;
        }
    }

    public interface ScrollListener {
        void onScrolled(int x, int y);
    }

    public interface JsResultCallback {
        void onResult(String resultValue);
    }

    public int scrolledX = 0;
    public int scrolledY = 0;
    public long scrollTimestamp = 0;
    public ScrollListener scrollListener = null;
    public Context context;
    /**
     * Insertion-ordered so the menu lists entries in the order they were added; a second entry
     * with the same name replaces the first one's value but keeps its position.
     */
    public Map<String, MenuEntry> actionMenu = new LinkedHashMap<>();
    public ActionMode actionMode;

    public CustomWebView(Context context) {
        this(context, null);
    }

    public CustomWebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        settingInit(context);
    }

    private void setScrolledX(int x) {
        if (scrolledX == x)
            return;

        System.currentTimeMillis();
        scrolledX = x;
    }

    private void setScrolledY(int y) {
        if (scrolledY == y)
            return;

        // scrollTimestamp changes only when the vertical position actually moves.
        scrollTimestamp = System.currentTimeMillis();
        scrolledY = y;
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void settingInit(Context context) {
        this.context = context;
        WebSettings set = getSettings();
        set.setAppCacheEnabled(true);
        set.setDomStorageEnabled(true);
        set.setAllowFileAccess(true);
        set.setJavaScriptEnabled(true);
        set.setJavaScriptCanOpenWindowsAutomatically(true);
        set.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        set.setBlockNetworkImage(false);
        set.setCacheMode(WebSettings.LOAD_NO_CACHE);
        set.setSavePassword(false);
        set.setSupportZoom(false);
        set.setBuiltInZoomControls(false);
        set.setDisplayZoomControls(true);
        setOverScrollMode(WebView.OVER_SCROLL_NEVER);
    }

    private boolean menuItemSelected(MenuItem item) {
        String itemLabel = item.getTitle().toString();
        // Entries are found by the item's title, so the shown label must match the map key
        // exactly.
        MenuItem.OnMenuItemClickListener listener = MenuEntry.getListener(actionMenu.get(itemLabel));
        if (listener != null)
            listener.onMenuItemClick(item);
        // The mode is closed after any item tap, and returning true marks the click as handled.
        finishActionMode();
        return true;
    }

    public int getScrolledX() {
        return scrolledX;
    }

    public int getScrolledY() {
        return scrolledY;
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        setScrolledX(l);
        setScrolledY(t);

        if (scrollListener != null)
            scrollListener.onScrolled(l, t);
    }

    public void addActionMenuEntry(MenuEntry menu) {
        actionMenu.put(MenuEntry.getName(menu), menu);
    }

    public void setActionMenu(List<MenuEntry> menu) {
        actionMenu.clear();
        for (MenuEntry entry : menu)
            actionMenu.put(MenuEntry.getName(entry), entry);
    }

    public void setOnOveredScrollListener(ScrollListener l) {
        scrollListener = l;
    }

    public void evaluateJs(String script, JsResultCallback results) {
        // Example: a script returning the string hi gives the raw result "hi" with quotes, which
        // reaches the callback as hi; a non-string result such as null arrives unchanged.
        evaluateJavascript(script, rawResult -> {
            // strip the surrounding quotes of a JSON string result
            if (rawResult.length() > 0 && rawResult.charAt(0) == '"')
                rawResult = rawResult.substring(1);
            // The length check guards the case where the raw result was a single quote character
            // and is now empty.
            if (rawResult.length() > 0 && rawResult.charAt(rawResult.length() - 1) == '"')
                rawResult = rawResult.substring(0, rawResult.length() - 1);
            if (results != null)
                results.onResult(rawResult);
        });
    }

    public final ActionMode attachActionMode(ActionMode mode) {
        // A null mode, e.g. when the superclass started none, clears the stored mode so
        // finishActionMode has nothing to finish.
        if (mode == null) {
            actionMode = null;
            return null;
        }
        Menu menu = mode.getMenu();
        actionMode = mode;
        // The default selection items are removed before the custom entries are added in
        // actionMenu order.
        menu.clear();
        for (MenuEntry item : actionMenu.values()) {
            String label = MenuEntry.getName(item);
            MenuItem mi = menu.add(label);
            mi.setOnMenuItemClickListener(this::menuItemSelected);
        }
        return mode;
    }

    @Override
    public ActionMode startActionMode(ActionMode.Callback callback) {
        // Both overloads route the new mode through attachActionMode, so the custom menu applies
        // whichever one the system calls.
        return attachActionMode(super.startActionMode(callback));
    }

    @Override
    public ActionMode startActionMode(ActionMode.Callback callback, int type) {
        return attachActionMode(super.startActionMode(callback, type));
    }

    public final void finishActionMode() {
        if (actionMode != null) {
            actionMode.finish();
            actionMode = null;
        }
    }

    public void getSelectedText(JsResultCallback c) {
        // The script tries the standard selection API first and falls back to older document-level
        // ones; if none exists, txt stays undefined.
        String script = "function getSelectedText() {" +
                " let txt;" +
                " if (window.getSelection) {" +
                " txt = window.getSelection().toString();" +
                " } else if (window.document.getSelection) {" +
                " txt = window.document.getSelection().toString();" +
                " } else if (window.document.selection) {" +
                " txt = window.document.selection.createRange().text;" +
                " }" +
                " return txt;" +
                " }" +
                " getSelectedText();";
        evaluateJs(script, c);
    }
}
