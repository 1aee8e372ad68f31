/*
 * A detector's configuration, read-only apart from the target OS type, with a clone that may throw
 * CloneNotSupportedException.
 */
package com.sydalia.autodiscovery.detectors;

public interface DetectorEntry extends Cloneable
{
	public String getClassName();
	public String getMessageCode();
	public String getTargetOSType();
	public String getTechnologyName();
	public String[] getRequiredOutProperties();
	public void setTargetOSType( String type);
	public String getClassAttributeName();
	public Object clone() throws CloneNotSupportedException;
}
