/*
 * Renders downloadable plugin entries. `bindItem` copies the `PluginInfo` fields into text views,
 * styles the download button according to the item's `DownloadState`, and formats the size. Only a
 * button in the `NONE` state passes a tap to the registered `OnItemClickListener`, which gets the
 * view and position.
 */
package app.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bralerex.tools.R;
import app.tree.adapter.BaseListAdapter;
import app.tree.adapter.SparseViewHolder;
import app.cache.DownloadState;
import app.bundle.io.DownloadItem;
import app.bundle.io.PluginInfo;

public class DownloadListAdapter extends BaseListAdapter<DownloadItem> {
    /**
     * This field can be null; taps are ignored until a listener is set.
     */
    public OnItemClickListener listener;

    public DownloadListAdapter(@NonNull Context context) {
        super(context, R.layout.item_download);
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void bindItem(SparseViewHolder holder, DownloadItem item, final int position) {
        PluginInfo info = item.info;

        TextView nameTextView = (TextView) holder.findView(R.id.item_download_name);
        nameTextView.setText(info.getName());

        TextView authorTextView = (TextView) holder.findView(R.id.item_download_author);
        authorTextView.setText(info.getAuthor());

        TextView versionTextView = (TextView) holder.findView(R.id.item_download_version);
        versionTextView.setText("v" + info.getVersion());

        // Leading and trailing whitespace is trimmed, and each run of two or more newlines becomes
        // one, so "a\n\n\nb" is shown as "a\nb".
        String description = info.getDescription().trim().replaceAll("\\n{2,}", "\n");
        TextView descriptionTextView = (TextView) holder.findView(R.id.item_download_description);
        descriptionTextView.setText(description);

        final TextView downloadTextView = (TextView) holder.findView(R.id.item_download_downloading);
        TextView sizeTextView = (TextView) holder.findView(R.id.item_download_size);

        // A state that is not one of the three cases leaves the button's label and background as
        // they were.
        final DownloadState state = item.getState();
        switch (state) {
            case NONE:
                downloadTextView.setText("下载");
                downloadTextView.setBackgroundResource(R.drawable.download_button_bg_clickable);
                break;
            case DOWNLOADING:
                downloadTextView.setText("下载中");
                downloadTextView.setBackgroundResource(R.drawable.download_button_bg_unclickable);
                break;
            case DOWNLOADED:
                downloadTextView.setText("已下载");
                downloadTextView.setBackgroundResource(R.drawable.download_button_bg_downloaded);
                break;
        }
        // The state is captured when the row is bound, so the item must be rebound after its state
        // changes before taps are accepted or refused.
        downloadTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DownloadListAdapter.this.listener != null && state == DownloadState.NONE)
                    listener.onItemClick(v, position);
            }
        });

        String s = item.getSize() + "";
        // Shows the size in units of 1024 with at most two decimals: 2000 gives 200000/1024 =
        // 195.3125, which rounds to 195, divided by 100 gives "1.95k".
        sizeTextView.setText(Math.round(100L * item.getSize() / 1024f) / 100f + "k");
    }

    /**
     * Receives the tapped button view and the adapter position of a row whose state is `NONE`.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
