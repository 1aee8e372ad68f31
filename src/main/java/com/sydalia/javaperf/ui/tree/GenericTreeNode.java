package com.sydalia.javaperf.ui.tree;

import java.util.ArrayList;
import java.util.List;

/**
 * Generic representation of a node in a tree. The node holds the following information:
 * <ul>
 * <li>child nodes in tree if not a leaf</li>
 * <li>stylesheet classname for entire rendered tree node (may be nested child tree)</li>
 * <li>list of GenericTreeColumn objects where each column represents a &lt;td&gt; tag in html</li>
 * </ul>
 */
public class GenericTreeNode {

    /**
     * list of GenericTreeNode objects contained within this tree node (if not a leaf)
     */
    private List children = new ArrayList();

    /**
     * stylesheet classname for entire rendered tree node (may be nested child tree)
     */
    private String stylesheetClass = "";

    /**
     * list of GenericTreeColumn objects, one per <td> in the tree row
     */
    private List columns = new ArrayList();


    /**
     * Add a child to this tree node. Note that order of children may matter depending on the
     * use.
     */
    public void addChild(GenericTreeNode child) {
       children.add(child);
    }

    /**
     * Add a column to this tree node. Note that order of columns is important as columns will
     * be rendered from left (first column added) to right.
     */
    public void addColumn(GenericTreeColumn column) {
        columns.add(column);
    }
    
    /**
     * The live list is returned, so callers that add to it change what this node renders; the same
     * holds for getColumns.
     */
    public List getChildren() {
        return children;
    }

    /**
     * A null list is tolerated by the renderer, which treats it as a leaf, but addChild would then
     * throw.
     */
    public void setChildren(List children) {
        this.children = children;
    }

    public String getStylesheetClass() {
        return stylesheetClass;
    }

    public void setStylesheetClass(String stylesheetClass) {
        this.stylesheetClass = stylesheetClass;
    }

    public List getColumns() {
        return columns;
    }

    /**
     * A null list renders a row with no cells and no tree icon, since the indenting is drawn only
     * inside the first column.
     */
    public void setColumns(List columns) {
        this.columns = columns;
    }
}
