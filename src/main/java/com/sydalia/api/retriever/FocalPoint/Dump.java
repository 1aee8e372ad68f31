/*
 * Static helpers for text dumps: an indentation prefix made of spaces, plus short renderings of
 * strings, ints and booleans. Strings are quoted, and null and empty strings each get their own
 * marker.
 */
package com.sydalia.api.retriever.FocalPoint;

public class Dump
{

    static final String    BLANKS = "                                                                                                                                                                                 ";

    public static String getIndentStr ( int indent )

                {
                if ( indent > 0 ) {
                                  // Indent must not exceed the length of BLANKS, or substring
                                  // throws; zero or a negative indent gives an empty prefix.
                                  return ( BLANKS.substring ( 0 , indent ) );
                                  }
                return ( "" );

                }

    public static String str ( String str )

                {
                // Example: null gives [null], an empty string gives two quote marks, and abc gives
                // abc wrapped in quotes.
                return ( str == null ? "[null]" : str.length () == 0 ? "\"\"" : "\"" + str + "\"" );
                }

    public static String num ( int num )

                {
                return ( Integer.toString ( num ).trim () );
                }

    public static String bool ( boolean bool )

                {
                return ( bool ? "T" : "F" );
                }





}
