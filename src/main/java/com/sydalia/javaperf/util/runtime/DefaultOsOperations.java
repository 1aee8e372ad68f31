/*
 * Adds nothing to OsOperations, so its inherited behavior applies unchanged.
 */
package com.sydalia.javaperf.util.runtime;

class DefaultOsOperations extends OsOperations {
}
