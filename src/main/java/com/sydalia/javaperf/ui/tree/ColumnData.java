package com.sydalia.javaperf.ui.tree;

/**
 * ColumnData objects hold the data for a particular column. They store the 
 * class file and id for the default name of the column, as well as the width of the 
 * columns
 */
public class ColumnData 
{
    public String _file =  null;
    public String _id = null;
	public String _defaultName = null;
	public Object _o = null;
	public int _width;
	public int _header_offset;
	
	// store whether or not the sort image/link appears for the header of this column
	public boolean _showHeaderSortLink;
	
	public boolean _isHeaderOnly;

	/**
	 * _isHeaderOnly is set from the isHeaderOnly argument.
	 */
	public ColumnData(String file, String id, Object o, String name, int columnwidth, int header_offset, boolean showHeaderSortLink, boolean isHeaderOnly) {
        _file = file;
        _id = id;
		_defaultName = name;
		_o = o;
		_width = columnwidth;
		_header_offset = header_offset;
		_showHeaderSortLink = showHeaderSortLink; 
		_isHeaderOnly = isHeaderOnly;
	}

	public String getFile() {
		return _file;
	} 
	
	public String getId() {
		return _id;
	}

    public Object getData() {
        return _o;
    }

	public int getWidth() {
		return _width;
	}

	/**
	 * Header cells use the column width plus the offset; body cells use the plain width.
	 */
	public int getOffsetHeaderWidth() {
		return _width + _header_offset;
	}
	
	/**
	 * @return  whether the sort image and sort link should appear for the heading of column
	 */
	public boolean getShowHeaderSortLink() {
		return _showHeaderSortLink;
	}
	
	public boolean isHeaderOnly() {
		return _isHeaderOnly;
	}
	
	public String getDefaultName() {
		return _defaultName;
	}
}
