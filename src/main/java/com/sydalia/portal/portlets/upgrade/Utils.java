/*
 * Lazily creates a single shared Resource on first call; synchronized so concurrent first calls
 * don't build two instances.
 */
package com.sydalia.portal.portlets.upgrade;

import com.sydalia.portal.shared.Resource;

public class Utils {

    private static Resource m_resource;

    public synchronized static Resource getResource() {
        if (m_resource == null) {
            m_resource = new Resource("../classes/content/Language_en.properties");
        }
        return m_resource;
    }
}
