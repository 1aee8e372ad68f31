/*
 * Converts a JDOM rowsets element into a typed Rowsets tree. rowsetsToObject first rejects any
 * error reported at the root or in a rowset child, then copies the root's attributes and builds
 * one RowSet for each rowset child, whose rows come from rowsToObject. Each row element becomes a
 * new instance of the caller's RowAPI class, filled in by its own RowToObject.
 */
package com.sydalia.storage.agent.util;

import com.sydalia.shared.retriever.RetrieverException;
import com.sydalia.shared.util.communication.CommunicationException;
import com.sydalia.storage.agent.adaptors.DBRsponse.RowAPI;
import com.sydalia.storage.agent.adaptors.DBRsponse.RowSet;
import com.sydalia.storage.agent.adaptors.DBRsponse.Rowsets;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Attribute;
import org.jdom.Element;

public class CommunicationUtil {

	public static final String ROWSETS = "rowsets";
	public static final String ROWSET = "rowset";
	public static final String ROW = "row";
	public static final String ERROR = "error";
	public static final String CODE = "code";
	public static final String DESCRIPTION = "description";

	@SuppressWarnings("unchecked")
	public static <T extends RowAPI> Rowsets<T> rowsetsToObject(Class<T> clazz,Element rowsets)
			throws RetrieverException, CommunicationException,
		InstantiationException, IllegalAccessException {

		Rowsets<T> rowsetsObject = new Rowsets<T>();

		// A null element gives back an empty Rowsets, not an exception.
		if (rowsets != null) {

			// Runs before any conversion, so a reported error ends the call before any rowset or
			// row object is built.
			checkErrors(rowsets);

			List<Attribute> attributesRowsets = rowsets.getAttributes();

			for (Attribute attribute : attributesRowsets) {
				rowsetsObject.addAttribut(attribute.getName(),
						attribute.getValue());
			}

			List<Element> rowsetList = rowsets.getChildren(ROWSET);

			for (Element rowset : rowsetList) {

				RowSet<T> rowSetObject = new RowSet<T>();
				rowSetObject.setRowApiList(rowsToObject(clazz, rowset));

				List<Attribute> attributesRowset = rowset.getAttributes();
				for (Attribute attribute : attributesRowset) {
					rowSetObject.addAttribut(attribute.getName(),
							attribute.getValue());
				}

				rowsetsObject.addRowsetList(rowSetObject);
			}
		}
		return rowsetsObject;
	}

	/**
	 * A null rowset, or one with no row children, gives an empty list; rows keep their document
	 * order.
	 */
	public static <T extends RowAPI> List<T> rowsToObject(Class<T> rowAPIClass,
			Element rowset) throws RetrieverException, CommunicationException,
			InstantiationException, IllegalAccessException {

		List<T> listRowAPI = new ArrayList<T>();

		if (rowset != null) {

			List<Element> rowList = rowset.getChildren(ROW);

			for (Element row : rowList) {

				// The class needs an accessible no-argument constructor; otherwise
				// InstantiationException or IllegalAccessException goes to the caller.
				T rowAPI = rowAPIClass.newInstance();
				rowAPI.RowToObject(row);
				listRowAPI.add(rowAPI);
			}
		}
		return listRowAPI;
	}

	/**
	 * Throws for the first error child whose code text is anything other than "0". It checks the
	 * element itself first, then each rowset child in document order. An error with no code child,
	 * or with code "0", is ignored. The exception message is the description text, or an empty
	 * string when there is no description.
	 */
	private static void checkErrors(Element element) throws RetrieverException {

		Element error = element.getChild(ERROR);

		if (error != null) {
			Element code = error.getChild(CODE);

			if (code != null) {
				if (!"0".equals(code.getText())) {
					String descriptionText = "";

					Element description = error.getChild(DESCRIPTION);

					if (description != null) {
						descriptionText = description.getText();
					}
					throw new RetrieverException(descriptionText);
				}
			}
		}

				// check errors in sub object levels
				Iterator<Element> rowsetsIter = element.getChildren(ROWSET)
						.iterator();
				Element rowset = null;

				while (rowsetsIter.hasNext()) {
					rowset = rowsetsIter.next();
					error = rowset.getChild(ERROR);

					if (error != null) {
						Element code = error.getChild(CODE);

						if (code != null) {
							if (!"0".equals(code.getText())) {
								String descriptionText = "";

								Element description = error.getChild(DESCRIPTION);

								if (description != null) {
									descriptionText = description.getText();
								}
								throw new RetrieverException(descriptionText);
							}
						}
					}
				}
	}

}
