/*
 * Contract for drawing a legend separator inside an area and returning a rectangle.
 */
package com.sydalia.fs.repgen.jasper;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

public interface LegendSeparator {
	public Rectangle2D draw(Graphics2D g2, Rectangle2D area);	
}
