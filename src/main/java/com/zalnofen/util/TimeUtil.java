package com.zalnofen.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/** Times of chat messages. */
public class TimeUtil {

    /**
     * A message's time (epoch seconds, as text) as a label: "HH:mm" today, "昨天 HH:mm" yesterday,
     * else "yyyy-MM-dd HH:mm"; "" when the text is no time.
     */
    public static String secondToTime(String seconds) {
        long millis;
        try {
            millis = Long.parseLong(seconds) * 1000L;
        } catch (NumberFormatException e) {
            return "";
        }
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        long today = day.getTimeInMillis();
        Date date = new Date(millis);
        if (millis >= today) {
            return new SimpleDateFormat("HH:mm").format(date);
        } else if (millis >= today - 24L * 3600 * 1000) {
            return "昨天 " + new SimpleDateFormat("HH:mm").format(date);
        }
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date);
    }
}
