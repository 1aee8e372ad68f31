/*
 * Masks an IP address already held as a long in the input record and writes the masked long. init
 * builds the InstanceConf and reads the instance-id field name and the mask column name. doFunc
 * uses them on every record.
 */
package com.sydalia.api.dataloader.functions;

import com.sydalia.api.dataloader.infra.record.ReadOnlyRecord;
import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.api.dataloader.utilities.InstanceConf;
import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.utilities.IPUtil;
import com.sydalia.api.sharedutil.utilities.InstanceFactory;

public class LongIPMaskFunction extends AbstractFunction {
	protected InstanceConf instanceConf;
	protected String fieldInstanceID;
	protected String functionName;

	public String out;
    public String in;

    @Override
    public void init(Conf conf)
    {
        super.init(conf);
		instanceConf = (InstanceConf)InstanceFactory.newInstance(conf.getConf("instance-conf")); 
		this.functionName=conf.getString("function-name");
		this.fieldInstanceID=conf.getString("instance-id-field");
    }

	@Override
	public void doFunc(Record inputRec, Record outputRec) {
		// The instance id selects a configuration record, and the mask string comes from its
		// column named by functionName. The mask is converted to a long through IPUtil.
		ReadOnlyRecord confRec=instanceConf.getRecord(new Long(inputRec.getLongValue(fieldInstanceID)));
		long maskIP=IPUtil.getIpInLong(confRec.getStringValue(this.functionName));
		long longIP=inputRec.getLongValue(in);
        long afterMask;
        // AND keeps the bits set in both, e.g. 0xC0A8014D & 0xFFFFFF00 = 0xC0A80100.
        afterMask=longIP&maskIP;
		outputRec.setLongValue(out,afterMask);
	}
}
