// A small stand-in for the AChartEngine library, which Maven Central does not serve.
package org.achartengine;

import android.content.Context;

import org.achartengine.model.CategorySeries;
import org.achartengine.renderer.DefaultRenderer;

public class ChartFactory {

	/** A pie needs one series renderer for each entry of the series; anything else is refused. */
	public static GraphicalView getPieChartView(Context context, CategorySeries series, DefaultRenderer renderer) {
		if (series == null || renderer == null || series.getItemCount() != renderer.getSeriesRendererCount()) {
			throw new IllegalArgumentException("each entry of the series needs its own series renderer");
		}
		return new GraphicalView(context, series, renderer);
	}
}
