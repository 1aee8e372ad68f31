package com.sydalia.alerts.custom.exportImport;

/**
 * A custom (group 8) alert indicator together with the technology it belongs to, as read from
 * PS_PUIN_INDICATORS during an import.
 */
public class Alert
{
	private int indicatorId;
	private String techType;

	public int getIndicatorId()
	{
		return indicatorId;
	}

	public void setIndicatorId(int indicatorId)
	{
		this.indicatorId = indicatorId;
	}

	public String getTechType()
	{
		return techType;
	}

	public void setTechType(String techType)
	{
		this.techType = techType;
	}
}
