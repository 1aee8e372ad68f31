/*
 * Holds one environment's identifiers, type and instance count, all set as strings and converted
 * where needed, and derives status values from them. getUpgradeStatusForGUI classifies the
 * environment from its instance count and isSmartlink. isUpgraded asks a lazily created
 * UpgradeApplications, shared by all instances, for the environment's version.
 */
package com.sydalia.tpm.requests.applications;

import com.sydalia.shared.util.upgrade.UpgradeApplications;
import com.sydalia.tpm.shared.FpLogger;

import java.util.ArrayList;
import java.util.List;

public class Environment {

    private String envIDinMain;
    private String proxyID;
    private String envIDinProxy;
    private String envName;
    private String packagedApplicationType;
    private String isSmartlink;
    private int numberOfInstances;
    private boolean isVcenterInstalled;
    /**
     * This is shared by all environments, created on first use in isUpgraded and cleared by
     * nullUpgradeApplicationsInstance.
     */
    private static UpgradeApplications upgradeApplications;
    private List<Tier> tiers = new ArrayList<Tier>();

    public Environment() {

    }

    public String getEnvID() {
        return envIDinMain;
    }

    public void setEnvidinmain(String envID) {
        this.envIDinMain = envID;
    }

    public String getProxyID() {
        return proxyID;
    }

    public void setProxyid(String proxyID) {
        this.proxyID = proxyID;
    }

    public String getEnvIDProxy() {
        return envIDinProxy;
    }

    public void setEnvidinproxy(String envIDProxy) {
        this.envIDinProxy = envIDProxy;
    }

    public String getEnvName() {
        return envName;
    }

    public void setEnvname(String envName) {
        this.envName = envName;
    }

    public String getPackagedApplicationType() {
        return packagedApplicationType;
    }

    public void setPackagedapplicationtype(String packagedApplicationType) {
        this.packagedApplicationType = packagedApplicationType;
    }

    /**
     * Returns the live list, so callers add tiers to this environment directly.
     */
    public List<Tier> getTiers() {
        return this.tiers;
    }

    public boolean isSmartlink() {
        // Only the exact text "SMT" counts as smartlink.
        if (isSmartlink.equals("SMT")) {
            return true;
        } else {
            return false;
        }
    }

    public void setIssmartlink(String isSmartlink) {
        this.isSmartlink = isSmartlink;
    }

    public boolean isEmptyEnvironment() {
        return numberOfInstances == 0;
    }

    public void setNumberofinstances(String numberOfInstances) {
        // Null or empty text means zero instances, which makes isEmptyEnvironment true, and other
        // text must parse as an int.
        if ( (numberOfInstances == null) || (numberOfInstances.equals(""))) {
            this.numberOfInstances = 0;
        } else {
            this.numberOfInstances = Integer.parseInt(numberOfInstances);
        }
    }

    public boolean isVcenterInstalled() {
        return isVcenterInstalled;
    }
    public void setIsvcenterinstalled(String isVcenterInstalled) {
        // Boolean.parseBoolean gives true only for "true" in any case, so null or any other text
        // gives false.
        this.isVcenterInstalled = Boolean.parseBoolean(isVcenterInstalled);
    }

    public boolean isUpgraded() {
        boolean result = false;
        try {
            // Double-checked creation under the class lock, so concurrent first calls build at
            // most one shared instance.
            if (upgradeApplications == null) {
                synchronized (Environment.class) {
                    if (upgradeApplications == null) {
                        upgradeApplications = new UpgradeApplications();
                    }
                }
            }

            // envIDinMain must be an integer string, and a parse or lookup failure is caught below
            // and leaves the result false.
            String version = upgradeApplications.getApplicationVersion(Integer.parseInt(this.envIDinMain));

            result = version.equals("9.5.0");
            FpLogger.getLogger().finer("Environment " + this.envIDinMain + " version is " + version);
        } catch (Exception e) {
            FpLogger.getLogger().warning("Checking application version is failed, error=" + e.getMessage(), e);
        }

        return result;
    }

    public String getUpgradeStatusForGUI() {
        // There are three outcomes: NO_INSTANCES when the count is zero, then UPGRADED for a
        // smartlink environment, and NOT_SMARTLINK_INSTANCE otherwise.
        String result = "UPGRADED";
        if (this.isEmptyEnvironment()) {
            FpLogger.getLogger().finer("envId: " + this.envIDinMain + " has no instances");
            result = "NO_INSTANCES";
        } else {
            FpLogger.getLogger().finer("Checking upgrade status for envId: " + this.envIDinMain);
            if (this.isSmartlink()) {
                FpLogger.getLogger().finer("Environment " + this.envIDinMain + " is smartlink one (has at least J2EE/Web/.Net)");
            } else {
                result = "NOT_SMARTLINK_INSTANCE";
                FpLogger.getLogger().finer("Environment " + this.envIDinMain + " is not smartlink one (has only DB instance)");
            }
        }

        return result;
    }

    /**
     * Clearing the shared instance makes the next isUpgraded call create a new one.
     */
    protected static void nullUpgradeApplicationsInstance() {
        upgradeApplications = null;
    }

    @Override
    public String toString() {
        return "envID " + this.envIDinMain + ", proxyID " + this.proxyID +
                ", proxyID at env " + this.envIDinProxy + ", envName " + this.envName +
                ", isSmartlink " + this.isSmartlink + ", # of Instances " + this.numberOfInstances;
    }

}
