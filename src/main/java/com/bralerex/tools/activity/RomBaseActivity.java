/*
 * Base for screens that work on one ROM accessor: it gets the accessor at creation, releases it at
 * destruction unless a subclass opts out, and lets the accessor be swapped. Both placement helpers
 * pass run an action whose open finds the required size and, if automatic offsets are on, searches
 * for free space. Its close hands an address to the caller's callback. A target of zero at close
 * sends the choice to a shared address dialog instead.
 */
package com.bralerex.tools.activity;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bralerex.tools.base.BaseActivity;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import app.db.callback.IntProvider;
import app.db.callback.IntReceiver;
import app.db.callback.OpenCloseAction;
import app.db.callback.Processor;
import app.cache.codec.image.LayerMap;
import app.ui.dialog.AddressPickerDialog;
import app.gba.editor.core.rom.RomAccessor;
import app.settings.AppPreferences;

public abstract class RomBaseActivity extends BaseActivity {

	public final String tag = this.getClass().getSimpleName();
	public IntReceiver resultListener;
	public AddressPickerDialog promptDialog;
	public RomAccessor rom;

	private void onDialogClick(View v) {
		if (resultListener != null) {
			resultListener.receive(promptDialog.getSelectedNumber());
		}
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if ((this.rom = createDataSource()) == null) {
			this.rom = RomAccessor.create();
		}

		if (savedInstanceState != null) {
			rom.getBytes();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (shouldReleaseOnDestroy()) {
			releaseDataSource();
		}
	}

	public RomAccessor getDataSource() {
		return rom;
	}

	/**
	 * The listener is replaced on each call, so the single reused dialog always reports to the
	 * most recent caller.
	 */
	public void showPromptDialog(int minValue, int defaultValue, final IntReceiver listener) {
		this.resultListener = listener;
		// The dialog is built only once and is bound to the accessor that is current at that
		// moment; after that it is reset and reused.
		if (promptDialog == null) {
			promptDialog = new AddressPickerDialog(this, rom);
			promptDialog.setConfirmListener(v -> onDialogClick(v));
		}
		promptDialog.reset();
		promptDialog.setMinAddress(minValue);
		// The second argument becomes the dialog's maximum address, not a preselected value.
		promptDialog.setMaxAddress(defaultValue);
		promptDialog.show();
	}

	public void setWorkingData(RomAccessor source) {
		// The old accessor is released before the new one is stored.
		releaseDataSource();
		this.rom = source;
	}

	public void calculateRequiredSpace(@NonNull Processor processor) {
		// Atomic holders let the anonymous action write values that close later reads from these
		// captured locals.
		AtomicInteger targetAddress = new AtomicInteger(0);
		AtomicReference<LayerMap> prepareData = new AtomicReference<>(null);
		run("计算所需空间", new OpenCloseAction() {
			@Override
			public void open() {
				LayerMap data = processor.get();
				int size = data.getRequiredSize();
				prepareData.set(data);
				if (size > 0) {
					if (AppPreferences.isAutoOffsetEnable()) {
						updateLoadingMessage("查找空位地址");
						int start = AppPreferences.getStartSearchOffset();
						int address;
						// The fill byte comes from the ROM at the start offset: a zero there
						// searches for zero-filled space, and any other value searches for
						// 0xFF-filled space.
						if (rom.readUnsignedByte(start) == 0) {
							address = rom.safeFindFree(size, start, 0x00, 0);
						} else {
							address = rom.safeFindFree(size, start, 0xFF, 0);
						}
						targetAddress.set(address);
						updateLoadingMessage("");
					}
				} else {
					// nothing to place: any positive address skips the prompt
					targetAddress.set(1);
				}
			}

			@Override
			public void close() {
				// Zero means automatic offsets were off or the search gave no positive address, so
				// the user is asked, with the required size as the dialog's maximum.
				if (targetAddress.get() > 0) {
					processor.process(targetAddress.get(), prepareData.get());
				} else {
					showPromptDialog(0, prepareData.get().getRequiredSize(),
							address -> processor.process(address, prepareData.get()));
				}
			}
		});
	}

	public void placeInFreeSpace(@NonNull IntProvider intProvider) {
		placeInSlot(0, intProvider);
	}

	public void placeInSlot(int start, @NonNull IntProvider intProvider) {
		AtomicInteger size = new AtomicInteger(768);
		AtomicInteger targetAddress = new AtomicInteger(0);
		run("计算所需空间", new OpenCloseAction() {
			@Override
			public void open() {
				int reqSize = intProvider.get();
				size.set(reqSize);
				if (reqSize > 0) {
					if (AppPreferences.isAutoOffsetEnable()) {
						updateLoadingMessage("查找空位地址");
						// Unlike calculateRequiredSpace, this always searches for 0xFF-filled
						// space, beginning at the slot start.
						int address = rom.safeFindFree(size.get(), start, 0xFF, 0);
						targetAddress.set(address);
						updateLoadingMessage("");
					}
				} else {
					// nothing to place: any positive address skips the prompt
					targetAddress.set(1);
				}
			}

			@Override
			public void close() {
				if (targetAddress.get() > 0) {
					intProvider.set(targetAddress.get(), size.get());
				} else {
					// The slot start becomes the dialog's minimum address.
					showPromptDialog(start, size.get(),
							address -> intProvider.set(address, size.get()));
				}
			}
		});
	}

	public final void releaseDataSource() {
		if (this.rom == null) {
			return;
		}
		this.rom.releaseHolder();
		// Clearing the field makes a repeated call return early.
		this.rom = null;
	}

	// Subclasses may supply their own source; null means a new one is created.
	public RomAccessor createDataSource() {
		return null;
	}

	/**
	 * Subclasses return false to keep the accessor after the activity is destroyed.
	 */
	public boolean shouldReleaseOnDestroy() {
		return true;
	}

}
