package com.sydalia.javaperf.runtime;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Represents a command that will be executed inside a VM. To execute the
 * command first a {@link RuntimeAgent} must be created. Then the {@link
 * RuntimeAgent#execute} method can be invoked on it to whom the command
 * is submitted.
 *
 * @see RuntimeAgent
 */
public abstract class RuntimeAgentCommand implements Serializable {
	/**
	 * The plug-in name is fixed for the command's lifetime and cannot be overridden through
	 * getPlugInName.
	 */
	protected RuntimeAgentCommand(String plugInName) {
		this.plugInName = plugInName;
	}

	public final String getPlugInName() {
		return plugInName;
	}

	public abstract void execute() throws Exception;

	public abstract void execute(ObjectInputStream in, ObjectOutputStream out) throws Exception;

	public abstract void processRequest(ObjectInputStream in, ObjectOutputStream out) throws Exception;

	private final String plugInName;

	/**
	 * Fixed at 1, so serialized commands stay compatible only while the field layout does not
	 * change.
	 */
	private static final long serialVersionUID = 1L;
}
