/*
 * Remote contract of the metrics web service, covering factory names and metadata, metric queries
 * and string localization. Every call except localizeStrings takes a username and password and may
 * throw AuthenticationException.
 */
package com.sydalia.javaperf.ui.services.webservices;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface WebService extends Remote {

	public String[] getMetricFactoryNames(String username, String password) throws RemoteException, AuthenticationException;
	public FactoryMetadata[] getAllFactoriesMetadata(String username, String password) throws RemoteException, AuthenticationException;
	public FactoryMetadata getFactoryMetadata(String username, String password, String factoryName) throws RemoteException, AuthenticationException;
	/**
	 * Start and end times are in seconds; the custom parameters are name/value pairs passed to the
	 * named factory.
	 */
	public Response getMetrics(String username, String password, String factoryName, 
							   long startTimeInSeconds, long endTimeInSeconds, 
							   String i3EnvironmentId, String i3ApptierId, 
							   String archiveFolder, String host, String jvmId, 
							   NameValuePair[] customParameters, String languageCode) 
		throws RemoteException, AuthenticationException;
	public NameValuePair[] localizeStrings(String[] localizationKeys, String languageCode) throws RemoteException;
}
