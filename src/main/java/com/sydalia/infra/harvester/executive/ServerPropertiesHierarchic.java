package com.sydalia.infra.harvester.executive;

import com.sydalia.shared.util.harvester.HarvestProperties;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Instances serve both as data and as their own comparator. The compare method is not a true
 * ordering, so it must not be passed to sorting.
 */
public class ServerPropertiesHierarchic implements Comparator<ServerPropertiesHierarchic> {
    private String m_serverName;
    private int m_retriesNum;


    private List<HarvestProperties> propertiesList;

    public ServerPropertiesHierarchic() {
    }

    public ServerPropertiesHierarchic(String serverName, int retriesNum) {
        this.m_serverName = serverName;
        this.m_retriesNum = retriesNum;
        this.propertiesList = new ArrayList<HarvestProperties>();
    }

    /**
     * Adds a harvester properties object to the list of properties
     * @param harvestProp New harvester properties object to add to the list of properties
     */
    public void addProperty(HarvestProperties harvestProp) {
        this.propertiesList.add(harvestProp);
    }

    public String getServerName() {
        return m_serverName;
    }

    public int getRetriesNum() {
        return m_retriesNum;
    }

    public List<HarvestProperties> getPropertiesList() {
        return this.propertiesList;
    }

    public void setRetriesNum(int retriesNum) {
        this.m_retriesNum = retriesNum;
    }

    /**
     * Compares two ServerPropertiesHierarchic objects to each other that all the properties from both the objects are matching each other and therefore the compare operation returns 0.
     * If properties have equal source paths but with different postfixes the method returns -2.
     * @param sph_A object to compare
     * @param sph_B object to compare
     * @return 0,-1, 1 or 2 if properties have equal source paths but with different postfixes the method returns -2
     */
    public int compare(ServerPropertiesHierarchic sph_A, ServerPropertiesHierarchic sph_B) {

        int retVal = sph_A.m_serverName.compareTo(sph_B.m_serverName);

        if (retVal > 0) {
            return 1;
        } else if (retVal < 0) {
            return -1;
        }

        // Both lists are sorted by the HarvestProperties comparator so that the properties are
        // compared position by position, regardless of the order in which they were added.
        Object[] propA = new HarvestProperties[sph_A.propertiesList.size()];
        Object[] propB = new HarvestProperties[sph_B.propertiesList.size()];

        propA = sph_A.propertiesList.toArray();
        propB = sph_B.propertiesList.toArray();

        Arrays.sort(propA, new HarvestProperties());
        Arrays.sort(propB, new HarvestProperties());

        int i;

        for (i = 0; i < propA.length && i < propB.length; i++) {
            int propComVal = new HarvestProperties().compare(propA[i], propB[i]);

            if (propComVal != 0 && propComVal != -2)
                return 2; //the entire comparison between ServerPropertiesHierarchic objects failed

            // A result of -2 from the properties comparison is passed straight up as -2.
            if (propComVal == -2) {
                return -2;
            }

        }
        if (i == propA.length && i == propB.length) { //the ServerPropertiesHierarchic objects are equal and compare has succeed
            return 0;
        }
        // Returning 2 means the objects do not match, either in a property or in the number of
        // properties.
        return 2; //difference in the number of properties

    }

}
