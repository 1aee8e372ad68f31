package com.sydalia.ifweb.dataloader.network.parser;

import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.api.dataloader.parser.AbstractParser;
import com.sydalia.api.sharedutil.utilities.IPUtil;

public class HexIPToLongParser extends AbstractParser{
	
	protected static final String DOT = ".";

	public void parse(Record record, Object value) {
		// value is a string representation of hex ip address
		String sIP0 = value.toString();
		
		//Convert the IP Address from 'Hex Address' to a String of decimal numbers
		//in case that the IP address begins with 0 we have the length 7 and we add "0" to the beginning
		
		if(sIP0.length() == 7)
		{
			sIP0 = ("0")+ sIP0;
		}
		
		long l1 = Long.parseLong(sIP0.substring(0, 2), 16);
		long l2 = Long.parseLong(sIP0.substring(2, 4), 16);
		long l3 = Long.parseLong(sIP0.substring(4, 6), 16);
		long l4 = Long.parseLong(sIP0.substring(6, 8), 16);
		String sIP = l1 + DOT + l2 + DOT + l3 + DOT + l4;
		
		//Set the IP Address in a LONG representation
		record.setLongValue(recordFieldName, IPUtil.getIpInLong(sIP));
	}
}
