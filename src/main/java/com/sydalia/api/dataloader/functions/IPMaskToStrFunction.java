/*
 * Masks an IP address held as a string in the input record and writes the masked address back as a
 * string. init builds the InstanceConf and reads the instance-id field name and the mask column
 * name. In doFunc both the address and the mask go through IPUtil to longs, are combined, and are
 * converted back to text.
 */
package com.sydalia.api.dataloader.functions;

import com.sydalia.api.dataloader.infra.record.ReadOnlyRecord;
import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.api.dataloader.utilities.InstanceConf;
import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.utilities.IPUtil;
import com.sydalia.api.sharedutil.utilities.InstanceFactory;

public class IPMaskToStrFunction extends AbstractFunction {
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
		// Each record's instance id selects its configuration record. The mask string is read from
		// the column named by functionName.
		ReadOnlyRecord confRec=instanceConf.getRecord(new Long(inputRec.getLongValue(fieldInstanceID)));
		long maskIP=IPUtil.getIpInLong(confRec.getStringValue(this.functionName));
		long longIP=IPUtil.getIpInLong(inputRec.getStringValue(in));
        long afterMask;
        // AND keeps the bits set in both, e.g. 0xC0A8014D & 0xFFFFFF00 = 0xC0A80100.
        afterMask=longIP&maskIP;
		outputRec.setStringValue(out,IPUtil.getIpInString(afterMask));
	}

}
