/*
 * Widget provider with no overrides, so every broadcast gets only AppWidgetProvider's default
 * handling.
 */
package com.galdalio.android.moegomi.widget;

import android.appwidget.AppWidgetProvider;

public class MoeGomiCalWidget extends AppWidgetProvider {

}
