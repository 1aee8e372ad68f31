/*
 * Maps an object type string to the DB2 object that models it: "INDEX" gives a DB2IndexObject,
 * "MVIEW" a DB2MqtObject, and any other type is logged and rejected with an exception. Matching is
 * case-sensitive, and a null type throws NullPointerException.
 */
package com.sydalia.db2.tuner.whatif.util;

import com.sydalia.db.tuner.whatIf.ObjectInterface;
import com.sydalia.db.tuner.whatIf.ObjectsFactoryInterface;
import com.sydalia.db2.tuner.util.TunerLoggerManager;
import com.sydalia.db2.tuner.whatif.objects.DB2IndexObject;
import com.sydalia.db2.tuner.whatif.objects.DB2MqtObject;

import java.util.Properties;

public class DB2ObjectsFactory implements ObjectsFactoryInterface {

	public ObjectInterface getObject(String objType, Properties objProps) throws Exception{
		if(objType.equals("INDEX"))
			return new DB2IndexObject(objProps);
		else if(objType.equals("MVIEW"))
			return new DB2MqtObject(objProps);
		TunerLoggerManager.getInstance().log(0,TunerLoggerManager.LOG_SEVERITY_INFO,"Unsupported object type: " + objType + ".");
		throw new Exception("Unsupported object type: " + objType + ".");
	}

}
