/*
 * Builds a shared cache of J2eeVendor objects from the children of the "application-types"
 * registry tree for RegisteredProductJ2ee, keyed by each vendor's code, and serves lookups from
 * it. The first constructor call fills the static map and later instances reuse it, so a factory
 * must be constructed before any lookup. produce reads the mandatory "j2ee-type" parameter and
 * passes it through produceByType to getByName.
 */
package com.sydalia.j2ee.setup.components.types.vendors;

import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.setup.core.registry.SetupRegistrySettings;
import com.sydalia.j2ee.setup.components.RegisteredProductJ2ee;
import com.sydalia.shared.util.collection.EnhancedSet;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

import org.jdom.Element;

public class FactoryJ2eeVendor {
  /**
   * Static, so one map serves every instance; it stays null until a constructor call completes.
   */
  private static HashMap<String, J2eeVendor> m_vendors = null;

  public FactoryJ2eeVendor() throws PssInternalException {
    if (m_vendors == null) {
      // The map is filled in a local and published only after the loop, so if one element fails to
      // parse, m_vendors stays null and the next construction tries again.
      HashMap<String, J2eeVendor> vendors = new HashMap<String, J2eeVendor>();
      for (Iterator iterator = SetupRegistrySettings.getInstance().getProductTree(RegisteredProductJ2ee.PRODUCT_CODE, "application-types").getChildren().iterator(); iterator.hasNext();) {
        Element applicationXml = (Element) iterator.next();
        J2eeVendor vendor = new J2eeVendor(applicationXml);
        // If two elements share a code, the later one replaces the earlier.
        vendors.put(vendor.getCode(), vendor);
      }

      m_vendors = vendors;
    }
  }

  public J2eeVendor produce(Parameters parameters) throws PssInternalException {
    String type = parameters.getParameterValue("j2ee-type", true);
    return produceByType(type);
  }

  public J2eeVendor produceByType(String type) throws PssInternalException {
    return getByName(type);
  }

  public J2eeVendor getByName(String name) throws PssInternalException {
    J2eeVendor vendor = m_vendors.get(name);
    if (vendor == null) {
      // The message lists every known code, so a caller sees the allowed values alongside the
      // rejected name.
      InfraException e = new InfraException(null, name + " is invalid. allowed values are " + new EnhancedSet(m_vendors.keySet()).toNiceString());
      throw e;

    } else {
      return vendor;
    }
  }

  public LinkedList<J2eeVendor> getAllTypes() throws PssInternalException {
    // A new list is built on each call, so callers may reorder or trim it without touching the
    // cache.
    LinkedList<J2eeVendor> list = new LinkedList<J2eeVendor>();
    list.addAll(m_vendors.values());
    Collections.sort(list);
    return list;
  }
}
