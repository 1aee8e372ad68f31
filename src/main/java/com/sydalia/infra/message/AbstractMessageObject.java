/*
 * Abstract base giving message classes the serializable message interface.
 */
package com.sydalia.infra.message;

public abstract class AbstractMessageObject implements MessageObjectInterface {

	private static final long serialVersionUID = 1L;

}
