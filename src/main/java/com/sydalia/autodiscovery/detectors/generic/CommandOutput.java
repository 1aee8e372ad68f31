/*
 * Collects what one command run produces: properties of the current instance, a separate array of
 * per-instance property maps, discovered instances grouped by server name, global properties and
 * warnings. Each collection starts null and is created on its first add, so the getters can return
 * null. Positional values are matched by index to the OutputPropertiesMetaData entries, and
 * file-typed values are compacted into a path, with a warning recorded when that fails.
 * Empty-string values are dropped unless the metadata enables empty properties or
 * setIsDefaultOutput has been called.
 */
package com.sydalia.autodiscovery.detectors.generic;

import com.sydalia.autodiscovery.shared.util.FileUtils;
import com.sydalia.autodiscovery.shared.util.StringUtils;
import com.sydalia.autodiscovery.topology.Instance;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

//Internal runtime helper class that contains the output of the command
public class CommandOutput{
    /**
     * Set by setIsDefaultOutput and never cleared; while it is true, empty-string values are kept.
     */
    private boolean m_isDefaultOutput = false;
    private OutputPropertiesMetaData m_outputPropertiesMetaData;
    /**
     * Maps property name to value for the instance being processed. Successive adds merge into
     * this map, and a repeated name overwrites the earlier value.
     */
    private Map<String, String> m_currInstanceProperties = null;
    /**
     * Holds one map per row passed to addInstancesProperties, at the same index; each call
     * replaces the whole array.
     */
    private HashMap<String, String>[] m_instancesProperties = null;
    /**
     * The LinkedHashMap keeps servers in the order their first instance was added.
     */
    private LinkedHashMap<String, List<Instance>> m_serversInstances = null;
    private Map<String, String> m_globalProperties = null;
    private List<String> m_warnings = null;

    protected CommandOutput(OutputPropertiesMetaData outputMetaData) {
        m_outputPropertiesMetaData = outputMetaData;
    }

    /**
     * A null or empty array is ignored; any other length must equal the number of output
     * properties, or the call throws. Value i is stored under the name of metadata entry i. With
     * metadata [path, version], values [null, ""] and empty properties disabled, nothing is
     * stored, but the map is still created and isEmpty stays true.
     */
    public void addCurrInstanceProperties(String[] propertiesValues){
        if ((propertiesValues == null) || (propertiesValues.length == 0)){
           return;
        }

        if (propertiesValues.length != m_outputPropertiesMetaData.getNumOfOutputProperties()){
            throw new GenericDetectorRuntimeException(GenericDetectorRuntimeException.INVALID_COMMAND_META_DATA, "Failed to add instance properties to command output since their number does not match the metadata definition");
        }

        if (m_currInstanceProperties == null){
            m_currInstanceProperties = new HashMap<String, String>();
        }
        OutputPropertyMetaData[] outputMetaData = m_outputPropertiesMetaData.getMetaData();
        boolean enableEmptyOutputProperties = getEnableEmptyOutputProperties();
        for (int i=0; i<outputMetaData.length; i++){
            String currPropertyName = outputMetaData[i].getPropertyName();
            boolean currIsFile = outputMetaData[i].isFile();

            String currPropertyValue = propertiesValues[i];
            if (currPropertyValue == null){
                continue;
            }
            if (!enableEmptyOutputProperties && (currPropertyValue.length() <= 0) ){
                continue;
            }
            // Null and empty values are filtered out before compaction, so getCanonicalFile only
            // receives non-empty names here.
            if (currIsFile){
                currPropertyValue = getCanonicalFile(currPropertyName, currPropertyValue);
            }
            m_currInstanceProperties.put(currPropertyName, currPropertyValue);
        }
    }

    /**
     * Wraps one value in an array, so the call succeeds only when the metadata declares exactly
     * one output property.
     */
    public void addCurrInstanceProperty(String propertyValue) throws GenericDetectorRuntimeException{
        String[] propertyValues = new String[1];
        propertyValues[0] = propertyValue;
        addCurrInstanceProperties(propertyValues);
    }

    /**
     * Stores the value under a name given by the caller, without consulting the metadata or
     * compacting file paths; only the null and empty-string rules apply.
     */
    public void addCurrInstanceLocalProperty(String localPropertyName, String localPropertyValue){
        boolean enableEmptyOutputProperties = getEnableEmptyOutputProperties();
        if (localPropertyValue == null){
            return;
        }
        if (enableEmptyOutputProperties || (localPropertyValue.length() > 0)){
            if (m_currInstanceProperties == null){
                m_currInstanceProperties = new HashMap<String, String>();
            }
            m_currInstanceProperties.put(localPropertyName, localPropertyValue);
        }
    }

    public void addInstance(Instance instance){
        if (m_serversInstances == null){
            m_serversInstances = new LinkedHashMap<String, List<Instance>>();
        }
        // Instances are keyed by server name. A list is created the first time a server appears,
        // and later instances for it are appended in order.
        String instanceHostName = instance.getServerName();
        List<Instance> serverInstances = m_serversInstances.get(instanceHostName);
        if (serverInstances == null){
            serverInstances = new ArrayList<Instance>();
            m_serversInstances.put(instanceHostName, serverInstances);
        }
        serverInstances.add(instance);
    }

