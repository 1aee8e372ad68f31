/*
 * Registry path prefixes shared by the SDK plug-in code.
 */
package com.sydalia.infra.sdk.core;

public class SdkConsts
{
	public static final String REGISTRY_EXTERNAL_PATH = "registry/external/";
	
	public static final String REGISTRY_INSTANCES = "registry/instances/";
}
