/*
 * Holds one color as a model code plus up to three float components and converts it between RGB,
 * HLS, YUV and a single-intensity Y model, all on a 0-255 scale. Colors enter through the
 * constructors, parseXmlColor (attributes of a color tag) or parseColor (name/value pairs), and
 * leave as text through toString and toXmlString or as a Java Color through getRGBColor.
 * getRGBColor and recolor route every conversion through RGB by chaining the static RGBtoHLS,
 * HLStoRGB, RGBtoYUV and YUVtoRGB functions. NaN marks a component that was not set.
 */
package com.dorlavik.component;

import tornetro.lib.AStrings;
import tornetro.lib.ATools;

import java.awt.Color;
import java.util.StringTokenizer;

/**
 *         Соханённый цвет
 *         Класс сохраняет цвет в определённой колоровой модели.
 *         Метод toXmlString возвращает XML-строку с цветом.
 *         Метод parseColor позволяет по строке выделить сохранённый цвета.
 */
public class CColor
{
    /**
     *         Возможный тип цветовой модели для хранимого цвета
     */
    public static final int COLOR_MODEL_UNDEFINED = -1;
    public static final int COLOR_MODEL_RGB = 0;
    public static final int COLOR_MODEL_HLS = 1;
    public static final int COLOR_MODEL_YUV = 2;
    public static final int COLOR_MODEL_Y = 3;

    /**
     * One of the COLOR_MODEL_ constants; it decides whether c1, c2, c3 are read as r/g/b, h/l/s or
     * y/u/v, and the Y model uses only c1.
     */
    public int model;
    public float c1, c2, c3;

    public CColor()
    {
        model = COLOR_MODEL_UNDEFINED;
        // An undefined model with NaN components is an empty color: recolor rejects it, and
        // getRGBColor turns it into black because Math.round(NaN) is 0.
        c1 = c2 = c3 = Float.NaN;
    }

    public CColor(int model, float c1, float c2, float c3)
        /**
         *         Создание цвета в заданной цветовой модели
         */
    {
        this.model = model;
        this.c1 = c1;
        this.c2 = c2;
        this.c3 = c3;
    }

    public CColor(Color color)
        /**
         *         Создание цвета по RGB-модели из цвета Java
         */
    {
        // Java color components are 0-255 integers, so the stored floats keep that scale; alpha is
        // dropped.
        this(COLOR_MODEL_RGB, color.getRed(), color.getGreen(), color.getBlue());
    }

    public Object clone()
    {
        return new CColor(model, c1, c2, c3);
    }

    public String toString()
    {
        switch (model) {
        case COLOR_MODEL_RGB:
            return "rgb:" + c1 + "," + c2 + "," + c3;
        case COLOR_MODEL_HLS:
            return "hls:" + c1 + "," + c2 + "," + c3;
        case COLOR_MODEL_YUV:
            return "yuv:" + c1 + "," + c2 + "," + c3;
        case COLOR_MODEL_Y:
            // The Y model prints only c1; undefined or unknown model codes print "undefined".
            return "y:" + c1;
        default:
            return "undefined";
        }
    }

    public String toXmlString()
    {
        StringBuffer result = new StringBuffer();
        // Components are rounded by ATools.iround and written under the attribute names
        // parseXmlColor reads, e.g. RGB (255, 128, 0) gives r="255" g="128" b="0"; an undefined
        // model yields an empty color element.
        result.append("<?xml version=\"1.0\"?><color");
        switch (model) {
        case COLOR_MODEL_RGB:
            result.append(" r=\"" + ATools.iround(c1)
                          + "\" g=\"" + ATools.iround(c2)
                          + "\" b=\"" + ATools.iround(c3) + '"');
            break;
        case COLOR_MODEL_HLS:
            result.append(" h=\"" + ATools.iround(c1)
                          + "\" l=\"" + ATools.iround(c2)
                          + "\" s=\"" + ATools.iround(c3) + '"');
            break;
        case COLOR_MODEL_YUV:
            result.append(" y=\"" + ATools.iround(c1)
                          + "\" u=\"" + ATools.iround(c2)
                          + "\" v=\"" + ATools.iround(c3) + '"');
            break;
        case COLOR_MODEL_Y:
            result.append(" y=\"" + ATools.iround(c1) + '"');
            break;
        }
        result.append("></color>");
        return result.toString();
    }

