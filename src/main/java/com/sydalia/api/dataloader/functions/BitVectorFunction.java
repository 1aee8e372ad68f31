/*
 * Sets a bit in a BitVector stored in the output record, using the input record's long field as
 * the bit index.
 */
package com.sydalia.api.dataloader.functions;

import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.utilities.BitVector;

public class BitVectorFunction extends AbstractFunction
{
	public String in;
	public String out;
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
		// The long is narrowed to int, so indexes outside the int range wrap. A negative index
		// leaves the output untouched. Otherwise the vector is created and stored on first use,
		// and then bit inValue is set, so 5 sets bit 5.
		int inValue = (int)inputRec.getLongValue(in);
		BitVector bitVector = null;
		Object obj = outputRec.getObjectValue(out);
		if (inValue > -1)
		{
			if (obj == null)
			{
				bitVector = new BitVector();
				outputRec.setObjectValue(out, bitVector);
			}
			else
			{
				bitVector = (BitVector)obj;
			}
			if (inValue >=0)
			{
				bitVector.set(inValue);
			}
		}
	}
}
