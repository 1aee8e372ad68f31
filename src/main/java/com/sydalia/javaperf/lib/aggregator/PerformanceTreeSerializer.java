/*
 * Writes and reads a PerformanceTree depth-first without recursion, using an explicit stack that
 * the tree's and nodes' writeObject and readObject methods fill. Read order must match write order
 * exactly, because each node is rebuilt from the stream in the order its pending entries are
 * popped and is then attached to its parent.
 */
package com.sydalia.javaperf.lib.aggregator;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Stack;

/**
 * Strategy for turning a PerformanceTree into a byte[]
 * 
 */

public class PerformanceTreeSerializer
{

    public static void serialize(ObjectOutputStream oos, PerformanceTree root) throws IOException
    {
        Stack stack = new Stack();
        root.writeObject(oos, stack);
        while (!stack.isEmpty())
        {
            PerformanceTreeNode node = (PerformanceTreeNode) stack.pop();
            node.writeObject(oos, stack);
        }
    }

    public static PerformanceTree deserialize(ObjectInputStream ois) throws IOException, ClassNotFoundException
    {
        PerformanceTree root = new PerformanceTree();
        Stack stack = new Stack();
        root.readObject(ois, stack);
        while (!stack.isEmpty())
        {
            PerformanceTreeNode node = (PerformanceTreeNode) stack.pop();
            node.readObject(ois, stack);
            node.getParent().addChild(node);
        }
        return root;
    }
}
