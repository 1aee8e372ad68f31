/*
 * Loads a product's named query definitions once and serves them by name, by referral string and
 * by entity selection. The single instance is created by the first getQueries(productDir, log)
 * call, and the no-argument getQueries returns null until then. When fp_queries_dictionary.xml
 * exists under products/<dir>/conf, the list of query files, an optional default predefined-query
 * file and the query-selection table come from it. Otherwise only fp_pw_queries.xml is read and no
 * selection table is built. Each pw-query element becomes an FpQueryItem keyed by its name, and
 * each of its referrals maps to that name.
 */
package com.sydalia.db.query;

import com.sydalia.db.shared.FPDictionary;
import com.sydalia.db.shared.XMLUtils;
import com.sydalia.shared.util.logger.Logger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

public final class FpQueries {
	public static final String FP_QUERIES = "fp-queries";
	public static final String QUERY_FILES = "query-files";
	public static final String QUERY_FILE = "query-file";
	public static final String DEFAULT_PREDEF_QUERIES_FILE = "default-predef-query-file";
	public static final String QUERY_SELECTION = "query-selection";
	public static final String REFERRALS = "referrals";

	/**
	 * Passed to XMLUtils.validateElements as the child tags the dictionary root is checked
	 * against.
	 */
	private static final Set QUERY_DICTIONARY_MANDATORY_ELEMENT_TAGS = new HashSet(
			Arrays.asList(QUERY_FILES, QUERY_SELECTION));

	public static final String PW_QUERIES = "pw-queries";
	public static final String PW_QUERY = "pw-query";

	private static final String PATH_SEP = System
			.getProperty("file.separator");
	private static final String QUERIES_DICTIONARY_FILE_NAME = "fp_queries_dictionary.xml";
	/**
	 * One shared list entry used when no dictionary exists; only its trimmed text is read.
	 */
	private static final Element PW_QUERIES_DEFAULT_FILE_NAME_ELEM = new Element(
			QUERY_FILE).setText("fp_pw_queries.xml");

	/**
	 * Set by the first successful getQueries(productDir, log).
	 */
	private static FpQueries myPwQueries = null;

	/* Hash of FpQueryItem by query name */
	private Hashtable<String, FpQueryItem> queries = new Hashtable<String, FpQueryItem>();

	/* Hash of referral string <---> query */
	private Hashtable<String, String> referalToQueryTable = new Hashtable<String, String>();

	/**
	 * Null when there is no dictionary or it has no default element; each query file then serves
	 * as its own default.
	 */
	private String defaultDBQueriesFile = null;

	/**
	 * Built only when the dictionary file exists.
	 */
	private QuerySelection querySelectionTable;

	// get dictionary - first time load dictionary and then return reference
	public static synchronized FpQueries getQueries(String productDir, Logger log) {
		// The first call's productDir and log decide the contents, and later arguments are
		// ignored. If loading throws, the field stays null and the next call tries again.
		if (myPwQueries == null) {
			myPwQueries = new FpQueries(productDir, log);
		}
		return myPwQueries;
	}

	public static synchronized FpQueries getQueries() {
		return myPwQueries;
	}

	private FpQueries(String productDir, Logger log) {
		loadQueriesFile(productDir, log);
	}

