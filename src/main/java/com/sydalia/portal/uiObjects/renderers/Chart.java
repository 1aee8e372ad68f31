/*
 * Abstract base for the chart renderers: a subclass builds _chart from the row data, and toString
 * then styles it, saves it as a PNG in the session's directory and returns the HTML that shows it.
 * The constructor only reads the legend position and the session paths, so _chart must be set by
 * the subclass before toString is called. Styling in toString runs title, colours, then legend,
 * all on the same _chart, and for SeriesChart instances an HTML image map built from the saved
 * rendering info is placed in front of the img tag.
 */
package com.sydalia.portal.uiObjects.renderers;

import com.sydalia.portal.shared.Util;

import java.awt.Font;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;

import org.jfree.chart.ChartRenderingInfo;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.block.BlockBorder;
import org.jfree.chart.entity.StandardEntityCollection;
import org.jfree.chart.title.LegendTitle;
import org.jfree.chart.title.TextTitle;
import org.jfree.data.general.Dataset;
import org.jfree.ui.RectangleEdge;
import org.jfree.ui.RectangleInsets;

public abstract class Chart extends BaseRenderer // parent of all chart renderers
{
	// global
	protected JFreeChart _chart;// display properties

	/**
	 * Index 0 is LEFT, 1 TOP, 2 RIGHT and 3 BOTTOM; together with -1 (legend removed in
	 * _setLegend) the usable legendPosition values are -1 to 3.
	 */
	private static RectangleEdge[] _arrRectangleEdge = { // maps legend position index to edge
		RectangleEdge.LEFT,
		RectangleEdge.TOP,
		RectangleEdge.RIGHT,
		RectangleEdge.BOTTOM};

	// chart legend settings
	protected int _intLegendPos;
	protected LegendTitle _legend;
	protected static Font _fntUnicode;

	// chart image properties
	private String _CHART_IMAGES_PATH_WRITE;// physical path of chart temp image file
	private String _CHART_IMAGES_PATH_READ;// logical path of chart temp image file

	//should be overriden by children
	protected abstract Dataset _xmlToDataset() throws Exception;
	protected abstract void _datasetToChart(Dataset ds);

	public Chart(HashMap hmParams)
	{
		super(hmParams);// get common params from base class

		// get legend position
		Integer inoLegendPos = new Integer((String) _hmParams.get("legendPosition"));
		_intLegendPos = inoLegendPos.intValue();

		// set path (absolute/rel) to image
		String strSID = (String) hmParams.get("session_id");
		// The write path is an absolute file path under the sessions directory, while the read
		// path below is relative to the page, climbing three directory levels to reach the same
		// session folder.
		_CHART_IMAGES_PATH_WRITE = Util.STR_ABS_SESSION_DIR_PATH + "/" + strSID + "/";
		_CHART_IMAGES_PATH_READ = "../../../framework/sessions/" + strSID + "/";// support 3 levels
	}

	private void _setColors()
	{
		_chart.setBackgroundPaint(_clrPortletBg);
		_chart.getPlot().setBackgroundPaint(_clrPortletBg);
		_chart.getPlot().setOutlinePaint(_clrPortletBg);
	}

	protected void _setLegend()
	{
		_legend = _chart.getLegend();
		if (_intLegendPos == -1) {
			_chart.removeLegend();
			return;
		}
		_legend.setPosition(_arrRectangleEdge[_intLegendPos]);
		_legend.setBackgroundPaint(_clrPortletBg);
		_legend.setBorder(BlockBorder.NONE);
		_legend.setItemLabelPadding(new RectangleInsets(1.0D, 2.0D, 0.0D, 7.0D));
		_legend.setItemPaint(_clrPortletFg);
		_legend.setItemFont(_fntUnicode);
	}

	private void _setTitle()
	{
		TextTitle ttChart = _chart.getTitle();
		if (ttChart == null)
			return;
		ttChart.setFont(new Font("arial", Font.BOLD, 12));

		// resize
		String strTitle = ttChart.getText();
		// Titles over 25 characters keep their first 22 plus "...", so a 30-character title
		// becomes exactly 25 characters.
		if (strTitle.length() > 25) {
			strTitle = strTitle.substring(0, 22) + "...";// cut to 25 chars
			ttChart.setText(strTitle);
		}
	}

	public String toString()
	{
		try {
			// These steps change _chart, so it must already be built by the subclass.
			_setTitle();// title cuts and beauty
			_setColors();// set colors
			_setLegend();// set legend

			// The current time in milliseconds names both the PNG file and, for series charts, the
			// image map id.
			String strChartName = Long.toString(System.currentTimeMillis());
			String strFileName = strChartName + ".png";

			ChartRenderingInfo info = new ChartRenderingInfo(new StandardEntityCollection());
			File fileChartPNG = new File(_CHART_IMAGES_PATH_WRITE + strFileName);
			// The canonical path resolves any ".." in the session id, so a file that would land
			// outside the sessions directory is refused before anything is written.
			if (!_isInSessionsDir(fileChartPNG))
				throw new IOException("Chart image path is outside of the sessions directory");
			// Filling info with an entity collection during the save is what later lets
			// getImageMap produce clickable areas.
			ChartUtilities.saveChartAsPNG(fileChartPNG, _chart, _intWidth, _intHeight, info);// Write the image to a PNG file.

			// img html embed
			StringBuffer sbChartHTML = new StringBuffer("\r\n");
			sbChartHTML.append("<img style='border:none' height='"); 
			sbChartHTML.append(Integer.toString(_intHeight));
			sbChartHTML.append("px'  src='"); 
			sbChartHTML.append(_CHART_IMAGES_PATH_READ);
			sbChartHTML.append(strFileName);

			if (this instanceof SeriesChart)
			{// usemap embed
				String strMapID = "map_" + strChartName;
				String strChartMap = ChartUtilities.getImageMap(strMapID, info);
				sbChartHTML.insert(0, "\r\n" + strChartMap); 
				// The leading quote closes the src value and the final "'>" appended below closes
				// this USEMAP value.
				sbChartHTML.append("' USEMAP='#" + strMapID);
			}

			sbChartHTML.append("'>\r\n");
			return sbChartHTML.toString();
		} catch (IOException ex) {
			// On an IO failure the exception text is returned in place of the HTML.
			return ex.toString();
		}
	}

	private static boolean _isInSessionsDir(File file) throws IOException
	{
		String strBase = new File(Util.STR_ABS_SESSION_DIR_PATH + "/").getCanonicalPath();
		// A trailing separator keeps a sibling such as "sessions2" from passing the prefix check
		// against "sessions".
		if (!strBase.endsWith(File.separator))
			strBase = strBase + File.separator;
		return file.getCanonicalPath().startsWith(strBase);
	}

	static {// static font initialization
		// The Japanese locale gets a font with Japanese glyphs; every other locale uses the
		// Unicode font.
		String strFont = Locale.getDefault().getLanguage().equals("ja") ? "MS Gothic" : "Arial Unicode MS";
		_fntUnicode = new Font(strFont, Font.PLAIN, 12);
	}
}
