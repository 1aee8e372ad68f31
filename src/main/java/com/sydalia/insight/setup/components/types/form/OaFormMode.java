/*
 * A fixed set of form mode codes, exposed as two constants. The protected constructor limits new
 * instances to subclasses and this package.
 */
package com.sydalia.insight.setup.components.types.form;

import com.sydalia.shared.util.collection.Code;

public class OaFormMode extends Code
{
	public static final OaFormMode LISTENER = new OaFormMode("forms_listener");
	public static final OaFormMode SERVLET = new OaFormMode("forms_servlet");

	protected OaFormMode(String code)
	{
		super(code);
	}

	@Override
	protected String getResourceTextPrefix()
	{
		return "OA_FORM_MODE_";
	}
}
