/*
 * Stand-in for com.bbn.openmap.omGraphics.OMGraphicList of OpenMap (BBN's map toolkit is not served by Maven Central). This is a
 * plain stand-in, not the original: only the members the project calls, with simple own
 * implementations.
 */
package com.bbn.openmap.omGraphics;

import com.bbn.openmap.proj.Projection;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.List;

/**
 * An ordered list of graphics, generated and rendered together.
 */
public class OMGraphicList extends OMGraphic {

    private static final long serialVersionUID = 1L;

    private final List<OMGraphic> graphics = new ArrayList<OMGraphic>();

    public int size() {
        return graphics.size();
    }

    public void add(OMGraphic graphic) {
        graphics.add(graphic);
    }

    public OMGraphic getOMGraphicAt(int index) {
        return graphics.get(index);
    }

    public void setOMGraphicAt(OMGraphic graphic, int index) {
        graphics.set(index, graphic);
    }

    public OMGraphic removeOMGraphicAt(int index) {
        return graphics.remove(index);
    }

    @Override
    public boolean generate(Projection proj) {
        boolean any = false;
        for (OMGraphic graphic : graphics) {
            any |= graphic.generate(proj);
        }
        return any;
    }

    @Override
    public void render(Graphics g) {
        for (OMGraphic graphic : graphics) {
            graphic.render(g);
        }
    }
}
