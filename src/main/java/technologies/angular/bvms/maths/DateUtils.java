/*
 * Joda-Time helpers: the current instant as a DateTime in the default zone, and the whole days
 * between two DateTimes.
 */
package technologies.angular.bvms.maths;

import java.util.Calendar;

import org.joda.time.DateTime;
import org.joda.time.Days;

public class DateUtils 
{
	public static DateTime getCurrentDate() 
	{
		Calendar calender = Calendar.getInstance();
		DateTime currentDate = new DateTime(calender.getTimeInMillis());
		return currentDate;
	}
	
	public static int getDaysBetweenDates(DateTime date_smaller, DateTime date_larger) 
	{
		// Counts whole days only; the result is negative when the first date is later.
		return Days.daysBetween(date_smaller, date_larger).getDays();
	}
}
