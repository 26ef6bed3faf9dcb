/*
 * Holds one backup entry: an id, a device name, a size in kilobytes and a date turned into
 * readable text. The constructor and setSize divide the byte count by 1024 with integer division.
 * The constructor runs the date through convertDateTime, which reads it as UTC in
 * "yyyy-MM-dd'T'HH:mm:ss'Z'" form, re-formats it in the device's default time zone, and splits it
 * into "day Mon, year  h:mm AM/PM".
 */
package com.solberix.tracker.container;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class BackupInfo {
	
	private String id;
	private String date;
	private String device;
	private long size;
	
	public BackupInfo(String id, String date, String device, long size) {
		this.id = id;
		this.date = convertDateTime(date);
		this.device = device;
		// Integer division truncates, so 1500 bytes is stored as 1 and anything under 1024 becomes
		// 0.
		this.size = size/1024;
	}

	
	public String getId() {
		return id;
	}

	public String getDate() {
		return date;
	}

	public String getDevice() {
		return device;
	}

	public long getSize() {
		return size;
	}

	
	public void setId(String id) {
		this.id = id;
	}

	public void setDate(String date) {
		// Unlike the constructor, setDate stores the text exactly as given and does not convert
		// it.
		this.date = date;
	}

	public void setDevice(String device) {
		this.device = device;
	}

	public void setSize(long size) {
		this.size = size/1024;
	}

	
	public static String convertDateTime(String date) {
		String[] monthsArray = new String[] { " ", "Jan", "Feb", "Mar", "Apr",
				"May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec" };
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd'T'HH:mm:ss'Z'");
		formatter.setTimeZone(TimeZone.getDefault());
		SimpleDateFormat df = new SimpleDateFormat(
				"yyyy-MM-dd'T'HH:mm:ss'Z'");
		df.setTimeZone(TimeZone.getTimeZone("UTC"));
		Calendar cal = Calendar.getInstance();
		Date dateUTC = null;
		try {
			dateUTC = df.parse(date);
		} catch (ParseException e) {
			// Input that does not parse is returned unchanged.
			return date;
		
		}
		String timestamp = "";
		int y = 0;
		int[] dates = new int[10];
		cal.setTime(dateUTC);
		timestamp = formatter.format(cal.getTime());
		// Records the index of each '-' in the local timestamp; dates[0] and dates[1] bracket the
		// month, and the year and day are cut around them.
		for (int x = 0; x < timestamp.length(); x++) {
			if (timestamp.substring(x, x + 1).matches("-")) {
				dates[y] = x;
				y++;
			}
		}
		String year = timestamp.substring(0, dates[0]);
		String date1 = timestamp.substring(dates[1] + 1,
				timestamp.indexOf("T"));
		// Index 0 of monthsArray is filler because months run from 1, so a month of "03" gives
		// "Mar".
		String month = monthsArray[Integer.valueOf(timestamp.substring(
				dates[0] + 1, dates[1]))];
		// Cutting at the last colon drops the seconds. Hour "14" becomes "2:07 PM", "12" stays
		// "12:07 PM", and "00" gives "00:07 AM".
		String time = timestamp.substring(timestamp.indexOf("T") + 1,
				timestamp.lastIndexOf(":"));
		String hour = time.substring(0, time.indexOf(":"));
		String min = time.substring(time.indexOf(":") + 1, time.length());
		if (hour != null) {
			if (Integer.valueOf(hour) > 12) {
				time = String.valueOf(Integer.valueOf(hour) - 12) + ":"
						+ min + " PM";
			} else if (Integer.valueOf(hour) == 12) {
				time = hour + ":" + min + " PM";
			} else {
				time = hour + ":" + min + " AM";
			}
		}
		date = date1 + " " + month + ", " + year + "  " + time;
		return date;
	}

}
