package com.sydalia.gui.upgrade;

import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.registry.QuickRegistry;
import com.sydalia.shared.util.registry.RegistryRequestBuilder;
import com.sydalia.shared.util.xml.XMLAnswerException;
import com.sydalia.shared.util.xml.XmlAnswer;
import com.sydalia.shared.util.xml.XmlPrinter;

import org.jdom.Document;
import org.jdom.Element;

/**
 * This class removes obsolete per-user entries from the "user-settings"
 * subtree of the GUI registry.
 */
public class UpgradeUserSettings {

	private static final String GUI_REGISTRY_ROOT = "/registry/products/gui/";
	private static final String USER_SETTINGS = "user-settings";

	/**
	 * Entry point of the upgrade.
	 * 
	 * @param args
	 *            Not used.
	 * 
	 * @throws Exception
	 *             Exception in case of a failure.
	 */
	public static void main(String[] args) throws Exception {
		UpgradeUserSettings userSettings = new UpgradeUserSettings();
		userSettings.upgrade();
	}

	/**
	 * Upgrade wrapper.
	 * 
	 * @throws Exception
	 *             - Exception if access to the registry failed.
	 */
	public void upgrade() throws Exception {
		Element serviceElem = QuickRegistry.getTree(GUI_REGISTRY_ROOT);
		RegistryRequestBuilder request = new RegistryRequestBuilder();

		// Every direct child of the GUI root is treated as a product, and products without a
		// "user-settings" child are skipped.
		for (Object obj : serviceElem.getChildren()) {
			Element product = (Element) obj;
			Element elementUserSettings = product.getChild(USER_SETTINGS);
			if (elementUserSettings == null) {
				continue;
			}
			addDeleteRequestPerProduct(request, elementUserSettings);
		}
		// All products are collected into one request and sent in a single round trip after the
		// loop.
		sendRequest(request);

		// This is reached only when every fetch, send and error check above completed without
		// throwing.
		System.out.println("\n+OK");
	}

	/**
	 * Send the request to the registry.
	 * 
	 * @param theRegistryRequest
	 *            - Request to send.
	 * @throws Exception
	 *             Exception if failed to access the registry.
	 */
	private void sendRequest(RegistryRequestBuilder theRegistryRequest)
			throws Exception {

		Document requestDoc = theRegistryRequest.toDocument();
		if (requestDoc == null)
			return; // Nothing to do

		// A request with no delete entries is not sent to the registry at all.
		if (requestDoc.getRootElement().getChildren().size() == 0) {
			// No children for request
			return;
		}

		Element res = theRegistryRequest.sendRequestToFocal().getResponse();

		try {
			// Throw exception if there is an error
			XmlAnswer.checkNoErrorAllLevels(res);
		} catch (XMLAnswerException e) {
			// Errors are checked at all levels of the answer, and any accepted error returns here
			// without rethrowing.
			handleException(theRegistryRequest, res, e);
		}
	}

	/**
	 * Here we handle registry answer. In case of errors which we consider as
	 * acceptable we just ignore them. In case of a non acceptable error we
	 * print the request and the answer and rethrow the exception.
	 * 
	 * @param theRequest
	 *            Original request.
	 * @param theAnswer
	 *            Registry answer.
	 * @param theException
	 *            Exception we handle.
	 * 
	 * @throws Exception
	 *             In case of error which we consider fatal we rethrow the
	 *             exception.
	 */
	private void handleException(final RegistryRequestBuilder theRequest,
			final Element theAnswer, final XMLAnswerException theException)
			throws Exception {

		// These are errors that we don't mind. They mean that parts of the
		// registry tree does not exists and that is OK. We want it to be
		// deleted.
		if (theException.getErrorNumber() == Integer
				.parseInt("11181")
				|| theException.getErrorNumber() == Integer
						.parseInt("11182")
				|| theException.getErrorNumber() == Integer
						.parseInt("11183")) {
			// These error numbers are accepted silently, so the upgrade continues as if the delete
			// succeeded.
			return;
		}

		// The full request and answer are printed before rethrowing, so a fatal failure can be
		// diagnosed from the console output.
		new XmlPrinter(theRequest.toDocument()).print(System.out);
		new XmlPrinter(theAnswer).print(System.out);

		theException.printMessageStackTrace();
		throw theException;

	}

	/**
	 * Creates all the delete requests for a single product.
	 * 
	 * @param request
	 *            - Request we add our delete requests to.
	 * @param product
	 *            - The "user-settings" element of the product.
	 * @throws PssInternalException
	 *             Exception in case of a failure to access mandatory
	 *             information.
	 */
	private void addDeleteRequestPerProduct(RegistryRequestBuilder request,
			Element product) throws PssInternalException {

		// The element passed in is the "user-settings" child, so its parent's name is the product
		// name used in the path.
		String reqistryStartingPath = GUI_REGISTRY_ROOT
				+ product.getParentElement().getName() + "/" + USER_SETTINGS;

		for (Object obj : product.getChildren()) {
			Element user = (Element) obj;
			addDeleteRequestPerUser(request, user, reqistryStartingPath);
		}
	}

	/**
	 * Creates all the delete requests for a single user.
	 * 
	 * @param request
	 *            - Request we add our delete requests to.
	 * @param user
	 *            - User whose entries we want to delete.
	 * @param reqistryStartingPath
	 *            - Registry start path.
	 */
	private void addDeleteRequestPerUser(RegistryRequestBuilder request,
			Element user, String reqistryStartingPath) {
		// Each name consumes the next ID whether or not a delete is added, so IDs run 0 to 7 in
		// this fixed order, with gaps for names the user lacks.
		int id = 0;
		addDeleteIfNeeded(request, id++, reqistryStartingPath, user, "slices");
		addDeleteIfNeeded(request, id++, reqistryStartingPath, user, "inHours");
		addDeleteIfNeeded(request, id++, reqistryStartingPath, user, "in4Hours");
		addDeleteIfNeeded(request, id++, reqistryStartingPath, user, "inDays");
		addDeleteIfNeeded(request, id++, reqistryStartingPath, user, "inWeeks");
		addDeleteIfNeeded(request, id++, reqistryStartingPath, user, "lastTime");
		addDeleteIfNeeded(request, id++, reqistryStartingPath, user,
				"lastUnits");
		addDeleteIfNeeded(request, id++, reqistryStartingPath, user,
				"expandTime");
	}

	/**
	 * Creates a single delete request if the element name is found under the
	 * user node.
	 * 
	 * @param request
	 *            - Request we add our delete requests to.
	 * @param id
	 *            - Request ID.
	 * @param reqistryStartingPath
	 *            - Registry path to delete.
	 * @param user
	 *            - User element from the registry.
	 * @param elementName
	 *            - The sub tree we are planning to delete.
	 */
	private void addDeleteIfNeeded(RegistryRequestBuilder request, int id,
			String reqistryStartingPath, Element user, String elementName) {
		// Only subtrees that exist in the fetched tree get a delete, so absent entries add nothing
		// to the request.
		if (user.getChild(elementName) == null) {
			return;
		}

		// For a product named p and a user named u this gives
		// "/registry/products/gui/p/user-settings/u/", and then ".../u/slices" once the name is
		// appended.
		String path = reqistryStartingPath + "/" + user.getName() + "/";

		request.addDelete(id++, path + elementName);
	}
};
