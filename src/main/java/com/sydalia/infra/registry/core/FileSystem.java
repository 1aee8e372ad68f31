/*
 * Package-private contract for asking whether a path names a file or directory.
 */
package com.sydalia.infra.registry.core;

/**
	FileSystem interface
*/
interface FileSystem
{
	boolean isFile( String path );
	
	boolean isDir( String path );

	boolean isValid( String path , boolean x );
}
