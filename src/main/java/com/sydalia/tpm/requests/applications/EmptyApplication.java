/*
 * Builds the row element for an environment that has no data rows. The identity and status columns
 * come from the Environment, and the counter columns are present but empty. Children are added in
 * a fixed order, so the row's column order matches the sequence of addContent calls.
 */
package com.sydalia.tpm.requests.applications;

import com.sydalia.tpm.shared.Constants;

import org.jdom.Element;

public class EmptyApplication {

    /**
     * The constructor fills this one element, and getRow returns it directly.
     */
    private Element row = new Element("row");

    public EmptyApplication(Environment env) {

        Element appNameElement = new Element(Constants.ProxyQueryFields.APPLICATION_NAME.name());
        appNameElement.setText(env.getEnvName());
        row.addContent(appNameElement);
        Element appIdElement = new Element(Constants.ProxyQueryFields.APPLICATION_ID.name());
        // The application id column takes the environment's id in the proxy, while the main
        // application id below takes its id in the main system.
        appIdElement.setText(env.getEnvIDProxy());
        row.addContent(appIdElement);
        Element mainAppIdElement = new Element(Constants.ProxyQueryFields.MAIN_APPLICATION_ID.name());
        mainAppIdElement.setText(env.getEnvID());
        row.addContent(mainAppIdElement);
        Element topologyResourceNum = new Element(Constants.ProxyQueryFields.TOPOLOGY_RESOURCE_NUM.name());
        // This is a fixed text value, not taken from the environment.
        topologyResourceNum.setText("334");
        row.addContent(topologyResourceNum);

        //now add all the counter columns, left empty
        for (Constants.EmptyApplicationCounters columnName : Constants.EmptyApplicationCounters.values()) {
            addEmptyColumn(columnName.name());
        }

        Element upgradeStatus = new Element(Constants.ProxyQueryFields.UPGRADE_STATUS.name());
        // The status is computed from the instance count and type at construction time.
        upgradeStatus.setText(env.getUpgradeStatusForGUI());
        row.addContent(upgradeStatus);

        Element proxyIdElement = new Element(Constants.ProxyQueryFields.INEN_INPX_ID.name());
        proxyIdElement.setText(env.getProxyID());
        row.addContent(proxyIdElement);

        Element packagedApplicationType = new Element(Constants.ProxyQueryFields.PACKAGED_APPLICATION_TYPE.name());
        packagedApplicationType.setText(env.getPackagedApplicationType());
        row.addContent(packagedApplicationType);
    }

    private void addEmptyColumn(String name) {
        Element element = new Element(name);
        row.addContent(element);
    }

    public Element getRow() {
        return row;
    }
}
