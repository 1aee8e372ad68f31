package com.sydalia.api.sharedutil.utilities;

/**
 * Instances implementing this interface
 * are cached by InstanceFactory and shared
 * globally.
 */
public interface GlobalInstanceInterface {
}
