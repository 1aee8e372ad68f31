/*
 * Abstract IFormatInfo base whose only member is a protected constructor.
 */
package com.sydalia.api.retriever.format;

public abstract class AFormatInfo implements IFormatInfo {
    protected AFormatInfo() {
    }
}
