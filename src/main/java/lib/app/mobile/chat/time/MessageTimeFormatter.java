/*
 * Chooses a date pattern by comparing the message time with the device's current day and year,
 * then formats the timestamp in the default locale and time zone.
 */
package lib.app.mobile.chat.time;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 聊天消息上方的时间：今天的只写时分（今天第一个时间头写“今天”），昨天的写“昨天”，
 * 今年更早的写月日，往年的写年月日。
 */
public class MessageTimeFormatter {

    public static CharSequence format(long timestamp, boolean isFirstTimeToday) {
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(timestamp);
        Calendar day = Calendar.getInstance();
        String pattern;
        if (sameDay(time, day)) {
            pattern = isFirstTimeToday ? "'今天' HH:mm" : "HH:mm";
        } else {
            // Stepping today back one day handles year ends; for example, a message from 31
            // December viewed on 1 January still shows as yesterday.
            day.add(Calendar.DAY_OF_YEAR, -1);
            if (sameDay(time, day)) {
                pattern = "'昨天' HH:mm";
            } else if (time.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR)) {
                pattern = "MM-dd HH:mm";
            } else {
                pattern = "yyyy-MM-dd HH:mm";
            }
        }
        // A new formatter is made on each call, so no SimpleDateFormat is shared between threads.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(timestamp));
    }

    private static boolean sameDay(Calendar a, Calendar b) {
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }
}
