/*
 * Fixes the element type to InterfaceTreeObject, so a list of mixed tree objects needs no type
 * argument.
 */
package com.sydalia.infra.tree.core;

public class TreeObjectsGeneral extends TreeObjects<InterfaceTreeObject>
{
	
}
