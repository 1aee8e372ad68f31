/*
 * Cache states a device can report: enabled and disabled, plus not-applicable, other and dirty.
 */
package com.sydalia.storage.agent.tasks.objects;

public enum ClarDevEfdCacheStateEnum 
{
		CLARAPI_DEV_EFD_CACHE_STATE_NA,
		CLARAPI_DEV_EFD_CACHE_STATE_OTHER,
		CLARAPI_DEV_EFD_CACHE_STATE_ENABLED,
		CLARAPI_DEV_EFD_CACHE_STATE_DISABLED,
		CLARAPI_DEV_EFD_CACHE_STATE_CACHE_DIRTY

}
