/*
 * Masks an IP address stored as a string in the input record and writes the masked value as a
 * long. init builds the InstanceConf and reads two names: the input field that holds the instance
 * id, and the column that holds the mask. doFunc runs once per record and uses all three.
 */
package com.sydalia.api.dataloader.functions;

import com.sydalia.api.dataloader.infra.record.ReadOnlyRecord;
import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.api.dataloader.utilities.InstanceConf;
import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.utilities.IPUtil;
import com.sydalia.api.sharedutil.utilities.InstanceFactory;

public class IPMaskFunction extends AbstractFunction {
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
		// The record's instance id selects one configuration record, so each instance can use its
		// own mask. The mask text is read from the column named by functionName.
		ReadOnlyRecord confRec=instanceConf.getRecord(new Long(inputRec.getLongValue(this.fieldInstanceID)));
		long maskIP=IPUtil.getIpInLong(confRec.getStringValue(this.functionName));
		long longIP=IPUtil.getIpInLong(inputRec.getStringValue(in));
		// Bitwise AND keeps only the bits set in both values, e.g. 0xC0A8014D & 0xFFFFFF00 =
		// 0xC0A80100.
		outputRec.setLongValue(out,longIP&maskIP);
	}

}
