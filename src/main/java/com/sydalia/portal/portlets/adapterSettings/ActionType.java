/*
 * Defines distinct integer codes, 0 through 8, that identify which action a request from the
 * adapter settings pages asks for.
 */
package com.sydalia.portal.portlets.adapterSettings;

/***************
 * Action codes submitted from the adapter settings pages.
 **********************************************************************************************************************/
public class ActionType
{
  /**
   * Zero is the code for a request that carries no action.
   */
  public static final int NO_ACTION = 0;
  public static final int ADD_ADAPTER_TYPE = 1;
  public static final int REMOVE_ADAPTER_TYPE = 2;
  public static final int ADD_DATA_SOURCE = 3;
  public static final int REMOVE_DATA_SOURCE = 4;
  public static final int EDIT_DATA_SOURCE = 5;
  public static final int CHANGE_SELECTED_ADAPTER = 6;
  /**
   * Opening a data source has its own codes, separate from the add and edit codes.
   */
  public static final int OPEN_DATA_SOURCE_FOR_EDIT = 7;
  public static final int OPEN_DATA_SOURCE_FOR_ADD = 8;
}
