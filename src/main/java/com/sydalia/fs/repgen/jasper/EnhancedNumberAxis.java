package com.sydalia.fs.repgen.jasper;

import com.sydalia.fs.reports.formats.BigNumberFormat;
import com.sydalia.fs.reports.formats.TimeNumberFormat;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.text.DecimalFormat;
import java.util.List;
import java.util.ListIterator;

import org.jfree.chart.axis.AxisState;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.NumberTick;
import org.jfree.chart.axis.NumberTickUnit;
import org.jfree.chart.axis.TickUnitSource;
import org.jfree.chart.axis.TickUnits;
import org.jfree.chart.event.AxisChangeEvent;
import org.jfree.chart.plot.PlotRenderingInfo;
import org.jfree.text.TextUtilities;
import org.jfree.ui.RectangleEdge;
import org.jfree.ui.RectangleInsets;
import org.jfree.ui.TextAnchor;

/**
 * This axis uses a big number formater to represent
 * different kind of big numbers such as 5,000,000 - 5M
 */
public class EnhancedNumberAxis extends NumberAxis
{
	/**
	 * This title is separate from the axis label: it is drawn above the plot area by drawTitle.
	 */
	private Font       m_titleFont    = DEFAULT_AXIS_LABEL_FONT;
	private transient Paint      m_titlePaint   = DEFAULT_AXIS_LABEL_PAINT;
	private RectangleInsets m_titleInsets = DEFAULT_AXIS_LABEL_INSETS;
	private String     m_title        = null;
    private boolean    isByteAxis     = false;

    /**
	 * Creates a new axis.
	 */
	public EnhancedNumberAxis()
	{
        this( null );
	}
	public EnhancedNumberAxis( String label, boolean less)
	{
        super( label );
        setStandardTickUnits( createCustomeTickUnits() );
        // Labels starting with "bytes" switch to binary (1024-based) tick sizes and byte
        // formatting.
        isByteAxis = label == null ? false : label.startsWith("bytes");
        createFormattedAxis( label, less );
	}

	public EnhancedNumberAxis( String label )
	{
   		super( label );
		setStandardTickUnits( createCustomeTickUnits() );
        isByteAxis = label == null ? false : label.startsWith("bytes");
        createFormattedAxis( label, false );
	}

	private void createFormattedAxis(String units, boolean less)
	{
        if (units != null)
        {
            // An "hh:mm:ss" label uses the shared duration format; all others use the big-number
            // format.
            if (units.equals("hh:mm:ss"))
            {
                TimeNumberFormat durationFormat = JasperReport.durationFormat;
                // Changes the format held in the shared JasperReport.durationFormat, so it affects
                // every axis using it.
                durationFormat.setLessThanSecond(less);
                setNumberFormatOverride(durationFormat);
                return;
            }
        }
		setNumberFormatOverride(new BigNumberFormat(this, isByteAxis));
	}

	/**
	 * Sets the title for the axis and sends an {@link AxisChangeEvent} to all
	 * registered listeners.
	 *
	 * @param title  the title (<code>null</code> permitted).
	 */
	public void setTitle(String title)
	{
		// Listeners are notified only when the title actually changes, including null to non-null
		// and back.
		if (m_title == null)
		{
			if (title != null)
			{
				m_title = title;
				notifyListeners(new AxisChangeEvent(this));
			}
		}
		else
		{
			if(!m_title.equals(title))
			{
				m_title = title;
				notifyListeners(new AxisChangeEvent(this));
			}
		}
	}

	/**
	 * Returns the title of the axis.
	 *
	 * @return The title (possibly <code>null</code>).
	 */
	public String getTitle()
	{
		return m_title;
	}

	/**
	 * Sets the font for the axis title and sends an {@link AxisChangeEvent}
	 * to all registered listeners.
	 *
	 * @param font  the font (<code>null</code> not permitted).
	 */
	public void setTitleFont(Font font)
	{
		if (font == null)
        {
			throw new IllegalArgumentException("setTitleFont(...): null font not permitted.");
        }

		if (!m_titleFont.equals(font))
		{
			m_titleFont = font;
			notifyListeners(new AxisChangeEvent(this));
		}
	}

	/**
	 * Returns the title font.
	 *
	 * @return The title font (never <code>null</code>).
	 */
	public Font getTitleFont()
	{
		return m_titleFont;
	}

	/**
	 * Sets the insets for the title and sends an {@link AxisChangeEvent}
	 * to all registered listeners.
	 *
	 * @param insets  the insets (<code>null</code> not permitted).
	 */
	public void setTitleInsets(RectangleInsets insets)
	{
		// A null insets throws NullPointerException here rather than IllegalArgumentException.
		if (!insets.equals(m_titleInsets))
		{
			m_titleInsets = insets;
			notifyListeners(new AxisChangeEvent(this));
		}
	}

