/*
 * Constant string keys for reading SAP instance attributes from configuration, plus two product
 * install codes; the key values equal the literal names that SAPInstanceConf.init reads.
 */
package com.sydalia.sap.dataloader.utilities;

/**
 * SAP Agent configuration keys interface
 */
public interface SapConfKeys
{
    // instance attributes configuration keys
    public static final String INSTANCE_ID = "instance-id";
    public static final String INSTANCE_NAME = "instance-name";
    public static final String TECHNOLOGY = "tech-code";
    public static final String SERVER = "server";
    /**
     * Lookups match by exact string, so this value must equal the configuration entry name as
     * written.
     */
    public static final String IN_TIME ="treshold";
    public static final String PRODUCT_CODE_INST ="product-code-install";


    // Product install code
    public static final String IS_INSTALL = "SMT" ;

    /**
     * Install codes are product code values, not configuration keys.
     */
    public static final String PU_INSTALL = "PF" ;





}
