package com.sydalia.pulse.pulsefocal.util;

// Reads a string from the registry and concatenates it with another string,
// then writes the result back to the same registry entry.
//                  [Stored string] = [Entry read from registry] + maxPath
// When the registry entry is empty, the first character of maxPath is dropped.
//
//  Arguments:
//      registryPath : a path in the registry
//      registryTag  : the registry var name to read its value from
//      maxPath      : a string to be concatenated to the value read

public class ConcatenateRegistryPath
{
    public static void main( String[] args ) throws Exception
    {
		String registryPath;
		String registryTag;
		String maxPath;

		try
        {
			// Exactly three arguments are required; any other count prints the usage line and
			// exits without touching the registry.
			if ( args.length != 3 )
            {
                System.out.println( "Usage: RegistryPathInPulseFocalRegistry registryTag StringToConcatenate" );
                return;
            }

			registryPath = args[0];
			registryTag  = args[1];
			maxPath      = args[2];

		    String paramVal = Util.getParam( registryPath, registryTag, "");

            // Only the first character of maxPath is dropped when the stored value is empty. For
            // example, an empty entry and maxPath ";C:\x" store "C:\x". An empty maxPath here
            // throws, which prints +FAIL.
            if ( paramVal.equals( "" ) )
                maxPath = maxPath.substring( 1 );

			String concatenatedString = paramVal.concat( maxPath );

			Util.setParam( registryPath, registryTag, concatenatedString );

            System.out.println( "+OK" );
        }
 		catch ( RuntimeException e )
        {
            System.out.println( "+FAIL" );
        }
      }
}
