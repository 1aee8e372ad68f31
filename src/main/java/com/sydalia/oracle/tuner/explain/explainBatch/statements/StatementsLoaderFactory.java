/*
 * Lazily created singleton that picks a statements loader from the batch type in the settings: the
 * process type gets the batch loader and the non-explain type gets the object-list loader, each
 * wrapping the same settings in its own params view.
 */
package com.sydalia.oracle.tuner.explain.explainBatch.statements;

import com.sydalia.oracle.tuner.explain.explainBatch.BatchSetings;
import com.sydalia.oracle.tuner.explain.explainBatch.ExplainBatchManager;
import com.sydalia.oracle.tuner.explain.util.ExplainConnectionManager;

public class StatementsLoaderFactory {
	private static StatementsLoaderFactory mInstance = null;
	
	private StatementsLoaderFactory(){
	}
	
	/**
	 * Synchronized so concurrent first calls create only one instance.
	 */
	public static synchronized StatementsLoaderFactory getInstance(){
		if (mInstance == null){
			mInstance = new StatementsLoaderFactory();
		}
		
		return mInstance;
	}
	
	public StatementsLoader getStatementsLoader(ExplainConnectionManager connectionManager, 
																  int instanceId, BatchSetings params){
		ExplainBatchManager.BatchType type = params.getBatchType();
		if (type == ExplainBatchManager.BatchType.pwProcess){
			return new BatchStatementLoader(connectionManager, instanceId, new BatchStatementsParams(params));
		} 
		
		if (type == ExplainBatchManager.BatchType.nonExplain){
			return new NonExplainStatementsLoader(connectionManager, instanceId, new NonExplainStatementsParams(params));
		} 
		
		// Any other batch type yields null, so callers must check before use.
		return null;
	}
}
