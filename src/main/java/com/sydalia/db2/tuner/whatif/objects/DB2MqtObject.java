/*
 * Serves the MVIEW object type; the constructor ignores its properties and adds no state.
 */
package com.sydalia.db2.tuner.whatif.objects;

import com.sydalia.db.tuner.whatIf.MviewObject;

import java.util.Properties;

public class DB2MqtObject extends MviewObject{
	
	public DB2MqtObject(Properties mqtProps) {
	}

}
