/*
 * Abstract action that a concrete SDK message performs for a technology code and user name against
 * a database proxy.
 */
package com.sydalia.infra.sdk.core;

import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.shared.util.exception.PssInternalException;

public abstract class SdkMessage
{
	public abstract void perform(TechnologyCode technologyCode, String username, 
			DbProxy proxy) throws PssInternalException;
}
