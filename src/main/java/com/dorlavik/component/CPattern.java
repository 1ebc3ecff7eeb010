/*
 * Describes a 2D pattern shape (circle, rectangle, slanted rectangle, octagon, or a ring form of
 * each) with its size, thickness and optional center, and converts it to and from two string
 * forms. parsePattern tries the XML-tag form first and falls back to a key=value text form.
 * toString and toXmlString write those forms back, with values passed through ATools.iround.
 * Fields left NaN mean unset, and equals compares toString texts.
 */
package com.dorlavik.component;

import tornetro.lib.AStrings;
import tornetro.lib.ATools;

import java.util.StringTokenizer;

public class CPattern {
    public static final int PTN_UNDEFINED = -1;

    public static final int PTN_CIRCLE = 0;
    public static final int PTN_RECT = 1;
    public static final int PTN_RECT_SLANT = 2;
    public static final int PTN_OCTAGON = 3;
    public static final int PTN_CIRCLE_RING = 4;
    public static final int PTN_RECT_RING = 5;
    public static final int PTN_RECT_SLANT_RING = 6;
    public static final int PTN_OCTAGON_RING = 7;

    public static final int PTN_SHAPE_FIRST = PTN_CIRCLE;
    public static final int PTN_SHAPE_LAST = PTN_OCTAGON_RING;

    /**
     * parseShape returns the index here as the shape code, so this order must match the PTN_
     * constants 0..7.
     */
    public static final String []patternShapes = {
        "circle",
        "rect",
        "rectslant",
        "octagon",

        "ring",
        "rect_ring",
        "rectslant_ring",
        "octagon_ring"
    };

	/**
	 * width also holds the diameter or octagon size; hThickness is the only thickness for circle
	 * and octagon rings, and vThickness is used just by the rectangle rings.
	 */
	public int shape = PTN_UNDEFINED;
	public float width, height, hThickness, vThickness;
	public float centerX, centerY;

    {
    	// NaN marks each dimension and the center as unset: toString skips an unset center and
    	// isPatternCorrect rejects an unset required size.
    	width = height = centerX = centerY = hThickness = vThickness = Float.NaN;
    }


    public static CPattern parsePattern(String value) {
        CPattern result = parseXml(value);
        if(result == null) result = parseText(value);
        return result;
    }

    public CPattern() {
    }

    /**
     * Null or NaN arguments leave the current coordinate unchanged.
     */
    public void setCenter(Float xc, Float yc) {
		if(xc != null && !Float.isNaN(xc)) centerX = xc;
		if(yc != null && !Float.isNaN(yc)) centerY = yc;
    }

    public String toString() {
        // Writes the shape name, then short keys (d for circles and octagons, w/h for rectangles,
        // t or ht/vt for rings, xc/yc), a form parseText reads back.
        if(shape < PTN_SHAPE_FIRST || shape > PTN_SHAPE_LAST) return null;
        String result = patternShapes[shape];
        if(shape == PTN_CIRCLE || shape == PTN_CIRCLE_RING || shape == PTN_OCTAGON || shape == PTN_OCTAGON_RING )
        	result += " d=" + ATools.iround(width);
        else if(shape == PTN_RECT || shape == PTN_RECT_SLANT || shape == PTN_RECT_RING|| shape == PTN_RECT_SLANT_RING)
        	result += " w=" + ATools.iround(width) + " h=" + ATools.iround(height);
        if(shape == PTN_CIRCLE_RING || shape == PTN_OCTAGON_RING )
        	result += " t=" + ATools.iround(hThickness);
        else
        if(shape == PTN_RECT_RING || shape == PTN_RECT_SLANT_RING)
        	result += " ht=" + ATools.iround(hThickness) + " vt=" + ATools.iround(vThickness);
        if(!Float.isNaN(centerX)) result += " xc=" + ATools.iround(centerX);
        if(!Float.isNaN(centerY)) result += " yc=" + ATools.iround(centerY);
        return result;
    }

    public String toXmlString() {
        // Attribute names match what parseXml reads: diameter for circles, size for octagons,
        // width/height for rectangles, thickness or thickness-x/thickness-y for rings.
        if(shape < PTN_SHAPE_FIRST || shape > PTN_SHAPE_LAST) return null;

        StringBuffer result = new StringBuffer();
        result.append("<?xml version=\"1.0\"?>");
        result.append("<pattern type=\"2D\" shape=\"" + patternShapes[shape] + "\"");
        if(shape == PTN_CIRCLE || shape == PTN_CIRCLE_RING)
        	result.append(" diameter=\"" + ATools.iround(width) + "\"");
        else if(shape == PTN_RECT || shape == PTN_RECT_SLANT || shape == PTN_RECT_RING || shape == PTN_RECT_SLANT_RING)
        	result.append(" width=\"" + ATools.iround(width) + "\" height=\"" + ATools.iround(height) + "\"");
        else if(shape == PTN_OCTAGON || shape == PTN_OCTAGON_RING)
        	result.append(" size=\"" + ATools.iround(width) + "\"");
        if(shape == PTN_CIRCLE_RING || shape == PTN_OCTAGON_RING)
        	result.append(" thickness=\"" + ATools.iround(hThickness) + "\"");
        else if(shape == PTN_RECT_RING || shape == PTN_RECT_SLANT_RING)
        	result.append(" thickness-x=\"" + ATools.iround(hThickness) + "\" thickness-y=\"" + ATools.iround(vThickness) + "\"");
        if(!Float.isNaN(centerX))
        	result.append(" center-x=\"" + ATools.iround(centerX) + "\"");
        if(!Float.isNaN(centerY))
        	result.append(" center-y=\"" + ATools.iround(centerY) + "\"");
        result.append("></pattern>");
        return result.toString();
    }

