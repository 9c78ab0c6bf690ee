package uk.co.norremex.rollups;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Date arithmetic for rollups: start times, indices and lengths of rollup periods,
 * and which rollup type a source type rolls up to.
 */
public final class RollupPeriod
{
	private RollupPeriod()
	{
	}
	
	/**
	 * Returns a copy truncated to the start of the period that contains dateTime; the argument is
	 * not modified.
	 */
	private static GregorianCalendar RoundDownToStartTime(GregorianCalendar dateTime, DataType rollup)
	{
		GregorianCalendar startTime = new GregorianCalendar();
		startTime.setTime(dateTime.getTime());
		
		startTime.set(Calendar.SECOND, 0);
		startTime.set(Calendar.MILLISECOND, 0);
		
		switch (rollup)
		{
			case ROLLUP_10MIN:
			{
				int mins = startTime.get(Calendar.MINUTE);
				// For example, 14:37 becomes 14:30.
				mins -= (mins % 10);
				startTime.set(Calendar.MINUTE, mins);
				break;
			}
			
			case ROLLUP_1HOUR:
			{
				startTime.set(Calendar.MINUTE, 0);
				break;
			}
			
			case ROLLUP_6HOUR:
			{
				int hours = startTime.get(Calendar.HOUR_OF_DAY);
				// For example, 17:xx becomes 12:00.
				hours -= (hours % 6);
				startTime.set(Calendar.HOUR_OF_DAY, hours);
				startTime.set(Calendar.MINUTE, 0);
				break;
			}
				
			case ROLLUP_1DAY:
			{
				startTime.set(Calendar.HOUR_OF_DAY, 0);
				startTime.set(Calendar.MINUTE, 0);
				break;
			}
			
			case ROLLUP_1WEEK:
			{
				// Weeks count from the 1st of the month, so they start on days 1, 8, 15, 22 and
				// 29. For example, day 20 becomes 15, and day 31 becomes 29.
				int day = startTime.get(Calendar.DAY_OF_MONTH);
				day -= (day - 1) % 7; 
				startTime.set(Calendar.DAY_OF_MONTH, day);
				startTime.set(Calendar.HOUR_OF_DAY, 0);
				startTime.set(Calendar.MINUTE, 0);
				break;
			}
			
			case ROLLUP_1MONTH:
			{
				startTime.set(Calendar.DAY_OF_MONTH, 1);
				startTime.set(Calendar.HOUR_OF_DAY, 0);
				startTime.set(Calendar.MINUTE, 0);
				break;
			}
			
			case ROLLUP_1YEAR:
			{
				startTime.set(Calendar.DAY_OF_YEAR, 1);
				startTime.set(Calendar.HOUR_OF_DAY, 0);
				startTime.set(Calendar.MINUTE, 0);
				break;
			}
		}
		
		return startTime;
	}

	private static GregorianCalendar parseDateTime(String dateTime) throws ParseException
	{
		Date date = RollupCacheBundle.dateFormat.parse(dateTime);
		GregorianCalendar cal = new GregorianCalendar();
		cal.setTime(date);
		return cal;
	}

	/**
	 * Calculate the start time for the rollup contained within which the dateTime lies. 
	 * @param dateTime
	 * @param rollupType
	 * @return String representing rollUp start time as String, formatted as RollupCacheBundle.dateFormat formatter.
	 * @throws ParseException
	 */
	public static String RollupDateTime(String dateTime, DataType rollupType) throws ParseException
	{
		GregorianCalendar cal = parseDateTime(dateTime);
		cal = RoundDownToStartTime(cal, rollupType);
		return RollupCacheBundle.dateFormat.format(cal.getTime());
	}

	/**
	 * Calculate the rollup index for a data point within a given rollup.
	 * @param dateTime
	 * @param sourceType
	 * @param rollupType
	 * @return index of data point in rollup (based on zero.)
	 * @throws ParseException
	 */
	public static int RollupIndex(String dateTime, DataType sourceType, DataType rollupType) throws ParseException
	{
		GregorianCalendar cal = parseDateTime(dateTime);
		
		GregorianCalendar start = RoundDownToStartTime(cal, rollupType);
		GregorianCalendar end = new GregorianCalendar();
		end.setTime(start.getTime());
	
		int stepSize = Calendar.MINUTE;
		int stepCount = 1;
		// Cases fall through on purpose: ROLLUP_6HOUR sets a count of 6 and then takes an hour
		// step, ROLLUP_1WEEK sets 7 days, and the 10-minute types set 10 minutes. Any other type
		// keeps the default of 1 minute.
		switch (sourceType)
		{
			case ROLLUP_6HOUR:
				stepCount = 6;
			case ROLLUP_1HOUR:
				stepSize = Calendar.HOUR_OF_DAY;
				break;
				
			case ROLLUP_1WEEK:
				stepCount = 7;
			case ROLLUP_1DAY:
				stepSize = Calendar.DAY_OF_MONTH;
				break;
				
			case ROLLUP_1MONTH:
				stepSize = Calendar.MONTH;
				break;
			case STATISTICAL_10MIN:
			case ROLLUP_10MIN:
				stepCount = 10;
			case STATISTICAL_1MIN:
				stepSize = Calendar.MINUTE;
				break;
			case STATISTICAL_15MIN:
				stepCount = 15;
				stepSize = Calendar.MINUTE;
				break;
		}
		int index = 0;
		
		// Counts how many whole source steps fit between the period start and dateTime. For
		// example, with 10-minute sources in a 1-hour rollup, 14:37 gives index 3.
		end.add(stepSize, stepCount);
		while (end.compareTo(cal) <= 0)
		{
			index++;
			end.add(stepSize, stepCount);
		}
		return index;
	}