	/**
	 * Parse errors, a wrong root and missing query files throw IllegalArgumentException and stop
	 * the whole load. A bad query only logs a warning.
	 */
	private void loadQueriesFile(String productDir, Logger log) {
		SAXBuilder builder = new SAXBuilder();
		Document inputXmlDoc;
		List queryFiles = null;

		String queriesFilesDir = "products" + PATH_SEP + productDir + PATH_SEP
				+ "conf" + PATH_SEP;

		File queryDictionaryFile = new File(queriesFilesDir
				+ QUERIES_DICTIONARY_FILE_NAME);
		Document queryDictionaryXmlDoc = null;
		Element queryDictionaryRoot = null;

		if (!queryDictionaryFile.exists()) { // no dictionary, just load
												// default FP PW query file
			queryFiles = new ArrayList();
			queryFiles.add(PW_QUERIES_DEFAULT_FILE_NAME_ELEM);
		} else { // load all files referenced in dictionary
			try {
				queryDictionaryXmlDoc = builder.build(queryDictionaryFile);
			} catch (JDOMException jde) {
				throw new IllegalArgumentException(
						"FpPwQueries:loadPwQueriesFile Can not read/parse input XML document. Exception: "
								+ jde);
			} catch (IOException ioe) {
				throw new IllegalArgumentException(
						"FpPwQueries:loadPwQueriesFile Can not read/parse input XML document. Exception: "
								+ ioe);
			}

			queryDictionaryRoot = XMLUtils.checkRootElement(
					queryDictionaryXmlDoc, FP_QUERIES);
			XMLUtils.validateElements(QUERY_DICTIONARY_MANDATORY_ELEMENT_TAGS,
					queryDictionaryRoot.getChildren());

			defaultDBQueriesFile = queryDictionaryRoot
					.getChildText(DEFAULT_PREDEF_QUERIES_FILE);

			queryFiles = queryDictionaryRoot.getChild(QUERY_FILES).getChildren(
					QUERY_FILE);
		}

		for (Iterator it = queryFiles.iterator(); it.hasNext();) {
			String queryFileName = ((Element) it.next()).getTextTrim();

			// Example: no dictionary default and files a.xml and b.xml give queries from a.xml the
			// default a.xml and those from b.xml the default b.xml.
			String defaultPredefQueryFile = defaultDBQueriesFile == null ? queryFileName
					: defaultDBQueriesFile;

			File xmlInputFile = null;
			xmlInputFile = new File(queriesFilesDir + queryFileName);
			if (!xmlInputFile.exists()) {
				throw new IllegalArgumentException(
						"FpQueries:loadQueries Input file " + queriesFilesDir
								+ queryFileName + " doesn't exist.");
			}

			try {
				inputXmlDoc = builder.build(xmlInputFile);
			} catch (JDOMException jde) {
				throw new IllegalArgumentException(
						"FpQueries:loadQueriesFile Can not read/parse input XML document. Exception: "
								+ jde);
			} catch (IOException ioe) {
				throw new IllegalArgumentException(
						"FpQueries:loadQueriesFile Can not read/parse input XML document. Exception: "
								+ ioe);
			}

			XMLUtils.checkRootElement(inputXmlDoc, PW_QUERIES);

			Element queryElement = null;
			Iterator iter = inputXmlDoc.getRootElement().getChildren(PW_QUERY)
					.iterator();

			while (iter.hasNext()) {
				queryElement = (Element) iter.next();

				// A failing query is logged with its name, or its formatted element when unnamed,
				// and the rest continue. It is registered before its referrals are read, so a
				// failure there leaves it in queries.
				try {
					FpQueryItem queryItem = new FpQueryItem(queryElement,
							defaultPredefQueryFile, log);

					String queryName = queryItem.getQueryName();

					// A later query with the same name replaces the earlier one; duplicate
					// referral strings likewise map to the last query read.
					queries.put(queryName, queryItem);

					Element referralsElement = queryElement.getChild(REFERRALS);

					if (referralsElement != null) {

						String referralString;
						Element referralElement;

						for (Iterator refIter = referralsElement.getChildren(
								"referral").iterator(); refIter.hasNext();) {
							referralElement = (Element) refIter.next();
							referralString = referralElement.getText();

							referalToQueryTable.put(referralString, queryName);
						}
					}

				} catch (Exception e) {
					String name = queryElement.getChildText("name");
					if (name == null) {
						log.warning("5500807", null,
								new Object[] { XMLUtils
										.getFormattedElementString(queryElement) });
					} else {
						log.warning("5500808", null, new Object[] { name }, e);
					}
				}
			}
		}

		if (queryDictionaryRoot != null) {
			// Selection uses the query-selection element and the entity types available in the FP
			// dictionary.
			querySelectionTable = new QuerySelection(queryDictionaryRoot
					.getChild(FpQueries.QUERY_SELECTION), FPDictionary
					.getDictionary().availableEntityTypes());
		}

		log.config("-1", "#installation-FP# Queries was loaded with "
				+ queries.size() + " items.", null);
		log.fine("-1", "queries = [ " + queries.values() + " ]", null);
		log.fine("-1", "referalToQueryTable = [ "
				+ referalToQueryTable.values() + " ]", null);
	}

	public String getDefaultDBQueryFile() {
		return this.defaultDBQueriesFile;
	}

	// returns dictionary item by key
	public FpQueryItem getQuery(String queryName) {
		if (queries.containsKey(queryName))
			return queries.get(queryName);
		else
			throw new IllegalArgumentException("FpQueries:getQuery dictionary"
					+ " item " + queryName + " not found!");
	}

	// returns the query selection item matching the required entities
	public QuerySelectionItem selectQuery(BitSet requiredEntities) {
		return querySelectionTable.findAppropriateQuery(requiredEntities);
	}

	public boolean isQueryDefined(String queryName) {
		return queries.containsKey(queryName);
	}

	public String getQueryByReferral(String referralString) {
		if (referalToQueryTable.containsKey(referralString))
			return referalToQueryTable.get(referralString);

		return null;
	}
}