    @SuppressWarnings("unchecked")
    public void addInstancesProperties(String[][] instancesProperties){

        int numOfOutputProeprties = m_outputPropertiesMetaData.getNumOfOutputProperties();
        // Creating a raw generic array is why the unchecked warning is suppressed. The new array
        // replaces the old one before any row is checked, so a row with the wrong length throws
        // after earlier rows are already stored.
        m_instancesProperties = new HashMap[instancesProperties.length];

        OutputPropertyMetaData[] outputMetaData = m_outputPropertiesMetaData.getMetaData();
        for (int instanceIndex=0; instanceIndex<instancesProperties.length; instanceIndex++){
            String[] currInstanceProperties = instancesProperties[instanceIndex];
            HashMap<String, String> currInstancePropertiesMap = new HashMap<String, String>();

            if (currInstanceProperties.length != numOfOutputProeprties){
                String currInstancePropertiesStr = StringUtils.getConcatenatedString(currInstanceProperties, ",");
                throw new GenericDetectorRuntimeException(GenericDetectorRuntimeException.INVALID_COMMAND_META_DATA, "Failed to add instance properties to command output since their number do not match the metadata definition: " + currInstancePropertiesStr);
            }

            boolean enableEmptyOutputProperties = getEnableEmptyOutputProperties();
            for (int propertyIndex=0; propertyIndex< currInstanceProperties.length; propertyIndex++){
                String currPropertyName = outputMetaData[propertyIndex].getPropertyName();
                boolean currIsFile = outputMetaData[propertyIndex].isFile();
                String currInstanceProperty = currInstanceProperties[propertyIndex];
                // Here the file value is compacted before the null and empty checks, so those
                // checks apply to the compacted path.
                if (currIsFile){
                    currInstanceProperty = getCanonicalFile(currPropertyName, currInstanceProperty);
                }
                if (currInstanceProperty == null){
                    continue;
                }
                if (!enableEmptyOutputProperties && (currInstanceProperty.length() <= 0)){
                    continue;
                }
                currInstancePropertiesMap.put(currPropertyName, currInstanceProperty);
            }
            m_instancesProperties[instanceIndex] = currInstancePropertiesMap;
        }
    }

    /**
     * The map is created before the null check, so a call whose value is dropped still leaves an
     * empty, non-null map.
     */
    public void addGlobalProperty(String propertyName, String propertyValue){
        if (m_globalProperties == null){
            m_globalProperties = new HashMap<String, String>();
        }
        boolean enableEmptyOutputProperties = getEnableEmptyOutputProperties();
        if (propertyValue == null){
            return;
        }
        if (enableEmptyOutputProperties || (propertyValue.length() > 0)){
            m_globalProperties.put(propertyName, propertyValue);
        }
    }

    /**
     * Each getter returns the internal collection itself, or null when nothing of that kind has
     * been added.
     */
    public Map<String, String> getGlobalProperties(){
        return m_globalProperties;
    }

    public Map<String, String> getCurrInstanceProperties(){
        return m_currInstanceProperties;
    }

    public Map<String, String>[] getInstancesProperties(){
        return m_instancesProperties;
    }

    public Map<String, List<Instance>> getInstances(){
        return m_serversInstances;
    }

    /**
     * Warnings are kept apart from the properties and affect neither isEmpty nor toString.
     */
    public void addWarning(String warning){
        if (m_warnings == null){
            m_warnings = new ArrayList<String>();
        }
        m_warnings.add(warning);
    }

    /**
     * If FileUtils.getCompactPath throws IOException, the original name is kept and a warning
     * naming the property is recorded, so a bad path does not stop the add.
     */
    private String getCanonicalFile(String propertyName, String fileName){
        String canonicalFile;
        try{
            canonicalFile = FileUtils.getCompactPath(fileName);
        } catch (IOException e){
            addWarning("Output property " + propertyName + " does not contain a valid file name: " + fileName);
            canonicalFile = fileName;
        }
        return canonicalFile;
    }

    public OutputPropertiesMetaData getOutputPropertiesMetaData(){
        return m_outputPropertiesMetaData;
    }

    /**
     * True only when every property and instance collection is null or has size zero. An instances
     * array of length one counts as non-empty even if its map is empty.
     */
    public boolean isEmpty(){
        boolean isEmpty = ((m_currInstanceProperties == null) || (m_currInstanceProperties.size() == 0)) &&
                          ((m_instancesProperties == null) || (m_instancesProperties.length == 0)) &&
                          ((m_serversInstances == null) || (m_serversInstances.size() == 0)) &&
                          ((m_globalProperties == null) || (m_globalProperties.size() == 0));
        return isEmpty;
    }

    /**
     * Prints one line per non-empty section, so an output that holds only warnings prints as "".
     */
    public String toString(){
        StringBuffer sb = new StringBuffer();
        if ((m_currInstanceProperties != null) && (!m_currInstanceProperties.isEmpty())){
            sb.append("Current Instance Properties: ").append(m_currInstanceProperties).append("\n");
        }
        if ((m_instancesProperties != null) && (m_instancesProperties.length > 0)){
            String instancesProperties = StringUtils.getConcatenatedString(m_instancesProperties, ",");
            sb.append("Instances Properties: ").append(instancesProperties).append("\n") ;
        }
        if ((m_serversInstances != null) && (!m_serversInstances.isEmpty())){
            sb.append("Servers Instances: ").append(m_serversInstances).append("\n");
        }
        if ((m_globalProperties != null) && (!m_globalProperties.isEmpty())){
            sb.append("Global Properties: ").append(m_globalProperties).append("\n");
        }
        return sb.toString();
    }

   public void setIsDefaultOutput(){
       m_isDefaultOutput = true;
   }

    /**
     * Empty values are kept when the metadata allows them or when this is a default output.
     */
    private boolean getEnableEmptyOutputProperties() {
        return m_outputPropertiesMetaData.getEnableEmptyOutputProperties() || m_isDefaultOutput;
    }

}
