package com.zennovio.plugins;

import tornetro.APlugin;
import tornetro.ASystem;
import tornetro.javac.SunJavaCompiler;
import tornetro.lib.AImage;
import tornetro.lib.AImageTools;
import tornetro.lib.HtmlPage;

import com.dorlavik.component.CColor;
import com.dorlavik.image.Tools;

import java.io.FileWriter;

/**
 * Вспомогательные методы для плагинов.
 */

public class Creators implements APlugin {

    /**
     * Default fill color as XML: white, with every component at 255.
     */
    private static final String IMAGE_DEFAULT_COLOR = "<?xml version=\"1.0\"?><color r=\"255\" g=\"255\" b=\"255\"/>";

    /**
     * Плагин для создания изображения
     * @param width ширина
     * @param height высота
     * @param mode способ хранения значений
     * @param color цвет
     * @return изображение
     */
    public static AImage createImage(int width, int height, String mode, String color){
        return (AImageTools.createImage(width, height, mode, color));
    }

    /**
     * The generated snippets refer to this field by the name image, so renaming it breaks them.
     */
    public static class createImageContext {
        public AImage image;
    }
    /**
     * Плагин для создания изображения в виде уровней серого
     * @param width ширина
     * @param height высота
     * @param formula формула, по которой  вычисляются значения
     * @return изображение
     */
    public static AImage createGrayImage(int width, int height, String formula) throws Exception {
        // An empty or blank formula returns the plain white "s8" image without compiling anything.
        if (formula == null || formula.trim().length() == 0) return (AImageTools.createImage(width, height, "s8", IMAGE_DEFAULT_COLOR));
        createImageContext c = new createImageContext();
        c.image = AImageTools.createImage(width, height, "s8", IMAGE_DEFAULT_COLOR);
        StringBuffer buff = new StringBuffer();
        // Helper names start with ____ so they do not clash with names a formula may use; the
        // formula sees x, y and image. Pixels are filled row by row, so ____c equals y*width + x.
        buff.append("int ____w= image.getWidth(), ____h= image.getHeight(), ____c= 0;\n").
            append("byte[] ____data= new byte[____w*____h];\n").
            append("for (int y=0;y<____h;y++)\n").
            append("  for (int x=0;x<____w;x++)\n").
            append("    ____data[____c++]= (byte)((int)(").append(formula).append("));\n").
            append("image.writeComponent(____data,0);");
        SunJavaCompiler compiler = new SunJavaCompiler();
        compiler.evalVoid(buff.toString(), c);
        return c.image;
    }//createGrayImage
    /**
     * Плагин для создания цветных изображений
     * @param width ширина
     * @param height высота
     * @param colorMode способ цветового кодирования
     * @param formula1 формула для первого канала
     * @param formula2 формула для второго канала
     * @param formula3 формула для третьего канала
     * @return изображение
     */
    public static AImage createColorImage(int width, int height, String colorMode /* =RGB8; enum[RGB8]=RGB8; enum[YUV8]=YUV8; enum[HLS8]=HLS8 */,
                                          String formula1, String formula2, String formula3) throws Exception {
        String cmode = "";
        CColor iniColor = CColor.
            parseXmlColor(IMAGE_DEFAULT_COLOR);
        // Only these three modes are recognized. Any other value leaves cmode empty and the white
        // color unconverted.
        if ("RGB8".equals(colorMode)) {
            cmode = "RGB8";
            iniColor= CColor.recolor(iniColor, 0);
        } else if ("YUV8".equals(colorMode)) {
            cmode = "YUV8";
            iniColor= CColor.recolor(iniColor, 2);
        } else if ("HLS8".equals(colorMode)) {
            cmode = "HLS8";
            iniColor= CColor.recolor(iniColor, 1);
        }
        createImageContext c = new createImageContext();
        c.image = AImageTools.createImage(width, height, cmode, null);
        // A channel with a blank formula is filled with a constant: the matching component of
        // white, converted to the chosen mode and rounded.
        boolean e1 = formula1 != null && formula1.trim().length() > 0;
        boolean e2 = formula2 != null && formula2.trim().length() > 0;
        boolean e3 = formula3 != null && formula3.trim().length() > 0;
        StringBuffer buff = new StringBuffer();
        // All three planes are filled in one pass. ____c advances only after the third channel, so
        // the three channels share the same pixel index.
        buff.append("int ____w= image.getWidth(), ____h= image.getHeight(), ____c= 0;\n").
            append("byte[]\n").
            append("  ____c0= new byte[____w*____h],\n").
            append("  ____c1= new byte[____w*____h],\n").
            append("  ____c2= new byte[____w*____h];\n").
            append("for (int y=0;y<____h;y++)\n").
            append("  for (int x=0;x<____w;x++) {\n").
            append("    ____c0[____c]= (byte)((int)(").append(e1?formula1:Integer.toString(Math.round(iniColor.c1))).append("));\n").
            append("    ____c1[____c]= (byte)((int)(").append(e2?formula2:Integer.toString(Math.round(iniColor.c2))).append("));\n").
            append("    ____c2[____c++]= (byte)((int)(").append(e3?formula3:Integer.toString(Math.round(iniColor.c3))).append("));\n").
            append("  }\n").
            append("image.writeComponent(____c0,0);\n").
            append("image.writeComponent(____c1,1);\n").
            append("image.writeComponent(____c2,2);");
        SunJavaCompiler compiler = new SunJavaCompiler();
        compiler.evalVoid(buff.toString(), c);
        return c.image;
    }//createColorImage

