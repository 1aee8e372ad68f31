package com.sydalia.fs.repgen.gis;

import com.bbn.openmap.omGraphics.OMTextLabeler;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;

/**
 * Text label drawn over a yellow circle sized to the text height.
 */
public class CircleTextLabeler extends OMTextLabeler {
	private static final long serialVersionUID = 1L;

	public CircleTextLabeler(String stuff)
	{super(stuff);}

    public CircleTextLabeler(String stuff, int just)
    {
	super(stuff,just);
    }

  /**
   * Constructor with a String, a font and a justification.
   * @param stuff puts a String in the box.
   * @param just justification to place label relative to the 
   *             location coordinate point.
   * @param font the font for the text label
   */
  public CircleTextLabeler(String stuff, Font font, int just)
    {
      super(stuff,font,just);
    }
	
  @Override
  public synchronized void render(Graphics g){
	super.render(g);
	Rectangle rect = polyBounds.getBounds();
	
	// Radius is half the text height, e.g. height 14 gives a 28-pixel circle centred on pt.
	int radius = rect.height/2;
	// x1 and y1 represent the point of the upper-left corner of the circle bounding rectangle
	int x1 = pt.x-radius;
	int y1 = pt.y-radius;
	// x2 and y2 represent the point of the lower-right corner of the circle bounding rectangle
	int x2 = pt.x+radius;
	int y2 = pt.y+radius;
	
	GeneralPath generalShape=new GeneralPath(new Ellipse2D.Float(Math.min(x2,x1), 
			Math.min(y2,y1),
			Math.abs(x2-x1),
			Math.abs(y2-y1)
				));
    setShape(generalShape);
    setFillPaint(Color.YELLOW);
    super.render(g);
  }
}
