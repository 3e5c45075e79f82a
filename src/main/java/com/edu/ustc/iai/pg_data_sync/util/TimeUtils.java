package com.edu.ustc.iai.pg_data_sync.util;

import java.time.Instant;

public class TimeUtils {
    private static long second = 1000;
    private static long minute = second * 60;
    private static long hour = minute * 60;
    private static long day = hour * 24;
    /**
     * A month is the calendar's average, 146097 days in 4800 months, so a year is 365.2425 days.
     * For example, 3653 days since birth gives an age of 10.
     */
    private static long month = day * 146097 / 4800;
    private static long year = month * 12;

    public static int getYearDuration(Instant birth) {
        return (int) ((System.currentTimeMillis() - birth.toEpochMilli()) / year);
    }

    public static Instant getBirth(int yearDur) {
        return Instant.ofEpochMilli(System.currentTimeMillis() - yearDur * year);
    }
}
