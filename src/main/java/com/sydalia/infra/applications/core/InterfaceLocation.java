/*
 * Declares integer X/Y position getters and setters; TierData implements them with plain fields.
 */
package com.sydalia.infra.applications.core;

import com.sydalia.shared.util.exception.PssInternalException;

public interface InterfaceLocation
{
    public int getLocationX() throws PssInternalException;

    public int getLocationY() throws PssInternalException;

    public void setLocationX(int x) throws PssInternalException;

    public void setLocationY(int y) throws PssInternalException;

}
