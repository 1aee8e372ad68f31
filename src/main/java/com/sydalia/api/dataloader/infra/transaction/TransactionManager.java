/*
 * Static entry point that holds the configured transaction manager implementation for its callers.
 * init(Conf) creates the shared ThreadContext once, builds the implementation named by
 * transaction-manager-imp and stores it there. getManager fetches that implementation and
 * subscribes the caller before returning it. All methods synchronize on the class, and getManager
 * fails with TranRTException until init(Conf) has run.
 */
package com.sydalia.api.dataloader.infra.transaction;

import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.utilities.InstanceFactory;
import com.sydalia.api.sharedutil.utilities.ThreadContext;

public class TransactionManager {
	
	protected static ThreadContext threadContext=null;
	
	public synchronized static void init(Conf tranConf) {
		init();
		TransactionManagerIntrface transactionManager = 
		 (TransactionManagerIntrface)InstanceFactory.newInstance(tranConf.getConf("transaction-manager-imp"));
		threadContext.setContext(transactionManager);
	}
			
	protected synchronized static void init() {
		if (threadContext==null) {
			threadContext = new ThreadContext();
		}
	}
		
	public synchronized static TransactionManagerIntrface getManager(Object transactionUser) {
		if (threadContext == null) throw new TranRTException("Transaction Manager was not initialized, use the init(Conf) mehtods to initialize Transaction Manager");
		TransactionManagerIntrface mgr = (TransactionManagerIntrface)threadContext.getContext();
		mgr.subscribe(transactionUser);
		return mgr;
	}
	
		
}
