package com.sydalia.insight.jfrd.blHandler;

import org.jdom.Element;

/**
 * A baseline row element for one day of week and hour group; both stay 0 until set by the
 * handler.
 */
public class DayHgElmObj implements DayHgInterface {

    private int hourGroup = 0;
    private int dayOfWeek = 0;
    private Element rowElm;

    public DayHgElmObj(Element rowElm) {
        this.rowElm = rowElm;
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

    public Element getRowElm() {
        return rowElm;
    }
}
