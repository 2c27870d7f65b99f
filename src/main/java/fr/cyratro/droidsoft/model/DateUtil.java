/*
 * Turns "yyyy-MM-dd HH:mm:ss" strings into Calendar values, either through the shared
 * SimpleDateFormat or by splitting the string by hand.
 */
package fr.cyratro.droidsoft.model;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DateUtil {

	/**
	 * Shared pattern, also used by ArticleAdapter both to parse article dates and to print stored
	 * timestamps back into text.
	 */
	public static SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/**
	 * On a ParseException the stack trace is printed and the calendar keeps the current time.
	 */
	private static Calendar parseDateToCal(String date) {
		Calendar cal = Calendar.getInstance();
		try {
			cal.setTime(format.parse(date));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return cal;
	}

	/**
	 * Needs exactly "date time" split by one space. For "2015-03-07 14:05:09" MONTH is set to 2,
	 * since Calendar months start at 0. Milliseconds keep the current time's value. Malformed
	 * input throws ArrayIndexOutOfBoundsException or NumberFormatException.
	 */
	public static Calendar manualParseDateToCal(String date) {
		Calendar cal = Calendar.getInstance();
		String[] split = date.split(" ");
		String[] dateSplit = split[0].split("-");
		String[] hourSplit = split[1].split(":");
		cal.set(Calendar.YEAR, Integer.valueOf(dateSplit[0]));
		cal.set(Calendar.MONTH, Integer.valueOf(dateSplit[1])-1);
		cal.set(Calendar.DAY_OF_MONTH, Integer.valueOf(dateSplit[2]));
		cal.set(Calendar.HOUR_OF_DAY, Integer.valueOf(hourSplit[0]));
		cal.set(Calendar.MINUTE, Integer.valueOf(hourSplit[1]));
		cal.set(Calendar.SECOND, Integer.valueOf(hourSplit[2]));
		return cal;
	}
}