    /**
     * Overloads rather than overrides Object.equals, so calls through equals(Object) do not reach
     * it. Values with the same iround output compare equal, and an undefined shape never equals
     * anything.
     */
    public boolean equals(CPattern ptn) {
        if(ptn == null) return false;
        String text = toString();
        return text != null && text.equals(ptn.toString());
    }


	/**
	 * Each factory sets the shape code and only the fields that shape uses, leaving the rest NaN;
	 * unlike parseText, nothing is validated.
	 */
	public static CPattern circlePattern(float diameter, Float xc, Float yc) {
		CPattern result = new CPattern();
    	result.shape = PTN_CIRCLE;
    	result.width = diameter;
		result.setCenter(xc, yc);
		return result;
	}

	public static CPattern rectPattern(float width, float height, Float xc, Float yc) {
		CPattern result = new CPattern();
    	result.shape = PTN_RECT;
    	result.width = width;
    	result.height = height;
		result.setCenter(xc, yc);
		return result;
	}

	public static CPattern rectSlantPattern(float width, float height, Float xc, Float yc) {
		CPattern result = new CPattern();
    	result.shape = PTN_RECT_SLANT;
    	result.width = width;
    	result.height = height;
		result.setCenter(xc, yc);
		return result;
	}

	public static CPattern octagonPattern(float size, Float xc, Float yc) {
		CPattern result = new CPattern();
    	result.shape = PTN_OCTAGON;
    	result.width = size;
		result.setCenter(xc, yc);
		return result;
	}

	public static CPattern circleRingPattern(float diameter, float thick, Float xc, Float yc) {
		CPattern result = new CPattern();
    	result.shape = PTN_CIRCLE_RING;
    	result.width = diameter;
    	result.hThickness = thick;
		result.setCenter(xc, yc);
		return result;
	}

	public static CPattern rectRingPattern(float width, float height, float hThick, float vThick, Float xc, Float yc) {
		CPattern result = new CPattern();
    	result.shape = PTN_RECT_RING;
    	result.width = width;
    	result.height = height;
    	result.hThickness = hThick;
    	result.vThickness = vThick;
		result.setCenter(xc, yc);
		return result;
	}

	public static CPattern rectSlantRingPattern(float width, float height, float hThick, float vThick, Float xc, Float yc) {
		CPattern result = new CPattern();
    	result.shape = PTN_RECT_SLANT_RING;
    	result.width = width;
    	result.height = height;
    	result.hThickness = hThick;
    	result.vThickness = vThick;
		result.setCenter(xc, yc);
		return result;
	}

	public static CPattern octagonRingPattern(float size, float thick, Float xc, Float yc) {
		CPattern result = new CPattern();
    	result.shape = PTN_OCTAGON_RING;
    	result.width = size;
    	result.hThickness = thick;
		result.setCenter(xc, yc);
		return result;
	}

    /**
     * Case-insensitive match against patternShapes; null or an unknown name gives PTN_UNDEFINED.
     */
    private static int parseShape(String shape) {
        if(shape == null) return PTN_UNDEFINED;
        for(int k = 0; k < patternShapes.length; k++)
            if(shape.equalsIgnoreCase(patternShapes[k])) return k;
        return PTN_UNDEFINED;
    }

    /**
     * Every dimension the shape uses must be present and positive; the center is not checked, and
     * unknown shape codes fail.
     */
    private static boolean isPatternCorrect(CPattern ptn) {
        if(ptn == null) return false;
        switch(ptn.shape) {
        case PTN_CIRCLE:
        case PTN_OCTAGON:
            return !Float.isNaN(ptn.width) && ptn.width > 0;
        case PTN_RECT:
        case PTN_RECT_SLANT:
            return !Float.isNaN(ptn.width) && ptn.width > 0 && !Float.isNaN(ptn.height) && ptn.height > 0;
        case PTN_CIRCLE_RING:
        case PTN_OCTAGON_RING:
            return !Float.isNaN(ptn.width) && ptn.width > 0 && !Float.isNaN(ptn.hThickness) && ptn.hThickness > 0;
        case PTN_RECT_RING:
        case PTN_RECT_SLANT_RING:
            return
	        	!Float.isNaN(ptn.width) && ptn.width > 0 && !Float.isNaN(ptn.height) && ptn.height > 0 && 
	        	!Float.isNaN(ptn.hThickness) && ptn.hThickness > 0 && !Float.isNaN(ptn.vThickness) && ptn.vThickness > 0;
        default:
            return false;
        }
    }

