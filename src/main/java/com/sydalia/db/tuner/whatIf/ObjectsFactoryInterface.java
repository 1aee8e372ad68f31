/*
 * Builds an ObjectInterface from a type string and its properties, and may throw.
 */
package com.sydalia.db.tuner.whatIf;

import java.util.Properties;

public interface ObjectsFactoryInterface {
	
	ObjectInterface getObject(String objectType, Properties objectProps) throws Exception;
	
}
