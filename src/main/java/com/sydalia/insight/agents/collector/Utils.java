package com.sydalia.insight.agents.collector;

public final class Utils
{
    /**
	 * This function return the addition to the mapping ID of each system/component that
	 * is not located under instance.
	 */
	public static int getMappingIDAddition(String tech)
	{
		// Codes are matched ignoring case, and a null code throws before any check. Any code not
		// listed, including bare "OS" or "VC", gets no addition, so its mapping ID stays
		// unchanged.
		if (tech.equalsIgnoreCase("OS_L")) return 10000000;
		if (tech.equalsIgnoreCase("OS_S")) return 20000000;
		if (tech.equalsIgnoreCase("OS_P")) return 30000000;
		if (tech.equalsIgnoreCase("OS_C")) return 40000000;
		if (tech.equalsIgnoreCase("OT")) return 50000000;
		if (tech.equalsIgnoreCase("VC_E")) return 60000000;
		if (tech.equalsIgnoreCase("VC_S")) return 70000000;
		return 0;
	}

	/**
	 * This function take long technology name (e.g. tuxedo) and return it's technology code (e.g. TU)
     */
	public static final String getTechCodeFromTech(String technology)
	{
		// Names are matched ignoring case. Several names are not listed here, so they fall through
		// to the default "OT".
		if (technology.equalsIgnoreCase("tuxedo"))
			return "TU";
		if (technology.equalsIgnoreCase("mq"))
			return "MQ";
		if (technology.equalsIgnoreCase("os"))
			return "OS";
		if (technology.equalsIgnoreCase("oa"))
			return "OA";
		if (technology.equalsIgnoreCase("sdk"))
			return "SDK";
		if (technology.equalsIgnoreCase("j2ee"))
			return "JE";
		if (technology.equalsIgnoreCase("oracle"))
			return "OR";
		if (technology.equalsIgnoreCase("www"))
			return "WW";
		if (technology.equalsIgnoreCase("other"))
			return "OT";
		if (technology.equalsIgnoreCase("vcenter-server"))
			return "VC";
		if (technology.equalsIgnoreCase("virtual-machine"))
			return "VM";
		
		// unknown technologies use tech code "OT"
		return "OT";
	}

	/**
	 * This function take long technology name (e.g. tuxedo) and indicate if it is Insight
	 * technology or not
     */
	public static final boolean isInsightTechnology(String technology)
	{
		// "sdk", "oracle" and "www" are the only names that return false. Every other name,
		// including one not listed, counts as Insight.
		if (technology.equalsIgnoreCase("tuxedo"))
			return true;
		if (technology.equalsIgnoreCase("mq"))
			return true;
		if (technology.equalsIgnoreCase("os"))
			return true;
		if (technology.equalsIgnoreCase("oa"))
			return true;
		if (technology.equalsIgnoreCase("sdk"))
			return false;
		if (technology.equalsIgnoreCase("j2ee"))
			return true;
		if (technology.equalsIgnoreCase("oracle"))
			return false;
		if (technology.equalsIgnoreCase("www"))
			return false;
		if (technology.equalsIgnoreCase("other"))
			return true;
		if (technology.equalsIgnoreCase("vcenter-server"))
			return true;
		if (technology.equalsIgnoreCase("virtual-machine"))
			return true;
		
		// Unknown technologies are treated as Insight technologies, matching how
		// getTechCodeFromTech maps them to "OT".
		return true;
	}

	/**
	 * This function take tech code (e.g. TU) and return if it is Insight
     * technology or not
     */
	public static final boolean isInsightTechCode(String technology)
	{
		// This accepts both plain codes and the per-system codes used by getMappingIDAddition,
		// such as OS_L or VC_E. Only SDK, OR and WW return false.
		if (technology.equalsIgnoreCase("TU"))
			return true;
		if (technology.equalsIgnoreCase("MQ"))
			return true;
		if (technology.equalsIgnoreCase("OS_L") ||
				technology.equalsIgnoreCase("OS_S") ||
				technology.equalsIgnoreCase("OS_P") ||
				technology.equalsIgnoreCase("OS_C") ||
				technology.equalsIgnoreCase("OS"))
			return true;
		if (technology.equalsIgnoreCase("OA"))
			return true;
		if (technology.equalsIgnoreCase("SDK"))
			return false;
		if (technology.equalsIgnoreCase("JE"))
			return true;
		if (technology.equalsIgnoreCase("OR"))
			return false;
		if (technology.equalsIgnoreCase("WW"))
			return false;
		if (technology.equalsIgnoreCase("OT"))
			return true;
		if (technology.equalsIgnoreCase("VC") ||
				technology.equalsIgnoreCase("VC_E") ||
				technology.equalsIgnoreCase("VC_S"))
			return true;
		if (technology.equalsIgnoreCase("VM"))
			return true;
		
		return true;
	}
}
