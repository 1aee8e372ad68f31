/*
 * Provides static shortcuts that read, write, create and delete registry entries, each by building
 * a one-operation RegistryRequestBuilder request, sending it with sendRequestToFocal and checking
 * the reply with XmlAnswer. Reads funnel into getData, which returns the first child of the
 * reply's get element; getTree returns that element, getValue its text, and the typed variants
 * parse that text. Overloads taking a proxy id, DbProxy or SetupProcess first rewrite the path
 * through RegistryProxySpecificFiles, and the read ones do so only when MainThread reports the
 * main thread. A backup file name, when given, is handed to the request builder, and the
 * WithDefault and IgnoreNotFound variants turn a few error numbers into null or a default.
 */
package com.sydalia.shared.util.registry;

import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.main.core.threads.MainThread;
import com.sydalia.infra.registry.sync.RegistryProxySpecificFiles;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.xml.XmlAnswer;

import java.util.List;

import org.jdom.Element;

/**
 * Constitutes shortcut functions to obtain data from registry.
 */
@SuppressWarnings("UnusedDeclaration")
public class QuickRegistry {
    
    // retrieve data from registry
    public static Element getTree(String registryPath) throws PssInternalException {
        // Mandatory read with no backup file, so an unreadable path throws rather than returning
        // null.
        return getData(null, registryPath, true);

    }
	
    /**
     * Same read with a request timeout passed through to sendRequestToFocal; the other reads use
     * RegistryRequestBuilder.NO_TIMEOUT.
     */
    public static Element getTree(String registryPath, String registryBackupFile, int timeout) throws PssInternalException {
        return getData(registryBackupFile, registryPath, true, timeout);

    }
	
	/**
	 * With isMandatory false, getData returns null for its listed error numbers instead of
	 * throwing, so callers must handle a null tree.
	 */
	public static Element getTree(String registryPath, boolean isMandatory) throws PssInternalException {
		return getData(null, registryPath, isMandatory);
	}
	
	//get tree from a proxy specific registry
	public static Element getTree(String registryPath, int proxyId, boolean isMandatory) throws PssInternalException {
	    // The proxy-specific path is used only when running on the main thread; elsewhere the
	    // given path is read unchanged.
	    if(MainThread.isMainThread())
	        registryPath = RegistryProxySpecificFiles.changeToSpecificPath(registryPath, proxyId);
	    
		return getTree(registryPath, isMandatory);
	}
	
	public static Element getTree(String registryPath, SetupProcess setupProcess) throws PssInternalException {
		return getTree(registryPath, setupProcess.getProxy());
	}
	
	public static Element getTree(String registryPath, SetupProcess setupProcess, boolean isMandatory) throws PssInternalException {
		return getTree(registryPath, setupProcess.getProxy(), isMandatory);
	}
	
	public static Element getTree(String registryPath, DbProxy dbProxy) throws PssInternalException {
		return getTree(registryPath, dbProxy.getId(), true);
	}
	
	public static Element getTree(String registryPath, DbProxy dbProxy, boolean isMandatory) throws PssInternalException {
		return getTree(registryPath, dbProxy.getId(), isMandatory);
	}
		
	public static Element getTree(String registryPath, String registryBackupFile) throws PssInternalException {
		return getData(registryBackupFile, registryPath, true);
	}
	
	public static boolean getValueBoolean(String registryPath) throws PssInternalException {
		String value = getValueMadatory(registryPath);
		// The text is trimmed first; Boolean.valueOf gives true only for "true" in any letter
		// case, so any other text, including "yes" or "1", yields false.
		return Boolean.valueOf(value.trim()).booleanValue();
	}
	
	public static boolean getValueBoolean(String registryPath, DbProxy dbProxy) throws PssInternalException {
		String value = getValueMadatory(registryPath, dbProxy);
		return Boolean.valueOf(value.trim()).booleanValue();
	}
	
