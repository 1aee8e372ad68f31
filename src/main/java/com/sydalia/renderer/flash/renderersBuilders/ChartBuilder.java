/*
 * Turns chart renderer data into a ChartElement whose XML describes a chart. The constructor runs
 * rendererDataToChart once, which sets the chart type, both axes, one series per Y field, and a
 * dataset with one item per X position. Axis format and range come from the X field and from the
 * first Y field, and for "bar" charts they swap between the vertical and horizontal axes. Date X
 * values are shifted from GMT into the time zone given at construction before they are written.
 * The XML methods only serialize the chart built then.
 */
package com.sydalia.renderer.flash.renderersBuilders;

import com.sydalia.portal.shared.Util;
import com.sydalia.renderer.flash.DataObjects.ChartRendererData;
import com.sydalia.renderer.flash.DataObjects.Column;
import com.sydalia.renderer.flash.DataObjects.Field;
import com.sydalia.renderer.flash.RendererAPI;
import com.sydalia.renderer.flash.RendererFactoryActivator;
import com.sydalia.renderer.flash.rendererElements.ChartElement;
import com.sydalia.renderer.flash.rendererElements.DatasetElement;
import com.sydalia.renderer.flash.rendererElements.ItemAttribute;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.jdom.Element;


public class ChartBuilder implements RendererAPI{

	private ChartRendererData rendererData;
	
	
	/**
	 * Read only while the constructor builds the chart; changing it later through setTimeZone does
	 * not rewrite dates already placed in the dataset.
	 */
	private TimeZone timeZone;
	ChartElement chart;
	/**
	 * The same key names both axes and the X value of every dataset item, which is how items are
	 * tied to the axes.
	 */
	private String xyAxisElement = "x_y_AxisElement";  
 
	public ChartBuilder(ChartRendererData rendererData, TimeZone timeZone) throws Exception{
		this.rendererData = rendererData;
		this.timeZone = timeZone;		
		rendererDataToChart();
	}

	public void setTimeZone(TimeZone timeZone) {
		this.timeZone = timeZone;
	}
	
