/*
 * Serializable base for task payloads; declaring toString abstract makes each concrete subclass
 * write its own.
 */
package com.sydalia.storage.agent.tasks.objects;

import java.io.Serializable;

public abstract class BasicTaskObject  implements Serializable
{
	private static final long serialVersionUID = 1L;

	@Override
	public abstract String toString();
}
