/*
 * Names the configuration elements that DimLoader, DimFileInputManager and DimOutputManager read
 * in their init methods, and sets the default commit batch size.
 */
package com.sydalia.sap.focalpoint.dimloader;

public interface DimConfConstants
{
    public static final String FILE_BUILDER_CONF = "file-builder";
    public static final String FILE_STATE_WRAPPER_CONF = "file-state-wrapper";
    public static final String INSERT_STMT_CONF = "insert-statement";
    public static final String DELETE_STMT_CONF = "delete-statement";
    public static final String INSTANCE_ID_STMT_CONF = "instanceid-statement";
    public static final String TABLE_NAME_CONF = "table-name";
    public static final String COMMIT_AMOUNT_CONF = "commit-amount";
    public static final String OUTPUT_FIELDS_CONF = "output-fields";
    public static final String PK_FIELDS_CONF = "pk-fields";
    public static final String NAME_CONF = "name";
    public static final String CYCLE_PERIOD_CONF = "cycle-period";
	public static final String INPUT_MGR_CONF = "input-manager";
	public static final String OUTPUT_MGR_CONF = "output-manager";
	public static final String DL_START_CMD_CONF = "dataloader-start-cmd";
	public static final String DL_STOP_CMD_CONF = "dataloader-stop-cmd";
	/**
	 * The value pairs an input manager with its output manager and must equal the extension of the
	 * files that input manager loads.
	 */
	public static final String DIM_KEY_CONF = "dim-key";
	public static final String UPDATE_USERLOC_STMT = "update-userloc-statement";
    /**
     * Used by DimOutputManager when commit-amount is absent, giving a commit every 1000 counted
     * records.
     */
    public static final long COMMIT_DEFAULT_AMOUNT = 1000;
}
