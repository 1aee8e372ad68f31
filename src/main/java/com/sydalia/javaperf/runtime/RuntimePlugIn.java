package com.sydalia.javaperf.runtime;

import com.sydalia.javaperf.plugin.AbstractPlugIn;
import com.sydalia.javaperf.plugin.PlugInManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.MalformedURLException;

/**
 * Plug-in that provides connections to the RuntimeAgent.
 */
public abstract class RuntimePlugIn extends AbstractPlugIn {
	/**
	 * Convenience method to get an instance of the RuntimePlugIn.
	 */
	public static RuntimePlugIn getInstance() {
		// Looked up by plug-in ID. The cast fails if the registered plug-in is not a
		// RuntimePlugIn.
		return (RuntimePlugIn)PlugInManager.getInstance().getPlugIn("com.sydalia.javaperf.runtime");
	}

	/**
	 * Package-private, so only classes in this package can subclass it.
	 */
	RuntimePlugIn() {
	}

	/**
	 * Connects to a Precise-enabled JVM at a specified port.
	 * @param host Internet address of the JVM.
	 * @param port port on which the JVM's RuntimeAgent listens for incoming
	 *        connections.
	 */
	public abstract RuntimeAgent connect(final InetAddress host, final int port, ClientType clientType);

	/**
	 * Connects to an in-process Precise-enabled JVM.
	 */
	public abstract RuntimeAgent connect(final ClientType clientType);

	/**
	 * Connects to a Precise JVM identified by the connection URN.
	 * 
	 * @see RuntimeAgent#connect(ClientType)
	 */
	public abstract RuntimeAgent connect(final String urn, final ClientType clientType) throws MalformedURLException;

	/**
	 * Handles a RuntimeAgent connection from a remote VM. This method is called by the JVM's
	 * {@link RuntimeAgent} when it accepts a connection from a remote client.
	 *
	 * @param in input stream over which the commands between the remotely
	 *        connected client and this server travel.
	 * @param out output stream over which the commands between the remotely
	 *        connected client and this server travel.
	 */
	public abstract void process(InputStream in, OutputStream out) throws IOException, ClassNotFoundException;
}
