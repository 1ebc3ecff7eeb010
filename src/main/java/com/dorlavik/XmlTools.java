/*
 * Static helpers that read and write typed values (boolean, integer, float, color, point) as
 * string attributes of a DOM element. Each getter returns its default when the element or name is
 * null or the name is empty, and, except for booleans, when the text fails to parse; each setter
 * then does nothing. Setters write text in the form the matching getter reads: colors as "0x" hex,
 * points as "X,Y".
 */
package com.dorlavik;

import java.awt.Color;
import java.awt.Point;

import org.w3c.dom.Element;

public class XmlTools
{
    public static boolean getBooleanAttr(Element xml, String attrName, boolean defValue)
    {
        if (xml == null || attrName == null || attrName.length() == 0) return defValue;
        String s = xml.getAttribute(attrName);
        // Matching is exact and case-sensitive: only "true", "yes" or "1" give true and any other
        // text gives false, so defValue is reached only through the guard above.
        return "true".equals(s) || "yes".equals(s) || "1".equals(s);
    }

    public static int getIntAttr(Element xml, String attrName, int defValue)
    {
        if (xml == null || attrName == null || attrName.length() == 0) return defValue;
        int result = defValue;
        try {
            // Long.decode accepts decimal, "0x"/"#" hex and leading-zero octal, so "0x1F" gives 31
            // and "010" gives 8; the cast keeps the low 32 bits, and a parse error leaves
            // defValue.
            result = (int) Long.decode(xml.getAttribute(attrName)).longValue();
        } catch (Throwable t) {
        }
        return result;
    }

    public static float getFloatAttr(Element xml, String attrName, float defValue)
        // Exactly as for integers, but for float type
    {
        if (xml == null || attrName == null || attrName.length() == 0) return defValue;
        float result = defValue;
        try {
            result = Float.parseFloat(xml.getAttribute(attrName));
        } catch (Throwable t) {
        }
        return result;
    }

    public static java.awt.Color getColorAttr(Element xml, String attrName, java.awt.Color defValue)
        // Decode integer numeric attribute in form "0xRRGGBB"
    {
        if (xml == null || attrName == null || attrName.length() == 0) return defValue;
        int i = -1;
        try {
            i = (int) Long.decode(xml.getAttribute(attrName)).longValue();
        } catch (Throwable t) {
        }
        // Bits 16-23, 8-15 and 0-7 become red, green and blue: "0xFF8000" is 16744448, giving
        // (255, 128, 0); a negative value, including the -1 left by a failed parse, returns
        // defValue.
        return i >= 0 ? new java.awt.Color((i >> 16) & 0xff, (i >> 8) & 0xff, i & 0xff) : defValue;
    }

    public static java.awt.Point getPointAttr(Element xml, String attrName, int defX, int defY)
        // Decode point attribute in form "X,Y"
    {
        java.awt.Point result = new java.awt.Point(defX, defY);
        if (xml == null || attrName == null || attrName.length() == 0) return result;
        String s = xml.getAttribute(attrName);
        // Only the first comma splits; both halves go to Long.decode untrimmed, so "10,0x14" gives
        // (10, 20) while "10, 20" fails on the space and restores both defaults.
        int p = s.indexOf(',');
        if (p == -1) return result;
        try {
            result.x = (int) Long.decode(s.substring(0, p)).longValue();
            result.y = (int) Long.decode(s.substring(p + 1)).longValue();
        } catch (Throwable t) {
            result.x = defX;
            result.y = defY;
        }
        return result;
    }


    public static void setBooleanAttr(Element xml, String attrName, boolean value)
    {
        if (xml == null || attrName == null || attrName.length() == 0) return;
        xml.setAttribute(attrName, value ? "true" : "false");
    }

    public static void setIntAttr(Element xml, String attrName, int value)
    {
        if (xml == null || attrName == null || attrName.length() == 0) return;
        xml.setAttribute(attrName, Integer.toString(value));
    }

    public static void setFloatAttr(Element xml, String attrName, float value)
        // Exactly as for integers, but for float type
    {
        if (xml == null || attrName == null || attrName.length() == 0) return;
        xml.setAttribute(attrName, "" + value);
    }

    public static void setColorAttr(Element xml, String attrName, java.awt.Color value)
        // Encode color as integer numeric attribute in form "0xRRGGBB"
    {
        if (xml == null || attrName == null || attrName.length() == 0) return;
        // The mask drops alpha and toHexString omits leading zeros: pure blue is written "0xff",
        // which getColorAttr decodes to 255 and so back to (0, 0, 255).
        xml.setAttribute(attrName, "0x" + Integer.toHexString(value.getRGB() & 0xffffff));
    }

    public static void setPointAttr(Element xml, String attrName, java.awt.Point value)
        // Encode point attribute in form "X,Y"
    {
        if (xml == null || attrName == null || attrName.length() == 0) return;
        xml.setAttribute(attrName, Integer.toString(value.x) + ',' + Integer.toString(value.y));
    }
}
