/*
 * Satisfies the transaction manager contract with no effect: prepare, commit, rollback and
 * subscribe do nothing, and load always returns null. Callers receive that null the same way as
 * when no saved data was found, so their code paths run without any persistence.
 */
package com.sydalia.api.dataloader.infra.transaction;

import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.configuration.Configurable;
import com.sydalia.api.sharedutil.utilities.GlobalInstanceInterface;

import java.io.Serializable;

public class DummyTransactionManager implements TransactionManagerIntrface, Configurable,GlobalInstanceInterface {

	@Override
	public void init(Conf conf) throws Exception {
	}

	@Override
	public void prepare(Object saver, Serializable info)
			throws TransSaveException {
		
	}

	@Override
	public void commit(Object saver) throws TransSaveException {
		
	}

	@Override
	public void rollback(Object saver) {
		
	}

	@Override
	public Object load(Object loader) throws TransLoadException {
		return null;
	}

	@Override
	public void subscribe(Object transactionUser) {
		
	}

}
