/*
 * Bundles one cached analysis: only the database is serialized, while advisor, configurator,
 * display and status lists are transient.
 */
package com.sydalia.javaperf.advisor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public class AdvisorCacheItem implements Serializable {

    public Database db;
    /**
     * After deserialization, these transient fields, the lists included, are null because neither
     * initializers nor the constructor run.
     */
    public transient Advisor results;
    public transient AdvisorConfigurator config;
    public transient AdvisorDisplay20 display;
        public transient ArrayList lastexception = new ArrayList();
        public transient ArrayList progressStatus = new ArrayList();

    AdvisorCacheItem() {
        this.progressStatus.add ("<!-- Initialized progress " + System.currentTimeMillis() + " @ " + new Date() + " -->");
    }
}