    public static class createDoublesContext {
        public double[] data;
    }
    /**
     * Плагин для создания массива чисел с двойной плавающей точкой точностью
     * @param length размер массива
     * @param formula формула, по которой  вычисляются значения
     * @return массив
     */
    public static double[] createDoubleArrayFormula(
        int length, String formula) throws Exception {
        // A blank formula returns zeros without compiling; the other array creators below behave
        // the same way.
        if (formula == null || formula.trim().length() == 0)
            return (new double[length]);
        createDoublesContext c = new createDoublesContext();
        c.data = new double[length];
        SunJavaCompiler compiler = new SunJavaCompiler();
        // The length is written into the source as a literal, and the formula sees i and data. The
        // other array creators follow the same pattern.
        compiler.evalVoid(
            "for (int i=0;i<"+Integer.toString(length)+";i++) " +
            "data[i]= (double)("+formula+");", c);
        return c.data;
    }//createDoubleArrayFormula

    public static class createFloatsContext {
        public float[] data;
    }
    /**
     * Плагин для создания массива чисел с плавающей точкой точностью
     * @param length размер массива
     * @param formula формула, по которой  вычисляются значения
     * @return массив
     */
    public static float[] createFloatArrayFormula(
        int length, String formula) throws Exception {
        if (formula == null || formula.trim().length() == 0)
            return (new float[length]);
        createFloatsContext c = new createFloatsContext();
        c.data = new float[length];
        SunJavaCompiler compiler = new SunJavaCompiler();
        compiler.evalVoid(
            "for (int i=0;i<"+Integer.toString(length)+";i++) " +
            "data[i]= (float)("+formula+");", c);
        return c.data;
    }//createFloatArrayFormula

    public static class createLongsContext {
        public long[] data;
    }
    /**
     * Плагин для создания массива целых чисел длинной точностью
     * @param length размер массива
     * @param formula формула, по которой  вычисляются значения
     * @return массив
     */
    public static long[] createLongArrayFormula(
        int length, String formula) throws Exception {
        if (formula == null || formula.trim().length() == 0)
            return (new long[length]);
        createLongsContext c = new createLongsContext();
        c.data = new long[length];
        SunJavaCompiler compiler = new SunJavaCompiler();
        compiler.evalVoid(
            "for (int i=0;i<"+Integer.toString(length)+";i++) " +
            "data[i]= (long)("+formula+");", c);
        return c.data;
    }//createLongArrayFormula

    public static class createIntsContext {
        public int[] data;
    }
    /**
     * Плагин для создания массива целых чисел
     * @param length размер массива
     * @param formula формула, по которой  вычисляются значения
     * @return массив
     */
    public static int[] createIntArrayFormula(
        int length, String formula) throws Exception {
        if (formula == null || formula.trim().length() == 0)
            return (new int[length]);
        createIntsContext c = new createIntsContext();
        c.data = new int[length];
        SunJavaCompiler compiler = new SunJavaCompiler();
        compiler.evalVoid(
            "for (int i=0;i<"+Integer.toString(length)+";i++) " +
            "data[i]= (int)("+formula+");", c);
        return c.data;
    }//createIntArrayFormula

