/*
 * Checks AppConfig.getBabyAge on birthdays saved under baby_days as year-month-day, relative to
 * today: a birthday today gives one day, under two years gives months and days, and from two years
 * on, years, months and days, with days borrowing from last month and months from a year.
 */
package com.ximalaya.android.car.babycar.util;

import static org.junit.Assert.assertEquals;

import com.ximalaya.ting.android.framework.util.AppContextHolder;
import com.ximalaya.ting.android.framework.util.PreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class AppConfigTest {

    private static String ageOf(int year, int month, int day) {
        // Saved the way the baby info page saves it.
        PreferenceHelper.getInstance(AppContextHolder.getContext()).putString("baby_days", year + "-" + month + "-" + day);
        // Reads the age back from the preference just written.
        return AppConfig.getBabyAge();
    }

    @Test
    public void babyAgeInMonthsUnderTwoYearsElseYearsWithBorrowing() {
        Calendar now = Calendar.getInstance();
        // Month turned to 1-12 to match the saved form.
        int y = now.get(Calendar.YEAR), m = now.get(Calendar.MONTH) + 1, d = now.get(Calendar.DAY_OF_MONTH);
        now.add(Calendar.MONTH, -1);
        // Days in the month before this one, which the borrowed days are counted from.
        int lastMonthDays = now.getActualMaximum(Calendar.DAY_OF_MONTH);

        // Born today counts as one day, not zero.
        assertEquals("1天", ageOf(y, m, d));
        assertEquals("12月", ageOf(y - 1, m, d));
        // A day short of a year: the days borrow last month, the months borrow a year.
        assertEquals("11月" + (lastMonthDays - 1) + "天", ageOf(y - 1, m, d + 1));
        // A month and a day short of three years: 2 years, 10 months, and last month's days less
        // one.
        assertEquals("2岁10月" + (lastMonthDays - 1) + "天", ageOf(y - 3, m + 1, d + 1));
        assertEquals("5岁", ageOf(y - 5, m, d));
    }
}
