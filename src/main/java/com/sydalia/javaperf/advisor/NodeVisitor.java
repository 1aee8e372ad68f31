/*
 * Callback that receives one Invocation per call, as ListVisitor uses it.
 */
package com.sydalia.javaperf.advisor;

public interface NodeVisitor
{
	public abstract void visit(Invocation n);
}
