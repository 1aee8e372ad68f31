package com.sydalia.javaperf.ui.services;

import com.sydalia.javaperf.analysis.query.EnvironmentQuery;
import com.sydalia.javaperf.integration.query.QueryParameter;
import com.sydalia.javaperf.trace.Trace;
import com.sydalia.javaperf.trace.TraceLevel;

import java.util.HashMap;

public class I3EnvironmentService {
    // Logger
    private static Trace trace = Trace.getInstance(I3EnvironmentService.class);

    /**
     * Shared static cache of environments keyed by ID; it is filled on a miss and never cleared,
     * and access to it is synchronized on the map itself.
     */
    private static HashMap environments = new HashMap();
    
    public static I3Environment queryI3Environment(UIContext context) {
        EnvironmentQuery.Environment selectedEnvironment = null;
        // Both a null ID and the text "null" mean no environment was picked, which gives the
        // default.
        if (null != context.getEnvId() && !"null".equals(context.getEnvId())) {
            synchronized (environments) {
                selectedEnvironment = (EnvironmentQuery.Environment) environments.get(context.getEnvId());
            }
            if (null == selectedEnvironment) {
                EnvironmentQuery envQuery = new EnvironmentQuery();
                try {
                    // Any miss reloads every JE environment into the cache, not only the one that
                    // was asked for.
                    envQuery.invokeQuery(new QueryParameter[] { new QueryParameter("technology", "JE") });

                    EnvironmentQuery.Environment[] es = envQuery.getEnvironments();
                    synchronized (environments) {
                        for (int i = 0; i < es.length; i++) {
                            environments.put(es[i].getID(), es[i]);
                        }
                    }
                    selectedEnvironment = envQuery.getEnvironment(context.getEnvId());
                } catch (Exception e) {
                    // the selected environment stays null and the default environment is used
                    trace.log(TraceLevel.ERROR, "Error querying I3Environments", e);
                }
            }
        }
        return new I3Environment(selectedEnvironment);
    }

}