    public static class createShortsContext {
        public short[] data;
    }
    /**
     * Плагин для создания массива коротких целых чисел
     * @param length размер массива
     * @param formula формула, по которой  вычисляются значения
     * @return массив
     */
    public static short[] createShortArrayFormula(
        int length, String formula) throws Exception {
        if (formula == null || formula.trim().length() == 0)
            return (new short[length]);
        createShortsContext c = new createShortsContext();
        c.data = new short[length];
        SunJavaCompiler compiler = new SunJavaCompiler();
        // The cast wraps out-of-range values, so 40000 is stored as -25536.
        compiler.evalVoid(
            "for (int i=0;i<"+Integer.toString(length)+";i++) " +
            "data[i]= (short)("+formula+");", c);
        return c.data;
    }//createShortArrayFormula

    public static class createBytesContext {
        public byte[] data;
    }
    /**
     * Плагин для создания массива маленьких целых чисел
     * @param length размер массива
     * @param formula формула, по которой  вычисляются значения
     * @return массив
     */
    public static byte[] createByteArrayFormula(
        int length, String formula) throws Exception {
        if (formula == null || formula.trim().length() == 0)
            return (new byte[length]);
        createBytesContext c = new createBytesContext();
        c.data = new byte[length];
        SunJavaCompiler compiler = new SunJavaCompiler();
        // The cast wraps out-of-range values, so 200 is stored as -56.
        compiler.evalVoid(
            "for (int i=0;i<"+Integer.toString(length)+";i++) " +
            "data[i]= (byte)("+formula+");", c);
        return c.data;
    }//createByteArrayFormula

    /**
     * Плагин для создания целого числа
     * @param value - значение числе
     * @return целое число
     */
    public static int createInt(int value){
        // Returns its argument unchanged; the creators below do the same for their own types.
        return value;
    }
    /**
     * Плагин для создания маленького целого числа
     * @param value - значение числе
     * @return целое число
     */
    public static byte createByte(byte value){
        return value;
    }
    /**
     * Плагин для создания короткого целого числа
     * @param value - значение числе
     * @return целое число
     */
    public static short createShort(short value){
        return value;
    }
    /**
     * Плагин для создания длинного целого числа
     * @param value - значение числе
     * @return целое число
     */
    public static long createLong(long value){
        return value;
    }
    /**
     * Плагин для создания строки
     * @param value - значение строки
     * @return строка
     */
    public static String createString(String value /* t=text */){
        return value;
    }
    /**
     * Плагин для создания текста
     * @param value - значение строки
     * @return текст
     */
    public static String createText(String value){
        return value;
    }
    /**
     * Плагин для создания действительного числа с плавающей точкой двойной точности
     * @param value - значение числе
     * @return число
     */
    public static double createDouble(double value){
        return value;
    }
    /**
     * Плагин для создания действительного числа с плавающей точкой
     * @param value - значение числе
     * @return число
     */
    public static float createFloat(float value){
        return value;
    }
    /**
     * Плагин для создания логического значения
     * @param value - логическое значение
     * @return логическое значение
     */
    public static boolean createBoolean(boolean value){
        return value;
    }

    /**
     * Плагин для создания HTML-строки
     * @param value - строка (возможно - имеющая представление в виде HTML-кода)
     * @return та же строка
     */
    public static String createHtmlString(String value){
        return value;
    }

    /**
     * Плагин для создания веб-страницы на основе строки, в которой содержатся HTML-теги и изображения
     *
     * @param value - значение строки
     * @param image - изображение
     * @return веб-страница со строкой и картинкой
     */

    public static HtmlPage createHtmlPageWithImage(String value, AImage image) throws Exception {
        HtmlPage p = new HtmlPage(ASystem.getEnv());
        // The image is written first, as inputImage.jpg in the page directory. The img tag refers
        // to it by that relative name, so both files must stay in the same directory.
        com.dorlavik.image.Tools.saveToFile(image, p.getDirectory().toString()+"/inputImage.jpg");
        String pageText = "<html> <body>"+value+
        "<br> <img src=\"inputImage.jpg\"></body></html>";
        FileWriter writer = new FileWriter(p.getDirectory().toString()+"/index.html");
        try {
            writer.write(pageText);
        } finally {
            writer.close();
        }
        return p;
    }
}
