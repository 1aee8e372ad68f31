/*
 * Top-level filter of a manifest, tagged server-filter. It intersects its children like
 * UpdateFilterIntersect and differs only in the tag that toXml writes.
 */
package com.sydalia.infra.update.core.filter;

import com.sydalia.shared.util.exception.PssInternalException;

import org.jdom.Element;

public class UpdateFilterRoot extends UpdateFilterIntersect {
	public static final String TYPE_ROOT = "server-filter";
	
	@Override
	public Element toXml() throws PssInternalException {
		return toXml(TYPE_ROOT);
	}
}