	public static boolean getValueBooleanWithDefault(String registryPath, int proxyId, boolean defaultValue) throws PssInternalException {
        // The default is turned into its string form and parsed back, so a missing value returns
        // defaultValue; a present value is parsed untrimmed, and anything other than "true" in any
        // case gives false.
        String valueString = QuickRegistry.getValueWithDefault(registryPath, proxyId, Boolean.toString(defaultValue));
        return Boolean.parseBoolean(valueString);
	}
	
	public static boolean getValueBooleanWithDefault(String registryPath, boolean defaultValue) throws PssInternalException {
		return getValueBooleanWithDefault(null, registryPath, defaultValue);
	}
	
	public static boolean getValueBooleanWithDefault(String registryBackupFile, String registryPath, boolean defaultValue) throws PssInternalException {
		String valueString = QuickRegistry.getValueWithDefault(registryBackupFile, registryPath, Boolean.toString(defaultValue));
		return Boolean.parseBoolean(valueString);
	}
	
	public static int getValueInt(String registryPath) throws PssInternalException {
		String value = getValueMadatory(registryPath);
		// The text arrives untrimmed through getValueMadatory and getValue(String, String), so it
		// must be a plain decimal int; surrounding whitespace or a non-number raises
		// NumberFormatException.
		return new Integer(value).intValue();
	}
	
	public static long getValueLong(String registryPath) throws PssInternalException {
		return getValueLong(registryPath, null);
	}
	
	public static long getValueLong(String registryPath, String registryBackupFile) throws PssInternalException {
		String value = getValueMadatory(registryPath, registryBackupFile);
		// Same untrimmed parse as getValueInt but into a long, so values above Integer.MAX_VALUE
		// fit.
		return new Long(value).longValue();
	}
	
	public static String getValueMadatory(String registryPath, DbProxy dbProxy) throws PssInternalException {
		String value = getValue(registryPath, dbProxy);
		if(value==null)
			throw new InfraException(null, "registry setting missing " + registryPath);
			
		return value;
	}

	public static String getValueMadatory(String registryPath) throws PssInternalException {
		return getValueMadatory(registryPath, (String)null);
	}
	
	public static String getValueMadatory(String registryPath, String registryBackupFile) throws PssInternalException {
		// The mandatory behavior comes from getData, which is called with isMandatory true and
		// throws when the entry cannot be read.
		return getValue(registryPath, registryBackupFile);
	}

	public static String getValue(String registryPath) throws PssInternalException {
		// Unlike getValue(String, String), this one trims the text.
		return getData(null, registryPath, true).getText().trim();
	}
	
	public static String getValueIgnoreNotFound(String registryPath, int proxyId) throws PssInternalException {
		return getValueIgnoreNotFound(null, registryPath, proxyId);
	}
	
	public static String getValueIgnoreNotFound(String registryBackupFile, String registryPath, int proxyId) throws PssInternalException {
		try{
			// Goes through the proxy-aware getValue, so the main-thread path rewrite applies here
			// too.
			return getValue(registryBackupFile, registryPath, proxyId);
		}
		catch(PssInternalException e){
			int error = e.getErrorNumber();
			switch(error){
				// Only error numbers 11173 and 11183 become null; any other PssInternalException,
				// and any unchecked exception, propagates.
				case 11173:
				case 11183:
					return null;
				default:
					throw e;
			}
		}
	}
	
	public static String getValueIgnoreNotFound(String registryPath) throws PssInternalException {
		return getValueIgnoreNotFound(null, registryPath);
	}
	
	public static String getValueIgnoreNotFound(String registryBackupFile, String registryPath) throws PssInternalException {
		try{
			// Arguments are passed in getValue's (path, backup file) order, which is the reverse
			// of this method's parameter order.
			return getValue(registryPath, registryBackupFile);
		}
		catch(PssInternalException e){
			int error = e.getErrorNumber();
			switch(error){
				case 11173:
				case 11183:
					return null;
				default:
					throw e;
			}
		}
	}
	
