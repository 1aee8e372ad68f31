package com.sydalia.api.dataloader.steps;

import com.sydalia.api.dataloader.infra.record.ReadOnlyRecord;
import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.configuration.Configurable;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

/**
 * A helper object, set in step configuration.
 * 
 * Step is "pluged into the flow" by which it's source configuration meeting some constraints to 
 * decide which records to handle - which implies about the record's class
 * For Example - if a step maps "status" field to "produce version" field,
 * should hadle input records that have: status field with matching values - 
 * N or C for "produce version" set to 2860 for example.
 * 
 * use configuration property like this:
 * <pre>
 * {@code
 * <step class="YourStepClss">
 *      ...
 *          <step-run-property class="com.sydalia.api.dataloader.steps.StepRunProperty">
 *              <property>
 *                  <property-name>produce_version</property-name>
 *                  <property-values>
 *                      <property-value>2860</property-value>
 *                  </property-values>
 *              </property>
 *              <property>
 *                  <property-name>status</property-name>
 *                  <property-values>
 *                      <property-value>N</property-value>
 *                      <property-value>C</property-value>
 *                  </property-values>
 *              </property>
 *          </step-run-property>
 *      ...
 *  </step>
 * }
 * </pre>
 */
public class StepRunProperty implements Configurable {
    
    /**
     * The property of the fields and the values that the fields should hold in order
     * to interact with matching record
     * key -> field name , value -> the lit of the values.
     */
    protected HashMap<String, HashSet<String>> propertyMap = null;
    
    /**
     * {@inheritDoc}
     */
    public void init(Conf aConf) {
        
        propertyMap = new HashMap<String, HashSet<String>>();
                
        // Each property entry becomes one rule; a later entry with the same name replaces the
        // earlier one.
        Iterator<Conf> propertyIter = aConf.getConfs("property");
        
        Conf propertyConf;
        String propertyName;
        Iterator<Conf> valIter;
        HashSet<String> valSet;
        
        while (propertyIter.hasNext()) {
        
            propertyConf = propertyIter.next();
            
            propertyName = propertyConf.getString("property-name");
            
            // Each "property-values" section supplies one "property-value"; repeated sections add
            // further accepted values.
            valIter = propertyConf.getConfs("property-values");

            
            valSet = new HashSet<String>();

            while (valIter.hasNext()) {
                // Values are compared as strings, for example "2860" must match the record's
                // string value exactly.
                valSet.add(valIter.next().getString("property-value"));
            }
            
            propertyMap.put(propertyName, valSet);
        
        }
    }
    
    /**
     * If record matches the rule for this object, the decision is that it should run on it.
     * calculate it by testing that each value in the "property" map is found under the field in the record
     * 
     * @param aRecord the input-record, usually from a config file.
    */
    public boolean shouldRun(ReadOnlyRecord aRecord) {

        // Rules are ANDed: every configured field must hold one of its listed values. With no
        // rules the result is true.
        Iterator<String> keyIter = propertyMap.keySet().iterator();
        String keyStr;
        boolean result = true;
        HashSet<String> valSet;

        while (keyIter.hasNext()) {

            keyStr = keyIter.next();
            valSet = propertyMap.get(keyStr);
            // A field missing from the record fails the rule unless a null value was configured.
            result = valSet.contains(aRecord.getStringValue(keyStr));
            if (!result) {
                break;
            }
        }
        
        return result;
    }
}
