package com.sydalia.api.dataloader.summarystep;

import com.sydalia.api.dataloader.functions.FunctionInterface;
import com.sydalia.api.dataloader.functions.FunctionsManager;
import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.configuration.Configurable;
import com.sydalia.api.sharedutil.utilities.InstanceFactory;

import java.util.Iterator;

/**
 * Applies every configured function in iteration order to move data from the input record into the
 * output record.
 */
public class RecordProcessor implements Configurable {

	protected FunctionsManager m_functionManager;

	/**
	 * Constructors with FunctionManager as parameter
	 * @param functionManager
	 */
	public RecordProcessor(FunctionsManager functionManager)
	{
		m_functionManager = functionManager;
	}

	public RecordProcessor() {
	}

	public void init(Conf conf) {
		Conf functionConf = conf.getConf("functions");

		m_functionManager = (FunctionsManager)InstanceFactory.newInstance(functionConf);
	}

	 /**
     * Get functions iterator
     * Call each function's doFunc method
     * @param inputRec input data record
     * @param outputRec output from input data record
     */
	 public void process(Record inputRec, Record outputRec) {

		 // Later functions see any fields that earlier functions wrote to the output record. When
		 // the input and output record are the same object, they also see their own earlier
		 // changes.
		 Iterator<FunctionInterface> functionIter = m_functionManager.getIterator();
		 while(functionIter.hasNext())
		 {
			FunctionInterface fi = functionIter.next();
	     	fi.doFunc(inputRec, outputRec);
		 }
	 }
}
