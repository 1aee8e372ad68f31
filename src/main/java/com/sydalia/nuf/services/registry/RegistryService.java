package com.sydalia.nuf.services.registry;

import com.sydalia.nuf.security.User;
import com.sydalia.nuf.services.ServiceInvocationException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.registry.ProxyRegistryHandler;
import com.sydalia.shared.util.registry.QuickRegistry;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;

import org.acegisecurity.Authentication;
import org.acegisecurity.context.SecurityContextHolder;
import org.apache.tools.ant.filters.StringInputStream;
import org.jdom.Document;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.springframework.flex.remoting.RemotingDestination;
import org.springframework.flex.remoting.RemotingInclude;
import org.springframework.stereotype.Service;

/**
 * Service to give access to Precise's registry.
 *
 */
@Service("registryService")
@RemotingDestination(channels = { "my-amf", "my-secure-amf" })
public class RegistryService {

	/** The char string corresponding to the product-code variable. */
	private static final String PRODUCT_CODE = "<product-code>";
	/** The char string corresponding to the user-name variable. */
	private static final String USER_NAME = "<user-name>";

	/** The route to the GUI global settings directory. */
	public static final String GUI_GLOBAL_SETTINGS_PATH = "/registry/products/gui/global-settings/";
	/** The route to the GUI user settings directory. */
	public static final String GUI_USER_SETTINGS_PATH = "/registry/products/gui/" + PRODUCT_CODE + "/user-settings/" + USER_NAME
	        + "/general-settings/settings/";

	/**
	 * Get a single registry value from path.
	 *
	 * @param path path to get the value
	 * @return the string with the value
	 * @throws ServiceInvocationException exception that is throw if the value could not be get successfully from the Registry
	 *             supposedly because the path does not exist
	 */
	@RemotingInclude
	public String getRegistryValue(String path) throws ServiceInvocationException {
		try {
			// The failure is rethrown keeping only its message, not the original exception.
			return QuickRegistry.getValue(path);
		} catch (PssInternalException e) {
			throw new ServiceInvocationException(e);
		}
	}

	/**
	 * Get the tree of values for the specified value.
	 *
	 * @param path the path at which to get all values to
	 * @return the tree registry containing all values
	 * @throws ServiceInvocationException exception that is throw if the tree could not be get successfully from the Registry supposedly
	 *             because the path does not exist
	 */
	@RemotingInclude
	public RegistryTree getRegistryTree(String path) throws ServiceInvocationException {
		try {
			return new RegistryTree(QuickRegistry.getTree(path));
		} catch (PssInternalException e) {
			throw new ServiceInvocationException(e);
		}
	}

	/**
	 * Set the value for the specified path.
	 *
	 * @param path path to the value we want to set
	 * @param value the value we want to set
	 * @throws ServiceInvocationException exception that is throw if a error occurs while setting the value to the path
	 */
	@RemotingInclude
	public void setRegistryValue(String path, String value) throws ServiceInvocationException {
		try {
			// The same path is passed to createDir and setValue; the directory is created first so
			// writing to a new path succeeds.
			QuickRegistry.createDir(path);
			QuickRegistry.setValue(path, value);
		} catch (PssInternalException e) {
			throw new ServiceInvocationException(e);
		}
	}

	/**
	 * Set the tree contained in xmlString in path.
	 *
	 * @param path path to the child where we want to store the xmlString
	 * @param xmlString tree in String to store in the registry
	 * @return the xmlString after setting the path and value xmlString is equal to the input value xmlString
	 * @throws ServiceInvocationException exception that is throw if the xmlString could not be parsed into the document variable, or if
	 *             an error occurs while setting the tree.
	 */
	@RemotingInclude
	public String setRegistryTree(String path, String xmlString) throws ServiceInvocationException {

		try {
			// The XML is parsed before any registry change, so malformed input leaves the registry
			// untouched.
			SAXBuilder builder = createSecureBuilder();
			Reader in = new StringReader(xmlString);
			Document doc = builder.build(in);
			QuickRegistry.createDir(path);
			QuickRegistry.setTree(path, doc.getRootElement());
		} catch (PssInternalException e) {
			throw new ServiceInvocationException(e);
		} catch (IOException e) {
			throw new ServiceInvocationException(e);
		} catch (JDOMException e) {
			throw new ServiceInvocationException(e);
		}

		// Echoes the input string, not what the registry stored.
		return xmlString;
	}

