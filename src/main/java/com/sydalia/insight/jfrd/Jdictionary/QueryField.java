/*
 * Carries one dictionary field as it is placed in a query: the SQL expression to fetch
 * (whatToRetrive), its alias (name), and lists of tables, where and having conditions, outer
 * tables and special parameters that callers append to. The constructor creates all five lists
 * empty and they are never replaced, so they are never null. The getters hand out the live lists,
 * so anything added through them shows up in this object too.
 */
package com.sydalia.insight.jfrd.Jdictionary;

import java.util.ArrayList;

public class QueryField {
    private FieldClass dictionaryField;
    private String name;
    private String whatToRetrive;
    /**
     * Stays 0 until setType is called.
     */
    private int type;
    private ArrayList tablesList;
    private ArrayList whereList;
    private ArrayList havingList;
    private ArrayList outerTableList;
    private ArrayList specialParamsList;

    public QueryField(FieldClass dictionaryField, String whatToRetrive, String name) {
        this.dictionaryField = dictionaryField;
        this.name = name;
        this.whatToRetrive = whatToRetrive;
        tablesList = new ArrayList();
        whereList = new ArrayList();
        havingList = new ArrayList();
        outerTableList = new ArrayList();
        specialParamsList = new ArrayList();
    }

    public FieldClass getDictionaryField() {
        return dictionaryField;
    }

    public String getName() {
        return name;
    }

    /**
     * Callers may rename the alias after lookup; the actual-side baseline analyzer appends _SORT
     * this way before it selects the field.
     */
    public void setName(String name) {
        this.name = name;
    }

    public String getWhatToRetrive() {
        return whatToRetrive;
    }

    public void setWhatToRetrive(String whatToRetrive) {
        this.whatToRetrive = whatToRetrive;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public ArrayList getTablesList() {
        return tablesList;
    }

    public void addToTablesList(Object newTable) {
        tablesList.add(newTable);
    }

    public ArrayList getOuterTablesList() {
        return outerTableList;
    }

    public void addToOuterTablesList(Object newOuterTable) {
        outerTableList.add(newOuterTable);
    }

    public ArrayList getSpecialParamsList() {
        return specialParamsList;
    }

    public void addToSpecialParamsList(Object newSpecialParams) {
        specialParamsList.add(newSpecialParams);
    }

    public ArrayList getWhereList() {
        return whereList;
    }

    public ArrayList getHavingList() {
        return havingList;
    }

    public void addToWhereList(Object newWhereCond) {
        whereList.add(newWhereCond);
    }

    public void addToHavingList(Object newHavingCond) {
        havingList.add(newHavingCond);
    }
}
