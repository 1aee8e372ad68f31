/*
 * Holds a seven-day on/off mask. It can be read from a seven-character database string or from an
 * XML element with one child per day name, and written back to either form. Both constructors fill
 * the array and then call verifyMask, so no instance exists with every day off.
 */
package com.sydalia.infra.downtime;

import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;

import org.jdom.Element;

public class DTWeekDaysMask {
    private boolean[] days;

    //---------------- constructor ----------------//
    public DTWeekDaysMask(String dbString) throws PssInternalException {
        days = new boolean[7];
        for (int day = 0; day < days.length; day++) {
            // Only the first seven characters are read, and a shorter string makes charAt throw.
            // Any character other than 'X' counts as off, so "X0X0000" sets days 0 and 2.
            char currDay = dbString.charAt(day);
            if (currDay == 'X') {
                days[day] = true;
            } else {
                days[day] = false;
            }
        }
        verifyMask();
    }

    //---------------- constructor ----------------//
    public DTWeekDaysMask(Element main) throws PssInternalException {
        days = new boolean[7];
        for (int day = 0; day < days.length; day++) {
            Element currDayElement = main.getChild(DTProperties.DAY_NAME[day]);
            // A missing day element means the day is off.
            if (currDayElement == null) {
                days[day] = false;
            } else {
                // Boolean parsing ignores case, so "TRUE" is on, while "yes" or empty text is off.
                Boolean currValue = new Boolean(currDayElement.getText());
                days[day] = currValue.booleanValue();
            }
        }
        verifyMask();
    }

    //---------------- method verifyMask ----------------//
    private void verifyMask() throws PssInternalException {
        for (boolean day : days) {
            if (day) {
                return;
            }
        }
        // Reached only when all seven entries are false, so the message shows "0000000".
        throw new InfraException(null, "invalid week mask " + toString());
    }

    //---------------- method toXML ----------------//
    public Element toXML() {
        Element main = new Element("week-days");
        for (int day = 0; day < days.length; day++) {
            Element curr = new Element(DTProperties.DAY_NAME[day]);
            // Writes "true" or "false", the form the XML constructor reads back.
            curr.setText((new Boolean(days[day])).toString());
            main.addContent(curr);
        }

        return main;
    }

    //---------------- method toString ----------------//
    public String toString() {
        String result = "";
        for (int day = 0; day < days.length; day++) {
            if (days[day]) {
                result += 'X';
            } else {
                result += '0';
            }
        }

        return result;
    }

    //---------------- method dayIsSet ----------------//
    public boolean dayIsSet(int day) {
        // day must lie in 0..6, or the array access throws.
        return days[day];
    }

}
