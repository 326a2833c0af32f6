// A small stand-in for the AChartEngine library, which Maven Central does not serve.
package org.achartengine.renderer;

public class SimpleSeriesRenderer {

	private int color;

	public void setColor(int color) {
		this.color = color;
	}

	public int getColor() {
		return color;
	}
}
