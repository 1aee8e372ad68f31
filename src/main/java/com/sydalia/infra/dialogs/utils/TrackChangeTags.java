/*
 * Names the root and group elements of the TrackChange result; NEW_ITEMS, UPDATE_ITEMS and
 * UNCHANGED_ITEMS hold the same text as the matching DialogTags constants.
 */
package com.sydalia.infra.dialogs.utils;

public class TrackChangeTags {

    private TrackChangeTags() {}

    public static final String DIFF_LIST = "diff-list";
    public static final String NEW_ITEMS = "new";
    public static final String UPDATE_ITEMS = "update";
    public static final String DELETE_ITEMS = "delete";
    public static final String UNCHANGED_ITEMS = "unchanged";
    
}
