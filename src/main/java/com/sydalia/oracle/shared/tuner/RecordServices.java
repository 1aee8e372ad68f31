/*
 * Splits a record that spans two times into one record per clock hour. Each piece takes a share of
 * the split columns in proportion to its time, carries its hour start in the timestamp column, and
 * carries its minutes in the count column. Longer spans are handled by recursion, one hour per
 * call.
 */
package com.sydalia.oracle.shared.tuner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * 
 * RecordServices holds static helpers for {@link Record} objects.
 */
public final class RecordServices
{

    /**
     * One hour in milliseconds.
     */
    private static final int HOUR = 60*60*1000;
	
	private RecordServices(){}
	
	/**
	 * Splits a record covering prevTime..currTime into one record per clock hour,
	 * dividing the split columns in proportion to the time spent in each hour.
	 */
	public static ArrayList split(Record origRec, Date prevTime, Date currTime, String[] splitColumns, String timeStampCol, String minCountCol)
	{
		ArrayList retRecords  = new ArrayList();
		GregorianCalendar prevRoundHour = new GregorianCalendar();
		prevRoundHour.setTime(prevTime);
		prevRoundHour.set(Calendar.MINUTE,0);
		prevRoundHour.set(Calendar.SECOND,0);
		// Truncates the start to the top of its hour, which becomes the timestamp of the first
		// piece.
		prevRoundHour.set(Calendar.MILLISECOND,0);
		
		// The span fits in one piece only if it stays in the same clock hour and is under an hour
		// long; 10:05 to 10:50 yields one record with 45 minutes.
		if ((prevTime.getHours() == currTime.getHours()) && (currTime.getTime()-prevTime.getTime() < HOUR))
		{
			Record rec = (Record)origRec.clone();
			rec.setValue(prevRoundHour.getTime(), timeStampCol);
			rec.setValue(new Long(currTime.getMinutes()-prevTime.getMinutes()), minCountCol);
			retRecords.add(rec);
			
		}
		else
		{
			GregorianCalendar roundHour = (GregorianCalendar)prevRoundHour.clone();
			roundHour.add(Calendar.HOUR, 1);
			long totalTime = currTime.getTime()-prevTime.getTime();
			// Both shares add up to the total span. For 10:40 to 12:10 the total is 90 minutes: 20
			// fall before 11:00 and 70 after.
			long currRecordTime = roundHour.getTimeInMillis()-prevTime.getTime();
			long nextRecordTime = currTime.getTime()-roundHour.getTimeInMillis();
			double currRecordFactor = (double)currRecordTime/(double)totalTime;
			double nextRecordFactor = (double)nextRecordTime/(double)totalTime;
			
			Record currRec = (Record)origRec.clone();
			Record nextRec = (Record)origRec.clone();
			
			for (int colIdx=0 ; colIdx<splitColumns.length ; colIdx++)
			{
				// Null values and columns not listed for splitting are copied unchanged into every
				// piece.
				Number origNum = origRec.getNumber(splitColumns[colIdx]);
				if (origNum != null)
				{
					currRec.setValue(new Long(Math.round(currRecordFactor*origNum.longValue())), splitColumns[colIdx]);
					nextRec.setValue(new Long(Math.round(nextRecordFactor*origNum.longValue())), splitColumns[colIdx]);
				}
			}
			
			currRec.setValue(prevRoundHour.getTime(), timeStampCol);
			// Minutes left in the first hour; a start at 10:40 gives 20.
			currRec.setValue(new Long(60-prevTime.getMinutes()), minCountCol);
			retRecords.add(currRec);
			
			// The remainder starts at the hour boundary and already holds its scaled values, which
			// the recursion rescales. A value of 90 splits into 20, then 60 and 10.
			retRecords.addAll(split(nextRec, roundHour.getTime(), currTime, splitColumns, timeStampCol, minCountCol));
		}
		
		return retRecords;
	}
	
}
