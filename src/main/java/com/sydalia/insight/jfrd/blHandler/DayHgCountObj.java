/*
 * Baseline element that counts occurrences for a sequence. Its day of week and hour group are
 * filled in later through DayHgInterface.
 */
package com.sydalia.insight.jfrd.blHandler;

public class DayHgCountObj implements DayHgInterface {

    /**
     * Both day of week and hour group stay 0 until their setters are called.
     */
    private int hourGroup = 0;
    private int dayOfWeek = 0;
    private int count;
    private int sequense;

    public DayHgCountObj(int sequense, int count) {
        this.count = count;
        this.sequense = sequense;
    }

    /**
     * Adds one to the count given in the constructor.
     */
    public void increaseCounter() {
        this.count++;
    }

    public int getHourGroup() {
        return hourGroup;
    }

    public int getDayOfWeek() {
        return dayOfWeek;
    }

    public void setHourGroup(int hourGroup) {
        this.hourGroup = hourGroup;
    }

    public void setDayOfWeek(int dayOfWeek) {
        this.dayOfWeek = dayOfWeek;
    }

    public int getCount() {
        return count;
    }

    public int getSequense() {
        return sequense;
    }


}
