/*
 * Formats and parses the app's dates and times, turns HTML into display text, and converts dp to
 * pixels. Server timestamps go through Application.createServerDateFormat both ways, so formatTime
 * and parseDate share one pattern. The other formatters build a new SimpleDateFormat on each call.
 */
package com.garberen.android.util;

import android.content.Context;
import android.text.Html;
import android.util.TypedValue;

import com.garberen.android.Application;
import com.garberen.pennrosemanagementcontainer.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class AppUtils {
	public static String formatTime(Calendar c) {
		return Application.createServerDateFormat().format(c.getTime());
	}

	public static String formatCheckedIn(Calendar c) {
		Date date = c.getTime();
		return createCheckedInFormat().format(date);
	}

	public static String formatCheckedOut(Calendar c) {
		Date date = c.getTime();
		return createCheckedOutFormat().format(date);
	}

	public static String formatDateRange(Calendar start, Calendar end) {
		// No Locale is given, so the AM/PM marker follows the device's default locale, unlike the
		// Locale.US formats below.
		SimpleDateFormat format = new SimpleDateFormat("M/d @ h:mma");
		return String.format("%s - %s", format.format(start.getTime()), format.format(end.getTime()));
	}

	public static String formatMyUnitDate(Calendar calendar) {
		// Chooses between two patterns read from string resources, the today pattern when the year
		// and day of year match the current date.
		SimpleDateFormat format = isToday(calendar) ? createMyUnitTodayFormat() : createMyUnitDateFormat();
		return format.format(calendar.getTime());
	}

	private static SimpleDateFormat createCheckedInFormat() {
		return new SimpleDateFormat("'Checked-in at' M/d @ h:mma", Locale.US);
	}

	private static SimpleDateFormat createCheckedOutFormat() {
		return new SimpleDateFormat("'Checked out' EEEE 'at' h:mma", Locale.US);
	}

	private static SimpleDateFormat createMyUnitDateFormat() {
		String format = Application.getAppContext().getString(R.string.my_unit_date_format);
		return new SimpleDateFormat(format, Locale.US);
	}

	private static SimpleDateFormat createMyUnitTodayFormat() {
		String format = Application.getAppContext().getString(R.string.my_unit_today_date_format);
		return new SimpleDateFormat(format, Locale.US);
	}

	public static CharSequence htmlToText(CharSequence html) {
		CharSequence text = Html.fromHtml(html.toString());

		// Strips trailing newlines but keeps at least one character: "Hi\n\n" becomes "Hi", while
		// a lone "\n" is left as it is.
		while (text.length() > 1 && text.charAt(text.length() - 1) == '\n')
			text = text.subSequence(0, text.length() - 1);

		return text;
	}

	private static boolean isToday(Calendar d) {
		Calendar today = Calendar.getInstance();

		return d.get(Calendar.YEAR) == today.get(Calendar.YEAR) && d.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR);
	}

	public static Calendar parseDate(String date) throws ParseException {
		Calendar cal = Calendar.getInstance();
		// Throws ParseException when the text does not match the server pattern; otherwise the
		// calendar carries the parsed instant.
		Date dateObject = Application.createServerDateFormat().parse(date);
		cal.setTime(dateObject);
		return cal;
	}

	public static int dpToPx(Context context, int dp) {
		// Scales by display density and truncates: 3 dp at density 1.5 gives 4.5, returned as 4.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	}
}
