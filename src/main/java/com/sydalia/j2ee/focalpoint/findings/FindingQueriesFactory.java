package com.sydalia.j2ee.focalpoint.findings;

import org.jdom.Element;

/**
 * Creates the FindingQueryInterface instances of the findings' predefined queries.
 * @see FindingQueryInterface
 */
public class FindingQueriesFactory {

	/** Created lazily in getInstance, one factory serves the whole process. */
	private static FindingQueriesFactory findingQueriesFactoryInstance = null;

	private FindingQueriesFactory() {
	}

	public static synchronized FindingQueriesFactory getInstance() {
		if (findingQueriesFactoryInstance == null) {
			findingQueriesFactoryInstance = new FindingQueriesFactory();
		}
		return findingQueriesFactoryInstance;
	}

	/**
	 * Creates an instance of the query class named in the query's "class-name" element.
	 * The query is not initialized here; the caller initializes it with its finding's levels.
	 * @param fndQueryElement The finding's query XML representation.
	 * @return The created query.
	 */
	public FindingQueryInterface createFindingDefinition(Element fndQueryElement) throws Exception {
		String className = fndQueryElement.getChildTextTrim(FindingsConsts.CLASS_NAME_TAG);
		Class<?> fndQueryClass = Class.forName(className);
		return (FindingQueryInterface) fndQueryClass.getDeclaredConstructor().newInstance();
	}

}
