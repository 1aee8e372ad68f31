/*
 * Empty abstract subclass whose implicit public constructor lets classes outside this package
 * extend J2CRMIPlugIn.
 */
package com.sydalia.javaperf.j2c.rmi;

public abstract class AbstractJ2CRMIPlugIn extends J2CRMIPlugIn
{

}
