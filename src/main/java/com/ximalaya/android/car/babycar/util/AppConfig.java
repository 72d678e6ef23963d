/*
 * Reads app settings: key, secret and pack id come from manifest meta-data, while the baby's name
 * and birth date come from preferences. getBabyAge subtracts the stored birth date from today's
 * date field by field, borrowing between days, months and years, and formats a Chinese age label.
 */
package com.ximalaya.android.car.babycar.util;

import com.ximalaya.ting.android.framework.util.AppContextHolder;
import com.ximalaya.ting.android.framework.util.AppMetaData;
import com.ximalaya.ting.android.framework.util.EmptyUtil;
import com.ximalaya.ting.android.framework.util.PreferenceHelper;

import java.util.Calendar;

public class AppConfig {


    public static String getAppKey() {
        return AppMetaData.getMetaString("app_key");
    }

    public static String getAppSecret() {
        return AppMetaData.getMetaString("app_secret");
    }

    public static String getPackId() {
        return AppMetaData.getMetaString("pack_id");
    }


    public static String getBabyName() {
        return PreferenceHelper.getInstance(AppContextHolder.getContext()).getString("baby_name");
    }

    /**
     *
     * @return 获取宝宝的年龄
     */
    public static String getBabyAge() {
        // The stored value is read as year-month-day separated by dashes. A value with fewer than
        // three parts gives an empty string.
        String birthStr = PreferenceHelper.getInstance(AppContextHolder.getContext()).getString("baby_days");
        String ageStr = "";
        if (EmptyUtil.isEmpty(birthStr)) {
            return ageStr;
        }

        String[] birthPart = birthStr.split("-");
        if (birthPart.length < 3) {
            return ageStr;
        }

        Calendar calendar = Calendar.getInstance();
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int month = calendar.get(Calendar.MONTH) + 1;
        int year = calendar.get(Calendar.YEAR);

        // A non-numeric part makes Integer.valueOf throw NumberFormatException, which is not
        // caught here.
        int birthDay = Integer.valueOf(birthPart[2]);
        int birthMonth = Integer.valueOf(birthPart[1]);
        int birthYear = Integer.valueOf(birthPart[0]);

        int childDays = day - birthDay;
        int childMonth = month - birthMonth;
        int childYear = year - birthYear;
        if (childDays < 0) {
            // 向月份借位
            childMonth--;
            // The borrowed days are the length of the previous month. Example: today the 5th of
            // March, birth the 20th of February gives -15 days. February with 28 days turns this
            // into 13 days, and the month difference drops from 1 to 0.
            calendar.add(Calendar.MONTH, -1);
            childDays += calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        }
        // A negative month borrows a year. Example: today in March, birth in May of the previous
        // year gives month -2, which becomes 10, and the year difference drops from 1 to 0.
        if (childMonth < 0) {
            childMonth += 12;
            childMonth = childMonth % 12;
            childYear--;
        }

        // Under two years the label is total months plus days, so 1 year 3 months 4 days becomes
        // 15月4天. From two years on, years, months and days each appear only if positive.
        if (childYear < 2) {
            int totalDays = childDays;
            int totalMonth = childYear * 12 +childMonth;
            ageStr = "";
            if (totalMonth > 0) {
                ageStr = String.format("%d月", totalMonth);
            }

            if (childDays > 0) {
                ageStr += String.format("%d天", totalDays);
            }
        } else {
            ageStr = childYear > 0 ? String.format("%d岁", childYear) : "";
            ageStr += childMonth > 0 ? String.format("%d月", childMonth) : "";
            ageStr += childDays > 0 ? String.format("%d天", childDays) : "";
        }


        // When every part is zero, as on the birth day itself, the label becomes 1天.
        if (EmptyUtil.isEmpty(ageStr)) {
            ageStr = "1天";
        }

        return ageStr;
    }
}