    /**
     * Top of the hue, lightness and saturation scale; hue is cut into six sectors of 255 / 6 =
     * 42.5 each.
     */
    private static final float H_MAX = 255.0f;

    public static float[] RGBtoHLS(float r, float g, float b)
        /**
         *         Преобразовать цвета из RGB в HLS-модель
         */
    {
        float[] result = new float[3];
        float d1 = 0, d2 = 0, sum = 0;
        float hStep = H_MAX / 6.0f;
        // Each bit records one comparison (4: b < r, 2: g < b, 1: r < g), which fixes the largest
        // and smallest channel; 7 would need r < g < b < r and cannot occur, and 0 means all three
        // channels are equal, giving a gray.
        int cmp = 0;
        if (b < r) cmp |= 4;
        if (g < b) cmp |= 2;
        if (r < g) cmp |= 1;
        switch (cmp) {
        case 0:
            result[0] = 0.0f;
            result[1] = r;
            result[2] = 0.0f;
            break;
        case 1:
            d1 = g - r;
            d2 = b - r;
            sum = g + r;
            result[0] = 2.0f * hStep;
            break;
        case 2:
            d1 = b - g;
            d2 = r - g;
            sum = b + g;
            result[0] = 4.0f * hStep;
            break;
        case 3:
            d1 = b - r;
            d2 = b - g;
            sum = b + r;
            result[0] = 3.0f * hStep;
            break;
        case 4:
            d1 = r - b;
            d2 = g - b;
            sum = r + b;
            result[0] = 0.0f;
            break;
        case 5:
            d1 = g - b;
            d2 = g - r;
            sum = g + b;
            result[0] = 1.0f * hStep;
            break;
        case 6:
            d1 = r - g;
            d2 = r - b;
            sum = r + g;
            result[0] = 5.0f * hStep;
            break;
        }
        if (cmp > 0) {
            // cmp > 0 means max > min, so d1 is nonzero. Example r=255, g=128, b=0: cmp is 4,
            // d1=255, d2=128, sum=255, so hue is 128 * 42.5 / 255 ≈ 21.33, lightness 127.5,
            // saturation 255.
            result[0] += d2 * hStep / d1;
            if (result[0] >= H_MAX) result[0] = 0.0f;
            result[1] = sum * 0.5f;
            // The spread is divided by max + min for dark colors and by 510 - (max + min) once
            // that sum reaches 256, keeping saturation on the 0-255 scale.
            result[2] = H_MAX * d1 / (sum >= H_MAX + 1.0f ? 2.0f * H_MAX - sum : sum);
        }
        return result;
    }

    public static float[] HLStoRGB(float h, float l, float s)
    {
        float[] result = new float[3];
        if (h > H_MAX) h = H_MAX;
        float hStep = H_MAX / 6.0f;
        // h = 255 gives sector 6, which is folded into sector 5 below.
        int diap = (int) (h / hStep);
        // h == H_MAX belongs to the last sector
        if (diap > 5) diap = 5;
        // d1 is half the spread between the largest and smallest channel, limited by the distance
        // of l from the nearer end of the scale; d2 grows across the sector from 0 to 2 * d1.
        float d1 = (l >= 128.0f ? H_MAX - l : l) * s / H_MAX;
        float min = l - d1;
        float max = l + d1;
        float d2 = (h - diap * hStep) * d1 * 2.0f / hStep;
        // Index 0 is red, 1 green, 2 blue. Continuing the RGBtoHLS example (h≈21.33, l=127.5,
        // s=255): sector 0, d1=127.5, min=0, max=255, d2=128, giving back (255, 128, 0).
        switch (diap) {
        case 0:
            result[2] = min;
            result[1] = min + d2;
            result[0] = max;
            break;
        case 1:
            result[2] = min;
            result[1] = max;
            result[0] = max - d2;
            break;
        case 2:
            result[2] = min + d2;
            result[1] = max;
            result[0] = min;
            break;
        case 3:
            result[2] = max;
            result[1] = max - d2;
            result[0] = min;
            break;
        case 4:
            result[2] = max;
            result[1] = min;
            result[0] = min + d2;
            break;
        case 5:
            result[2] = max - d2;
            result[1] = min;
            result[0] = max;
            break;
        }
        return result;
    }

