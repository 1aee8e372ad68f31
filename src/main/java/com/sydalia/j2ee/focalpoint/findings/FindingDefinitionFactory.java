package com.sydalia.j2ee.focalpoint.findings;

import org.jdom.Element;

/**
 * Responsible for the creation of the findings definition instances.
 * @see FindingDefinitionInterface
 */
public class FindingDefinitionFactory {

	/** Created lazily in getInstance, one factory serves the whole process. */
	private static FindingDefinitionFactory findingFactoryInstance = null;

	private FindingDefinitionFactory() {
	}

	public static synchronized FindingDefinitionFactory getInstance() {
		if (findingFactoryInstance == null) {
			findingFactoryInstance = new FindingDefinitionFactory();
		}
		return findingFactoryInstance;
	}

	/**
	 * Creates the finding definition of the class named in the finding's "class-name" element
	 * and initializes it from the same element. Any failure is thrown to the caller, which logs
	 * it and skips this definition.
	 * @param fndElement A single finding definition XML representation.
	 * @return The created and initialized finding definition.
	 */
	public FindingDefinitionInterface createFindingDefinition(Element fndElement) throws Exception {
		String className = fndElement.getChildTextTrim(FindingsConsts.CLASS_NAME_TAG);
		Class<?> fndClass = Class.forName(className);
		FindingDefinitionInterface fndDef = (FindingDefinitionInterface) fndClass.getDeclaredConstructor().newInstance();
		fndDef.init(fndElement);
		return fndDef;
	}

}
