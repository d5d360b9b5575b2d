/*
 * Formats numbers for display: setFormattedText animates a TextView from the number it shows to a
 * new one, and formatDistance turns a distance in meters into a mile or kilometer string.
 */
package io.takers.android.ui.activities;

import android.widget.TextView;

import io.takers.android.globals.AppPreferences;
import io.takers.android.globals.AppUtils;

import java.text.DecimalFormat;

class DistanceFormatter {
	static void setFormattedText(TextView textView, String newValueStr, int duration) {
		int newValue;
		int oldValue;
		if (!AppUtils.isEmpty(textView)) {
			String oldValueStr = textView.getText().toString();
			oldValue = AppUtils.parseIntSafe(oldValueStr.replaceAll("\\s+", ""));
			newValue = AppUtils.parseIntSafe(newValueStr);
			AppUtils.animateCounter(textView, oldValue, newValue, duration);
		} else {
			textView.setText(AppUtils.formatIntegerString(newValueStr));
		}
	}

	/**
	 * Below about 0.1 unit it returns "0.1"; below 1 mile or 10 km it shows one decimal (1000 m
	 * gives "0.6" mi or "1.0" km); above that it floors to whole units (12345 m gives "12" km).
	 */
	static String formatDistance(float distance) {
		if (AppPreferences.isUnitMile()) {
			if (distance < 161) {
				return "0.1";
			} else if (distance < 1610) {
				return (new DecimalFormat("##0.0")).format(distance * 0.00062137);
			} else {
				return "" + (int) Math.floor(distance * 0.00062137);
			}
		} else {
			if (distance < 100) {
				return "0.1";
			} else if (distance < 10000) {
				return (new DecimalFormat("##0.0")).format(distance / 1000f);
			} else {
				return "" + (int) Math.floor(distance / 1000f);
			}
		}
	}
}
