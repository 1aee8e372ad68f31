/*
 * Cuts one fixed-length slice out of the bit vector in field in and writes the slice, or null, to
 * out. The slice is chosen by a 1-based split order field. main builds a sample vector and record,
 * runs doFunc on them, and prints the resulting slice.
 */
package com.sydalia.api.dataloader.functions;

import com.sydalia.api.dataloader.infra.record.DefaultRecord;
import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.utilities.BitVector;

public class SplitBitVectorFunction extends AbstractFunction {
	public String in;
	public String out;
	public String splitOrderField;
	public String bitVectorPeriodStr;
	
	private static final int MILLISECONDS_IN_A_SECOND = 1000;
	
	@Override
	public void init(Conf conf) {
		super.init(conf);
	}

	@Override
	public void doFunc(Record inputRec, Record outputRec) {
		BitVector inputBitVector = (BitVector)inputRec.getObjectValue(in);
		BitVector splittedBitVector = null;
		long splitOrder = inputRec.getLongValue(splitOrderField);
		// A missing vector, or a split order of 0 or less, leaves splittedBitVector null, and that
		// null is written to out.
		if (inputBitVector != null && splitOrder > 0) {
			// The period string is integer-divided by 1000 to give a bit count, so "60000" gives
			// 60 and "1500" gives 1.
			int bitVectorPeriod = Integer.parseInt(bitVectorPeriodStr)/MILLISECONDS_IN_A_SECOND;
			// Slices follow each other: with a period of 60, split order 1 starts at bit 0 and
			// split order 2 starts at bit 60.
			int splitStartBit = (int)(bitVectorPeriod * (splitOrder - 1));
			splittedBitVector = inputBitVector.createSubVector(splitStartBit, bitVectorPeriod);
		}
		outputRec.setObjectValue(out, splittedBitVector);
	}
	
	public static void main(String[] args) {
		BitVector testVector = new BitVector(300);
		testVector.setBit(2);
		testVector.setBit(400);
		testVector.setBit(777);
		testVector.setBit(997);
		SplitBitVectorFunction testFunc = new SplitBitVectorFunction();
		// in and out name the same field, so the slice replaces the source vector in the record.
		testFunc.splitOrderField = "splitOrder";
		testFunc.in = "BitVector";
		testFunc.out = "BitVector";
		DefaultRecord record = new DefaultRecord();
		record.setLongValue(testFunc.splitOrderField, 2);
		record.setObjectValue(testFunc.in, testVector);
		testFunc.doFunc(record, record);
		BitVector resultVector = (BitVector)record.getObjectValue(testFunc.out); 
		resultVector.printBitVectorData("resultVector");
	}
}
