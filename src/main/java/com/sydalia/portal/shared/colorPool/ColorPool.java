package com.sydalia.portal.shared.colorPool;

import java.awt.Color;

import org.jdom.Element;

/**
 * The fixed chart palette. A pool key is "color" followed by an index ("color3"); the index
 * cycles over the palette. Field colors may also be given directly as "#RRGGBB" or "0xRRGGBB".
 */
public class ColorPool
{
	public static final String COLOR_KEY_PREFIX = "color";

	private static final String[] COLORS = {
		"ff0000","00ff00","0000ff","ffff00","ff00ff","00ffff",
		"800000","008000","000080","808000","800080","008080","808080",
		"c00000","00c000","0000c0","c0c000","c000c0","00c0c0","c0c0c0",
		"400000","004000","000040","404000","400040","004040","404040",
		"200000","002000","000020","202000","200020","002020","202020",
		"600000","006000","000060","606000","600060","006060","606060",
		"a00000","00a000","0000a0","a0a000","a000a0","00a0a0","a0a0a0",
		"e00000","00e000","0000e0","e0e000","e000e0","00e0e0","e0e0e0"
	};

	/**
	 * @param strKey pool key, e.g. "color3"; a key without a valid index gives the first color
	 */
	public static Color getColorByKey(String strKey)
	{
		int intIndex = 0;
		try {
			intIndex = Integer.parseInt(strKey.substring(COLOR_KEY_PREFIX.length()).trim());
		} catch (Exception e) {
			intIndex = 0;
		}
		intIndex = Math.abs(intIndex) % COLORS.length;
		return new Color(Integer.parseInt(COLORS[intIndex], 16));
	}

	/**
	 * @param elxField field element; its "color" attribute is a pool key or a hex color
	 * @return the color of the field; the first pool color if it has none
	 */
	public static Color getFieldColorByXmlElement(Element elxField)
	{
		String strColor = elxField.getAttributeValue("color");
		if (strColor == null || "".equals(strColor.trim())) {
			return getColorByKey(COLOR_KEY_PREFIX + "0");
		}
		strColor = strColor.trim();
		if (strColor.startsWith(COLOR_KEY_PREFIX)) {
			return getColorByKey(strColor);
		}
		try {
			if (strColor.startsWith("#")) {
				return new Color(Integer.parseInt(strColor.substring(1), 16));
			}
			if (strColor.startsWith("0x")) {
				return new Color(Integer.parseInt(strColor.substring(2), 16));
			}
		} catch (NumberFormatException e) {
			// not a hex color
		}
		return getColorByKey(COLOR_KEY_PREFIX + "0");
	}
}