	/**
	 * Returns the title insets.
	 *
	 * @return The title insets (never <code>null</code>).
	 */
	public RectangleInsets getTitleInsets()
	{
		return m_titleInsets;
	}

	/**
	 * Sets the paint used to draw the axis title and sends an
	 * {@link AxisChangeEvent} to all registered listeners.
	 *
	 * @param paint  the paint (<code>null</code> not permitted).
	 */
	public void setTitlePaint(Paint paint)
	{
		if (paint == null)
        {
			throw new IllegalArgumentException("Axis.setTitlePaint(...): null not permitted.");
        }

		if (!m_titlePaint.equals(paint))
		{
			m_titlePaint = paint;
			notifyListeners(new AxisChangeEvent(this));
		}
	}

	/**
	 * Returns the paint used to draw the axis title.
	 *
	 * @return The paint (never <code>null</code>).
	 */
	public Paint getTitlePaint()
	{
		return m_titlePaint;
	}

	/**
	 * Draws the axis on a Java 2D graphics device (such as the screen or a
	 * printer).
	 *
	 * @param g2  the graphics device (<code>null</code> not permitted).
	 * @param cursor  the cursor location (determines where to draw the axis).
	 * @param plotArea  the area within which the axes and data should be drawn.
	 * @param dataArea  the area within which the data should be drawn.
	 * @param edge  the axis location.
	 * @param plotState  collects information about the plot (<code>null</code>
	 *                   permitted).
	 *
	 * @return The axis state (never <code>null</code>).
	 */
	public AxisState draw(
		Graphics2D g2, double cursor, Rectangle2D plotArea, Rectangle2D dataArea,
		RectangleEdge edge, PlotRenderingInfo plotState)
	{
		AxisState state = super.draw(g2, cursor, plotArea, dataArea, edge, plotState );

		if (isVisible())
		{
			// The title is drawn after the standard axis so it is placed against the plot area,
			// not the axis cursor.
			state = drawTitle(getTitle(), g2, plotArea, edge, state);
		}

		return state;
	}

    public List<NumberTick> refreshTicks(Graphics2D g2, AxisState state, Rectangle2D dataArea, RectangleEdge edge)
    {
        List<NumberTick> freshTicks = super.refreshTicks(g2, state, dataArea, edge);

        //force the label 0 only if it happens to be with '.'
        ListIterator<NumberTick> i = freshTicks.listIterator();

        while(i.hasNext())
        {
            NumberTick tick = i.next();
            String name = tick.getText();

            //find the 0 tick label, in case '.' is the Value delimeter
            if (tick.getValue() == 0.0 && name.indexOf(".") != -1 && name.indexOf(":") == -1)
            {
                i.remove();

                TextAnchor textAnchor = tick.getTextAnchor();
                TextAnchor rotationAnchor = tick.getRotationAnchor();
                double angle = tick.getAngle();

                NumberTick replacementTick = new NumberTick(
                    new Integer (0),
                    "0",
                    textAnchor,
                    rotationAnchor,
                    angle
                );
                //add the new tick
                i.add(replacementTick);
                // The list iterator is used to remove and add in place, keeping the tick at the
                // same position.
                return freshTicks;
            }
        }
        return freshTicks;
    }

    protected void selectVerticalAutoTickUnit(Graphics2D g2, Rectangle2D dataArea, RectangleEdge edge)
    {
    	super.selectVerticalAutoTickUnit(g2, dataArea, edge);
        if( isByteAxis )
        {
            NumberTickUnit tu = getTickUnit();
            double size = 1.0;
            double sizeBytes = 1.0; //binary notation

            // Example: a tick size of 2,500,000 divides down to 2.5 with size 1,000,000 and
            // sizeBytes 1,048,576, giving a new tick size of 2,621,440 so ticks fall on binary
            // multiples.
            while(tu.getSize() / size >= 1000.0)
            {
                size *= 1000.0;
                sizeBytes *= 1024.0;
            }

            if( size != 1.0 )
            {
                double newSize = tu.getSize() / size * sizeBytes;
                NumberTickUnit newTU = new NumberTickUnit(newSize);
                // false, false: the tick unit is set without firing a change event and without
                // turning off auto tick selection.
                setTickUnit(newTU, false, false);
            }
        }
    }