	public static String getValueWithDefault(String registryPath, int proxyId, String defaultValue) throws PssInternalException
	{
		// This path has no backup file; the null from getValueIgnoreNotFound is what selects
		// defaultValue.
		String result = getValueIgnoreNotFound(registryPath, proxyId);
		if (result == null) {
			return defaultValue;
		} else {
			return result;
		}
	}
	public static int getValueIntWithDefault(String registryPath, int proxyId, int defaultValue) throws PssInternalException {
		return getValueIntWithDefault(null, registryPath, proxyId, defaultValue);
	}
	
	public static int getValueIntWithDefault(String registryBackupFile, String registryPath, int proxyId, int defaultValue) throws PssInternalException {
		String result = getValueIgnoreNotFound(registryBackupFile, registryPath, proxyId);
		if (result == null) {
			return defaultValue;
		} else {
			// A present value is parsed without trimming, so whitespace or non-digits throw
			// NumberFormatException instead of falling back to the default.
			return Integer.parseInt(result);
		}
	}

	public static String getValueWithDefault(String registryPath, String defaultValue) throws PssInternalException {
		String result = getValueIgnoreNotFound(registryPath);
		if (result == null) {
			return defaultValue;
		} else {
			return result;
		}
	}

	public static String getValueWithDefault(String registryBackupFile, String registryPath, String defaultValue) throws PssInternalException {
		String result = getValueIgnoreNotFound(registryBackupFile, registryPath);
		if (result == null) {
			return defaultValue;
		} else {
			return result;
		}
	}
	
	public static int getValueIntWithDefault(String registryPath, int defaultValue) throws PssInternalException {
		// null fills the backup-file slot, selecting the (String, String, int) overload rather
		// than the proxy-id one.
		return getValueIntWithDefault(null, registryPath, defaultValue);
	}
	
	@SuppressWarnings("ConstantConditions")
	public static int getValueIntWithDefault(String registryBackupFile, String registryPath, int defaultValue) throws PssInternalException {
		String result = getValueIgnoreNotFound(registryBackupFile, registryPath);
		if (result == null) {
			return defaultValue;
		} else {
			return Integer.parseInt(result);
		}
	}

	public static String getValue(String registryPath, int proxyId) throws PssInternalException {
		return getValue(null, registryPath, proxyId);
	}
	
	public static String getValue(String registryTaskBackupFile, String registryPath, int proxyId) throws PssInternalException {
		// Same main-thread check as the proxy getTree; the rewritten path then feeds the untrimmed
		// getValue.
		if(MainThread.isMainThread())
			registryPath = RegistryProxySpecificFiles.changeToSpecificPath(registryPath, proxyId);
		
		return getValue(registryPath, registryTaskBackupFile);
	}
	
	public static String getValue(String registryPath, DbProxy proxy) throws PssInternalException {
		return getValue(registryPath, proxy.getId());
	}

	public static String getValue(String registryPath, SetupProcess setupProcess) throws PssInternalException {
		return getValue(registryPath, setupProcess.getProxy());
	}
	
	public static String getValue(String registryPath, String registryBackupFile) throws PssInternalException {
		// Mandatory read; the element's text is returned as is, without trimming.
		return getData(registryBackupFile, registryPath, true).getText();
	}
	
	@SuppressWarnings("unchecked")
	private static Element getData(String registryTaskBackupFile, String registryPath, boolean isMandatory) throws PssInternalException {
		return getData(registryTaskBackupFile, registryPath, isMandatory, RegistryRequestBuilder.NO_TIMEOUT);
	}
	
	
	@SuppressWarnings({"ConstantConditions", "unchecked"})
	private static Element getData(String registryTaskBackupFile, String registryPath, boolean isMandatory, int timeout) throws PssInternalException {
		RegistryRequestBuilder rb;
		Element valueElement;
		try {
			// A backup file name selects the builder constructor that takes it; otherwise the
			// no-argument builder is used.
			if(registryTaskBackupFile != null)
				rb = new RegistryRequestBuilder(registryTaskBackupFile);
			else
				rb = new RegistryRequestBuilder();
			rb.addGet(901, registryPath);
            RegistryResponseHandler registryResponseHandler = rb.sendRequestToFocal(timeout);
			Element result = registryResponseHandler.getResponse();
			// Errors are checked on the whole response first and then on the get element, so an
			// error reported at either level fails the read.
			checkError(result);
			Element get = result.getChild("get");
			if(get==null)
				throw new InfraException(null, "get element is null");
			
			checkError(get);
			List<Element> items = get.getChildren();
			// Only the first child of get is returned; an empty get makes get(0) throw, which the
			// catch below turns into an InfraException.
			valueElement = items.get(0);
			if(valueElement==null)
				throw new InfraException(null, "no data exist in get registry response"); 
		}
		catch(Exception e) {
			// Every failure, including the InfraExceptions thrown above, is wrapped with the path
			// before the mandatory check.
			InfraException exception = new InfraException(e, "failed getting data from path " + registryPath);
			if(isMandatory) throw exception;
			// for non mandatory data these errors mean there is no value
			switch(exception.getErrorNumber()) {
				case 11183:
				case 11182:
				case 11173:
					return null;
				default:
					throw exception;
			}
		}
		return valueElement;	
	}
	
