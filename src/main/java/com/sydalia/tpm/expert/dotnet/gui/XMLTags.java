/*
 * Shared names of XML elements, attributes, files, commands and status values used when building
 * and reading request and response documents, such as the collector requests built in
 * TimeSliceConfigChangeHandler.
 */
package com.sydalia.tpm.expert.dotnet.gui;

/**
 * Holds only static constants; callers refer to them by class name, for example XMLTags.ROW,
 * without creating an instance.
 */
public class XMLTags
{
  public final static String PARAMETERS = "parameters";
  public final static String FILE = "file";
  public final static String MESSAGE_REQUEST = "message-request";
  public final static String MESSAGE_RESPONSE = "message-response";
  public final static String COMMAND_GET = "get-file";
  public final static String COMMAND_SET = "set-file";
  public final static String ROOT = "root";
  public final static String GUI = "gui";
  public final static String PW_POOL_NAME = "pw";
  public final static String REQUEST = "request";
  public final static String COMMAND = "command";
  public final static String PATH = "path";
  public final static String NAME = "name";
  public final static String ALIAS = "alias";
  public final static String COLUMNS = "columns";
  public final static String COLUMN = "column";
  public final static String BODY = "body";
  public final static String ERROR = "error";
  public final static String CODE = "code";
  public final static String ENTITES = "entities";
  public final static String ENTITY = "entity";
  /**
   * ROWSETS, ROWSET and ROW give the rowsets/rowset/row nesting that query responses are read from
   * and that collector requests carry as their data rows.
   */
  public final static String ROWSETS = "rowsets";
  public final static String ROWSET = "rowset";
  public final static String ROW = "row";
  public final static String SERVERS = "servers";
  public final static String SERVER = "server";
  public final static String INSTANCES = "instances";
  public final static String INSTANCE = "instance";
  public final static String DESCRIPTION = "description";
  public final static String TEXT_VALUE = "textValue";
  public final static String DEFAULT_VALUE = "default";
  public final static String INSTRUMENTATION = "instrumentation.xml";
  public final static String PARAM = "param";
  /**
   * Put as the param text of the Collector.xml request, in the place where SmartlinkUpdater puts
   * an instance name.
   */
  public final static String GLOBAL_INSTANCE = "global";
  /**
   * Held as an int, while the success code NO_ERROR_CODE below is kept as the text "0".
   */
  public final static int FILE_NOT_FOUND = 36620;
  public final static String COMMAND_SET_SMARTUNE = "set-smt-ignored";
  public final static String ROWNUM = "rownum";
  public final static String CONTEXT = "context";
  public final static String NAVIGATION = "navigation";
  public final static String PREDICATE = "predicate";
  public final static String KEY = "key";
  public final static String VALUE = "value";
  public final static String ID = "id";
  /**
   * Same value that getErrorCode and isErrorResponse treat as success when they parse error/code
   * as 0.
   */
  public final static String NO_ERROR_CODE = "0";
  public final static String NO_ERROR_DESC = "No Error";

}