    /**
     * Draws the axis label.
     *
     * @param label  the text for the label (<code>null</code> permitted).
     * @param g2  the graphics device.
     * @param plotArea  the rectangle used to draw the axes.
     * @param dataArea  the rectangle within which the data is drawn.
     * @param edge  the edge on which the axis appears.
     * @param state  state object for the axis.
     *
     * @return The updated state object.
     */
    protected AxisState drawLabel(String label, Graphics2D g2, Rectangle2D plotArea, Rectangle2D dataArea,
                                  RectangleEdge edge, AxisState state)
    {
        if (state == null)
            throw new IllegalArgumentException("Axis.drawLabel: null state not permitted.");

        if ((label == null) || (label.equals("")))
            return state;

        // On the right edge the label is rotated the other way from the superclass, reading
        // top-to-bottom, and the cursor moves right by its rotated width plus insets.
        if (edge == RectangleEdge.RIGHT)
        {
            Font font = getLabelFont();
            RectangleInsets insets = getLabelInsets();
            g2.setFont(font);
            g2.setPaint(getLabelPaint());
            FontMetrics fm = g2.getFontMetrics();
            Rectangle2D labelBounds = TextUtilities.getTextBounds(label, g2, fm);

            AffineTransform t = AffineTransform.getRotateInstance(getLabelAngle() + Math.PI / 2.0, labelBounds.getCenterX(), labelBounds.getCenterY());
            Shape rotatedLabelBounds = t.createTransformedShape(labelBounds);
            labelBounds = rotatedLabelBounds.getBounds2D();

            double labelx = state.getCursor() + insets.getLeft() + labelBounds.getWidth() / 2.0;
            double labely = dataArea.getY() + dataArea.getHeight() / 2.0;

            TextUtilities.drawRotatedString(label, g2, (float) labelx, (float) labely,
                                                TextAnchor.CENTER, getLabelAngle() - Math.PI / 2.0, TextAnchor.CENTER);

            state.cursorRight(insets.getLeft() + labelBounds.getWidth() + insets.getRight());
        }
        else
        {
            state = super.drawLabel(label, g2, plotArea, dataArea, edge, state);
        }

        return state;
    }

    /**
	 * Draws the axis title using the specified font and paint.
	 *
	 * @param title  the title (<code>null</code> permitted).
	 * @param g2  the graphics device.
	 * @param plotArea  the area within which the plot and axes should be drawn.
	 * @param edge  the axis location.
	 * @param state  axis state object.
	 *
	 * @return The axis state object.
	 */
	protected AxisState drawTitle(
		String title, Graphics2D g2, Rectangle2D plotArea, RectangleEdge edge, AxisState state)
	{
		if ((title == null) || (title.equals("")))
        {
			return state;
        }

		Font titleFont = getTitleFont();
		RectangleInsets titleInsets = getTitleInsets();

		g2.setFont(titleFont);
		g2.setPaint( getTitlePaint() );

  		Rectangle2D titleBounds = titleFont.getStringBounds(title, g2.getFontRenderContext());

		if (edge == RectangleEdge.LEFT)
		{

    		float xx = (float) (plotArea.getX() + titleInsets.getLeft() +  getTickLabelInsets().getLeft() );
			// Titles sit 10 px above the plot area: left-aligned on a left axis, right-aligned
			// otherwise.
			float yy = (float) ( plotArea.getY() - 10D);

			g2.drawString(title, xx, yy);
		}
		else
		{

    		float xx = (float) ( plotArea.getMaxX() - titleInsets.getRight() - titleBounds.getWidth() );
			float yy = (float) (plotArea.getMinY() - 10D);

			g2.drawString( title, xx, yy);
		}

		return state;
	}

    /**
     * Extends the standard tick units with 5 and 50 multiples up to 5e18 so very large values
     * still get a unit. The cast assumes the standard source is a TickUnits.
     */
    private TickUnitSource createCustomeTickUnits()
    {
        TickUnits units = (TickUnits) getStandardTickUnits();
        units.add(new NumberTickUnit( 5000000000000.0D, new DecimalFormat("#,###,###,###,##0")));
        units.add(new NumberTickUnit( 50000000000000.0D, new DecimalFormat("#,###,###,###,##0")));
        units.add(new NumberTickUnit( 500000000000000.0D, new DecimalFormat("#,###,###,###,##0")));
        units.add(new NumberTickUnit( 5000000000000000.0D, new DecimalFormat("#,###,###,###,###,##0")));
        units.add(new NumberTickUnit( 50000000000000000.0D, new DecimalFormat("#,###,###,###,###,##0")));
        units.add(new NumberTickUnit( 500000000000000000.0D, new DecimalFormat("#,###,###,###,###,##0")));
        units.add(new NumberTickUnit( 5000000000000000000.0D, new DecimalFormat("#,###,###,###,###,###,##0")));
        return units;
    }
}
