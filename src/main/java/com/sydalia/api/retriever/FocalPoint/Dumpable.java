package com.sydalia.api.retriever.FocalPoint;

/**************************************************************************
*
* This interface provides a standard way of converting an object to a
* string representation.
*
*/

public
interface Dumpable
{


        /**
         * Indent level passed by a caller dumping an object at the outermost level.
         */
        final int        TOP_OBJECT  = 0;

        final int        INDENTATION = 3;

        final String     NULL        = "[null]";
        final String     EMPTY_STR   = "\"\"";



        /**
         * Returns a text form of this object with each line offset by indent spaces.
         */
        public String  dump ( int indent );






}
