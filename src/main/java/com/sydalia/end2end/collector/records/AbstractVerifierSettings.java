package com.sydalia.end2end.collector.records;

/**
 * Base class for record verification settings.
 *
 */
public class AbstractVerifierSettings {

}