	/**
	 * Returns true if dateTime represents the last point in the rollup.
	 * @param dateTime
	 * @param sourceType
	 * @param rollupType
	 * @throws ParseException 
	 */
	public static boolean RollupIsLast(String dateTime, DataType sourceType, DataType rollupType) throws ParseException
	{
		int index = RollupIndex(dateTime, sourceType, rollupType);
		int length = RollupLength(dateTime, sourceType, rollupType);
		
		// A length of 0, meaning an unsupported pairing, can never match, so the result is false.
		return index == length - 1;
	}
	/**
	 * Calculate the length of the rollup.
	 * @param dateTime
	 * @param sourceType
	 * @param rollupType
	 * @throws ParseException 
	 */
	public static int RollupLength(String dateTime, DataType sourceType, DataType rollupType) throws ParseException
	{
		GregorianCalendar cal = parseDateTime(dateTime);
		
		int length = 0;
		
		// Returns 0 for any source and rollup pairing not listed below.
		switch (rollupType)
		{
			case ROLLUP_10MIN:
				if (sourceType == DataType.STATISTICAL_1MIN)
					length = 10;				
				break;
			case ROLLUP_1HOUR:
				if (sourceType == DataType.STATISTICAL_10MIN || sourceType == DataType.ROLLUP_10MIN)
					length = 6;
				else if (sourceType == DataType.STATISTICAL_15MIN)
					length = 4;
				break;
			case ROLLUP_6HOUR:
				if (sourceType == DataType.ROLLUP_1HOUR)
					length = 6;
				break;
			case ROLLUP_1DAY:
				if (sourceType == DataType.ROLLUP_6HOUR)
					length = 4;
				break;
			case ROLLUP_1WEEK:
				if (sourceType == DataType.ROLLUP_1DAY)
				{
					// The fifth week, starting on day 29, holds only the remaining days of the
					// month. For example, February in a leap year gives 1, and a 31-day month
					// gives 3.
					if (cal.get(Calendar.DAY_OF_MONTH) <= 28)
						length = 7;
					else
						length = cal.getActualMaximum(Calendar.DAY_OF_MONTH) - 28;
				}
				break;
			case ROLLUP_1MONTH:
				if (sourceType == DataType.ROLLUP_1WEEK)
				{
					int daysInMonth = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
					// This is the number of weeks from the 1st, rounded up. For example, 28 days
					// gives 4 and 31 days gives 5.
					length = (daysInMonth + 6) / 7;
				}
				break;
			case ROLLUP_1YEAR:
				if (sourceType == DataType.ROLLUP_1MONTH)
					length = 12;
				break;
		}
		return length;
	}

	/**
	 * Calculate the rollup type for the source type.
	 * @param sourceType
	 */
	public static DataType RollupTo(DataType sourceType)
	{
		// Stays null for any type not listed, such as ROLLUP_1YEAR.
		DataType rollup = null;
		switch (sourceType)
		{
			case STATISTICAL_10MIN:
			case STATISTICAL_15MIN:
			case ROLLUP_10MIN:
				rollup = DataType.ROLLUP_1HOUR;
				break;
			case ROLLUP_1HOUR:
				rollup = DataType.ROLLUP_6HOUR;
				break;
			case ROLLUP_6HOUR:
				rollup = DataType.ROLLUP_1DAY;
				break;
			case ROLLUP_1DAY:
				rollup = DataType.ROLLUP_1WEEK;
				break;
			case ROLLUP_1WEEK:
				rollup = DataType.ROLLUP_1MONTH;
				break;
			case ROLLUP_1MONTH:
				rollup = DataType.ROLLUP_1YEAR;
				break;
			case STATISTICAL_1MIN:
				rollup = DataType.ROLLUP_10MIN;
				break;
		}
		
		return rollup;
	}

}
