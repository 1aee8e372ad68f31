/*
 * Enumerates the two .NET instance kinds, web and general, on top of I3Enum. getEnumByName
 * resolves a stored string value to one of the constants, and getValidCodes lists the accepted
 * strings. The collector copies the application pool setting only for the web kind.
 */
package com.sydalia.dotnet.setup.components.types;

import com.sydalia.shared.util.enums.base.I3Enum;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.Collection;

public class DotNetInstanceType extends I3Enum 
{
    protected DotNetInstanceType( String name ) 
    {
        super( DotNetInstanceType.class, name );
    }

    public static DotNetInstanceType getEnumByName( String name ) throws PssInternalException 
    {
        return( DotNetInstanceType ) I3Enum.getEnumByValue( DotNetInstanceType.class, name );
    }

    public static Collection<String> getValidCodes() 
    {
        return getValidCodes( DotNetInstanceType.class );
    }
    
    public final static DotNetInstanceType WEB              = new DotNetInstanceType( "web" );
    public final static DotNetInstanceType GENERAL          = new DotNetInstanceType( "general" );
}