    public static float[] RGBtoYUV(float r, float g, float b)
        /**
         *         Преобразовать цвета из RGB в YUV-модель
         */
    {
        float[] result = new float[3];
        // Luma uses the 0.299/0.587/0.114 weights; the chroma differences are scaled, passed
        // through ATools.median with -128 and 127, then offset by 128, so a gray input gets u = v
        // = 128.
        float y = 0.299f * r + 0.587f * g + 0.114f * b;
        result[0] = ATools.median(y, 0, 255);
        result[1] = ATools.median((b - y) * .565f, -128, 127) + 128.0f;
        result[2] = ATools.median((r - y) * .713f, -128, 127) + 128.0f;
        return result;
    }


    public static float[] YUVtoRGB(float y, float u, float v)
    {
        float[] result = new float[3];
        // Removing the 128 offset first means u = v = 128 reduces every channel to y.
        result[0] = ATools.median(y + 1.403f * (v - 128), 0, 255);
        result[1] = ATools.median(y - .344f * (u - 128) - .714f * (v - 128), 0, 255);
        result[2] = ATools.median(y + 1.770f * (u - 128), 0, 255);
        return result;
    }

    public Color getRGBColor()
        /**
         *         Получить реальный цвет, преобразовав цвет в RGB
         *         если это нужно
         */
    {
        float[] cc = { c1, c2, c3 };
        switch (model) {
        case COLOR_MODEL_HLS:
            cc = HLStoRGB(c1, c2, c3);
            break;
        case COLOR_MODEL_YUV:
            cc = YUVtoRGB(c1, c2, c3);
            break;
        case COLOR_MODEL_Y:
            // Neutral chroma 128 turns the single intensity into a gray with r = g = b = y.
            cc = YUVtoRGB(c1, 128, 128);
            break;
        }
        // The rounded components must fall in 0-255, since the Color constructor throws
        // IllegalArgumentException otherwise.
        return new Color(Math.round(cc[0]), Math.round(cc[1]),
                         Math.round(cc[2]));

    }

    public static CColor parseXmlColor(String color)
        /**
         * Выделить цвет в XML-строке, заданный в виде
         *         <color r="255" g="255" b="255"/>
         * или
         *         <color h="255" l="128" s="128"/>
         * или
         *         <color y="255" u="128" v="128"/>
         * или
         *         <color y="255"/>
         */
    {
        AStrings.Tag tag = AStrings.Tag.parse(color);
        if (tag == null) return null;
        float r = Float.NaN;
        float g = Float.NaN;
        float b = Float.NaN;
        float h = Float.NaN;
        float l = Float.NaN;
        float s = Float.NaN;
        float y = Float.NaN;
        float u = Float.NaN;
        float v = Float.NaN;
        try {
            // Each attribute is parsed on its own; a missing or non-numeric one throws inside its
            // try and stays NaN.
            r = Float.parseFloat(tag.attr("r"));
        }
        catch (Throwable t) {
        }
        try {
            g = Float.parseFloat(tag.attr("g"));
        }
        catch (Throwable t) {
        }
        try {
            b = Float.parseFloat(tag.attr("b"));
        }
        catch (Throwable t) {
        }
        try {
            h = Float.parseFloat(tag.attr("h"));
        }
        catch (Throwable t) {
        }
        try {
            l = Float.parseFloat(tag.attr("l"));
        }
        catch (Throwable t) {
        }
        try {
            s = Float.parseFloat(tag.attr("s"));
        }
        catch (Throwable t) {
        }
        try {
            y = Float.parseFloat(tag.attr("y"));
        }
        catch (Throwable t) {
        }
        try {
            u = Float.parseFloat(tag.attr("u"));
        }
        catch (Throwable t) {
        }
        try {
            v = Float.parseFloat(tag.attr("v"));
        }
        catch (Throwable t) {
        }
        // The first complete set wins in the order RGB, HLS, YUV; a lone y falls back to the Y
        // model, so y="200" u="10" yields Y 200 and u is ignored.
        if (!Float.isNaN(r) && !Float.isNaN(g) && !Float.isNaN(b))
            return new CColor((int) COLOR_MODEL_RGB, r, g, b);
        if (!Float.isNaN(h) && !Float.isNaN(l) && !Float.isNaN(s))
            return new CColor(COLOR_MODEL_HLS, h, l, s);
        if (!Float.isNaN(y) && !Float.isNaN(u) && !Float.isNaN(v))
            return new CColor(COLOR_MODEL_YUV, y, u, v);
        if (!Float.isNaN(y))
            return new CColor(COLOR_MODEL_Y, y, Float.NaN, Float.NaN);
        return null;
    }