	// create registry directory in path
	public static void createDir(String registyPath) throws PssInternalException {
		try {
			RegistryRequestBuilder rb = new RegistryRequestBuilder();
			rb.addCreateDir(901, registyPath);
            RegistryResponseHandler registryResponseHandler = rb.sendRequestToFocal();
            Element result = registryResponseHandler.getResponse();
			checkError(result);
		}
		catch(Exception e) {
			// Only error code 11179 is tolerated, and the call then returns normally; every other
			// failure is rethrown wrapped with the path.
			if(PssInternalException.getError(e).getCode() != Integer.valueOf("11179").intValue()) // DIR_ALREADY_EXISTS
			        throw new InfraException(e, "cannot create dir for path("+registyPath+")");			
		}
	}
	
	public static void createDir(String registyPath, SetupProcess setupProcess) throws PssInternalException {
		// Write-side overloads rewrite the path unconditionally, unlike the reads, which do so
		// only on the main thread.
		registyPath = RegistryProxySpecificFiles.changeToSpecificPath(registyPath, setupProcess);
		createDir(registyPath);
	}
	
	public static void createDir(String registyPath, DbProxy dbProxy) throws PssInternalException {
		registyPath = RegistryProxySpecificFiles.changeToSpecificPath(registyPath, dbProxy);
		createDir(registyPath);
	}
	
	public static void setTree(String registryPath, Element tree) throws PssInternalException {
		try {
			RegistryRequestBuilder rb = new RegistryRequestBuilder();
			rb.addSetBranch(901, registryPath, tree);
            RegistryResponseHandler registryResponseHandler = rb.sendRequestToFocal();
            Element result = registryResponseHandler.getResponse();
			checkError(result);
		}
		catch(InfraException e) {
			throw new InfraException(e, "error trying to set tree to path (" + registryPath+")");
		}
	}

	public static void setTree(String registryPath, Element tree, DbProxy dbProxy) throws PssInternalException {
		// The tree's own name is appended before the proxy rewrite so the mapping sees the full
		// branch path, then cut off again at its last occurrence; for example "/registry/a" with
		// tree "settings" maps "/registry/a/settings" and keeps the part before "/settings", with
		// no trailing slash.
		String treeName = "/" + tree.getName();
		registryPath = RegistryProxySpecificFiles.changeToSpecificPath(registryPath + treeName, dbProxy);
		registryPath = registryPath.substring(0, registryPath.lastIndexOf(treeName));
		setTree(registryPath, tree);
	}
	
	
	// inserts branches to registry without destroying existing elements
	public static void setTreePartial(String registryPath, Element tree) throws PssInternalException {
		try {
			RegistryRequestBuilder rb = new RegistryRequestBuilder();
			rb.addSetPartialBranch(901, registryPath, tree);
            RegistryResponseHandler registryResponseHandler = rb.sendRequestToFocal();
            Element result = registryResponseHandler.getResponse();
			checkError(result);
		}
		catch(InfraException e) {
			throw new InfraException(e, "error trying to set partial tree to path (" + registryPath+")");
		}
	}

