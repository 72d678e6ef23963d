/*
 * Carries preformatted date and time text; the constructor takes the date first.
 */
package com.ximalaya.android.car.babycar.business.event;

public class DateTimeEvent {
    public String time;
    public String date;

    public DateTimeEvent(String date, String time) {
        this.time = time;
        this.date = date;
    }
}
