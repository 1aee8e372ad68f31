/*
 * Builds a chart description as a JDOM tree: callers set the type, add axes, series and a dataset,
 * and getXmlElement assembles them under a chart element. The visual attributes given at
 * construction supply the axis titles and the legend's position and colour, and the constructor
 * creates the legend once. Series capture the x-field flag when they are added, so setType must
 * come before addSeriesElement. addDatasetElement must come before getItemList or getXmlElement,
 * which read the dataset directly.
 */
package com.sydalia.renderer.flash.rendererElements;

import com.sydalia.renderer.flash.VisualDataObjects.ChartVisualAttributes;
import com.sydalia.renderer.flash.VisualDataObjects.VisualAttributesElement;

import java.util.ArrayList;
import java.util.List;

import org.jdom.Attribute;
import org.jdom.Element;

public class ChartElement
{
  private String type = null;

  private HorizontalAxisElement horizontalAxisElement = null;

  private VerticalAxisElement verticalAxisElement = null;

  private List<SeriesElement> SeriesList = new ArrayList<SeriesElement>();

  private DatasetElement datasetElement = null;

  /**
   * Each SeriesElement receives this flag when it is created. Only setType sets it: false for
   * "bar" and true for anything else, including a null type.
   */
  private boolean seriesXfield;

  private String m_chartGroupName;

  private LegendElement m_legendElement = null;

  private ChartVisualAttributes m_visualAttributes;


  public ChartElement()
  {
    super();
    m_visualAttributes = new ChartVisualAttributes();
    addLegendElement(m_visualAttributes.getLegendPosition(), m_visualAttributes.getLegendBgColor());
  }

  /**
   * Any attributes object that is not a ChartVisualAttributes, null included, is replaced by a
   * default ChartVisualAttributes.
   */
  public ChartElement(VisualAttributesElement visualAttributes)
  {
    super();
    if (visualAttributes instanceof ChartVisualAttributes)
      m_visualAttributes = (ChartVisualAttributes) visualAttributes;
    else
      m_visualAttributes = new ChartVisualAttributes();
    addLegendElement(m_visualAttributes.getLegendPosition(), m_visualAttributes.getLegendBgColor());
  }


  public void setSeriesXfield(boolean field)
  {
    this.seriesXfield = field;

  }

  public String getType()
  {
    return type;
  }

  public Attribute getTypeAttribute()
  {
    return new Attribute("type", type);
  }

  public void setType(String type)
  {
    this.type = type;
    if ( "bar".equals( type ) ) // series use the x field only for non-bar types
    	setSeriesXfield( false );
    else {
    	setSeriesXfield( true );
    }
  }

  /**
   * Replaces any earlier dataset. getItemList and getXmlElement later read the returned object, so
   * callers fill it in place.
   */
  public DatasetElement addDatasetElement()
  {
    datasetElement = new DatasetElement();
    return datasetElement;
  }

  public HorizontalAxisElement getHorizontalAxisElement()
  {
    return horizontalAxisElement;
  }

  public Element getHorizontalAxisXMLElement()
  {
    if (horizontalAxisElement != null)
    {
      return horizontalAxisElement.getXmlElement();
    }
    else
      return null;
  }

  public VerticalAxisElement getVerticalAxisElement()
  {
    return verticalAxisElement;
  }

  public Element getVerticalAxisXMLElement()
  {
    if (verticalAxisElement != null)
    {
      return verticalAxisElement.getXmlElement();
    }
    else
      return null;
  }

  public List<ItemElement> getItemList()
  {
    return datasetElement.getItemList();
  }

  public List<SeriesElement> getSeriesList()
  {
    return SeriesList;
  }

  public List<Element> getSeriesListXMLElement()
  {
    List<Element> elementSeriesList = new ArrayList<Element>();
    for (SeriesElement seriesElement : SeriesList)
    {
      elementSeriesList.add(seriesElement.getXmlElement());
    }
    return elementSeriesList;
  }

  public DatasetElement getDatasetElement()
  {
    return datasetElement;
  }

  /**
   * The axis title is read from the visual attributes at the time of this call. Each add replaces
   * the previous axis.
   */
  public void addHorizontalAxisElement(String categoryField)
  {
    horizontalAxisElement = new HorizontalAxisElement(categoryField, m_visualAttributes.getHAxisTitle());

  }

  public void addHorizontalAxisElement(String categoryField, String format, String range)
  {
    horizontalAxisElement = new HorizontalAxisElement(categoryField, m_visualAttributes.getHAxisTitle(), format, range);

  }

  public void addVerticalAxisElement(String categoryField)
  {
    verticalAxisElement = new VerticalAxisElement(categoryField, m_visualAttributes.getVAxisTitle());

  }

  public void addVerticalAxisElement(String categoryField, String format, String range)
  {
    verticalAxisElement = new VerticalAxisElement(categoryField, m_visualAttributes.getVAxisTitle(), format, range);
  }

  public void addVerticalAxisElement(String categoryField, String format, String range, String interval)
  {
    verticalAxisElement = new VerticalAxisElement(categoryField, m_visualAttributes.getVAxisTitle(), format, range,
        interval);
  }

  /**
   * The new series takes the current seriesXfield, so a later setType does not change series
   * already added.
   */
  public void addSeriesElement(String type, String yField, String displayName, String fill, String format)
  {
    SeriesList.add(new SeriesElement(type, yField, displayName, seriesXfield, fill, format));
  }

  // Legend
  private void addLegendElement(String legendPosition, String bgColor)
  {
    // The null guard means a legend is created only once; the constructors are its only callers.
    if (m_legendElement == null)
      m_legendElement = new LegendElement(legendPosition, bgColor);
  }

  // chart group element generation
  public void addChartGroupName(String name)
  {
    m_chartGroupName = name;
  }

  public LegendElement getLegendElement()
  {
    return m_legendElement;
  }

  public String getChartGroupName()
  {
    return m_chartGroupName;
  }

  public Element getLegendXMLElement()
  {
    if (m_legendElement != null)
    {
      return m_legendElement.getXmlElement();
    }
    else
      return null;
  }

  /**
   * Children are added in a fixed order: visual attributes, legend, chart group, horizontal axis,
   * vertical axis, each series, then the dataset. A fresh tree is built on every call.
   */
  public Element getXmlElement()
  {
    Element chart = new Element("chart");
    chart.setAttribute(getTypeAttribute());
    chart.addContent(m_visualAttributes.getXmlElement());
    chart.addContent(getLegendXMLElement());
    chart.addContent(setChartGroupName());
    chart.addContent(getHorizontalAxisXMLElement());
    chart.addContent(getVerticalAxisXMLElement());
    chart.addContent(getSeriesListXMLElement());
    chart.addContent(datasetElement.getXmlElement());
    return chart;
  }

  /**
   * Changes no state; it builds a chart_group element whose name attribute is the current
   * m_chartGroupName.
   */
  private Element setChartGroupName()
  {
    Element el = new Element("chart_group");
    el.setAttribute("name", m_chartGroupName);
    return el;
  }
}
