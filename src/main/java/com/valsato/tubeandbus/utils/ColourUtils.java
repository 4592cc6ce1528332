/*
 * Picks a fill colour and a text colour for a tube line by comparing its name, ignoring case,
 * against a fixed list of line names. The two methods test the names in the same order, so a given
 * line gets a matching pair of colours. Any name outside the list, including an empty string,
 * falls through to the DLR colours.
 */
package com.valsato.tubeandbus.utils;

import android.content.Context;

import com.valsato.tubeandbus.R;

public class ColourUtils {

	/**
	 * Resolves the line's fill colour resource; a null line throws NullPointerException, because
	 * equalsIgnoreCase is called on it.
	 */
	public static int getTubeLineColor(Context context, String line) {
		if (line.equalsIgnoreCase("Bakerloo")) {
			return context.getResources().getColor(R.color.bakerloo_line);
		} else if (line.equalsIgnoreCase("Central")) {
			return context.getResources().getColor(R.color.central_line);
		} else if (line.equalsIgnoreCase("Circle")) {
			return context.getResources().getColor(R.color.circle_line);
		} else if (line.equalsIgnoreCase("District")) {
			return context.getResources().getColor(R.color.district_line);
		} else if (line.equalsIgnoreCase("Hammersmith and City")) {
			return context.getResources().getColor(R.color.hammersmith_line);
		} else if (line.equalsIgnoreCase("Hammersmith & City")) {
			return context.getResources().getColor(R.color.hammersmith_line);
		} else if (line.equalsIgnoreCase("Jubilee")) {
			return context.getResources().getColor(R.color.jubilee_line);
		} else if (line.equalsIgnoreCase("Metropolitan")) {
			return context.getResources().getColor(R.color.metropolitan_line);
		} else if (line.equalsIgnoreCase("Northern")) {
			return context.getResources().getColor(R.color.northern_line);
		} else if (line.equalsIgnoreCase("Piccadilly")) {
			return context.getResources().getColor(R.color.piccadilly_line);
		} else if (line.equalsIgnoreCase("Victoria")) {
			return context.getResources().getColor(R.color.victoria);
		} else if (line.equalsIgnoreCase("Waterloo and City")) {
			return context.getResources().getColor(R.color.waterloo_city_line);
		} else if (line.equalsIgnoreCase("Overground")) {
			return context.getResources().getColor(R.color.overground_line);
		} else {
			return context.getResources().getColor(R.color.dlr_line);
		}
	}

	/**
	 * Text-colour counterpart of getTubeLineColor; adding a line to one method without the other
	 * gives that line the DLR colour in only one of them.
	 */
	public static int getTubeLineTextColor(Context context, String line) {

		if (line.equalsIgnoreCase("Bakerloo")) {
			return context.getResources().getColor(R.color.bakerloo_line_text);
		} else if (line.equalsIgnoreCase("Central")) {
			return context.getResources().getColor(R.color.central_line_text);
		} else if (line.equalsIgnoreCase("Circle")) {
			return context.getResources().getColor(R.color.circle_line_text);
		} else if (line.equalsIgnoreCase("District")) {
			return context.getResources().getColor(R.color.district_line_text);
		} else if (line.equalsIgnoreCase("Hammersmith and City")) {
			return context.getResources().getColor(R.color.hammersmith_line_text);
		} else if (line.equalsIgnoreCase("Hammersmith & City")) {
			return context.getResources().getColor(R.color.hammersmith_line_text);
		} else if (line.equalsIgnoreCase("Jubilee")) {
			return context.getResources().getColor(R.color.jubilee_line_text);
		} else if (line.equalsIgnoreCase("Metropolitan")) {
			return context.getResources().getColor(R.color.metropolitan_line_text);
		} else if (line.equalsIgnoreCase("Northern")) {
			return context.getResources().getColor(R.color.northern_line_text);
		} else if (line.equalsIgnoreCase("Piccadilly")) {
			return context.getResources().getColor(R.color.piccadilly_line_text);
		} else if (line.equalsIgnoreCase("Victoria")) {
			return context.getResources().getColor(R.color.victoria_line_text);
		} else if (line.equalsIgnoreCase("Waterloo and City")) {
			return context.getResources().getColor(R.color.waterloo_city_line_text);
		} else if (line.equalsIgnoreCase("Overground")) {
			return context.getResources().getColor(R.color.overground_line_text);
		} else {
			// Same fallback as the fill method, so unknown lines pair DLR text with DLR fill.
			return context.getResources().getColor(R.color.dlr_line_text);
		}
	}

}
