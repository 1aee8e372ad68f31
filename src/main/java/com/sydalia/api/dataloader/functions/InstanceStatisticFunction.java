/*
 * Copies a double value to the output only for records whose name field is one of a configured set
 * of counter names. init loads those names into a map that serves as a lookup set. doFunc tests
 * each record's name against it.
 */
package com.sydalia.api.dataloader.functions;

import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.api.sharedutil.configuration.Conf;

import java.util.HashMap;

public class InstanceStatisticFunction extends AbstractFunction {

	public String name;
    public String value;
    public String out;
    protected HashMap<String,String> counterNameHash;

	public void init(Conf conf) {
		super.init(conf);
		String[] counterNames=conf.getStringArray("counter-optional-names","counter-name");
		if (counterNames.length>0) {
			this.counterNameHash=new HashMap<String,String>();
			for (int i=0;i<counterNames.length;i++) {
				this.counterNameHash.put(counterNames[i],counterNames[i]);
			}
		} else {
			// When no names are configured the map stays null, so doFunc never writes.
			this.counterNameHash=null;
		}
	}

    @Override
    public void doFunc(Record inputRec, Record outputRec)

    {
        String curName;
		curName=inputRec.getStringValue(name);
		// Records with any other name, including a null name, leave out untouched.
		if ((this.counterNameHash!=null)&&(this.counterNameHash.containsKey(curName))) {
			outputRec.setDoubleValue(out, inputRec.getDoubleValue(value));
		}		
    }

}