    public static CColor parseColor(String color)
        /**
         * Выделить цвет, заданный парами "имя значение", например
         *         r:255 g:255 b:255   h:255 l:128 s:128      y:255 u:128 v:128 (порядок цветов
         *                                                    не важен)
         * или
         *         red:100 green:90   hue:200    lightness:50   saturation:10   intensity:40 chroma.red:0.2 chroma.blue:-0.3
         * Разделителями служат двоеточие, равно и пробел.
         */
    {
        if (color == null) return null;
        float r = Float.NaN;
        float g = Float.NaN;
        float b = Float.NaN;
        float h = Float.NaN;
        float l = Float.NaN;
        float s = Float.NaN;
        float y = Float.NaN;
        float u = Float.NaN;
        float v = Float.NaN;
        // Runs of ':', '=' and space count as one separator, so "r = 255", "r:255" and "r=255"
        // tokenize alike; tokens are then taken strictly in name/value pairs.
        StringTokenizer t = new StringTokenizer(color, ":= ");
        while (t.hasMoreTokens()) {
            String tok1 = t.nextToken();
            String tok2 = t.hasMoreTokens() ? t.nextToken() : null;
            // A trailing name with no value ends the scan.
            if (tok1 == null || tok2 == null) break;
            float value = Float.NaN;
            try {
                // Integer.decode accepts hex such as "0xFF" (255), which Float.parseFloat rejects;
                // when both succeed the float result overwrites, and when neither does the value
                // stays NaN.
                value = Integer.decode(tok2).intValue();
            }
            catch (Exception e) {
            }
            try {
                value = Float.parseFloat(tok2);
            }
            catch (Exception e) {
            }
            // Names match case-insensitively in short or long form; unknown names are skipped and
            // a repeated name keeps its last value. Example: "red=10 g:0x14 b 30" gives RGB (10,
            // 20, 30).
            if (tok1.equalsIgnoreCase("r") || tok1.equalsIgnoreCase("red"))
                r = value;
            else if (tok1.equalsIgnoreCase("g") || tok1.equalsIgnoreCase("green"))
                g = value;
            else if (tok1.equalsIgnoreCase("b") || tok1.equalsIgnoreCase("blue"))
                b = value;
            else if (tok1.equalsIgnoreCase("h") || tok1.equalsIgnoreCase("hue"))
                h = value;
            else if (tok1.equalsIgnoreCase("l") || tok1.equalsIgnoreCase("lightness"))
                l = value;
            else if (tok1.equalsIgnoreCase("s") || tok1.equalsIgnoreCase("saturation"))
                s = value;
            else if (tok1.equalsIgnoreCase("y") || tok1.equalsIgnoreCase("intensity"))
                y = value;
            else if (tok1.equalsIgnoreCase("u") || tok1.equalsIgnoreCase("chroma.red"))
                u = value;
            else if (tok1.equalsIgnoreCase("v") || tok1.equalsIgnoreCase("chroma.blue"))
                v = value;
        }
        if (!Float.isNaN(r) && !Float.isNaN(g) && !Float.isNaN(b))
            return new CColor((int) COLOR_MODEL_RGB, r, g, b);
        if (!Float.isNaN(h) && !Float.isNaN(l) && !Float.isNaN(s))
            return new CColor(COLOR_MODEL_HLS, h, l, s);
        if (!Float.isNaN(y) && !Float.isNaN(u) && !Float.isNaN(v))
            return new CColor(COLOR_MODEL_YUV, y, u, v);
        if (!Float.isNaN(y))
            return new CColor(COLOR_MODEL_Y, y, Float.NaN, Float.NaN);
        return null;
    }

