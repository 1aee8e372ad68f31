/*
 * Error message that IVPScript.execute creates when a public script exits non-zero; it carries the
 * script's stdout as its data object and returns that text unchanged as its infra-format output.
 */
package com.sydalia.pulse.pulseInfra.ivp;

public class IVPScriptErrorMessage extends IVPErrorMessage
{
	public IVPScriptErrorMessage(String name, String subKey, String ivpDescription, Object dataObject)
	{
		this(new IVPMessageKey(name, subKey), ivpDescription, dataObject);
	}

	public IVPScriptErrorMessage(IVPMessageKey key, String ivpDescription, Object dataObject)
	{
		super(key, ivpDescription, "none", "none", null, null, IVPMessage.DEFAULT_OBJECT_TYPE, dataObject);
	}
	
	
	public String inIVPInfraFormat()
	{
		return m_dataObject.toString();
	}
}
