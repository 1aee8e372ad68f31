/*
 * Common serializable base for repository objects; it adds no state or behavior.
 */
package com.sydalia.storage.agent.repository.objects;

import java.io.Serializable;

public abstract class BasicObject implements Serializable {

	private static final long serialVersionUID = 1L;

}
