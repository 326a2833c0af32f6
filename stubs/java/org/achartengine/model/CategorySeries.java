// A small stand-in for the AChartEngine library, which Maven Central does not serve.
package org.achartengine.model;

import java.util.ArrayList;

/**
 * The entries of a pie. The title and the category names are not kept, as this stand-in draws no labels.
 */
public class CategorySeries {

	private final ArrayList<Double> values = new ArrayList<Double>();

	public CategorySeries(String title) {
	}

	public void add(String category, double value) {
		values.add(value);
	}

	public int getItemCount() {
		return values.size();
	}

	public double getValue(int index) {
		return values.get(index);
	}
}
