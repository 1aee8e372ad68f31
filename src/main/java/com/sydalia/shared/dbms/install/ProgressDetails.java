package com.sydalia.shared.dbms.install;

/**
 * The progress of a schema installation, in percents: the current value and the
 * increment that each installation step (a table group, a defaults class, a service
 * or a script) adds to it.
 */
public class ProgressDetails
{
	private int m_current = 0;

	private int m_increment = 0;

	public int getCurrent()
	{
		return m_current;
	}

	public void setCurrent(int current)
	{
		m_current = current;
	}

	public void setIncrement(int increment)
	{
		m_increment = increment;
	}

	/**
	 * Advances the current value by one step.
	 */
	public void addIncrement()
	{
		m_current += m_increment;
	}
}
