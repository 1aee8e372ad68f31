package com.sydalia.infra.supportfiles;

/**
 * static definition that is used on the support files
 */
public class SupportConsts {
    public static final String SUPPORT_REGISTRY = "/registry/products/infrastructure/support/";
    public static final String SUPPORT_REGISTRY_SETTINGS = "/registry/products/infrastructure/support/settings/";
    /**
     * Boolean registry key read per server download to choose faster zip compression.
     */
    public static final String COMPRESS_FASTER = SUPPORT_REGISTRY_SETTINGS + "harvester-compress-faster";
}
