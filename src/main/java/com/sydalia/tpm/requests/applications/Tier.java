/*
 * Holds the fields of one tier row. RequestGetTiersGraph creates one per query row, fills it
 * through QueryUtilities.parseRow, and then reads only its tier type and tier id to choose and
 * parameterise a graph query.
 */
package com.sydalia.tpm.requests.applications;

import java.util.ArrayList;
import java.util.List;

public class Tier 
{
    private String tierID;
    private String tierName;
    private String tierText;
    private String envID;
    private String tierType;
    private String tierTechnology;
    
    /**
     * Starts as an empty list; setTargets replaces the list reference rather than adding to it.
     */
    private List<String> targets = new ArrayList<String>();
    

    public String getEnvID()
    {
        return envID;
    }

    public void setEnvid(String envID)
    {
        this.envID = envID;
    }

    public String geTierID()
    {
        return tierID;
    }

    public void setTierid(String tierID)
    {
        this.tierID = tierID;
    }

    public String getTierName()
    {
        return tierName;
    }

    public void setTiername(String tierName)
    {
        this.tierName = tierName;
    }

    public void setTiertext(String tierText)
    {
        this.tierText = tierText;
    }
    public String getTierType()
    {
        return tierType;
    }

    public String getTierText()
    {
        return tierText;
    }

    public String getTierTechnology()
    {
        return tierTechnology;
    }

    public void setTiertechnology(String tierTechnology)
    {
        this.tierTechnology = tierTechnology;
    }

    public void setTiertype(String tierType) {
		this.tierType = tierType;
	}

	public List<String> getTargets()
    {
        return targets;
    }

    public void setTargets(List<String> targets)
    {
        this.targets = targets;
    }

    @Override
    public String toString()
    {
        // Includes id, name, type and environment, but leaves out text, technology and targets.
        return "tierID " + tierID + ", tierName " + tierName + ", tierType " + tierType + ", envID " + envID;
    }
}
