package com.sydalia.api.sharedutil.utilities;

/**
 * Instances implementing this interface
 * are cached by InstanceFactory in the
 * context of their configuration.
 */
public interface GlobalContextInstanceInterface {
}
