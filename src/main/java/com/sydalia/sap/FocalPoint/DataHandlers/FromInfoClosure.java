/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.sydalia.sap.FocalPoint.DataHandlers;

class FromInfoClosure
{
}
