/*
 * Holds one on/off flag per side and draws the chosen sides of a rectangle as lines. By default
 * the left, right and bottom sides are drawn and the top is not, which gives an outline open at
 * the top.
 */
package com.sydalia.fs.repgen.jasper;

import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;

public class OutlineRectangle {

	// boolean fields that hold the state of each of the four outlines.
	private boolean m_drawBottom = true;
	private boolean m_drawLeft = true;
	private boolean m_drawRight = true;
	private boolean m_drawTop = false;

	
	/**
	 * Sets all four flags at once, for example to false before turning on single sides.
	 */
	public void setAllOutlineFlagsTo(boolean value) {
		m_drawBottom = value;
		m_drawLeft = value;
		m_drawRight = value;
		m_drawTop = value;
	}
	
	public void setDrawBottom(boolean drawOutlineBottom) {
		m_drawBottom = drawOutlineBottom;
	}

	public boolean isDrawBottom() {
		return m_drawBottom;
	}

	public void setDrawLeft(boolean drawOutlineLeft) {
		m_drawLeft = drawOutlineLeft;
	}

	public boolean isDrawLeft() {
		return m_drawLeft;
	}

	public void setDrawRight(boolean drawOutlineRight) {
		m_drawRight = drawOutlineRight;
	}

	public boolean isDrawRight() {
		return m_drawRight;
	}

	public void setDrawTop(boolean drawOutlineTop) {
		m_drawTop = drawOutlineTop;
	}

	public boolean isDrawTop() {
		return m_drawTop;
	}

	/**
	 * Each side is stroked with the current paint and stroke of g2. One Line2D object is reused
	 * for all four sides because g2.draw renders it at the moment of the call.
	 */
	public void draw(Graphics2D g2, Rectangle2D area)
	{
		double x1 = area.getMinX();
		double x2 = area.getMaxX();
		
		double y1 = area.getMinY();
		double y2 = area.getMaxY();

		Line2D line = new Line2D.Double();
		if (isDrawTop()) {
			line.setLine(x1, y1, x2, y1);
			g2.draw(line);
		}
		if (isDrawBottom()) {
			line.setLine(x1, y2, x2, y2);
			g2.draw(line);
		}
		if (isDrawLeft()) {
			line.setLine(x1, y1, x1, y2);
			g2.draw(line);
		}
		if (isDrawRight()) {
			line.setLine(x2, y1, x2, y2);
			g2.draw(line);
		}		
	}
	
}