	private void rendererDataToChart(){
		chart = new ChartElement(rendererData.getVisualAttributes());
		chart.setType( RendererFactoryActivator.getType(rendererData.getRendererClassName()));

		String yDomainAxisFormat = "";
		String yDomainAxisInterval = "";
		String yChartRange = "";
		
		// The first Y field stands in for all series when the value axis is set up; without it
		// these settings stay empty strings.
		if(rendererData.getYDomainAxisFields() != null && rendererData.getYDomainAxisFields().get(0) != null) {
			yDomainAxisFormat = rendererData.getYDomainAxisFields().get(0).getFormat();
			yDomainAxisInterval = rendererData.getYDomainAxisFields().get(0).getInterval();
			yChartRange = rendererData.getYDomainAxisFields().get(0).getChartRange();
		}

		String xChartRange = "";
		String xDomainAxisFormat = "";
		if(rendererData.getXDomainAxisField() != null) {
			xDomainAxisFormat = rendererData.getXDomainAxisField().getFormat();
			xChartRange = rendererData.getXDomainAxisField().getChartRange();
		}

		// For "bar" the X field's format and range go on the vertical axis and the first Y field's
		// on the horizontal one; other types keep X horizontal and Y vertical, and the Y interval
		// always goes on the vertical axis.
		if("bar".equals(chart.getType())){
			chart.addVerticalAxisElement(xyAxisElement, xDomainAxisFormat, xChartRange, yDomainAxisInterval);
			chart.addHorizontalAxisElement(xyAxisElement, yDomainAxisFormat, yChartRange);			
		}else{
			chart.addVerticalAxisElement(xyAxisElement, yDomainAxisFormat, yChartRange, yDomainAxisInterval);
			chart.addHorizontalAxisElement(xyAxisElement, xDomainAxisFormat, xChartRange);				
		}
		chart.addChartGroupName(rendererData.getChartGroupName());
		String xField = "x_y_AxisElement";
		// Series i is keyed "Series"+i, the same name written into the dataset items below, so
		// series order follows the Y field list.
		for(int i=0;i<rendererData.getYDomainAxisFields().size();i++){
			String seriesType = getSeriesTypeFromField(rendererData.getYDomainAxisFields().get(i));
			String seriesFormat = rendererData.getYDomainAxisFields().get(i).getFormat();
			chart.addSeriesElement(  seriesType, "Series"+i,rendererData.getYDomainAxisFields().get(i).getCaption(), rendererData.getYDomainAxisFields().get(i).getColor(),seriesFormat);
		}
		DatasetElement datasetElement = chart.addDatasetElement();
		for(int i=0;i< rendererData.getXDomainAxisColumn().size();i++){
			String value = rendererData.getXDomainAxisColumn().get(i).getValue();
			// Only the exact format "date" triggers the shift; for example, a GMT value of
			// 23:30:00 shifted into a zone two hours ahead becomes 01:30:00 on the next day.
			if ( xDomainAxisFormat.equals("date") ) 
			{
				value = stringWithTS( value ).toString();
			}
			// Each X position writes two attributes on item i: the raw value under the axis key,
			// and the display text under that key plus "DisplayValue".
			datasetElement.addItemElement(new ItemAttribute(xyAxisElement, value),i);
			datasetElement.addItemElement(new ItemAttribute(xyAxisElement+"DisplayValue", rendererData.getXDomainAxisColumn().get(i).getDisplayValue()), i);
		}
		for(int i=0;i< rendererData.getYDomainAxisFields().size();i++){
			// Y columns are taken by the same index as Y fields, and row j lands on item j, so
			// each series value sits on the item of the matching X position.
			Column column = rendererData.getYDomainAxisColumns().get(i);
			for(int j=0;j< column.size();j++){
				// A cell shown as "N/A" is plotted as 0 but keeps "N/A" as its label; every other
				// value goes through Util.checkNumberFormat before its raw value is used.
				if(column.get(j).getDisplayValue().equals("N/A")){
					// adding Series element
					datasetElement.addItemElement(new ItemAttribute("Series"+i,"0"),j);
					// adding SeriesDisplay element
					datasetElement.addItemElement(new ItemAttribute("Series"+i+"DisplayValue","N/A"), j);
				}
				else {
					Util.checkNumberFormat(column.get(j).getValue());

					// adding Series element
					datasetElement.addItemElement(new ItemAttribute("Series"+i,column.get(j).getValue()),j);
					// adding SeriesDisplay element
					datasetElement.addItemElement(new ItemAttribute("Series"+i+"DisplayValue",column.get(j).getDisplayValue()), j);
				}
			}
		}
	}

	
	/*
	 * This method required to convert GMT time stamp to time stamp in user time zone
	 * It is done by constructing from string GregorianCalendar with GMT time zone
	 * the setting its timestamp to another GregorianCalendar with user time zone
	 * at last the time stamp is constructed from components of the second
	 * GregorianCalendar
	 */
	private String stringWithTS(String timestamp) {
		// The value must hold a date and a time separated by one space; a value with no time part
		// fails on parts[1] with an index exception.
		String[] parts = timestamp.split(" ");
		
		// parts[0] is YYYY-MM-DD
		// parts[1] is HH:MM:SS
		String date = parts[0];
		String time = parts[1];
		
		String[] dateParams = date.split("-");
		String[] timeParams = time.split(":");

		// in order to remove .0 from the end of the time components
		String[] arr = timeParams[2].split("\\.");

		// create base Calendar with GMT time zone
		GregorianCalendar cGMT = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
    	cGMT.set(Calendar.YEAR, Integer.parseInt(dateParams[0]));
    	// Calendar months count from 0, so "03" is stored as 2 and turned back into 3 by the +1
    	// when the result is written.
    	cGMT.set(Calendar.MONTH, Integer.parseInt(dateParams[1]) - 1);
    	cGMT.set(Calendar.DAY_OF_MONTH, Integer.parseInt(dateParams[2]));
    	
    	cGMT.set(Calendar.HOUR_OF_DAY, Integer.parseInt(timeParams[0]));
    	cGMT.set(Calendar.MINUTE, Integer.parseInt(timeParams[1]));
    	cGMT.set(Calendar.SECOND, Integer.parseInt(arr[0]));
		
		// create another Calendar with user time zone
		GregorianCalendar cUser = new GregorianCalendar(timeZone);
		// set base Calendar timeInMillis to GMT base Calendar created above
		cUser.setTimeInMillis(cGMT.getTimeInMillis());
		
		// construct the filed for user timestamp like string
		StringBuffer sb = new StringBuffer();
		sb.append(formatString(cUser.get(Calendar.YEAR)));
		sb.append("-");
		sb.append(formatString(cUser.get(Calendar.MONTH)+1));
		sb.append("-");
		sb.append(formatString(cUser.get(Calendar.DAY_OF_MONTH)));
		sb.append(" ");
		sb.append(formatString(cUser.get(Calendar.HOUR_OF_DAY)));
		sb.append(":");
		sb.append(formatString(cUser.get(Calendar.MINUTE)));
		sb.append(":");
		sb.append(formatString(cUser.get(Calendar.SECOND)));
		sb.append(".0");
		
		return sb.toString();
	}
	private String formatString(int text){
        // Pads single digits with a leading zero, so 7 gives "07"; values of 10 or more, including
        // the year, are written as they are.
        if(text<10) return "0"+text;
        return String.valueOf(text);
    }

	
	private String getSeriesTypeFromField( Field field )
	{
		// A field's own non-empty type overrides the chart type for that series; a null or empty
		// type falls back to the chart's type.
		String fieldType = field.getType();
		if(fieldType!=null && !"".equals(fieldType))
        {
           return fieldType;
        }
		return chart.getType();
	}
	
	public String toStringHTML() {
		throw new UnsupportedOperationException();
	}

	public String toStringXML() {
		
		return Util.getStringFromElement(getXmlElement());
	}

	public Element getXmlElement() {
		// Returns the element built in the constructor; nothing is rebuilt here.
		return chart.getXmlElement();
	}

}
