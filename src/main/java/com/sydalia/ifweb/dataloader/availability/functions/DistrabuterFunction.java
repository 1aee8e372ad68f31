/*
 * Tallies sampled statuses: each call adds one to the output record's counter field that matches
 * the input record's status. The status and counter field names come from configuration.
 */
package com.sydalia.ifweb.dataloader.availability.functions;

import com.sydalia.api.dataloader.functions.FunctionInterface;
import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.api.sharedutil.configuration.Conf;

/**
 *  Counts number of sample in each status 
 */
public class DistrabuterFunction implements FunctionInterface{
		public  String fieldUP;
		public String fieldDOWN;
		public String fieldUNKNOWN;
		public String fieldSTATUS;

		public void init(final Conf conf) {
			fieldUP = conf.getString("fieldUP");
			fieldDOWN = conf.getString("fieldDOWN");
			fieldUNKNOWN = conf.getString("fieldUNKNOWN");
			fieldSTATUS=conf.getString("fieldSTATUS");
		}

		/**
		 * 
		 * @param inputRec holds the sampled status
		 * @param outputRec has calculated result
		 */
		public void doFunc(final Record inputRec, Record outputRec) {		
			int status =(int)inputRec.getLongValue(fieldSTATUS);
			// Any status other than 0 or 2, including 1, goes to the unknown counter. For example,
			// status 2 with fieldDOWN at 4 sets it to 5.
			String field=fieldUNKNOWN; 
			switch (status){
			case 0:
				field=fieldUP;
				break;
			case 2:
				field=fieldDOWN;
				break;	
			}
			
			outputRec.setLongValue(field, outputRec.getLongValue(field)+1);		
		}
}
