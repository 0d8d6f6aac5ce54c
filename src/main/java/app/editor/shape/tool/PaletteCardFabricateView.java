/*
 * Builds a palette card whose header shows a title and whose horizontal RecyclerView lists
 * GbaColor values held by a ColorSelector. The card is configured at construction, directly or
 * through Builder. onInflated caches the footer view, and onAttachedToParent fills the header,
 * installs the adapter and calls bindListeners. Moves reported by the selector, header clicks and
 * add-button clicks are forwarded to the optional listeners, each tagged with the card title.
 * Public methods edit the color list through the selector.
 */
package app.editor.shape.tool;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bralerex.tools.R;

import java.util.Arrays;
import java.util.List;

import app.editor.shape.ui.color.ColorSelector;
import app.drag.sort.SectionAdapter;
import app.cache.codec.gba.color.GbaColor;

/**
 * 팔레트 카드: 제목, 가로 색상 목록, 선택적인 접기 헤더와 색상 추가 버튼으로
 * 구성된 카드 뷰입니다.
 */
public class PaletteCardFabricateView extends BaseInflatedView {

    /**
     * Fixed at construction: title is passed back in every listener callback, expandable decides
     * whether header clicks toggle the card, and showFooter decides whether the add button is
     * shown.
     */
    public final String title;
    public final boolean expandable;
    public final boolean showFooter;

    /** 색상 목록 데이터와 이동 콜백을 관리하는 선택기. */
    public final ColorSelector selector;
    /**
     * Last list given to setColors, kept so refresh can hand it to the selector again; before any
     * setColors call it is null.
     */
    public List<GbaColor> colors;
    public View footer;

    public interface TileFormat {
        void onItemClick(String title);
    }
    public interface MapInfo {
        void onExpandedChanged(String title, boolean expanded);
    }
    public interface TextChangedDefaults {
        void onItemChanged(String title, int position, GbaColor newColor);
    }

    /**
     * All three listeners may stay null; every call site checks for null before dispatching.
     */
    public TileFormat itemClickListener;
    public MapInfo expandListener;
    public TextChangedDefaults changeListener;

    // =========================================================================================
    // 빌더
    // =========================================================================================
    public static class Builder {
        public Context context;
        public String title;
        public boolean expandable = false;
        /**
         * Builder has no setter for this, so unless the public field is changed, built cards show
         * the add button.
         */
        public boolean showFooter = true;

        public Builder(Context context, String title) {
            this.context = context;
            this.title = title;
        }

        public Builder setExpandable(boolean expandable) {
            this.expandable = expandable;
            return this;
        }

        public PaletteCardFabricateView build() {
            return new PaletteCardFabricateView(context, title, expandable, showFooter);
        }
    }

    // =========================================================================================
    // 생성자
    // =========================================================================================
    public PaletteCardFabricateView(Context context, String title,
                                    boolean expandable, boolean showFooter) {
        super(context);
        this.title = title;
        this.expandable = expandable;
        this.showFooter = showFooter;
        this.selector = new ColorSelector();
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_palette_card;
    }

    // =========================================================================================
    // 생명주기
    // =========================================================================================
    @Override
    public void onInflated() {
        setTag("PaletteCardFabricateView");
        // bindListeners dereferences footer when expandable, so it needs this assignment to have
        // happened first.
        footer = findView(R.id.footer);
    }

    @Override
    public void onAttachedToParent() {
        TextView tvHeader = findView(R.id.tv_card_header);
        tvHeader.setText(title);

        RecyclerView rv = findView(R.id.color_rv);
        rv.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        // A fresh adapter and fresh listener bindings are created on every attach.
        rv.setAdapter(new SectionAdapter(selector));

        bindListeners();
    }

    /**
     * fromPosition is dropped: the listener learns only the color and its new index.
     */
    private void onColorMoved(GbaColor color, int fromPosition, int toPosition) {
        if (changeListener != null)
            changeListener.onItemChanged(title, toPosition, color);
    }

    private void onExpandClick(View view) {
        // A click on an expanded card collapses it.
        if (isExpanded()) {
            setExpanded(false);
            return;
        }
        // Both branches go through the overridden setExpanded, so the expand listener is notified.
        setExpanded(true);
    }

    private void onFooterClick(View view) {
        if (itemClickListener != null)
            itemClickListener.onItemClick(title);
    }

    public final void bindListeners() {
        if(expandable) {
            findView(R.id.header)
                .setOnClickListener(this::onExpandClick);
            this.footer.setVisibility(View.VISIBLE);
        }
        selector.setOnMoveListener(this::onColorMoved);
        // The move listener above is bound regardless of showFooter; only the add button depends
        // on it.
        if(!showFooter)
            return;
        View btnAdd = findView(R.id.btn_add_new_color);
        btnAdd.setVisibility(View.VISIBLE);
        btnAdd.setOnClickListener(this::onFooterClick);
    }

    @Override
    public void setExpanded(boolean expand) {
        // Only real transitions continue, so calling setExpanded(true) twice notifies at most
        // once; notification also requires expandable.
        if (expand == isExpanded()) return;
        super.setExpanded(expand);
        if (expandable && this.expandListener != null)
            this.expandListener.onExpandedChanged(title, expand);
    }

    // =========================================================================================
    // 공개 API
    // =========================================================================================
    public void setColors(List<GbaColor> colors) {
        this.selector.setColors(colors);
        this.colors = colors;
    }

    /**
     * Arrays.asList gives a fixed-size list backed by the given array.
     */
    public void setColorArray(GbaColor[] colors) {
        setColors(Arrays.asList(colors));
    }

    /** 마지막으로 설정한 색상 목록을 다시 설정합니다. */
    public void refresh() { setColors(this.colors); }

    public void setExpandListener(MapInfo listener) { this.expandListener = listener; }

    public int getItemCount() { return selector.getItemCount(); }
    public int getSelectedCount() { return selector.getSelectedCount(); }
    /** 두 위치의 색상을 맞바꿉니다. */
    public void swapItems(int position1, int position2) {
        // Both colors are read before either write; with A at 0 and C at 2, swapItems(0, 2) leaves
        // C at 0 and A at 2. Equal positions rewrite the same color.
        GbaColor color1 = selector.getItem(position1);
        GbaColor color2 = selector.getItem(position2);
        selector.setItemWithPayload(position1, color2, "update");
        selector.setItemWithPayload(position2, color1, "update");
    }
    public void removeItem(int position) { selector.removeAt(position); }

    /**
     * Reads the selector's items, not the colors field kept for refresh.
     */
    public List<GbaColor> getColorList() { return selector.getItems(); }

    public void setItemClickListener(TileFormat l) { this.itemClickListener = l; }
    public void setChangeListener(TextChangedDefaults l) { this.changeListener = l; }
}
