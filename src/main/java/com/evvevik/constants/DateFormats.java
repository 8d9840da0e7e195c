/*
 * Holds one shared date format that gives a four-digit year, month and day with no separators.
 */
package com.evvevik.constants;

import java.text.SimpleDateFormat;

public final class DateFormats {

	public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
}
