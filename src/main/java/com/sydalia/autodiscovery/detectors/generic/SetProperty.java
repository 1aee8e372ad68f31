/*
 * Writes a single value, taken from the value parameter and optionally converted to lower or upper
 * case, as a property of the current instance, with the name attribute marked as the output
 * attribute. It can sit under a probe command as a ProbeCommandChild but adds nothing to the probe
 * params.
 */
package com.sydalia.autodiscovery.detectors.generic;

import com.sydalia.autodiscovery.probes.ProbeParams;
import com.sydalia.shared.util.string.EnhancedString;

import org.jdom.Element;

public class SetProperty extends AbstractCommand implements ProbeCommandChild {
   public static final String NAME = "name";
   public static final String VALUE = "value";
   public static final String CASE = "case";
   public static final String UPPER_CASE = "upper";
   public static final String LOWER_CASE = "lower";
   public static final String EXECT_CASE = "exect";

   public SetProperty(AbstractCommand parentCommand, Element commandElement, int commandChildIndex)
      throws GenericDetectorException {
      super(parentCommand, commandElement, commandChildIndex);

      // Empty output properties are switched on for every SetProperty.
      setEnableEmptyOutputProperties(true);
   }

   /**
    * name counts as the output attribute and outProperty explicitly does not; any other attribute
    * follows the parent's rule.
    */
   protected boolean isOutputAttribute(String attributeName) {
      boolean isOutputAttribute;

      if(attributeName.equals(SetProperty.NAME)) {
         isOutputAttribute = true;
      }
      else if(attributeName.equals("outProperty")) {
         isOutputAttribute = false;
      }
      else {
         isOutputAttribute = super.isOutputAttribute(attributeName);
      }

      return isOutputAttribute;
   }

   public CommandOutput run0(String targetHostName, String targetOSType, int currInstanceIndex) {
      CommandOutput commandOutput = getNewCommandOutput();

      String propertyValue = getParam(VALUE);
      String propertyCase = getParam(CASE);
      // Only "lower" and "upper" change the value; "exect", any other text or a missing case
      // parameter keep it as given.
      if(propertyCase != null) {
         if(propertyCase.equals(LOWER_CASE)) {
            propertyValue = EnhancedString.lower(propertyValue);
         }
         else if(propertyCase.equals(UPPER_CASE)) {
            propertyValue = EnhancedString.upper(propertyValue);
         }

      }

      commandOutput.addCurrInstanceProperty(propertyValue);

      return commandOutput;
   }

   /**
    * Nothing to add to the probe's params.
    */
   public void updateProbeParams(ProbeParams probeParams) {
   }
}