	/**
	 * Set the registry tree inside a proxy path.
	 *
	 * @param path path where to store de data
	 * @param xmlString string with the tree to store in XML format
	 * @param proxyId proxy id where to store the data
	 * @return the xmlString stored
	 * @throws ServiceInvocationException if something goes wrong
	 */
	@RemotingInclude
	public String setProxyRegistryTree(String path, String xmlString, int proxyId) throws ServiceInvocationException {
		try {
			SAXBuilder builder = createSecureBuilder();
			Reader in = new StringReader(xmlString);
			Document doc = builder.build(in);
			ProxyRegistryHandler proxyRegistryHandler = new ProxyRegistryHandler(proxyId);
			// Directory creation is added before the branch, matching the local createDir then
			// setTree order; sendRequestToProxy dispatches both.
			proxyRegistryHandler.addCreateDir(1, path);
			proxyRegistryHandler.addSetBranch(2, path, doc.getRootElement());
			proxyRegistryHandler.sendRequestToProxy();

		} catch (PssInternalException e) {
			throw new ServiceInvocationException(e);
		} catch (IOException e) {
			throw new ServiceInvocationException(e);
		} catch (JDOMException e) {
			throw new ServiceInvocationException(e);
		}
		return xmlString;
	}

	/**
	 * Get a single GUI global registry value from path.
	 *
	 * @param name name of the value
	 * @return the string with the value
	 * @throws ServiceInvocationException exception that is throw if the value could not be get successfully from the Registry
	 *             supposedly because the path does not exist
	 */
	@RemotingInclude
	public String getGuiGlobalRegistryValue(String name) throws ServiceInvocationException {
		try {
			// The name is appended directly to a path ending in "/", so it should not start with
			// one.
			return QuickRegistry.getValue(GUI_GLOBAL_SETTINGS_PATH + name);
		} catch (PssInternalException e) {
			throw new ServiceInvocationException(e);
		}
	}

	/**
	 * Get the tree of GUI global values for the specified value.
	 *
	 * @return the tree registry containing all values for gui global
	 * @throws ServiceInvocationException exception that is throw if the tree could not be get successfully from the Registry supposedly
	 *             because the path does not exist
	 */
	@RemotingInclude
	public RegistryTree getGuiGlobalRegistryTree() throws ServiceInvocationException {
		try {
			return new RegistryTree(QuickRegistry.getTree(GUI_GLOBAL_SETTINGS_PATH));
		} catch (PssInternalException e) {
			throw new ServiceInvocationException(e);
		}
	}

	/**
	 * Set the value for the specified GUI global path.
	 *
	 * @param name name of value to set
	 * @param value the value to set
	 * @throws ServiceInvocationException exception that is throw if a error occurs while setting the value to the path
	 */
	@RemotingInclude
	public void setGuiGlobalRegistryValue(String name, String value) throws ServiceInvocationException {
		try {
			// -- Create the directory, it already exists it just does nothing
			QuickRegistry.createDir(GUI_GLOBAL_SETTINGS_PATH);
			// -- Save the value
			QuickRegistry.setValue(GUI_GLOBAL_SETTINGS_PATH + name, value);
		} catch (PssInternalException e) {
			throw new ServiceInvocationException(e);
		}
	}

	/**
	 * Set the value for the specified GUI global branch.
	 *
	 * @param name name of value to set
	 * @param valueTree the value to set.
	 * @throws ServiceInvocationException exception that is throw if a error occurs while setting the value to the path
	 */
	@RemotingInclude
	public void setGuiGlobalRegistryTree(String name, RegistryTree valueTree) throws ServiceInvocationException {
		// The directory is created before the tree is parsed, so an unparsable or null valueTree
		// still leaves it created.
		try {
			// -- Create the directory, it already exists it just does nothing
			QuickRegistry.createDir(GUI_GLOBAL_SETTINGS_PATH);
			// -- Save the value
			Document doc = createSecureBuilder().build(new StringInputStream(valueTree.registryTree));
			QuickRegistry.setTree(GUI_GLOBAL_SETTINGS_PATH + name, doc.getRootElement());
		} catch (PssInternalException e) {
			throw new ServiceInvocationException(e);
		} catch (Exception e) {
			// Any other failure, including a null valueTree or registryTree, is wrapped as well.
			throw new ServiceInvocationException(e);
		}

	}

	/**
	 * Get a single GUI user registry value from path.
	 *
	 * @param productCode product to wich get the values from
	 * @param name name of the value
	 * @return the string with the value
	 * @throws ServiceInvocationException exception that is throw if the value could not be get successfully from the Registry
	 *             supposedly because the path does not exist
	 */
	@RemotingInclude
	public String getGuiUserRegistryValue(String productCode, String name) throws ServiceInvocationException {
		try {
			// The path depends on the authenticated user, so values are kept per user and product.
			return QuickRegistry.getValue(this.getUserSettingsPath(productCode) + name);
		} catch (PssInternalException e) {
			throw new ServiceInvocationException(e);
		}
	}

