// A small stand-in for the AChartEngine library, which Maven Central does not serve.
package org.achartengine.renderer;

import java.util.ArrayList;

public class DefaultRenderer {

	private final ArrayList<SimpleSeriesRenderer> renderers = new ArrayList<SimpleSeriesRenderer>();

	// This stand-in's pie draws no labels or legend and does not pan, so these four take no effect.
	public void setLabelsColor(int color) {
	}

	public void setPanEnabled(boolean enabled) {
	}

	public void setShowLabels(boolean show) {
	}

	public void setShowLegend(boolean show) {
	}

	public void addSeriesRenderer(SimpleSeriesRenderer renderer) {
		renderers.add(renderer);
	}

	public int getSeriesRendererCount() {
		return renderers.size();
	}

	public SimpleSeriesRenderer getSeriesRendererAt(int index) {
		return renderers.get(index);
	}
}
