/*
 * Counts how many time slices of a baseline range fall into each day and hour-group bucket, then
 * turns those counts into INSERT queries on a plan step. Call updateBaselineTbl first: it walks
 * from `from` toward `to` in timeSlice steps and records each instant in the shared DayHgHandler.
 * setQuery then reads the handler's list and adds one query per entry to the step. A weekly or
 * zero slice goes to a single weekly/monthly counter instead of the per-day list, and a
 * non-positive step advances by calendar month in GMT.
 */
package com.sydalia.insight.jfrd.analyzer;

import com.sydalia.insight.commonutils.InsightException;
import com.sydalia.insight.commonutils.PsiLogMsg;
import com.sydalia.insight.jfrd.blHandler.DayHgCountObj;
import com.sydalia.insight.jfrd.blHandler.DayHgHandler;
import com.sydalia.insight.jfrd.plan.Step;
import com.sydalia.shared.retriever.MetaDataBuilder;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * This class will handle time management and set the baseline tables.
 * It adds the baseline insert queries to the given plan step.
 */
public class BaselineTimesFiller {
    private Step step;
    private long from = 0;
    private long to = 0;
    private int timeSlice = 0;
    /**
     * Holds the counts that scanDates fills and setQuery reads. It is created new for each filler,
     * so counts never carry over between instances.
     */
    private DayHgHandler blHandler=null;


    public BaselineTimesFiller(Step step,long from,long to,int timeSlice) {
        this.step = step;
        this.from = from;
        this.to = to;
        this.timeSlice = timeSlice;
        blHandler = new DayHgHandler();
    }

    public void updateBaselineTbl() throws InsightException {
        scanDates();
    }

    /**
     * Reads whatever the handler holds, so it only produces rows after updateBaselineTbl has run.
     * Each query is named from its list index, giving baseline_phase0, baseline_phase1 and so on.
     * Any failure is wrapped in an InsightException.
     */
    public void setQuery() throws InsightException {
        try {


            for (int k=0; k<blHandler.getDayHgList().size();k++){
                DayHgCountObj dayHgObj = (DayHgCountObj)blHandler.getDayHgList().get(k);
                // The day-of-week and hour-group values are each placed in a pss decode escape
                // together with -1 and null, and the entry's count is the last column.
                String queryStr = "INSERT INTO PS_ISBT_BLTEMP_TABLE VALUES("+ dayHgObj.getSequense() +","
                        + "{pss decode("+dayHgObj.getDayOfWeek()+",-1,null,"+dayHgObj.getDayOfWeek()+")}"+","
                        + "{pss decode("+dayHgObj.getHourGroup()+",-1,null,"+dayHgObj.getHourGroup()+")}"
                        +","+dayHgObj.getCount()+")";
                MetaDataBuilder metaData = new MetaDataBuilder(-1,0,10000);
                step.addQuery(queryStr, "baseline_phase" +( k) ,null,metaData);


            }

        }catch (Exception e){
            throw new InsightException(new PsiLogMsg("3010142"),e);
        }

    }



    /**
     * Slices longer than one day, other than exactly one week, fall through both branches and
     * record nothing.
     */
    private void updateDayHgCountList(long longDate) throws InsightException {
        try {
            //Daily,hourly Times
            if (timeSlice!=7*86400000 && timeSlice!=0) {
                //daily , hourly
                if (timeSlice<=86400000) {
                    // A result of -1 means no entry matches this instant. Any other value is the
                    // index of the entry whose counter is raised.
                    int idx = blHandler.checkExistance(longDate);
                    if (idx!=-1){
                        DayHgCountObj dayHgObj = (DayHgCountObj)blHandler.getDayHgList().get(idx);
                        dayHgObj.increaseCounter();
                    } else{
                        // A new bucket starts at a count of 1 and is tagged with the step's
                        // sequence number.
                        DayHgCountObj dayHgCount = new DayHgCountObj(step.sequenceNumber,1);
                        blHandler.addHourGroupForDay(longDate,dayHgCount);
                    }
                }
            }else {
                // With a weekly slice or a zero slice, every instant increments the same single
                // object, which is created on the first call.
                if (((DayHgCountObj)blHandler.getWeekMonthObj())==null){
                    DayHgCountObj dayHgCount = new DayHgCountObj(step.sequenceNumber,1);
                    blHandler.setWeekMonthBlElm(dayHgCount);
                }else{
                    ((DayHgCountObj)blHandler.getWeekMonthObj()).increaseCounter();

                }

            }

        } catch (Exception e) {
            throw new InsightException(new PsiLogMsg("3010142"), e);
        }

    }

    /**
     * The end bound is exclusive. For example, from=0, to=3 days and a timeSlice of 86400000
     * record the instants 0, 1 day and 2 days.
     */
    private void scanDates() throws InsightException {
        int increment = timeSlice;
        long tmpTime = from;

        try {
            while (tmpTime < to) {
                updateDayHgCountList(tmpTime);
                tmpTime = incrementLongDate(tmpTime,true,increment);

            }

            // This runs only for exactly one-day slices, after counting is done, and sets the hour
            // group of every entry to -1.
            if (timeSlice ==86400000){
                for (int i=0;i<blHandler.getDayHgList().size();i++){
                    ((DayHgCountObj)blHandler.getDayHgList().get(i)).setHourGroup(-1);
                }
            }

        } catch (NullPointerException e) {
            throw new InsightException(new PsiLogMsg("3010141"), e);
        }
        catch (Exception e) {
            throw new InsightException(new PsiLogMsg("3010141"), e);
        }

    }

/*
*This function gets a longdate value in GMT and increases/decreases it according to the direction
*by the given increment, or by 1 month when the increment is not positive
*/
    public long incrementLongDate(long inDate,boolean ascendingOrder, int increment) {
        // In month mode, day 1 moves straight by one month. Any other day is shifted forward one
        // day, moved by a month, then shifted back, so month ends stay month ends: Jan 31 becomes
        // Feb 1, then Mar 1, then Feb 28 or 29. Jan 15 becomes Jan 16, then Feb 16, then Feb 15.
        long outDate = 0;
        int deltaSign;

        if (ascendingOrder) {
            deltaSign = 1;
        } else {
            deltaSign = -1;
        }
        if (increment > 0) {
            outDate = inDate + (increment * deltaSign);
        } else {

             Calendar gc = new GregorianCalendar(TimeZone.getTimeZone("GMT"), Locale.getDefault());
             gc.setTime(new Date(inDate));

            if (gc.get(Calendar.DAY_OF_MONTH) == 1) {
                gc.add(Calendar.MONTH, deltaSign);
            } else {
                gc.add(Calendar.DAY_OF_MONTH, 1);
                gc.add(Calendar.MONTH, deltaSign);
                gc.add(Calendar.DAY_OF_MONTH, -1);
            }

            outDate = gc.getTime().getTime();
        }

        return outDate;
    }

}
