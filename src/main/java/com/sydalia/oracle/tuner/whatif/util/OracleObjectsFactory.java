/*
 * Creates what-if objects by type name: only the exact, case-sensitive string INDEX is accepted
 * and yields an OracleIndexObject built from the given properties, while any other type is logged
 * at info level and rejected with an Exception carrying the same message.
 */
package com.sydalia.oracle.tuner.whatif.util;

import com.sydalia.db.tuner.whatIf.ObjectInterface;
import com.sydalia.db.tuner.whatIf.ObjectsFactoryInterface;
import com.sydalia.oracle.tuner.util.TunerLoggerManager;
import com.sydalia.oracle.tuner.whatif.objects.OracleIndexObject;

import java.util.Properties;

public class OracleObjectsFactory implements ObjectsFactoryInterface {
    
    public OracleObjectsFactory() {
    }
    
    @Override
    public ObjectInterface getObject(String objType, Properties objProps) throws Exception {
        if (objType.equals("INDEX")) {
            return (new OracleIndexObject(objProps));
        } else {
            TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_INFO, "Unsupported object type: " + objType + ".");
            throw new Exception("Unsupported object type: " + objType + ".");
        }
    }
}
