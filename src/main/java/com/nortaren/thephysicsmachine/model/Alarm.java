/*
 * Mutable holder for an alarm's weekday number, next date, memo text and request code, each
 * exposed through a plain getter and setter that does no checking or copying, so the Date passed
 * in is the one stored.
 */
package com.nortaren.thephysicsmachine.model;

import java.util.Date;

public class Alarm {

    public int getDayOfWeek() {
        return dayOfWeek;
    }

    public void setDayOfWeek(int dayOfWeek) {
        this.dayOfWeek = dayOfWeek;
    }

    public Date getNextDate() {
        return nextDate;
    }

    public void setNextDate(Date nextDate) {
        this.nextDate = nextDate;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    int dayOfWeek;
    Date nextDate;
    String memo;
    int requestCode;

    public int getRequestCode() {
        return requestCode;
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }
}
