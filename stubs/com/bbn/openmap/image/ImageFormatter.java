/*
 * Stand-in for com.bbn.openmap.image.ImageFormatter of OpenMap (BBN's map toolkit is not served by Maven Central). This is a
 * plain stand-in, not the original: only the members the project calls, with simple own
 * implementations.
 */
package com.bbn.openmap.image;

import java.awt.image.BufferedImage;

/**
 * Turns a map image into the bytes of some image format.
 */
public interface ImageFormatter {

    byte[] formatImage(BufferedImage image);

    ImageFormatter makeClone();

    String getFormatLabel();
}
