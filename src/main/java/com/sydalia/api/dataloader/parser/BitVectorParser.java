/*
 * Turns a hex text field into a BitVector through hexToBitVector and stores it in the Record as an
 * object value.
 */
package com.sydalia.api.dataloader.parser;

import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.api.sharedutil.utilities.BitVector;

public class BitVectorParser extends AbstractParser
{
    public BitVectorParser()
	{
	}
	
	public void parse(Record aRecord, Object aFieldVal)
	{
	    String str = aFieldVal.toString();
		String vectorInString = str.trim();
		
		BitVector recordBit = null;
		// Input that reads "null" after trimming stores a null object instead of being parsed.
		if (!vectorInString.equals("null"))
		{
			recordBit = new BitVector();    
		    recordBit = recordBit.hexToBitVector(vectorInString.toCharArray());
		}
	
		aRecord.setObjectValue(recordFieldName, recordBit);
	}
}
