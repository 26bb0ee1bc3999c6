/*
 * Formats how long ago a moment was, measured against server time, as a count plus a localized
 * unit string. Also counts calendar days between two dates by comparing their local midnights.
 */
package com.bralaro.util;

import android.content.Context;

import com.ixrodex.sdk.PushMessageManager;
import com.bralaro.sdks.game.BralaRoSDK;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {

	/**
	 * The units are seconds. A month is taken as 30 days and a year as 12 such months, which is
	 * 360 days.
	 */
	private static final long MINUTE = 60;
	private static final long HOUR = MINUTE * 60;
	private static final long DAY = HOUR * 24;
	private static final long MONTH = DAY * 30;
	private static final long YEAR = MONTH * 12;

	public static String getStartedAtStr(long startedAt) {
		// Server time divided by 1000, so startedAt must be given in seconds.
		long currentTime = PushMessageManager.INSTANCE.getServerTime() / 1000;
		Context context = BralaRoSDK.getInstance().getContext();
		long diffTime = currentTime - startedAt;
		// The first bound the difference stays under picks the unit, and the count is truncated.
		// For example, 7,500 seconds is under a day but not under an hour, so it gives 7500 / 3600
		// = 2 with the hour string. A startedAt later than server time gives the right-now string.
		return diffTime < 0 ? context.getResources().getString(ResourceUtil.getStringId("vsgm_new_account_right_now"))
						: diffTime < MINUTE ? diffTime + context.getResources().getString(ResourceUtil.getStringId("vsgm_new_account_seconds"))
							: diffTime < HOUR ? diffTime / MINUTE + context.getResources().getString(ResourceUtil.getStringId("vsgm_new_account_minute"))
								: diffTime < DAY ? diffTime / HOUR + context.getResources().getString(ResourceUtil.getStringId("vsgm_new_account_hour"))
									: diffTime < MONTH ? diffTime / DAY + context.getResources().getString(ResourceUtil.getStringId("vsgm_new_account_day"))
										: diffTime < YEAR ? diffTime / MONTH + context.getResources().getString(ResourceUtil.getStringId("vsgm_new_account_month"))
											: diffTime / YEAR + context.getResources().getString(ResourceUtil.getStringId("vsgm_new_account_year"));
	}

    public static int daysBetween(Date from, Date to) {
        long days = 0;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

            // Formatting and then parsing back drops the time of day, so 23:59 and 00:01 on the
            // next day are one day apart.
            Date fromDay = sdf.parse(sdf.format(from));
            Date toDay = sdf.parse(sdf.format(to));

            Calendar cal = Calendar.getInstance();
            cal.setTime(fromDay);
            long fromMillis = cal.getTimeInMillis();
            cal.setTime(toDay);
            long toMillis = cal.getTimeInMillis();
            // 86,400,000 ms per day, rounded, so a daylight-saving hour between the two midnights
            // does not lose a day. The result is negative when to is before from.
            days = Math.round((toMillis - fromMillis) / (1000.0 * 3600 * 24));
        } catch (ParseException e) {
            // On a parse failure days stays 0, so the method returns 0.
            e.printStackTrace();
        }


        return (int) days;
    }
}
