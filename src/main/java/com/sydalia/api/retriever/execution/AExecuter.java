package com.sydalia.api.retriever.execution;

/**
 * This is the base class for all query executers 
 *
 *
 */
public abstract class AExecuter implements IExecuter {
	/**
	 * Subclasses are built by reflection with no arguments in ExecutersCache, so every concrete
	 * executer needs a no-argument constructor that newInstance can reach.
	 */
	protected AExecuter() {
	}
}
