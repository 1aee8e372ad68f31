package com.sydalia.api.dataloader.infra.transaction;

import java.io.Serializable;

/**
 * This interface is intended to provide basic transactional functionality.
 * 
 *
 */
public interface TransactionManagerIntrface {	
	/**
	 *  This method is intended to make all recourses data ready 
	 *  for commit but not change regular file system, 
	 * for example writing data to the file sistem using 
	 * different file name than in commit method.<br>
	 * While in this method the transaction manager should throw exception in case 
	 * it can not commit per failure. 
	 * 
	 * @param saver
	 * @param info object to save
	 * @throws TransSaveException
	 */
	void prepare(Object saver, Serializable info)throws TransSaveException;
	
	/**
	 * Will change the state of the transmitted data according to the 
	 * methodology of this transaction manager.
	 * @param saver
	 * @throws TransSaveException
	 */
	void commit(Object saver) throws TransSaveException;
	
	/**
	 *  Reverse all changed which has been done because of 
	 *  prepare method. This method is intended to work in Threads where 
	 *  prepare and commit methods have been executed Successfully 
	 *  but transactional logic ordered Rollback  
	 *  to the previous state
	 * @param any parameter which suits for this particular transaction manager implementation,
	 * but not null, so implementer can use it for the logging instead of throwing exceptions.
	 */
	void rollback(Object saver);
		
	/**
	 * load transactional data from the resources.
	 * This method is intended to create some transactional<br>
	 * saved data without reading file structure or details. 
	 * 
	 * @param loader
	 * @return object resurrected object. or null if was unable to load data. 
	 * 
	 * @throws TransLoadException
	 */
	Object load(Object loader)throws TransLoadException;
	
	/**
	 * In general in this method implementation should add 
	 * transaction user to list of subscribed instances of any
	 * object which whish to use transactional logic based 
	 * on transmitted class(-s) for saver parameter in other methods
	 * of this interface.
	 * But in any other use cases this method can have functionality
	 * which suitable specifically for their implementation. 
	 * @param transactionUser
	 */
	void subscribe(Object transactionUser);
}