	public static void setTreePartial(String registryPath, Element tree, DbProxy dbProxy) throws PssInternalException {
		registryPath = RegistryProxySpecificFiles.changeToSpecificPath(registryPath, dbProxy);
		setTreePartial(registryPath, tree);
	}
	
	public static void delete(String registryPath) throws PssInternalException {
		// Defaults to safeDelete true, so the error numbers listed below end the call quietly.
		delete(registryPath,true);
	}
	
	public static void delete(String registryPath, boolean safeDelete) throws PssInternalException {
		try {
			RegistryRequestBuilder rb = new RegistryRequestBuilder();
			rb.addDelete(901, registryPath);
            RegistryResponseHandler registryResponseHandler = rb.sendRequestToFocal();
            Element result = registryResponseHandler.getResponse();
			checkError(result);
		}
		catch(InfraException e) {
			// With safeDelete, error numbers 11181, 11182 and 11183 return quietly; without it, or
			// for any other number, the InfraException propagates.
			if(safeDelete && (e.getErrorNumber() == 11181 || e.getErrorNumber() == 11182 || e.getErrorNumber() == 11183))
				return;
			throw e;
		}
	}	
	
	public static void delete(String registryPath, SetupProcess setupProcess) throws PssInternalException {
		delete(registryPath, true, setupProcess);
	}

	public static void delete(String registryPath, boolean safeDelete, SetupProcess setupProcess) throws PssInternalException {
		registryPath = RegistryProxySpecificFiles.changeToSpecificPath(registryPath, setupProcess);
		delete(registryPath, safeDelete);
	}
	
	public static void delete(String registryPath, DbProxy dbProxy) throws PssInternalException {
		delete(registryPath, true, dbProxy);
	}
	
	public static void delete(String registryPath, boolean safeDelete, DbProxy dbProxy) throws PssInternalException {
		registryPath = RegistryProxySpecificFiles.changeToSpecificPath(registryPath, dbProxy);
		delete(registryPath, safeDelete);
	}
	
	private static void checkError(Element item) throws PssInternalException {
		try{
			// Any PssInternalException from the check is rewrapped as InfraException, so callers
			// catching InfraException, as setTree and delete do, see registry errors.
			XmlAnswer.checkNoErrorAllLevels(item);
		}
		catch(PssInternalException e){
            throw new InfraException(e, "error returned from registry");
		}
	}
	
	public static void setValue(final String path, final String value) throws PssInternalException
	{
		RegistryRequestBuilder builder = new RegistryRequestBuilder();
		// This value is passed as the first argument of addSet, the slot where the other requests
		// here pass 901.
		int timeOut=543;
		builder.addSet( timeOut , path, value );	
		try
		{
			RegistryResponseHandler handler = builder.sendRequestToFocal();
			Element result = handler.getResponse();
			XmlAnswer.checkNoErrorAllLevels( result );
		}
		catch (Exception e)
		{
			// Every failure, including the error check, is wrapped with both the path and the new
			// value in the message.
			throw new InfraException(e,"error updating parameter in registry path("+path+") to ("+value+")");
		}
	} 
	
	public static void setValue(final String path, final boolean value) throws PssInternalException
	{
		setValue(path,Boolean.toString(value));
	}
	public static void setValue(final String path, final int value) throws PssInternalException
	{
		setValue(path,Integer.toString(value));
	}
	
	public static void setValue(String path, String value, int proxyId ) throws PssInternalException {
		// The proxy id overload rewrites the path unconditionally, unlike getValue with a proxy
		// id.
		path = RegistryProxySpecificFiles.changeToSpecificPath(path, proxyId);
		setValue(path, value);
	}

	public static void setValue(String path, String value, DbProxy dbProxy) throws PssInternalException {
		path = RegistryProxySpecificFiles.changeToSpecificPath(path, dbProxy);
		setValue(path, value);
	}
	
	public static void setValue(String path, String value, SetupProcess setupProcess) throws PssInternalException {
		path = RegistryProxySpecificFiles.changeToSpecificPath(path, setupProcess);
		setValue(path, value);
	}
}
