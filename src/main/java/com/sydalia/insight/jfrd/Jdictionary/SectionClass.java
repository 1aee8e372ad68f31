/*
 * A base entity whose entityType answers 0.
 */
package com.sydalia.insight.jfrd.Jdictionary;

public class SectionClass extends BaseEntityClass {
	int entityType() {
		return 0;
	}
}
