package com.sydalia.shared.pres;

import com.sydalia.shared.util.registry.RegistryResponseHandler;

import java.util.List;
import java.util.Properties;

import org.jdom.Element;

class PresRegistryHelper {

	/**
	 * Returns the properties of the child element whose "id" attribute matches the given id, or
	 * null when no child matches. Keys are dotted element paths under that child, with its "error"
	 * element removed.
	 */
	public static Properties transformResponseToProerties(
		RegistryResponseHandler rh,
		int																					id	)
			throws PresException {
		Properties ht = null;

		Element e = null;

		int currentElement = 0;
		// Stays null if reading the response failed, so the size check in the search loop then
		// throws a NullPointerException instead of a PresException.
		List<?> eList = null;

		try {
			eList = rh.getResponse().getChildren();
		} catch (Exception ec) {
			// No solution => Keep going to the exception.
		}

		// Check that one of the returned information is for the
		// requested user.
		while (((null == e) && (currentElement < eList.size()))) {
			e = (Element) eList.get(currentElement);
			// A child without an "id" attribute makes this comparison throw a
			// NullPointerException.
			if (!(e.getAttributeValue("id").equals(Integer.toString(id)))) {
				e = null;
				currentElement++;
			}
		}

		if (e != null) // check that user information was returned
		{

			// user information was returned,
			// success doesn't mate. First check that return code
			// exists (there may be a case in which there is no
			// answer, or the answer format is invalid)
			String errorCode = e.getChild("error").getChildText("code");
			// A "code" text of "0" is the only value that counts as success; a missing code and
			// any other code each raise their own message.
			if (null == errorCode) {
				throw new PresException(
					Configuration.logger.getMSGTranslation(
							"2050131",
							null,
							null));
			} else // check if the error is indeed success:
			if (!errorCode.equals("0")) // error repoted, exception thrown
			{
				throw new PresException(
					Configuration.logger.getMSGTranslation(
							"2050132",
							null,
							new Object[] {errorCode}));
			}

			// Remove "<error>" from the list.
			if (!e.removeChild("error")) {
				throw new PresException(
					Configuration.logger.getMSGTranslation(
							"2050133",
							null,
							null));
			}

			// Transform the response to properties
			ht = new Properties();

			// The empty prefix makes top-level keys bare names, for example "name" or
			// "address.city".
			buildProperties("", e.getChildren(), ht);
		}

		return (ht);
	}

	/**
	 * Flattens the element tree into properties; nested element names
	 * are joined with dots to form the keys.
	 */
	private static void buildProperties(
		String												initial,
		List<?> 											elementList,
		Properties 											ht) {
		List<?> eList = null;

		String value = null;
		// An empty list adds nothing to the properties.
		if (0 == elementList.size()) {
			return;
		}

		for (int listCounter = 0; listCounter < elementList.size(); listCounter++) {
			eList = ((Element) elementList.get(listCounter)).getChildren();

			// Elements that have children become key prefixes only; their own text is never
			// stored.
			if (eList.size() > 0) {
				buildProperties(
						initial
								+ ((Element) elementList.get(listCounter)).getName()
								+ ".",
						eList,
						ht);
			} else {
				// For leaf elements, the trimmed text is stored under the dotted path. An empty
				// leaf stores an empty string, and a repeated path keeps the last value.
				if ((value = ((Element) elementList.get(listCounter))
						.getTextTrim()) != null) {
					ht.put(
						initial
								+ ((Element) elementList.get(listCounter)).getName(),
						value);
				}
			}

		}
	}
}
