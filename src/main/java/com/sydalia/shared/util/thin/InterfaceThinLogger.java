package com.sydalia.shared.util.thin;

/**
 * Logging sink with one level-based call and shortcuts for fine, info, warn and severe. The last
 * two also carry a throwable.
 */
public interface InterfaceThinLogger
{
	public void log(ThinLogLevel loggingLevel, Throwable t, String description);

	public void fine(String description);

	public void info(String description);

	public void warn(Throwable e, String description);

	public void severe(Throwable t, String description);
}
