package com.sydalia.api.dataloader.functions;

import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.utilities.BitVector;

/**
 * A function that performs logical or between two bit vectors.
 * The first bit vector is the existing one in the output record and the second one is from the input record. 
 * The result bit vector is put to the output record. 
 */
public class BitVectorsOrFunction extends AbstractFunction
{
	public String in;
	public String out;
	/* (non-Javadoc)
	 * @see com.sydalia.api.sharedutil.configuration.Configurable#init(com.sydalia.api.sharedutil.configuration.Conf)
	 */
	@Override
	public void init(Conf conf)
	{
		super.init(conf);
	}
	/* (non-Javadoc)
	 * @see com.sydalia.api.dataloader.functions.FunctionInterface#doFunc(com.sydalia.api.dataloader.infra.record.Record, com.sydalia.api.dataloader.infra.record.Record)
	 */
	@Override
	public void doFunc(Record inputRec, Record outputRec)
	{
		// Objects in both records are expected to be BitVectors; anything else fails the cast.
		Object inObj = inputRec.getObjectValue(in);
		Object obj = outputRec.getObjectValue(out);
		if (inObj != null)
		{
			if (obj == null)
			{
				// The input vector is shared, not copied, so a later OR into the output also
				// changes it.
				outputRec.setObjectValue(out, inObj);
			}
			else
			{
				BitVector inBitVector = (BitVector)inObj;
				BitVector outBitVector = (BitVector)obj;
				// ORs in place, which changes the vector the output record already holds.
				outBitVector.or(inBitVector);
				outputRec.setObjectValue(out, outBitVector);
			}
		}
	}
}
