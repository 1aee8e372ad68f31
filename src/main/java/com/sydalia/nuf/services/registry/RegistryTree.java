package com.sydalia.nuf.services.registry;

import org.jdom.Element;
import org.jdom.output.XMLOutputter;

/**
 * Class representing the registry in a tree structure that can be get using XML.
 *
 */
public class RegistryTree {

	/** The tree registry. */
	public String registryTree;

	/**
	 * Instantiates a new registry tree.
	 *
	 * @param elementTree the element tree to parse to XML and store
	 */
	public RegistryTree(Element elementTree) {
		// Serialized once at construction; later changes to elementTree do not affect
		// registryTree.
		this.registryTree = new XMLOutputter().outputString(elementTree);
	}

	/**
	 * Default empty constructor.
	 */
	public RegistryTree() {

	}

}