	/**
	 * Get the tree of GUI user values for the specified value.
	 *
	 * @param productCode product to wich get the values from
	 * @return the tree registry containing all values for gui user
	 * @throws ServiceInvocationException exception that is throw if the tree could not be get successfully from the Registry supposedly
	 *             because the path does not exist
	 */
	@RemotingInclude
	public RegistryTree getGuiUserRegistryTree(String productCode) throws ServiceInvocationException {
		try {
			return new RegistryTree(QuickRegistry.getTree(this.getUserSettingsPath(productCode)));
		} catch (PssInternalException e) {
			throw new ServiceInvocationException(e);
		}
	}

	/**
	 * Get the tree of GUI user values for the specified path.
	 *
	 * @param productCode product to from where to get the values
	 * @param name the path relative to the user's settings path
	 * @return the tree registry containing all values for gui user
	 * @throws ServiceInvocationException exception that is throw if the tree could not be get successfully from the Registry supposedly
	 *             because the path does not exist
	 */
	@RemotingInclude
	public RegistryTree getGuiUserRegistryTree(String productCode, String name) throws ServiceInvocationException {
		try {
			String settingsPath = this.getUserSettingsPath(productCode);
			// Unlike the single-argument overload, this creates the settings directory before
			// reading, so a read can create it.
			QuickRegistry.createDir(settingsPath);
			return new RegistryTree(QuickRegistry.getTree(settingsPath + name));
		} catch (PssInternalException e) {
			throw new ServiceInvocationException(e);
		}
	}

	/**
	 * Set the value for the specified GUI user path.
	 *
	 * @param productCode product to where to store the values
	 * @param name name of value to set
	 * @param value the value to set
	 * @throws ServiceInvocationException exception that is throw if a error occurs while setting the value to the path
	 */
	@RemotingInclude
	public void setGuiUserRegistryValue(String productCode, String name, String value) throws ServiceInvocationException {
		try {
			String settingsPath = this.getUserSettingsPath(productCode);
			// -- Create the directory, it already exists it just does nothing
			QuickRegistry.createDir(settingsPath);
			// -- Save the value
			QuickRegistry.setValue(settingsPath + name, value);
		} catch (PssInternalException e) {
			throw new ServiceInvocationException(e);
		}
	}

	/**
	 * Set the branch for the specified GUI user branch.
	 *
	 * @param productCode product to where to store the values
	 * @param name name of value to set
	 * @param tree the value to set.
	 * @throws ServiceInvocationException exception that is throw if a error occurs while setting the value to the path
	 */
	@RemotingInclude
	public void setGuiUserRegistryTree(String productCode, String name, RegistryTree tree) throws ServiceInvocationException {
		try {
			String settingsPath = this.getUserSettingsPath(productCode);
			// -- Create the directory, it already exists it just does nothing
			QuickRegistry.createDir(settingsPath);
			// -- Save the value
			Document doc = createSecureBuilder().build(new StringInputStream(tree.registryTree));
			QuickRegistry.setTree(settingsPath + name, doc.getRootElement());
		} catch (PssInternalException e) {
			throw new ServiceInvocationException(e);
		} catch (Exception e) {
			throw new ServiceInvocationException(e);
		}
	}

	/**
	 * Get the user's settings path.
	 *
	 * @param productCode product to wich get the values from
	 * @return the user's settings path
	 */
	private String getUserSettingsPath(String productCode) {
		// Requires an authenticated context whose principal is a User; otherwise a
		// NullPointerException or ClassCastException escapes callers that catch only
		// PssInternalException.
		Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
		User user = (User) authentication.getPrincipal();
		String userSettingsPath = "";

		// Example: product "AB" and user "u1" give
		// "/registry/products/gui/AB/user-settings/u1/general-settings/settings/". A null
		// productCode throws NullPointerException.
		userSettingsPath = GUI_USER_SETTINGS_PATH.replace(PRODUCT_CODE, productCode);
		userSettingsPath = userSettingsPath.replace(USER_NAME, user.getUserName());

		return userSettingsPath;
	}

	/**
	 * Create a builder that does not resolve external entities of the parsed XML.
	 *
	 * @return the builder
	 */
	private static SAXBuilder createSecureBuilder() {
		SAXBuilder builder = new SAXBuilder();
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		return builder;
	}

}