    public static CColor recolor(CColor color, int newModel)
        /**
         * Преобразовать цвет в другую цветовую модель
         *         <code>newModel</code> и вернуть результат.
         */
    {
        // Null colors and model codes outside RGB..Y, including undefined, give null.
        if (color == null || color.model < CColor.COLOR_MODEL_RGB || color.model > CColor.COLOR_MODEL_Y)
            return null;
        // The argument itself is returned, not a copy, when no conversion is needed.
        if (color.model == newModel) return color;
        // Components start as NaN, so a newModel matching no case returns that model with all
        // components NaN.
        CColor result = new CColor();
        result.model = newModel;
        switch (newModel) {
        case CColor.COLOR_MODEL_RGB:
            switch (color.model) {
            case CColor.COLOR_MODEL_HLS:
            case CColor.COLOR_MODEL_YUV:
                float rgb[] = (color.model == CColor.COLOR_MODEL_HLS
                               ? CColor.HLStoRGB(color.c1, color.c2, color.c3)
                               : CColor.YUVtoRGB(color.c1, color.c2, color.c3));
                result.c1 = rgb[0];
                result.c2 = rgb[1];
                result.c3 = rgb[2];
                break;
            case CColor.COLOR_MODEL_Y:
                // Intensity becomes a gray, e.g. Y 200 gives RGB (200, 200, 200).
                result.c1 = result.c2 = result.c3 = color.c1;
                break;
            }
            break;
        case CColor.COLOR_MODEL_HLS:
            switch (color.model) {
            case CColor.COLOR_MODEL_RGB:
            case CColor.COLOR_MODEL_YUV:
                float cc[] = { color.c1, color.c2, color.c3 };
                if (color.model == CColor.COLOR_MODEL_YUV)
                    cc = CColor.YUVtoRGB(color.c1, color.c2, color.c3);
                cc = CColor.RGBtoHLS(cc[0], cc[1], cc[2]);
                result.c1 = cc[0];
                result.c2 = cc[1];
                result.c3 = cc[2];
                break;
            case CColor.COLOR_MODEL_Y:
                // A Y color maps to hue 255, lightness y and saturation 0.
                result.c1 = 255;
                result.c2 = color.c1;
                result.c3 = 0;
                break;
            }
            break;
        case CColor.COLOR_MODEL_YUV:
        case CColor.COLOR_MODEL_Y:
            switch (color.model) {
            case CColor.COLOR_MODEL_RGB:
            case CColor.COLOR_MODEL_HLS:
                float cc[] = { color.c1, color.c2, color.c3 };
                if (color.model == CColor.COLOR_MODEL_HLS)
                    cc = CColor.HLStoRGB(color.c1, color.c2, color.c3);
                // YUV and Y targets share this branch, so converting RGB or HLS to Y still stores
                // u and v in c2 and c3.
                cc = CColor.RGBtoYUV(cc[0], cc[1], cc[2]);
                result.c1 = cc[0];
                result.c2 = cc[1];
                result.c3 = cc[2];
                break;
            case CColor.COLOR_MODEL_YUV:
                result.c1 = color.c1;
                // YUV to Y keeps the intensity only and clears both chroma components.
                result.c2 = Float.NaN;
                result.c3 = Float.NaN;
                break;
            case CColor.COLOR_MODEL_Y:
                result.c1 = color.c1;
                // Y to YUV supplies neutral chroma 128.
                result.c2 = result.c3 = 128;
                break;
            }
            break;
        }
        return result;
    }
}
