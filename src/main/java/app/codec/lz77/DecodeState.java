/*
 * Mutable holder for a decode's current layer, label, mode and its lists of layers and headers; it
 * counts as packable only once both lists are set, which setLayers does together.
 */
package app.codec.lz77;

import java.util.List;

public class DecodeState implements PackableSource {
	public Layer layer;

	public String label = null;
	public int mode = 1;

	public List<AppPaths> headers = null;
	public List<Layer> layers = null;

	@Override
	public boolean isPackable() {
		return headers != null && layers != null;
	}

	public String getLabel() {
		return label;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public List<Layer> getLayers() {
		return layers;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setLayer(Layer layer) {
		this.layer = layer;
	}

	public int getMode() {
		return mode;
	}

	public Layer getLayer() {
		return layer;
	}

	public List<AppPaths> getHeaders() {
		return headers;
	}

	/**
	 * Mode is read at call time, so setMode must come first; headers must be non-null when mode is
	 * 1.
	 */
	public void setLayers(List<Layer> layers, List<AppPaths> headers) {
		this.layers = layers;

		// Mode 1 keeps only the first header
		if (mode == 1 && headers.size() > 1) {
			// subList returns a view backed by the caller's list, not a copy.
			this.headers = headers.subList(0, 1);
		}

		else {
			this.headers = headers;
		}
	}
}
