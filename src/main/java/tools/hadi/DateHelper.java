package tools.hadi;

import java.util.Calendar;

/**
 * One day in both calendars: Gregorian and Persian (Jalali), months 1..12 in both. Jalali leap
 * years follow the 33-year arithmetic rule ((25 * y + 11) mod 33 < 8), which matches the official
 * calendar for the years this app meets.
 */
public class DateHelper
{
	// Day number (days since 1970-01-01) of 1 Farvardin of Jalali year 1, derived from
	// 1 Farvardin 1395 = 2016-03-20.
	private static final long JALALI_EPOCH = daysFromCivil(2016, 3, 20) - jalaliDaysBeforeYear(1395);

	private int gYear, gMonth, gDay;
	private int iYear, iMonth, iDay;

	/** Today. */
	public DateHelper()
	{
		Calendar cl = Calendar.getInstance();
		setGregorianDate(cl.get(Calendar.YEAR), cl.get(Calendar.MONTH) + 1, cl.get(Calendar.DAY_OF_MONTH));
	}

	public DateHelper(int gY, int gM, int gD)
	{
		setGregorianDate(gY, gM, gD);
	}

	private void setGregorianDate(int y, int m, int d)
	{
		gYear = y;
		gMonth = m;
		gDay = d;

		long days = daysFromCivil(y, m, d) - JALALI_EPOCH;
		int jy = (int) Math.floor(days / 365.2422) + 1;
		while (jalaliDaysBeforeYear(jy + 1) <= days)
			jy++;
		while (jalaliDaysBeforeYear(jy) > days)
			jy--;
		int dayOfYear = (int) (days - jalaliDaysBeforeYear(jy));

		iYear = jy;
		if (dayOfYear < 186)
		{
			iMonth = dayOfYear / 31 + 1;
			iDay = dayOfYear % 31 + 1;
		}
		else
		{
			iMonth = (dayOfYear - 186) / 30 + 7;
			iDay = (dayOfYear - 186) % 30 + 1;
		}
	}

	public void setIranianDate(int pY, int pM, int pD)
	{
		int dayOfYear = (pM <= 6) ? (pM - 1) * 31 : 186 + (pM - 7) * 30;
		long days = JALALI_EPOCH + jalaliDaysBeforeYear(pY) + dayOfYear + pD - 1;
		int[] g = civilFromDays(days);
		gYear = g[0];
		gMonth = g[1];
		gDay = g[2];
		iYear = pY;
		iMonth = pM;
		iDay = pD;
	}

	/** yyyy/MM/dd, month and day zero-padded, e.g. 1395/02/09 (the date pickers' format). */
	public String getIranianDate()
	{
		return iYear + "/" + pad(iMonth) + "/" + pad(iDay);
	}

	public int getIranianYear()
	{
		return iYear;
	}

	public int getIranianMonth()
	{
		return iMonth;
	}

	public int getIranianDay()
	{
		return iDay;
	}

	public int getGregorianYear()
	{
		return gYear;
	}

	public int getGregorianMonth()
	{
		return gMonth;
	}

	public int getGregorianDay()
	{
		return gDay;
	}

	private static String pad(int v)
	{
		return (v < 10 ? "0" : "") + v;
	}

	private static boolean isJalaliLeap(int y)
	{
		return floorMod(25L * y + 11, 33) < 8;
	}

	// Days from 1 Farvardin 1 to 1 Farvardin of year y.
	private static long jalaliDaysBeforeYear(int y)
	{
		long years = y - 1;
		long cycles = floorDiv(years, 33);
		long leaps = cycles * 8;
		for (int k = (int) (cycles * 33) + 1; k < y; k++)
			if (isJalaliLeap(k))
				leaps++;
		return years * 365 + leaps;
	}

	// Math.floorDiv / floorMod need API 24
	private static long floorDiv(long a, long b)
	{
		long q = a / b;
		return (a % b != 0 && ((a < 0) != (b < 0))) ? q - 1 : q;
	}

	private static long floorMod(long a, long b)
	{
		return a - floorDiv(a, b) * b;
	}

	// Proleptic Gregorian date to days since 1970-01-01 (H. Hinnant's days_from_civil).
	private static long daysFromCivil(int y, int m, int d)
	{
		y -= m <= 2 ? 1 : 0;
		long era = floorDiv(y, 400);
		long yoe = y - era * 400;
		long doy = (153 * (m + (m > 2 ? -3 : 9)) + 2) / 5 + d - 1;
		long doe = yoe * 365 + yoe / 4 - yoe / 100 + doy;
		return era * 146097 + doe - 719468;
	}

	private static int[] civilFromDays(long z)
	{
		z += 719468;
		long era = floorDiv(z, 146097);
		long doe = z - era * 146097;
		long yoe = (doe - doe / 1460 + doe / 36524 - doe / 146096) / 365;
		long doy = doe - (365 * yoe + yoe / 4 - yoe / 100);
		long mp = (5 * doy + 2) / 153;
		int d = (int) (doy - (153 * mp + 2) / 5 + 1);
		int m = (int) (mp < 10 ? mp + 3 : mp - 9);
		int y = (int) (yoe + era * 400) + (m <= 2 ? 1 : 0);
		return new int[] { y, m, d };
	}
}
