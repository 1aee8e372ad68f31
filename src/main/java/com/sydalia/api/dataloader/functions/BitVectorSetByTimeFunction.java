package com.sydalia.api.dataloader.functions;

import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.utilities.BitVector;

import java.util.Calendar;

/**
 * Sets the bit of an event time in a bit vector of one bit per second.
 * The bit vector starts at the time slice (of the configured period) that holds the start time.
 * An event at or after that slice sets its bit in the existing bit vector. An earlier event
 * gets a new bit vector starting at its own time slice, with the existing bit vector appended
 * after the slices in between.
 */
public class BitVectorSetByTimeFunction extends AbstractFunction
{
	public String in; // The current bit vector.
	public String out; // The newly generated bit vector.
	public String startTimeFieldName;
	public String eventTimeFieldName;
	public String bitVectorPeriodStr;
	private static final int MILLISECONDS_IN_A_SECOND = 1000;
	
	/*
	 * (non-Javadoc)
	 * @see com.sydalia.api.sharedutil.configuration.Configurable#init(com.sydalia.api.sharedutil.configuration.Conf)
	 */
	@Override
	public void init(Conf conf)
	{
		super.init(conf);
	}
	/*
	 * (non-Javadoc)
	 * @see com.sydalia.api.dataloader.functions.FunctionInterface#doFunc(com.sydalia.api.dataloader.infra.record.Record, com.sydalia.api.dataloader.infra.record.Record)
	 */
	@Override
	public void doFunc(Record inputRec, Record outputRec)
	{
		// All time arithmetic is in whole seconds; milliseconds are truncated.
		long startPointTime = outputRec.getLongValue(startTimeFieldName) / MILLISECONDS_IN_A_SECOND;
		long eventTime = inputRec.getLongValue(eventTimeFieldName) / MILLISECONDS_IN_A_SECOND;
		// The configured period is in milliseconds; 300000 gives 300-second slices, and a period
		// under 1000 gives 0 and then division by zero.
		int bitVectorPeriod = Integer.parseInt(bitVectorPeriodStr) / MILLISECONDS_IN_A_SECOND;
		
		BitVector resultBitVector;
		BitVector currentBitVector = (BitVector)outputRec.getObjectValue(in);
		if (currentBitVector == null)
		{
			// initialize the bit vector
			currentBitVector = new BitVector(bitVectorPeriod);
		}
		
		// Example: start 1000 s with 300 s slices gives a slice start of 900.
		long currentFirstTimeSliceStartTime = getTimeSliceStartTime(startPointTime, bitVectorPeriod);
		// Event 1010 gives bit 110 in the existing vector.
		if (eventTime >= currentFirstTimeSliceStartTime)
		{
			resultBitVector = currentBitVector;

			// The event is not before the first time slice, so its bit
			// is set in the existing bit vector.
			
			int eventBit = (int)(eventTime - currentFirstTimeSliceStartTime);
			// The bit index has no upper bound here; whether it grows the vector is left to
			// BitVector.
			resultBitVector.setBit(eventBit);
		}
		else
		{
			// Event time is before the first time slice's start time.
			long eventTimeSliceStartTime = getTimeSliceStartTime(eventTime, bitVectorPeriod);
			// Event 250: its slice starts at 0, so (900-0)/300 = 3 slices lie before the current
			// start.
			int timeSlicesBeforeTheCurrentStart = (int)((currentFirstTimeSliceStartTime - eventTimeSliceStartTime) / bitVectorPeriod);
			// A new bit vector starting at the event's time slice is allocated, the event's bit
			// is set and the original bit vector is appended after the slices in between.
			int eventBit = (int)(eventTime - eventTimeSliceStartTime);
			resultBitVector = new BitVector(bitVectorPeriod);
			resultBitVector.setBit(eventBit);
			// 3 slices of 300 bits each place the old vector at bit offset 900.
			int bitVectorSizeBeforeTheCurrentStart = timeSlicesBeforeTheCurrentStart * bitVectorPeriod;
			resultBitVector.appendBitVector(bitVectorSizeBeforeTheCurrentStart, currentBitVector);
		}
		// Written to out even when it is the same object read from in.
		outputRec.setObjectValue(out, resultBitVector);
	}
	/**
	 * Computes the time slice's start time.
	 * @param timeInSeconds A given instant within the time slice.
	 * @param timeSliceSizeInSeconds The time slice's size in seconds.
	 * @return The start time of the time slice in seconds.
	 */
	private long getTimeSliceStartTime(long timeInSeconds, int timeSliceSizeInSeconds)
	{
		// Integer division rounds down; negative times would round toward zero instead.
		return timeInSeconds / timeSliceSizeInSeconds * timeSliceSizeInSeconds;
	}
	/**
	 * Does the same as doFunc on given values instead of records; used by {@link #test()}.
	 * @param inputBitVector An existing bit vector. Might be null.
	 * @param startPointTime The bit vector's beginning time point.
	 * @param eventTime The time when the event occured.
	 * @param bitVectorPeriod Time period in seconds of a time slice of the bit vector.
	 * @return The resulting bit vector.
	 */
	private BitVector doFuncForTests(BitVector inputBitVector, long startPointTime, long eventTime, int bitVectorPeriod)
	{
		BitVector outputBitVector;
		if (inputBitVector == null)
		{
			// Initialize the bit vector.
			inputBitVector = new BitVector(bitVectorPeriod);
		}
		
		long currentFirstTimeSliceStartTime = getTimeSliceStartTime(startPointTime, bitVectorPeriod);
		if (eventTime >= currentFirstTimeSliceStartTime)
		{
			outputBitVector = inputBitVector;
			// The event is not before the first time slice, so its bit
			// is set in the existing bit vector.
			int eventBit = (int)(eventTime - currentFirstTimeSliceStartTime);
			outputBitVector.setBit(eventBit);
		}
		else
		{
			// Event time is before the first time slice's start time.
			long eventTimeSliceStartTime = getTimeSliceStartTime(eventTime, bitVectorPeriod);
			int timeSlicesBeforeTheCurrentStart = 
				(int)((currentFirstTimeSliceStartTime - eventTimeSliceStartTime) / bitVectorPeriod);
			// A new bit vector starting at the event's time slice is allocated, the event's bit
			// is set and the original bit vector is appended after the slices in between.
			int eventBit = (int)(eventTime - eventTimeSliceStartTime);
			outputBitVector = new BitVector(bitVectorPeriod);
			outputBitVector.setBit(eventBit);
			int bitVectorSizeBeforeTheCurrentStart = timeSlicesBeforeTheCurrentStart * bitVectorPeriod;
			outputBitVector.appendBitVector(bitVectorSizeBeforeTheCurrentStart, inputBitVector);
		}
		return outputBitVector;
	}
	/**
	 * Creates a Calendar object from current system time, resets fields as needed by the test 
	 * and gets the corresponding time points in seconds to be used for start time point and event time
	 * of the bit vector. Then processes an event at 09:54 with start time point 09:16 and prints the bit vector.
	 * Executes two other invocations with event time set to 10:12 
	 * and 09:01, printing the bit vector after each of them. 
	 */
	private static void test()
	{
		// Calendar months are zero-based, so 1 is February; HOUR is the 12-hour field, so AM/PM
		// keeps the current value.
		Calendar computeDatesCal = Calendar.getInstance();
		computeDatesCal.setTimeInMillis(System.currentTimeMillis());
		computeDatesCal.set(Calendar.DAY_OF_MONTH, 3);
		computeDatesCal.set(Calendar.MONTH, 1);
		computeDatesCal.set(Calendar.YEAR, 2006);

		computeDatesCal.set(Calendar.HOUR, 9);
		computeDatesCal.set(Calendar.MINUTE, 16);
		long startTime = computeDatesCal.getTimeInMillis() / MILLISECONDS_IN_A_SECOND;
		computeDatesCal.set(Calendar.MINUTE, 54);
		long eventTime = computeDatesCal.getTimeInMillis() / MILLISECONDS_IN_A_SECOND;
		
		BitVectorSetByTimeFunction func = new BitVectorSetByTimeFunction();
		// 300 is already in seconds here, unlike the configured period in doFunc.
		BitVector resultBitVector = func.doFuncForTests(null, startTime, eventTime, 300);
		resultBitVector.printBitVectorData("Start: 09:16 Event 09:54");
		computeDatesCal.set(Calendar.HOUR, 10);
		computeDatesCal.set(Calendar.MINUTE, 12);
		eventTime = computeDatesCal.getTimeInMillis() / MILLISECONDS_IN_A_SECOND;
		resultBitVector = func.doFuncForTests(resultBitVector, startTime, eventTime, 300);
		resultBitVector.printBitVectorData("Start: 09:16 Event 10:12");
		computeDatesCal.set(Calendar.HOUR, 9);
		computeDatesCal.set(Calendar.MINUTE, 1);
		// 09:01 falls before the 09:15 slice, so this call prepends to the vector.
		eventTime = computeDatesCal.getTimeInMillis() / MILLISECONDS_IN_A_SECOND;
		resultBitVector = func.doFuncForTests(resultBitVector, startTime, eventTime, 300);
		resultBitVector.printBitVectorData("Start: 09:16 Event 09:01");
	}
	/**
	 * For testing: invokes the {@link #test()} method. 
	 * @param args Ignored.
	 */
	public static void main(String[] args)
	{
		test();
	}
}