    private static CPattern parseText(String value) {
        if(value == null || value.length() == 0) return null;
        // Delimiters ':', '=' and space split both 'rect w=10 h=20' and 'rect:w:10:h:20' into a
        // shape name followed by key/value pairs taken two tokens at a time. A trailing key
        // without a value ends the loop, and unknown keys consume their value and are ignored.
        StringTokenizer strTok = new StringTokenizer(value, ":= ");
        if(!strTok.hasMoreTokens()) return null;
        CPattern result = new CPattern();
        result.shape = parseShape(strTok.nextToken());
        if(result.shape == PTN_UNDEFINED) return null;
        while(strTok.hasMoreTokens()) {
            String tok1 = strTok.nextToken();
            String tok2 = strTok.hasMoreTokens() ? strTok.nextToken() : null;
            if(tok1 == null || tok2 == null) break;
            float fvalue = Float.NaN;
            // Integer.decode runs first, so '0x10', which Float.parseFloat rejects, still gives
            // 16. When parseFloat succeeds it overrides, so '010' ends as 10, not octal 8. If both
            // fail, the value stays NaN.
            try {
                fvalue = Integer.decode(tok2).intValue();
            } catch (Exception ex) { };
            try {
                fvalue = Float.parseFloat(tok2);
            } catch (Exception ex) { };
            // Aliases cover both the toString short keys and the XML attribute names; a repeated
            // key keeps its last value.
            if(tok1.equalsIgnoreCase("diameter") || tok1.equalsIgnoreCase("d") ||
            		tok1.equalsIgnoreCase("width") || tok1.equalsIgnoreCase("w") ||
            		tok1.equalsIgnoreCase("size")) result.width = fvalue;
            else if(tok1.equalsIgnoreCase("height")|| tok1.equalsIgnoreCase("h")) result.height = fvalue;
            else if(tok1.equalsIgnoreCase("thickness") || tok1.equalsIgnoreCase("t") ||
            		tok1.equalsIgnoreCase("thickness-x") || tok1.equalsIgnoreCase("ht")) result.hThickness = fvalue;
            else if(tok1.equalsIgnoreCase("thickness-y") || tok1.equalsIgnoreCase("vt")) result.vThickness = fvalue;
            else if(tok1.equalsIgnoreCase("center-x") || tok1.equalsIgnoreCase("xc")) result.centerX = fvalue;
            else if(tok1.equalsIgnoreCase("center-y") || tok1.equalsIgnoreCase("yc")) result.centerY = fvalue;
        }
        // Returns null unless every required field of the shape is a positive number.
        return isPatternCorrect(result) ? result : null;
    }

    private static CPattern parseXml(String value) {
        if(value == null || value.length() == 0) return null;
        // Any null result here makes parsePattern fall back to parseText.
        AStrings.Tag tag = AStrings.Tag.parse(value);
        if(tag == null) return null;
        CPattern result = new CPattern();
        result.shape = parseShape(tag.attr("shape"));
        if(result.shape == PTN_UNDEFINED) return null;
        try {
        	// Required attributes are read per shape; an exception from any of them is caught
        	// below and discards the whole result.
        	if(result.shape == PTN_CIRCLE || result.shape == PTN_CIRCLE_RING)
        		result.width = Float.parseFloat(tag.attr("diameter"));
        	else if(result.shape == PTN_RECT || result.shape == PTN_RECT_SLANT || result.shape == PTN_RECT_RING || result.shape == PTN_RECT_SLANT_RING) {
        		result.width = Float.parseFloat(tag.attr("width"));
        		result.height = Float.parseFloat(tag.attr("height"));
        	} else if(result.shape == PTN_OCTAGON || result.shape == PTN_OCTAGON_RING)
        		result.width = Float.parseFloat(tag.attr("size"));
        	if(result.shape == PTN_CIRCLE_RING || result.shape == PTN_OCTAGON_RING)
        		result.hThickness = Float.parseFloat(tag.attr("thickness"));
        	else if(result.shape == PTN_RECT_RING || result.shape == PTN_RECT_SLANT_RING) {
        		result.hThickness = Float.parseFloat(tag.attr("thickness-x"));
        		result.vThickness = Float.parseFloat(tag.attr("thickness-y"));
        	}	
            // Center attributes are optional: their own catch leaves NaN when one is absent or
            // unparsable.
            try { result.centerX = Float.parseFloat(tag.attr("center-x")); } catch(Throwable t) {};
            try { result.centerY = Float.parseFloat(tag.attr("center-y")); } catch(Throwable t) {};
        } catch(Throwable ex) {
            return null;
        }
        // No isPatternCorrect check is applied here, so sizes of zero or below pass through from
        // XML input.
        return result;
    }
}
