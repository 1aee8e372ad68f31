package com.sydalia.ifweb.focalpoint.webdialogs.utils;

/**
 * <p>Title: Webdialogs</p>
 *
 * <p>Description: Class containing the names of the components used
 * in the path holding the comparison result.<br>
 * TrackChange must be aware of these names otherwise reusability can not
 * be achieved via changing this class only.
 * </p>
 */
public class TrackChangeTags {
    public static final String DIFF_LIST = "diff-list";
    public static final String NEW_ITEMS = "new";
    public static final String UPDATE_ITEMS = "update";
    public static final String DELETE_ITEMS = "delete";
    public static final String UNCHANGED_ITEMS = "unchanged";

    private TrackChangeTags() {
    }

}
