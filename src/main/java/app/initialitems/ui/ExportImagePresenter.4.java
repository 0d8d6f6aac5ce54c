package app.initialitems.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import androidx.annotation.Nullable;

import com.bralerex.tools.R;
import com.bralerex.tools.activity.FileBrowserActivity;
import com.bralerex.tools.activity.InitialThingActivity;
import com.bralerex.tools.widget.GbaLayerImageView;
import com.bralerex.tools.widget.NumberEditText;
import com.bralerex.tools.widget.PokeTextSpinner;

import app.editor.callback.ActivityDelegate;
import app.codec.lz77.BackgroundResult;
import app.tools.core.codec.tile.TileCodec;
import app.ui.dialog.CardListDialog;
import app.toast.MenuItems;
import app.about.ui.ActivityPresenter;

/**
 * 导出图片布局的Presenter
 */
public class ExportImagePresenter extends ActivityPresenter<InitialThingActivity> {
	public GbaLayerImageView layerImageView;
	public NumberEditText numberEdit;
	public PokeTextSpinner spinner;
	public View prevButton, resetButton, fireRedButton;
	public ImageView layerPreview, prevImage, nextImage;

	public CardListDialog cardListDialog;
	public BackgroundResult backgroundResult = null;

	/**
	 * This delegate is passed to the file browser so the chosen file comes back to this presenter.
	 */
	public final ActivityDelegate delegate = new FileResultHandler(this);

	public final void openFileBrowser(String path) {
		FileBrowserActivity.startWithType(activity, path, 1, delegate);
	}

	/**
	 * 绘制瓷砖
	 *
	 * @param index 0 or 1
	 */
	public final void drawTile(int index) {
		int tileOffset = project.getRomInfo().getTileOffset();
		// Each index shifts both the tile and palette offsets by 8, so index 1 reads both at their
		// base offset + 8.
		int peletteOffset = project.getRomInfo().getPaletteOffset() + index * 8;
		int tileAddr = project.toRomAddress(tileOffset + index * 8);
		int paletteAddr = project.toRomAddress(peletteOffset);
		// If either address falls outside the ROM, the other index is drawn instead.
		if (!project.isValidAddress(tileAddr) || !project.isValidAddress(paletteAddr)) {
			drawTile(index == 0 ? 1 : 0);
			return;
		}
		Bitmap bitmap = TileCodec.decodeTile(project.getRom(), tileAddr, paletteAddr);
		// The decoded tile replaces layer 3's bitmap. postInvalidate lets this run off the UI
		// thread.
		layerImageView.getLayer(3).bitmap = bitmap;
		layerImageView.postInvalidate();
	}

	@Override
	public void onCreate3(@Nullable Bundle state) {
		// The layout must be set before any findViewById call, or the lookups return null.
		setContentView(R.layout.activity_export_image);
		layerImageView = findViewById(R.id.gba_picture_layout);
		numberEdit = findViewById(R.id.edit_number);
		spinner = findViewById(R.id.spinner_pixel);

		prevButton = findViewById(R.id.prev_button);
		resetButton = findViewById(R.id.reset_button);
		fireRedButton = findViewById(R.id.fire_red_button);

		layerPreview = findViewById(R.id.layer_preview_image);
		prevImage = findViewById(R.id.prev_image);
		nextImage = findViewById(R.id.next_image);

		cardListDialog = new CardListDialog(activity, MenuItems.getExportItems());
		cardListDialog.setOnSelectListener((position, value) -> onCardSelected(position, value));

		//监听按键等事件
		prevButton.setOnClickListener(v -> onPrevButtonClick(v));
		resetButton.setOnClickListener(v -> onResetClick(v));
		// This button is shown only for FireRed projects, but its listener is set either way.
		fireRedButton.setVisibility(project.getRomInfo().version.isFireRedProject() ? View.VISIBLE : View.GONE);
		fireRedButton.setOnClickListener(v -> onFireRedClick(v));
		layerPreview.setOnClickListener(v -> onLayerPreviewClick(v));
		prevImage.setOnClickListener(v -> onPrevImageClick(v));
		nextImage.setOnClickListener(v -> onNextImageClick(v));
		layerImageView.setOnLayerClickListener((layer, x, y, z) -> onLayerClick(layer, x, y, z));
		spinner.setOnItemSelectedListener((position, selected) -> onSpinnerChanged(position, selected));
		initLayers();
	}

}
