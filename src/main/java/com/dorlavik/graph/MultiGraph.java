package com.dorlavik.graph;

import tornetro.lib.AArrays;
import tornetro.lib.AStrings;
import tornetro.lib.ATools;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.io.IOException;
import java.io.StringReader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Рисование нескольких графиков. Загрузка и сохранение реализованы через XML.
 */
public class MultiGraph extends ATools {
    /**
     * Добавить кривую в MultiGraph
     */
    public void addGraph(String graphSource) throws SAXException, ParserConfigurationException, IOException {
        SAXParserFactory spf = SAXParserFactory.newInstance();
        // внешние сущности и DTD не загружаются
        spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
        spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        spf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        // Each setFeature call above throws if the parser does not recognise the feature, so no
        // parser is created with those features left at their defaults.
        SAXParser saxParser = spf.newSAXParser();
        XMLReader xmlReader = saxParser.getXMLReader();

        // setOnlyValues is true here, so root attributes, font, titles and slider are ignored and
        // only series are added to the existing ones.
        xmlReader.setContentHandler(new GraphLoader(false, true));
        xmlReader.parse(new InputSource(new StringReader(graphSource)));
    }

    /**
     * Создание компоненты MultiGraph
     */
    public MultiGraph() {
        super();
    }

    /**
     * Создание графика по содержимому строки
     *
     * @param xmlStr           строка с XML-разметкой
     * @param removeFixedTitle если true, кривые из XML-данных не загружаются
     */
    public MultiGraph(String xmlStr, boolean removeFixedTitle) throws SAXException, ParserConfigurationException, IOException {
        this();
        // Null or empty XML gives a graph with no series and unset bounds.
        if (xmlStr == null || xmlStr.length() == 0) return;

        SAXParserFactory spf = SAXParserFactory.newInstance();
        // внешние сущности и DTD не загружаются
        spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
        spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        spf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        SAXParser saxParser = spf.newSAXParser();
        XMLReader xmlReader = saxParser.getXMLReader();

        // removeFixedTitle is passed as removeSeries, so the series in the XML are skipped while
        // the other settings are still read.
        xmlReader.setContentHandler(new GraphLoader(removeFixedTitle, false));
        xmlReader.parse(new InputSource(new StringReader(xmlStr)));

        // If either y bound is missing, all four bounds are recomputed from the loaded series,
        // replacing any x bounds read from the XML. Each series contributes the rounded bounds of
        // its x extent and of its values.
        if ((Double.isNaN(yMin)) || (Double.isNaN(yMax))) {
            yMin = Double.MAX_VALUE;
            yMax = -Double.MAX_VALUE;
            xMin = Double.MAX_VALUE;
            xMax = -Double.MAX_VALUE;
            int p = 0;
            for (int i = 0; i < seriesProps.length; i++) {
                if (seriesProps[i] == null) continue;
                SeriesProp seriesProp = seriesProps[i];
                if (seriesProp.getData() == null) continue;
                int len = seriesProp.getData().length;
                if (len == 0) continue;
                double valX0 = seriesProp.getX0();
                double valXDelta = seriesProp.getXDelta();
                double[] bounds = suitableBounds(valX0, valX0 + Math.max(len - 1, 1) * valXDelta);
                xMin = Math.min(xMin, bounds[0]);
                xMax = Math.max(xMax, bounds[1]);

                double[] buf = seriesProp.getData();
                bounds = suitableBounds(AArrays.min(buf), AArrays.max(buf));
                yMin = Math.min(yMin, bounds[0]);
                yMax = Math.max(yMax, bounds[1]);
                p += len;
            }
        }
        setDefaults();
    }

    public int printWidth = 300;
    public int printHeight = 200;

    public void setPrintSize(int width, int height) {
        printWidth = width;
        printHeight = height;
    }

    public int getPrintWidth() {
        return printWidth;
    }

    public int getPrintHeight() {
        return printHeight;
    }

    /**
     * Создание графика по содержимому строки
     *
     * @param xmlStr строка с XML-разметкой
     */
    public MultiGraph(String xmlStr) throws SAXException, ParserConfigurationException, IOException {
        this(xmlStr, false);
    }

    /**
     * Генерация уникального имени кривой
     */
    private String getDefSeriesName() {
        // Returns the lowest free name series1, series2, ...; with series1 and series3 taken it
        // gives series2.
        String result = "undefined";
        for (int i = 1; i < Integer.MAX_VALUE; i++) {
            String newName = "series" + i;
            for (int k = 0; k < seriesProps.length; k++) {
                if ((seriesProps[k] != null) && (seriesProps[k].getName().equals(newName))) {
                    newName = null;
                    break;
                }
            }
            if (newName != null) return newName;
        }
        return result;
    }

    /**
     * рисование данных графика в области заданных координат и размеров заданного границами первого прямоугольника
     */
    public void paint(int x, int y, int w, int h, Graphics g) {
        // The plot area is the rectangle minus the four margins. max keeps its size from going
        // negative when the margins exceed the rectangle.
        graphXMin = x + leftGap;
        graphYMin = y + topGap;
        graphXMax = Math.max(graphXMin, x + w - rightGap);
        graphYMax = Math.max(graphYMin, y + h - bottomGap);

        // yMax is passed as the top world value and yMin as the bottom one, so way comes out
        // negative and world y grows upward on screen. Example: plot rows 10..170 and y range
        // 0..50 give way = 160 / -50 = -3.2 and wby = 170, so y = 0 maps to row 170 and y = 50 to
        // row 10.
        setWindowCoord(graphXMin, graphYMin, graphXMax, graphYMax, xMin, yMax, xMax, yMin);

        Font font = new Font(fontName, fontStyle, fontSize);
        g.setFont(font);

        if (fillBackGround) {
            g.setColor(new Color(backColor));
            g.fillRect(x, y, w, h);
        }
        Color color, color1, color2;
        for (int i = 0; i < seriesProps.length; i++) {
            if (seriesProps[i] == null) {
                continue;
            }
            SeriesProp seriesProp = seriesProps[i];
            color = new Color(seriesProp.getGraphLineColor());
            // Series colours are stored as RGB, and alpha comes from a separate property applied
            // here.
            g.setColor(new Color(color.getRed(), color.getGreen(), color.getBlue(), seriesProp.getAlphaGraphLineColor()));
            switch (seriesProp.getGraphType()) {
                case HISTOGRAM:
                    color1 = new Color(seriesProp.getGraphColor());
                    color2 = new Color(seriesProp.getGraphLineColor());
                    drawHistogram(x, y, x + w - 1, y + h - 1, g, seriesProp.getData(), seriesProp.getHXMin(), seriesProp.getHXMax(), 0, new Color(color1.getRed(), color1.getGreen(), color1.getBlue(), seriesProp.getAlphaGraphColor()), new Color(color2.getRed(), color2.getGreen(), color2.getBlue(), seriesProp.getAlphaGraphLineColor()));
                    break;
                case GRAPH:
                    drawGraph(x, y, x + w - 1, y + h - 1, g, seriesProp.getData(), seriesProp.getX0(), seriesProp.getXDelta());
            }
        }
        // Axes and their labels are painted after all series, so they stay on top of the data.
        if (drawXAxis || drawYAxis) {
            g.setColor(new Color(axisColor));
            if (drawXAxis) drawAxisX(x, y, x + w - 1, y + h, g);
            if (drawYAxis) drawAxisY(x, y, x + w - 1, y + h, g);
            g.setColor(new Color(axisLegColor));
            if (drawXAxis) scriptAxisX(x, y, x + w - 1, y + h - 1, g, font);
            if (drawYAxis) scriptAxisY(x, y, x + w - 1, y + h - 1, g, font);
        }
    }

    /**
     * Увеличить размеры массива SeriesProp[]
     */
    private void allocSeries() {
        int len = seriesProps.length;
        // This appends as many empty slots as there already are, doubling the length.
        seriesProps = (SeriesProp[]) AArrays.append(seriesProps, new SeriesProp[len]);
    }

    /**
     * Получить новый экземпляр класса SeriesProp, задавая ему уникальное имя.
     * Экземпляр помещается в первое пустое поле таблицы seriesProps; если пустых полей нет, таблица увеличивается
     */
    private SeriesProp getSeriesProp() {
        // The name is chosen before the new series is stored, so it cannot clash with itself.
        int len = seriesProps.length;
        SeriesProp seriesProp = new SeriesProp(getDefSeriesName());
        for (int i = 0; i < len; i++) {
            if (seriesProps[i] == null) {
                seriesProps[i] = seriesProp;
                return seriesProp;
            }
        }
        // allocSeries doubles the table (4, 8, 16, ...), and slot len is the first of the new
        // empty slots.
        allocSeries();
        seriesProps[len] = seriesProp;
        return seriesProp;
    }

    SeriesProp[] seriesProps = new SeriesProp[4];

    /**
     * Наборы свойств для кривых различного типа
     */
    public static final byte HISTOGRAM = 0;
    public static final byte GRAPH = 1;

    /**
     * Режимы нанесения рисок по координатным осям
     */
    public static final byte X_STICK_NONE = 0;
    public static final byte X_STICK_UP = 1;
    public static final byte X_STICK_DOWN = 2;
    public static final byte X_STICK_CROSS = 3;
    public static final byte Y_STICK_NONE = 0;
    public static final byte Y_STICK_LEFT = 1;
    public static final byte Y_STICK_RIGHT = 2;
    public static final byte Y_STICK_CROSS = 3;

    /**
     * Режимы нанесения подписей вдоль координатных осей
     */
    public static final byte X_SCRIPT_NONE = 0;
    public static final byte X_SCRIPT_UP = 1;
    public static final byte X_SCRIPT_DOWN = 2;
    public static final byte Y_SCRIPT_NONE = 0;
    public static final byte Y_SCRIPT_LEFT = 1;
    public static final byte Y_SCRIPT_RIGHT = 2;

    /**
     * Переменные, в которых хранятся границы графика
     */
    public double xMin = Double.NaN;
    public double xMax = Double.NaN;
    public double yMin = Double.NaN;
    public double yMax = Double.NaN;

    /**
     * цвет фона графика
     */
    public int backColor = 0xffffff;

    /**
     * цвета координатных осей
     */
    public int axisColor = 0x000000;
    public int axisLegColor = 0x000000;

    /**
     * Параметры слайдера, показывающего цвета диапазонов.
     * Цвета sliderColors в слайдере расположены в соответствии с границами диапазонов значений,
     * заданными sliderDiaps
     */
    public static int GRAPH_LINE_SLIDER_HEIGHT = 10; // высота линейки слайдера
    public static int GRAPH_FINGER_SLIDER_SIZE = 5; // размер едениц границ
    public int[] sliderColors; // цвета диапозонов слайдера
    public double[] sliderDiaps; // границы диапазонов
    public int curSliderDiap = -1; // управляющий диапазон слайдера
    public int bottomSliderLine = -1; // для индикации управления используемой линейки слайдера
    public static int[] INI_SLIDER_COLORS = {0xffe0e0, 0xffc0c0, 0xffa0a0, 0xff8080, 0xff6060, 0xff4040, 0xff2020}; // цвета по умолчанию
    public static Font GRAPH_SLIDER_FONT = new Font("Default", Font.PLAIN, 10);

    /**
     * границы графика в компоненте
     */
    public int leftGap = 30;
    public int rightGap = 15;
    public int topGap = 10;
    public int bottomGap = 30;

    /**
     * Параметры, задающие способы рисования кривых
     */
    public boolean drawBottomSlider = false;
    public boolean drawContour = false;
    public boolean drawXAxis = true;
    public boolean drawYAxis = true;
    public boolean fillBackGround = false;
    public String fontName = "Default";
    public int fontStyle = Font.PLAIN;
    public int fontSize = 10;

    /**
     * Параметры, определяющие через какие интервалы рисуются деления координатных осей.<br><br>
     * Пример:
     * <pre>
     * aXX1, aXX2 - координаты концов координатной оси.
     * aXY - вертикальная компонента для постоения горизонтального отрезка оси.
     * aXBase - координата нулевого деления
     * aXStep - шаг или цена большой часточки оси
     * aXScaleExp - степень, на которую умножены числа на подписях при рисовании оси
     * aXStartSpace - размер интервала между aXX1 и началом координатной оси, рисуемой маленькими рисками
     * aXEndSpace - размер интервала между aXX2 и концом координатной оси, рисуемой маленькими рисками
     * aXScriptDist - минимально допустимое расстояние по горизонтали между соседними подписями
     * aXScriptSpace - расстояние по вертикали от выступающих больших рисок до подписей
     * aXDigits - количество знаков после десятичной точки при подписи делений
     * aXNSmall - количество маленьких делений между двумя ббольшими.
     * aXScriptKey - определяет точку вдоль оси, в которой рисуются подписи вдоль оси X.
     *   Если aXScriptKey=0, подписи не рисуются, 1 - подписи рисуются над большой риской,
     *      2 - подписи рисуются под большой риской (по умолчанию)
     * aXStickKey - определяет, каким образом рисуются единицы левкой (по умолчанию нижней) оси.
     *   Если 0, единицы не рисуются, 1 - рисуются вверх, 2 - рисуются вниз, 3 - рисуются в обе стороны.
     * aXLongStick - длина большой риски
     * aXShortStick - длина маленькой риски
     * aXMarkBase - нужно ли помечать большой риской нулевое деление
     * aXHeader - надпись вдоль координатной оси, например, размерность величины
     * </pre>
     * Чтобы в случае незаданности каких-либо параметров, определяющих шаги делений, для них подстановлись значения по умолчанию,
     * можно вызвать setDefaults
     */
    public double aXY = Double.NaN;
    public double aXX1 = Double.NaN;
    public double aXX2 = Double.NaN;
    public double aXBase = Double.NaN;
    public double aXStep = Double.NaN;
    public double aDXScaleExp = Double.NaN;
    public int aXScaleExp = 0;
    public int aXStartSpace = 0;
    public int aXEndSpace = 0;
    public int aXScriptSpace = 0;
    public int aXScriptDist = 0;
    public byte aXDigits = -1;
    public byte aXNSmall = -1;
    public byte aXStickKey = -1;
    public byte aXScriptKey = -1;
    public short aXLongStick = -1;
    public short aXShortStick = -1;
    public boolean aXMarkBase = false;
    public String aXHeader = "x";
    public String[] aXScript = null;

    /**
     * Параметры, определяющие через какие интервалы рисуются деления координатных осей.<br><br>
     * Пример:
     * <pre>
     * aYX - горизонтальная компонента для постоения вертикального отрезка оси.
     * aYY1, aYY2 - координаты концов координатной оси.
     * aYBase - координата нулевого деления
     * aYStep - шаг или цена большой часточки оси
     * aYScaleExp - степень, на которую умножены числа на подписях при рисовании оси
     * aYStartSpace - размер интервала между aYY1 и началом координатной оси, рисуемой маленькими рисками
     * aYEndSpace - размер интервала между aYY2 и концом координатной оси, рисуемой маленькими рисками
     * aYScriptSpace - расстояние по горизонтали от выступающих больших рисок до подписей
     * aYScriptDist - минимально допустимое расстояние по вертикали между соседними подписями
     * aYDigits - количество знаков после десятичной точки при подписи делений
     * aYNSmall - количество маленьких делений между двумя большими.
     * aYScriptKey - определяет точку вдоль оси, в которой рисуются подписи вдоль оси Y.
     *   Если aYScriptKey=0, подписи не рисуются, 1 - подписи рисуются левее большой риски по умолчанию,
     *      2 - подписи рисуются правее большой риски
     * aYStickKey - определяет, каким образом рисуются единицы оси.
     *   Если 0, единицы не рисуются, 1 - рисуются влево, 2 - рисуются вправо, 3 - рисуются в обе стороны.
     * aYLongStick - длина большой риски
     * aYShortStick - длина маленькой риски
     * aYMarkBase - нужно ли помечать большой риской нулевое деление
     * aYHeader - вертикальная надпись вдоль координатной оси, например, размерность.
     * </pre>
     * Чтобы в случае незаданности каких-либо параметров, определяющих шаги делений, для них подстановлись значения по умолчанию,
     * можно вызвать setDefaults
     */
    public double aYX = Double.NaN;
    public double aYY1 = Double.NaN;
    public double aYY2 = Double.NaN;
    public double aYBase = Double.NaN;
    public double aYStep = Double.NaN;
    public int aYScaleExp = 0;
    public int aYStartSpace = 0;
    public int aYEndSpace = 0;
    public int aYScriptSpace = 0;
    public int aYScriptDist = 0;
    public byte aYDigits = -1;
    public byte aYNSmall = -1;
    public byte aYStickKey = -1;
    public byte aYScriptKey = -1;
    public short aYLongStick = -1;
    public short aYShortStick = -1;
    public boolean aYMarkBase = false;
    public String aYHeader = "y";

    /**
     * Экранная область графика и коэффициенты перехода от мировых координат к экранным
     */
    int graphXMin;
    int graphYMin;
    int graphXMax;
    int graphYMax;
    long sx1;
    long sy1;
    long sx2;
    long sy2;
    double wax;
    double way;
    double wbx;
    double wby;

    /**
     * Задаем преметры компоненты так, чтобы они соответствовали границе:
     * [xMin,xMax] &times; [yMin,yMax]
     */
    public void setDefaults() {
        // The axes sit at the lower-left corner of the current bounds: the X axis at y = yMin and
        // the Y axis at x = xMin.
        aXY = yMin;
        aXX1 = xMin;
        aXX2 = xMax;
        aXBase = 0;
        // aXMarkBase decides whether the tick at aXBase gets a label. It is on only when 0 lies
        // inside [xMin, xMax].
        aXMarkBase = aXBase >= xMin && aXBase <= xMax;
        AxisParameters params = setAxisParams(xMin, xMax);
        if (Double.isNaN(aXStep)) aXStep = params.apStep;
        if (Double.isNaN(aDXScaleExp)) {
            aDXScaleExp = params.apSclExp;
            aXScaleExp = (int) Math.floor(aDXScaleExp);
        }
        // -1 means unset. A value read from XML or set by a setter is kept.
        if (aXDigits == -1) {
            aXDigits = (byte) Math.max(aXDigits, params.apDigits);   // могут быть введены пользователем
        }

        aYX = xMin;
        aYY1 = yMin;
        aYY2 = yMax;
        aYBase = 0;
        aYMarkBase = aYBase >= yMin && aYBase <= yMax;
        params = setAxisParams(yMin, yMax);
        if (Double.isNaN(aYStep)) aYStep = params.apStep;
        if (aYScaleExp == -1 || aYScaleExp == 0) aYScaleExp = params.apSclExp;
        if (aYDigits == -1) {
            aYDigits = (byte) Math.max(aYDigits, params.apDigits);   // могут быть введены пользователем
        }

        // An unset count (-1) becomes 1, which makes every tick a large one.
        aXNSmall = (byte) Math.max(aXNSmall, 1);
        aYNSmall = (byte) Math.max(aYNSmall, 1);

        // Spaces and label offsets are reset on every call, and every create method and the XML
        // constructor call this after adding data.
        aXStartSpace = 0;
        aXEndSpace = 0;
        aYStartSpace = 0;
        aYEndSpace = 10;
        if (aXStickKey == -1) aXStickKey = X_STICK_DOWN;
        if (aXScriptKey == -1) aXScriptKey = X_SCRIPT_DOWN;
        if (aYStickKey == -1) aYStickKey = Y_STICK_LEFT;
        if (aYScriptKey == -1) aYScriptKey = Y_SCRIPT_LEFT;
        if (aXLongStick == -1) aXLongStick = 3;
        if (aXShortStick == -1) aXShortStick = 1;
        if (aYLongStick == -1) aYLongStick = 3;
        if (aYShortStick == -1) aYShortStick = 1;
        aXScriptSpace = 1;
        aXScriptDist = 5;
        aYScriptSpace = 1;
        aYScriptDist = 3;
    }

    /**
     * Найти подходящие для рисования границы и шаг рисок координатных осей графика по заданным минимальному и максимальному значению.
     *
     * @return аттрибуты оси [minVal, maxVal, step] или массив, заполненный Double.NaN, если границы оси необходимо выбрать
     * по другим аатрибутам.
     */
    private double[] suitableBounds(double valMin, double valMax) {
        // Rounds the range outward to multiples of 5% of a power of ten. Example (3, 47): the
        // exponents differ (0 and 1), top10(47) = 100 and step = 5. boundMax walks down 95, 90,
        // ... to 45 and steps back up to 50, then boundMin walks down from 50 to 0, giving [0, 50,
        // 5].
        double[] result = new double[3];
        Arrays.fill(result, Double.NaN);
        // A zero-width range has no scale to round to. Callers read an all-NaN result as "choose
        // the bounds another way".
        if (valMin == valMax) return result;

        int logMin = log10(valMin);
        int logMax = log10(valMax);
        double boundMin;
        double boundMax;
        double step;
        if (logMin < logMax) {
            boundMax = top10(valMax);
            if (valMax < 0.0) {
                boundMax *= 0.1;
            }
            // шаг - 5% от ближайшей степени десяти
            step = Math.abs(boundMax) * 0.05;
            // The do/while moves at least once, so boundMax ends strictly below valMax before the
            // step back. A valMax already on the grid stays as the upper bound, e.g. 50 with step
            // 5.
            do {
                boundMax -= step;
            } while (!(boundMax < valMax));
            boundMax += step;
            boundMin = boundMax;
            while (boundMin > valMin) {
                boundMin -= step;
            }
        } else {
            // With equal exponents the grid is 5% of the power of ten at or below valMin. Example
            // (12, 47): top10(12) = 100, scaled down to 10, step = 0.5, giving [12, 47, 0.5].
            boundMin = top10(valMin);
            if (valMin > 0.0) {
                boundMin *= 0.1;
            }
            // шаг - 5% от ближайшей степени десяти
            step = Math.abs(boundMin) * 0.05;
            do {
                boundMin += step;
            } while (!(boundMin > valMin));
            boundMin -= step;
            boundMax = boundMin;
            while (boundMax < valMax) {
                boundMax += step;
            }
        }
        result[0] = boundMin;
        result[1] = boundMax;
        result[2] = step;
        return result;
    }

    /**
     * Составляет из заданного ряда weightedValues[] гистограмму и добавляет её к сохраненным рядам данных.
     * Возвращает seriesProp - ссылку на использованный при этом экземпляр класса SeriesProp, если считанная гистограмма не пустая
     * или null, если гистограмма пустая (сохранить пустую гистограмму нельзя).
     * <br>Если на входе бьл пустой массив, пустая гистограмма автоматически сохранена не будет, даже если задан максимальный интервал.
     * <br>Если длина массива равна 1, то будет сохранена гистограмма из одного бина.
     *
     * @param weightedValues - гистограммируемые значения
     * @param weights        - вес значений, или null, если значения равноправны.
     * @param valMin         - левая граница значений
     * @param valMax         - правая граница значений
     * @param histMax        - максимум сохраняемой гистограммы (в процентах)
     * @param barCount       - количество бинов
     * @return - ссылка на seriesProp, или null, если сохранить пустую гистограмму нельзя.
     */
    public SeriesProp createWeightedHistogram(double[] weightedValues, double[] weights, double valMin, double valMax, double histMax, int barCount) {
        final int len = weightedValues == null ? 0 : weightedValues.length;
        if (len == 0 || (!Double.isNaN(valMin) && !Double.isNaN(valMax) && valMin == valMax)) {  /* две проверки имеют разный смысл: нет данных или задан пустой интервал */
            xMin = 0;
            xMax = 1;
            yMin = 0;
            yMax = 1;
            return null;
        }
        // A weights array must match the values one to one. Otherwise nothing is added and the
        // bounds are reset as for empty input.
        if (weights != null && len != weights.length) {
            xMin = 0;
            xMax = 1;
            yMin = 0;
            yMax = 1;
            return null;
        }

        double[] Data = null;
        SeriesProp seriesProp = getSeriesProp();
        seriesProp.setGraphType(HISTOGRAM);

        if (len != 1) {
            double step = Double.NaN;
            /////////////////////////////////////////
            if (Double.isNaN(valMin) || Double.isNaN(valMax)) {
                /* Если одна из границ valMin, valMax не задана, она определяется из данных, и программа подберет подходящую границу на рисок оси */
                double[] bounds = suitableBounds(Double.isNaN(valMin) ? AArrays.min(weightedValues) : valMin, Double.isNaN(valMax) ? AArrays.max(weightedValues) : valMax);
                if (Double.isNaN(valMin)) valMin = bounds[0];
                if (Double.isNaN(valMax)) valMax = bounds[1];
                // suitableBounds gives NaN when all values are equal. The fallback is a single bar
                // reaching one unit either side, e.g. all values 7 give [6, 8].
                if (Double.isNaN(valMin) || Double.isNaN(valMax)) {
                    valMin = AArrays.min(weightedValues) - 1;
                    valMax = AArrays.max(weightedValues) + 1;
                    barCount = 1;
                }
                if (!Double.isNaN(bounds[2])) step = bounds[2];
                else step = 2;     // шаг по умолчанию, если подобрать его по границам не удалось
            } else {
                if (valMax < valMin) {
                    double tmp = valMax;
                    valMax = valMin;
                    valMin = tmp;
                }
                if (barCount <= 0) {
                    // With both bounds given and no bar count, the step is a tenth of the larger
                    // power of ten above either bound, e.g. [0, 50] gives top10(50) = 100 and step
                    // 10.
                    step = Math.max(Math.abs(top10(valMax)), Math.abs(top10(valMin))) * 0.1;
                }
            }
            /////////////////////////////////////////
            if (Double.isNaN(valMin) || Double.isNaN(valMax)) {
                return null;
            }
            if (barCount <= 0) {
                /* Если количество бинов не задано, программа подбирает его по числу значений и шагу: */
                final int minBars = Math.max((int) Math.round(3.0 * Math.log(len)), 1);
                final int accBars = Math.max((int) Math.round((valMax - valMin) / step), 1);
                barCount = Math.max((minBars + accBars / 2) / accBars, 1) * accBars;
            }
            Data = new double[barCount];
            Arrays.fill(Data, 0);
            // The bins are barCount equal parts of [valMin, valMax]. Values outside that closed
            // range count neither in the bins nor in the total weight.
            double scf = Data.length / (valMax - valMin);
            double dSumWeight = 0.0;
            for (int i = 0; i < len; i++) {
                if (weightedValues[i] >= valMin && weightedValues[i] <= valMax) {
                    // Taking the median with 0 and length - 1 keeps the index in range, so a value
                    // equal to valMax falls into the last bin instead of one past it.
                    int arg = (int) median((weightedValues[i] - valMin) * scf, 0, Data.length - 1);
                    if (weights != null) {
                        Data[arg] += weights[i];
                        dSumWeight += weights[i];
                    } else {
                        Data[arg] += 1.0;
                        dSumWeight += 1.0;
                    }
                }
            }
            // Bins become percentages of the in-range weight. If that weight is below 1, for
            // example when no value fell in range, the division is by 1, so all-zero bins stay
            // zero instead of being divided by zero.
            scf = 100.0 / Math.max(dSumWeight, 1.0);
            for (int i = 0; i < Data.length; i++) {
                Data[i] *= scf;
            }
        } else { // единственное значение попадает в единственный бин гистограммы
            // The single bin is two units wide, centred on the value, and holds 100%. barCount is
            // ignored here.
            valMin = weightedValues[0] - 1;
            valMax = weightedValues[0] + 1;
            barCount = 1;
            Data = new double[1];
            Data[0] = 100;
        }
        // x bounds that are already set, for example by an earlier series, are kept as they are.
        // Only missing ones are taken from this histogram.
        if (Double.isNaN(xMin)) xMin = valMin;
        if (Double.isNaN(xMax)) xMax = valMax;
        seriesProp.setHXMin(valMin);
        seriesProp.setHXMax(valMax);
        if (Double.isNaN(yMin)) yMin = 0;
        // A missing or negative histMax is replaced by the rounded tallest bar, e.g. a tallest bar
        // of 37% gives a y range up to 40.
        if (Double.isNaN(histMax) || histMax < 0) {
            double[] bounds = suitableBounds(0, AArrays.max(Data));
            valMax = bounds[1];
        } else valMax = histMax;
        if (Double.isNaN(yMax)) yMax = valMax;
        else yMax = Math.max(yMax, valMax);
        seriesProp.setHYMin(0);
        seriesProp.setHYMax(valMax);
        seriesProp.setData(Data);
        setDefaults();
        return seriesProp;
    }

    /**
     * Составляет из заданного ряда values[] гистограмму и добавляет её к сохраненным рядам данных.
     * Для дополнительной информауии смотри.
     *
     * @see MultiGraph#createWeightedHistogram(double[], double[], double, double, double, int)
     */
    public SeriesProp createWeightedHistogram(float[] values, float[] weights, double valMin, double valMax, double histMax, int barCount) {
        if (values == null || values.length == 0) {
            return null;
        }
        return createWeightedHistogram(AArrays.toDoubles(values), weights != null ? AArrays.toDoubles(weights) : null, valMin, valMax, histMax, barCount);
    }

    /**
     * Составляет из заданного ряда values[] гистограмму и добавляет её к сохраненным рядам данных.
     * Для дополнительной информауии смотри.
     *
     * @see MultiGraph#createWeightedHistogram(double[], double[], double, double, double, int)
     */
    public SeriesProp createWeightedHistogram(double[] values, double[] weight) {
        return createWeightedHistogram(values, weight, Double.NaN, Double.NaN, Double.NaN, 0);
    }

    /**
     * Составляет из заданного ряда values[] гистограмму и добавляет её к сохраненным рядам данных.
     * Для дополнительной информауии смотри.
     *
     * @see MultiGraph#createWeightedHistogram(double[], double[], double, double, double, int)
     */
    public SeriesProp createWeightedHistogram(double[] values, double[] weight, int barCount) {
        return createWeightedHistogram(values, weight, Double.NaN, Double.NaN, Double.NaN, barCount);
    }

    /**
     * Составляет из заданного ряда values[] гистограмму и добавляет её к сохраненным рядам данных.
     * Для дополнительной информауии смотри.
     *
     * @see MultiGraph#createWeightedHistogram(double[], double[], double, double, double, int)
     */
    public SeriesProp createWeightedHistogram(float[] values, float[] weight, int barCount) {
        return createWeightedHistogram(values, weight, Double.NaN, Double.NaN, Double.NaN, barCount);
    }

    /**
     * Составляет из заданного ряда values[] гистограмму и добавляет её к сохраненным рядам данных.
     * Для дополнительной информауии смотри.
     *
     * @see MultiGraph#createWeightedHistogram(double[], double[], double, double, double, int)
     */
    public SeriesProp createWeightedHistogram(float[] values, float[] weight) {
        return createWeightedHistogram(values, weight, Double.NaN, Double.NaN, Double.NaN, 0);
    }

    /**
     * Составляет из заданного массива values[] гистограмму и добавляет её к сохраненным рядам данных.
     * Для дополнительной информауии смотри.
     *
     * @see MultiGraph#createWeightedHistogram(double[], double[], double, double, double, int)
     */
    public SeriesProp createHistogram(double[] values, double valMin, double valMax, double histMax, int barCount) {
        double[] weight = null;
        return createWeightedHistogram(values, weight, valMin, valMax, histMax, barCount);
    }

    /**
     * Составляет из заданного массива values[] гистограмму и добавляет её к сохраненным рядам данных.
     * Для дополнительной информауии смотри.
     *
     * @see MultiGraph#createWeightedHistogram(double[], double[], double, double, double, int)
     */
    public SeriesProp createHistogram(float[] values, double valMin, double valMax, double histMax, int barCount) {
        if (values == null || values.length == 0) {
            return null;
        }
        double[] weight = null;
        return createWeightedHistogram(AArrays.toDoubles(values), weight, valMin, valMax, histMax, barCount);
    }

    /**
     * Составляет из заданного массива values[] гистограмму и добавляет её к сохраненным рядам данных.
     * Для дополнительной информауии смотри.
     *
     * @see MultiGraph#createWeightedHistogram(double[], double[], double, double, double, int)
     */
    public SeriesProp createHistogram(double[] values) {
        return createWeightedHistogram(values, null, Double.NaN, Double.NaN, Double.NaN, 0);
    }

    /**
     * Составляет из заданного массива values[] гистограмму и добавляет её к сохраненным рядам данных.
     * Для дополнительной информауии смотри.
     *
     * @see MultiGraph#createWeightedHistogram(double[], double[], double, double, double, int)
     */
    public SeriesProp createHistogram(double[] values, int barCount) {
        return createWeightedHistogram(values, null, Double.NaN, Double.NaN, Double.NaN, barCount);
    }

    /**
     * Составляет из заданного массива values[] гистограмму и добавляет её к сохраненным рядам данных.
     * Для дополнительной информауии смотри.
     *
     * @see MultiGraph#createWeightedHistogram(double[], double[], double, double, double, int)
     */
    public SeriesProp createHistogram(float[] values, int barCount) {
        if (values == null || values.length == 0) {
            return null;
        }
        return createWeightedHistogram(AArrays.toDoubles(values), null, Double.NaN, Double.NaN, Double.NaN, barCount);
    }

    /**
     * Составляет из заданного массива values[] гистограмму и добавляет её к сохраненным рядам данных.
     * Для дополнительной информауии смотри.
     *
     * @see MultiGraph#createWeightedHistogram(double[], double[], double, double, double, int)
     */
    public SeriesProp createHistogram(float[] values) {
        return createWeightedHistogram(AArrays.toDoubles(values), null, Double.NaN, Double.NaN, Double.NaN, 0);
    }

    /**
     * Составляет из заданного массива values[] гистограмму и добавляет её к сохраненным рядам данных.
     * Для дополнительной информауии смотри.
     *
     * @see MultiGraph#createWeightedHistogram(double[], double[], double, double, double, int)
     */
    public SeriesProp createHistogram(int[] values, int min, int max, int barCount) {
        if (values == null || values.length == 0) {
            return null;
        }
        // min >= max means the range is taken from the data. createHistogram(values) passes 0, 0
        // for this.
        if (min >= max) {
            min = AArrays.min(values);
            max = AArrays.max(values);
        }
        // Without a bar count, the method starts from one bar per integer value and halves until
        // at most 3 ln n bars remain. Example: values 0..255 with 10000 samples have a limit of
        // 28, so 256 becomes 128, 64, 32 and then 16 bars of 16 values each. For a single sample
        // the limit is 0 and barCount halves to 0, which the one-value branch of
        // createWeightedHistogram ignores.
        if (barCount == 0) {
            barCount = max - min + 1;
            final int appBars = (int) Math.round(3.0 * Math.log(values.length));
            while (barCount > appBars) barCount /= 2;
        }
        // Half-unit margins centre each integer value within its bin, e.g. [0, 255] becomes [-0.5,
        // 255.5].
        return createWeightedHistogram(AArrays.toDoubles(values), null, min - 0.5, max + 0.5, Double.NaN, barCount);
    }

    /**
     * Составляет из заданного массива values[] гистограмму и добавляет её к сохраненным рядам данных.
     * Для дополнительной информауии смотри.
     *
     * @see MultiGraph#createWeightedHistogram(double[], double[], double, double, double, int)
     */
    public SeriesProp createHistogram(int[] values, int min, int max) {
        return createHistogram(values, min, max, 0);
    }

    /**
     * Составляет из заданного массива values[] гистограмму и добавляет её к сохраненным рядам данных.
     * Для дополнительной информауии смотри.
     *
     * @see MultiGraph#createWeightedHistogram(double[], double[], double, double, double, int)
     */
    public SeriesProp createHistogram(int[] values) {
        return createHistogram(values, 0, 0, 0);
    }

    /**
     * Составляет из заданного массива values[] гистограмму и добавляет её к сохраненным рядам данных.
     * Для дополнительной информауии смотри.
     *
     * @see MultiGraph#createWeightedHistogram(double[], double[], double, double, double, int)
     */
    public SeriesProp createHistogram(short[] values, int min, int max, int barCount) {
        if (values == null || values.length == 0) {
            return null;
        }
        if (min >= max) {
            min = AArrays.min(values);
            max = AArrays.max(values);
        }
        // Same bar-count rule as the int[] version: one bar per integer value, halved down to at
        // most 3 ln n bars.
        if (barCount == 0) {
            barCount = max - min + 1;
            final int appBars = (int) Math.round(3.0 * Math.log(values.length));
            while (barCount > appBars) barCount /= 2;
        }
        return createWeightedHistogram(AArrays.toDoubles(values), null, min - 0.5, max + 0.5, Double.NaN, barCount);
    }

    /**
     * Составляет из заданного массива values[] гистограмму и добавляет её к сохраненным рядам данных.
     * Для дополнительной информауии смотри.
     *
     * @see MultiGraph#createWeightedHistogram(double[], double[], double, double, double, int)
     */
    public SeriesProp createHistogram(short[] values, int min, int max) {
        return createHistogram(values, min, max, 0);
    }

    /**
     * Составляет из заданного массива values[] гистограмму и добавляет её к сохраненным рядам данных.
     * Для дополнительной информауии смотри.
     *
     * @see MultiGraph#createWeightedHistogram(double[], double[], double, double, double, int)
     */
    public SeriesProp createHistogram(short[] values) {
        return createHistogram(values, 0, 0, 0);
    }

    /**
     * Составляет из заданного массива values[] график и добавляет его к сохраненным рядам данных; рисуемые значения
     * Data[i]=values[i] организованы на оси X, начиная с координаты valX0, отступая друг от друга на valXDelta.
     */
    public SeriesProp createGraph(double[] values, double valX0, double valXDelta) {
        // A zero step would put every sample at the same x, so such input adds nothing and returns
        // null.
        if (values == null || values.length == 0 || valXDelta == 0.0) {
            return null;
        }
        SeriesProp seriesProp = getSeriesProp();
        // The values are copied into a new array, so later changes to the caller's array do not
        // reach the series.
        seriesProp.setData(new double[values.length]);
        double[] Data = seriesProp.getData();
        System.arraycopy(values, 0, Data, 0, Data.length);
        seriesProp.setGraphType(GRAPH);
        seriesProp.setX0(valX0);
        seriesProp.setXDelta(valXDelta);
        // max(n - 1, 1) keeps a non-zero x span for a single sample, which then spans x0 to x0 +
        // valXDelta.
        double[] bounds = suitableBounds(valX0, valX0 + Math.max(values.length - 1, 1) * valXDelta);
        if (Double.isNaN(xMin)) xMin = bounds[0];
        else xMin = Math.min(xMin, bounds[0]);
        if (Double.isNaN(xMax)) xMax = bounds[1];
        else xMax = Math.max(xMax, bounds[1]);
        bounds = suitableBounds(AArrays.min(values), AArrays.max(values));
        // All values equal: the y range reaches one unit either side, as for histograms.
        if (Double.isNaN(bounds[0]) || Double.isNaN(bounds[1])) {
            bounds[0] = AArrays.min(values) - 1;
            bounds[1] = AArrays.max(values) + 1;
        }
        if (Double.isNaN(yMin)) yMin = bounds[0];
        else yMin = Math.min(yMin, bounds[0]);
        if (Double.isNaN(yMax)) yMax = bounds[1];
        else yMax = Math.max(yMax, bounds[1]);
        setDefaults();
        return seriesProp;
    }

    /**
     * Составляет из заданного массива values[] график и добавляет его к сохраненным рядам данных.
     * Для дополнительной информауии смотри.
     *
     * @see MultiGraph#createGraph(double[], double, double)
     */
    public SeriesProp createGraph(float[] values, double valX0, double valXDelta) {
        if (values == null || values.length == 0) {
            return null;
        }
        return createGraph(AArrays.toDoubles(values), valX0, valXDelta);
    }

    /**
     * Составляет из заданного массива values[] график и добавляет его к сохраненным рядам данных.
     * Для дополнительной информауии смотри.
     *
     * @see MultiGraph#createGraph(double[], double, double)
     */
    public SeriesProp createGraph(int[] values, double valX0, double valXDelta) {
        if (values == null || values.length == 0) {
            return null;
        }
        return createGraph(AArrays.toDoubles(values), valX0, valXDelta);
    }

    /**
     * Составляет из заданного массива values[] гистографическую цепь,
     */
    public SeriesProp createChart(double[] values, double valX0, double valXDelta, double histMax) {
        if (values == null || values.length == 0 || valXDelta == 0.0) {
            return null;
        }
        SeriesProp seriesProp = getSeriesProp();
        seriesProp.setData(new double[values.length]);
        double[] Data = seriesProp.getData();
        System.arraycopy(values, 0, Data, 0, Data.length);
        seriesProp.setGraphType(HISTOGRAM);
        seriesProp.setX0(valX0);
        seriesProp.setXDelta(valXDelta);
        // Each value is a bar centred on its sample position, half a step either side. Example: x0
        // = 0, step 1 and 10 values give [-0.5, 9.5].
        double valMin = valX0 - valXDelta * 0.5;
        double valMax = valX0 + (values.length - 0.5) * valXDelta;
        if (Double.isNaN(xMin)) xMin = valMin;
        else xMin = Math.min(xMin, valMin);
        seriesProp.setHXMin(valMin);
        if (Double.isNaN(xMax)) xMax = valMax;
        else xMax = Math.max(xMax, valMax);
        seriesProp.setHXMax(valMax);
        // Bars rise from 0, so the y range always includes 0.
        if (Double.isNaN(yMin)) yMin = 0;
        else yMin = Math.min(yMin, 0);
        seriesProp.setHYMin(0);
        if (Double.isNaN(histMax) || histMax < 0) {
            double[] bounds = suitableBounds(0, AArrays.max(Data));
            valMax = bounds[1];
        } else valMax = histMax;
        if (Double.isNaN(yMax)) yMax = valMax;
        else yMax = Math.max(yMax, valMax);
        seriesProp.setHYMax(valMax);
        setDefaults();
        return seriesProp;
    }

    /**
     * Составляет из заданного массива values[] гистографическую цепь,
     * Для дополнительной информауии смотри.
     *
     * @see MultiGraph#createChart(double[], double, double, double)
     */
    public SeriesProp createChart(float[] values, double valX0, double valXDelta, double histMax) {
        if (values == null || values.length == 0) {
            return null;
        }
        return createChart(AArrays.toDoubles(values), valX0, valXDelta, histMax);
    }

    /**
     * Составляет из заданного массива values[] гистографическую цепь,
     * Для дополнительной информауии смотри.
     *
     * @see MultiGraph#createChart(double[], double, double, double)
     */
    public SeriesProp createChart(int[] values, double valX0, double valXDelta, double histMax) {
        if (values == null || values.length == 0) {
            return null;
        }
        return createChart(AArrays.toDoubles(values), valX0, valXDelta, histMax);
    }

    /**
     * decoration is written as bold, italic or bold,italic, and the loader looks only for the
     * words.
     */
    private String fontXmlTag() {
        String attrs = AStrings.xmlAttr("name", fontName) +
                AStrings.xmlAttr("size", "" + fontSize);
        String attrs2 = "";
        if ((fontStyle & Font.BOLD) != 0) attrs2 += "bold";
        if ((fontStyle & Font.ITALIC) != 0) {
            if (attrs2.length() > 0) attrs2 += ",";
            attrs2 += "italic";
        }
        if (attrs2.length() > 0) attrs += AStrings.xmlAttr("decoration", attrs2);
        attrs = "<font" + attrs + " />";
        return attrs;
    }

    /**
     * Преобразовать собранную информацию в XML-строку
     */
    public String toXmlString() {
        StringBuffer result = new StringBuffer();
        result.append("<?xml version=\"1.0\"?><").append("MultiGraph").append('\n')
                .append(AStrings.xmlAttr("x-min", "" + xMin)).append(AStrings.xmlAttr("x-max", "" + xMax)).append(AStrings.xmlAttr("y-min", "" + yMin)).append(AStrings.xmlAttr("y-max", "" + yMax)).append('\n')
                .append(AStrings.xmlAttr("draw-axis-x", "" + drawXAxis)).append(AStrings.xmlAttr("draw-axis-y", "" + drawYAxis)).append('\n')
                .append(AStrings.xmlAttr("background", fillBackGround ? "#" + Integer.toHexString(backColor) : null))
                .append(AStrings.xmlAttr("axis-color", "#" + Integer.toHexString(axisColor)))
                .append(AStrings.xmlAttr("axis-leg-color", "#" + Integer.toHexString(axisLegColor)))
                .append(AStrings.xmlAttr("margin-left", "" + leftGap)).append(AStrings.xmlAttr("margin-right", "" + rightGap))
                .append(AStrings.xmlAttr("margin-top", "" + topGap)).append(AStrings.xmlAttr("margin-bottom", "" + bottomGap)).append('\n')
                .append(AStrings.xmlAttr("step-x", "" + aXStep)).append(AStrings.xmlAttr("digits-x", "" + aXDigits)).append(AStrings.xmlAttr("subdiv-x", "" + aXNSmall))
                .append(AStrings.xmlAttr("step-y", "" + aYStep)).append(AStrings.xmlAttr("digits-y", "" + aYDigits)).append(AStrings.xmlAttr("subdiv-y", "" + aYNSmall)).append('\n')
                .append(AStrings.xmlAttr("longstick-x", "" + aXLongStick)).append(AStrings.xmlAttr("shortstick-x", "" + aXShortStick))
                .append(AStrings.xmlAttr("longstick-y", "" + aYLongStick)).append(AStrings.xmlAttr("shortstick-y", "" + aYShortStick)).append('\n')
                .append(AStrings.xmlAttr("draw-contour", "" + drawContour)).append(">\n")
                .append(fontXmlTag()).append('\n')
                .append(AStrings.xmlTag("title-x", aXHeader)).append('\n')
                .append(AStrings.xmlTag("title-y", aYHeader)).append('\n');

        if ((aXScript != null) && (aXScript.length > 0)) {
            result.append("<x-scripts>");
            for (int i = 0; i < aXScript.length; i++) {
                // An empty element would raise no characters call when read back, so its index
                // would go unrecorded and trailing empty labels would be lost.
                result.append(AStrings.xmlTag("script" + Integer.toString(i),
                        ((aXScript[i] == null) || (aXScript[i].length() == 0)) ? " " : aXScript[i])); // пробел, если подпись пустая
            }
            result.append("</x-scripts>\n");
        }

        /* Сохраняем в xml дипазоны цветов*/
        if ((drawBottomSlider) && (sliderColors != null) && (sliderDiaps != null) && (sliderColors.length + 1 == sliderDiaps.length)) {
            result.append("<ColorDiaps").append(AStrings.xmlAttr("start", "" + sliderDiaps[0])).append(">\n");
            for (int k = 0; k < sliderColors.length; k++) {
                result.append("  <diap").append(AStrings.xmlAttr("value", "" + sliderDiaps[k + 1])).append(AStrings.xmlAttr("color", ("#" + Integer.toHexString(sliderColors[k])))).append("/>\n");
            }
            result.append("</ColorDiaps>\n");
        }

        /* Data */
        for (int i = 0; i < seriesProps.length; i++) {
            SeriesProp seriesProp = seriesProps[i];
            if (seriesProp == null)
                break;
            String st =
                    seriesProp.getGraphType() == HISTOGRAM ? "histogram" :
                            seriesProp.getGraphType() == GRAPH ? "graph" : "undefined";
            result.append("<").append(st).
                    append(AStrings.xmlAttr("hist-x-min", !Double.isNaN(seriesProp.getHXMin()) ? "" + seriesProp.getHXMin() : null)).
                    append(AStrings.xmlAttr("hist-x-max", !Double.isNaN(seriesProp.getHXMax()) ? "" + seriesProp.getHXMax() : null)).
                    append(AStrings.xmlAttr("hist-y-min", !Double.isNaN(seriesProp.getHYMin()) ? "" + seriesProp.getHYMin() : null)).
                    append(AStrings.xmlAttr("hist-y-max", !Double.isNaN(seriesProp.getHYMax()) ? "" + seriesProp.getHYMax() : null)).

                    append(AStrings.xmlAttr("x0", !Double.isNaN(seriesProp.getX0()) ? "" + seriesProp.getX0() : null)).
                    append(AStrings.xmlAttr("x-delta", !Double.isNaN(seriesProp.getXDelta()) ? "" + seriesProp.getXDelta() : null)).
                    append(AStrings.xmlAttr("name", seriesProp.getName())).
                    append(AStrings.xmlAttr("graph-color", "#" + Integer.toHexString(seriesProp.getGraphColor()))).
                    append(AStrings.xmlAttr("graph-line-color", "#" + (Integer.toHexString(seriesProp.getGraphLineColor())))).
                    append(">");
            double[] Data = seriesProp.getData();
            if ((Data != null) && (Data.length > 0)) {
                // Values are written five per line, each line starting with a newline. getData
                // splits on any whitespace, so the layout does not matter when reading back.
                for (int j = 0; j < Data.length; j++) {
                    result.append(
                            (j % 5 > 0 ? " " : "\n") + Data[j]
                    );
                }
            }
            result.append(
                    (seriesProp.getGraphType() == HISTOGRAM ? "</histogram>" : seriesProp.getGraphType() == GRAPH ? "</graph>" : "</undefined>") +
                            "\n");
        }
        result.append("</MultiGraph>");
        return result.toString();
    }

    /**
     * Определение параметров перехода от мировых координат к экранным
     * (используемым для вывода на экран и печать)
     * <pre>
     * sgX=wax*gwX+wbx; sgY=way*gwY+wby
     * inX=(sX-wbx)/wax; inY=(sY-wby)/way
     * </pre>
     */
    private void setWindowCoord(int srX1, int srY1, int srX2, int srY2, double crX1, double crY1, double crX2, double crY2) {
        if (srX1 > srX2) srX2 = srX1;
        if (srY1 > srY2) srY1 = srY2;
        sx1 = srX1;
        sy1 = srY1;
        sx2 = srX2;
        sy2 = srY2;
        // The world span must be non-zero. Equal bounds make the factor infinite.
        wax = (srX2 - srX1) / (crX2 - crX1);
        wbx = srX1 - wax * crX1;
        way = (srY2 - srY1) / (crY2 - crY1);
        wby = srY1 - way * crY1;
    }

    /**
     * Преобрпзование системной координаты в экранную по оси X
     */
    public int w2sx(double x) {
        // Math.round returns a long, and casting an out-of-range long to int keeps only its low 32
        // bits, so a point far off screen could wrap to the opposite side. Clamping to the int
        // range first pins it to an edge instead.
        return (int) Math.round(median(wax * x + wbx, -Integer.MAX_VALUE, Integer.MAX_VALUE)); // отрезать по int максимум
    }

    /**
     * Преобрпзование системной координаты в экранную по оси Y
     */
    private int w2sy(double y) {
        // Same clamping as w2sx. Because way is negative (see paint), larger y values give smaller
        // screen rows.
        return (int) Math.round(median(way * y + wby, -Integer.MAX_VALUE, Integer.MAX_VALUE)); // отрезать по int максимум
    }

    /**
     * Преобрпзование экранной координаты в системную по оси X
     */
    public double s2wx(int x) {
        return (x - wbx) / wax;
    }

    /**
     * Преобрпзование экранной координаты в системную по оси Y
     */
    private double s2wy(int y) {
        return (y - wby) / way;
    }

    /**
     * Получить массив данных из строки с числами, разделенными пробелами
     */
    public double[] getData(String value) {
        // A null string gives an empty array. Numbers are split on whitespace, and a token that is
        // not a number becomes 0.0 so the positions of the others do not shift.
        if (value == null)
            return new double[0];
        StringTokenizer stok = new StringTokenizer(value);
        stok.countTokens();
        double[] Data = new double[stok.countTokens()];
        for (int k = 0; k < Data.length; k++) {
            try {
                Data[k] = Double.parseDouble(stok.nextToken());
            } catch (NumberFormatException ex) {
                Data[k] = 0.0;
            }
        }
        return Data;
    }

    /**
     * Занести строку данных Data[] в seriesProps[index]
     */
    public void setData(String value, int index) {
        setData(
                getData(value),
                index
        );
    }

    /**
     * Занести массив данных Data[] в seriesProps[index]
     */
    public void setData(double[] values, int index) {
        if ((index >= 0) && (index < seriesProps.length)) {
            SeriesProp seriesProp = seriesProps[index];
            if (seriesProp != null) {
                seriesProp.setData(values);
            }
        }
    }

    public void assignData(Double[] values, int index) {
        if ((index >= 0) && (index < seriesProps.length)) {
            SeriesProp seriesProp = seriesProps[index];
            if (seriesProp != null) {
                seriesProp.assignData(values);
            }
        }
    }

    /**
     * Поcтроить по значениям таблицы строк подписи по оси X
     */
    public void setXScripts(Map values, int maxIndex) {
        // Keys are Integer indices 0..maxIndex. An index missing from the map leaves a null label,
        // which scriptAxisX draws as an empty string.
        aXScript = new String[maxIndex + 1];
        for (int i = 0; i <= maxIndex; i++) { // Счет идет с нуля
            aXScript[i] = (String) values.get(new Integer(i));
        }
    }

    /**
     * Установить цвет фона как число
     */
    public void setBackColor(int value) {
        backColor = value;
    }

    /**
     * Установить цвет фона как строку
     */
    public void setBackColor(String value) {
        try {
            // Long.decode accepts the #rrggbb form and also eight hex digits such as #ff8080c0,
            // which Integer.decode would reject as too large. intValue keeps the low 32 bits.
            // Unparsable text leaves the colour unchanged.
            if (value != null) backColor = Long.decode(value).intValue();
        } catch (NumberFormatException ex) {
        }
    }

    /**
     * Удалить диапазон цвета
     * @param index - номер удаляемого диапазона
     */
    public void deleteSliderDiap(int index) {
        // sliderDiaps holds the boundaries around the colour ranges, so it must be one longer than
        // sliderColors. Nothing changes when that does not hold.
        if ((drawBottomSlider) && (sliderDiaps != null) && (sliderColors != null) && (sliderDiaps.length == sliderColors.length + 1)) {
            // Сохраним во временном хранилище старые границы и цвета
            double[] dBuf = new double[sliderDiaps.length];
            int[] cBuf = new int[sliderColors.length];
            System.arraycopy(sliderDiaps, 0, dBuf, 0, sliderDiaps.length);
            System.arraycopy(sliderColors, 0, cBuf, 0, sliderColors.length);

            // Removing range pos drops its colour and its right boundary, so the next range grows
            // leftward to take its place. Example: boundaries 0, 10, 20, 30 with colours A, B, C;
            // deleting 1 gives 0, 10, 30 with A, C. Deleting the last range shortens the slider
            // instead.
            int pos = index;
            // Если задано удаление за границей (для index<0), то удаляется последний диапазон цвета
            if ((index < 0) || (index >= sliderColors.length)) {
                pos = sliderColors.length - 1;
            }

            // Генерируем границы и цвета удалением одного диапазона цвета
            sliderDiaps = new double[sliderDiaps.length - 1];
            sliderColors = new int[sliderColors.length - 1];
            sliderDiaps[0] = dBuf[0];
            int k = 0;
            for (int i = 0; i < cBuf.length; i++) {
                if (i != pos) {
                    sliderDiaps[k + 1] = dBuf[i + 1]; // Копируем границу
                    sliderColors[k] = cBuf[i]; // Копируем цвет
                    k++;
                }
            }
        }
    }

    /**
     * Добавить диапазон цвета
     * @param index - номер диапазона. Новый диапазон создается перед вышеуказананным
     */
    public void addSliderDiap(int index) {
        if ((drawBottomSlider) && (sliderDiaps != null) && (sliderColors != null) && (sliderDiaps.length == sliderColors.length + 1)) {
            // Сохраним во временном хранилище старые границы и цвета
            double[] dBuf = new double[sliderDiaps.length];
            int[] cBuf = new int[sliderColors.length];
            System.arraycopy(sliderDiaps, 0, dBuf, 0, sliderDiaps.length);
            System.arraycopy(sliderColors, 0, cBuf, 0, sliderColors.length);

            // Range pos is split at its midpoint. The new left half gets the average of its colour
            // and the previous range's colour, or of its colour and white for the first range.
            // Example: boundaries 0, 10, 20 with colours A, B; adding at 1 gives 0, 10, 15, 20
            // with A, avg(A, B), B.
            int pos = index;
            if ((index < 0) || (index >= sliderColors.length)) {
                pos = sliderColors.length - 1;
            }

            // Генерируем границы и цвета путем добавления одного диапазона цвета
            sliderDiaps = new double[sliderDiaps.length + 1];
            sliderColors = new int[sliderColors.length + 1];

            sliderDiaps[0] = dBuf[0]; // Переносим левую границу
            int k = 0;
            for (int i = 0; i < sliderColors.length - 1; i++) {
                if (i == pos) {
                    Color color = new Color(cBuf[i]); // Цвет диапазона
                    int r2 = color.getRed();
                    int g2 = color.getGreen();
                    int b2 = color.getBlue();
                    // Также учитываем предыдущие диапазоны
                    int b1, g1, r1;
                    if (i == 0) {
                        b1 = 255;
                        g1 = 255;
                        r1 = 255;
                    } else {
                        color = new Color(cBuf[i - 1]); // Цвет диапазона
                        r1 = color.getRed();
                        g1 = color.getGreen();
                        b1 = color.getBlue();
                    }
                    sliderDiaps[k + 1] = dBuf[i] + (dBuf[i + 1] - dBuf[i]) / (double) 2; // Задаем граница как среднее
                    // Each channel is halved with integer division, e.g. white and ff8080 give
                    // ffbfbf. getRGB adds an opaque alpha byte.
                    sliderColors[k] = new Color(Math.round((r2 + r1) / 2), Math.round((g2 + g1) / 2), Math.round((b2 + b1) / 2)).getRGB(); // цвет создаем как среднее

                    k++; // переходим за новый диапазон
                }
                sliderDiaps[k + 1] = dBuf[i + 1]; // Сохраняем границу
                sliderColors[k] = cBuf[i]; // Сохраняем цвет

                k++; // переходим на следующий диапазон
            }
        }
    }

    /**
     * Показать/скрыть слайдер
     */
    public void setDrawSlider(boolean value) {
        drawBottomSlider = value;
        if ((drawBottomSlider) && (sliderColors == null)) { // При необходимости инициализируем цвета слайдера && границы слайдера
            // Колиечство диапазонов определяется INI_SLIDER_COLORS.length
            if ((Double.isNaN(xMax)) || (Double.isNaN(xMin))) return;
            // The static default array is shared, not copied. addSliderDiap and deleteSliderDiap
            // build new arrays, so they leave it untouched.
            sliderColors = INI_SLIDER_COLORS;
            sliderDiaps = new double[sliderColors.length + 1];
            double sliderWidth = xMax - xMin;
            // Example: an x range of 0..70 with the seven default colours gives boundaries 0, 10,
            // ..., 70.
            double rectWidth = sliderWidth / sliderColors.length;
            sliderDiaps[0] = xMin;
            for (int i = 0; i < sliderColors.length; i++) {
                sliderDiaps[i + 1] = sliderDiaps[i] + rectWidth;
            }
        }
    }

    /**
     * Установить надпись вдоль оси X
     */
    public void setAxisXHeader(String value) {
        if (value != null) aXHeader = value;
    }

    /**
     * Установить надпись вдоль оси Y
     */
    public void setAxisYHeader(String value) {
        if (value != null) aYHeader = value;
    }

    /**
     * Установить цвет координатных осей как число
     */
    public void setAxisColor(int value) {
        axisColor = value;
    }

    /**
     * Установить цвет координатных осей как строку
     */
    public void setAxisColor(String value) {
        try {
            if (value != null) axisColor = Long.decode(value).intValue();
        } catch (NumberFormatException ex) {
        }
    }

    /**
     * Установить шрифт
     */
    public void setAxisLegFont(String name, Integer style, Integer size) {
        if (name != null) fontName = name;
        if (style != null) fontStyle = style;
        if (size != null) fontSize = size;
    }

    /**
     * Установить цвет надписей возле координатных осей как число
     */
    public void setAxisLegColor(int value) {
        axisLegColor = value;
    }

    /**
     * Установить цвет надписей возле координатных осей как строку
     */
    public void setAxisLegColor(String value) {
        try {
            if (value != null) axisLegColor = Long.decode(value).intValue();
        } catch (NumberFormatException ex) {
        }
    }

    /* Установить величину левого поля как число */
    public void setLeftGap(int value) {
        leftGap = value;
    }

    /**
     * Установить величину левого поля как строку
     */
    public void setLeftGap(String value) {
        try {
            if (value != null) leftGap = Integer.parseInt(value);
        } catch (NumberFormatException ex) {
        }
    }

    /**
     * Установить величину правого поля как число
     */
    public void setRightGap(int value) {
        rightGap = value;
    }

    /**
     * Установить величину правого поля как строку
     */
    public void setRightGap(String value) {
        try {
            if (value != null) rightGap = Integer.parseInt(value);
        } catch (NumberFormatException ex) {
        }
    }

    /**
     * Установить величину верхнего поля как число
     */
    public void setTopGap(int value) {
        topGap = value;
    }

    /**
     * Установить величину верхнего поля как строку
     */
    public void setTopGap(String value) {
        try {
            if (value != null) topGap = Integer.parseInt(value);
        } catch (NumberFormatException ex) {
        }
    }

    /**
     * Установить величину нижнего поля как число
     */
    public void setBottomGap(int value) {
        bottomGap = value;
    }

    /**
     * Установить величину нижнего поля как строку
     */
    public void setBottomGap(String value) {
        try {
            if (value != null) bottomGap = Integer.parseInt(value);
        } catch (NumberFormatException ex) {
        }
    }

    /**
     * Установить, следует ли рисовать гистограмму с помощью контура, или заполненными прямоугольниками
     */
    public void setDrawContour(boolean value) {
        drawContour = value;
    }

    /**
     * Установить, следует ли рисовать гистограмму с помощью контура, или заполненными прямоугольниками
     */
    public void setDrawContour(String value) {
        drawContour = Boolean.valueOf(value).booleanValue();
    }

    /**
     * Установить, следует ли рисовать ось X
     */
    public void setDrawXAxis(boolean value) {
        drawXAxis = value;
    }

    /**
     * Установить, следует ли рисовать ось X
     */
    public void setDrawXAxis(String value) {
        drawXAxis = Boolean.valueOf(value).booleanValue();
    }

    /**
     * Установить, следует ли рисовать ось Y
     */
    public void setDrawYAxis(boolean value) {
        drawYAxis = value;
    }

    /**
     * Установить, следует ли рисовать ось Y
     */
    public void setDrawYAxis(String value) {
        drawYAxis = Boolean.valueOf(value).booleanValue();
    }

    /**
     * Установить, следует ли заполнять фон
     */
    public void setFillBackGround(boolean value) {
        fillBackGround = value;
    }

    /**
     * Установить, следует ли заполнять фон
     */
    public void setFillBackGround(String value) {
        fillBackGround = Boolean.valueOf(value).booleanValue();
    }

    /**
     * Установить левую границу рисунка как число
     */
    public void setXMin(double value) {
        xMin = value;
    }

    /**
     * Установить левую границу рисунка как строку
     */
    public void setXMin(String value) {
        try {
            if (value != null) xMin = Double.parseDouble(value);
        } catch (NumberFormatException ex) {
        }
    }

    /**
     * Установить правую границу рисунка как число
     */
    public void setXMax(double value) {
        xMax = value;
    }

    /**
     * Установить правую границу рисунка как строку
     */
    public void setXMax(String value) {
        try {
            if (value != null) xMax = Double.parseDouble(value);
        } catch (NumberFormatException ex) {
        }
    }

    /**
     * Установить нижнюю границу рисунка как число
     */
    public void setYMin(double value) {
        yMin = value;
    }

    /**
     * Установить нижнюю границу рисунка как строку
     */
    public void setYMin(String value) {
        try {
            if (value != null) yMin = Double.parseDouble(value);
        } catch (NumberFormatException ex) {
        }
    }

    /**
     * Установить верхнюю границу рисунка как число
     */
    public void setYMax(double value) {
        yMax = value;
    }

    /**
     * Установить верхнюю границу рисунка как строку
     */
    public void setYMax(String value) {
        try {
            if (value != null) yMax = Double.parseDouble(value);
        } catch (NumberFormatException ex) {
        }
    }

    /**
     * Установить шаг координатной оси по X как число
     */
    public void setXStep(double value) {
        aXStep = value;
    }

    /**
     * Установить шаг координатной оси по X как строку
     */
    public void setXStep(String value) {
        try {
            if (value != null) aXStep = Double.parseDouble(value);
        } catch (NumberFormatException ex) {
        }
    }

    /**
     * Установить шаг координатной оси по Y как число
     */
    public void setYStep(double value) {
        aYStep = value;
    }

    /**
     * Установить шаг координатной оси по Y как строку
     */
    public void setYStep(String value) {
        try {
            if (value != null) aYStep = Double.parseDouble(value);
        } catch (NumberFormatException ex) {
        }
    }

    /**
     * Установить количество знаков дробной части, с которыми пишутся значения возле координатной оси по X
     */
    public void setXScriptsDigits(Integer value) {
        if (value != null) aXDigits = value.byteValue();
    }

    /**
     * Установить количество знаков дробной части, с которыми пишутся значения возле координатной оси по X
     */
    public void setXScriptsDigits(String value) {
        try {
            if (value != null) aXDigits = (byte) Integer.parseInt(value);
        } catch (NumberFormatException ex) {
        }
    }

    /**
     * Установить количество знаков дробной части, с которыми пишутся значения возле координатной оси по Y
     */
    public void setYScriptsDigits(Integer value) {
        if (value != null) aYDigits = value.byteValue();
    }

    /**
     * Установить количество знаков дробной части, с которыми пишутся значения возле координатной оси по Y
     */
    public void setYScriptsDigits(String value) {
        try {
            if (value != null) aYDigits = (byte) Integer.parseInt(value);
        } catch (NumberFormatException ex) {
        }
    }

    /**
     * Установить количество маленьких делений между большими по X
     */
    public void setXSmallDivs(Integer value) {
        if (value != null) aXNSmall = value.byteValue();
    }

    /**
     * Установить количество маленьких делений между большими по X
     */
    public void setXSmallDivs(String value) {
        try {
            if (value != null) aXNSmall = (byte) Integer.parseInt(value);
        } catch (NumberFormatException ex) {
        }
    }

    /**
     * Установить количество маленьких делений между большими по Y
     */
    public void setYSmallDivs(Integer value) {
        if (value != null) aYNSmall = value.byteValue();
    }

    /**
     * Установить количество маленьких делений между большими по Y
     */
    public void setYSmallDivs(String value) {
        try {
            if (value != null) aYNSmall = (byte) Integer.parseInt(value);
        } catch (NumberFormatException ex) {
        }
    }

    /**
     * Установить длины больших и маленьких рисок по оси X
     */
    public void setXAxisSticks(Integer longStick, Integer shortStick) {
        if (longStick != null) aXLongStick = longStick.shortValue();
        if (shortStick != null) aXShortStick = shortStick.shortValue();
    }

    /**
     * Установить длины больших и маленьких рисок по оси X
     */
    public void setXAxisSticks(String longStick, String shortStick) {
        try {
            if (longStick != null) aXLongStick = (short) Integer.parseInt(longStick);
        } catch (NumberFormatException ex) {
        }
        try {
            if (shortStick != null) aXShortStick = (short) Integer.parseInt(shortStick);
        } catch (NumberFormatException ex) {
        }
    }

    /**
     * Установить длины больших и маленьких рисок по оси Y
     */
    public void setYAxisSticks(Integer longStick, Integer shortStick) {
        if (longStick != null) aYLongStick = longStick.shortValue();
        if (shortStick != null) aYShortStick = shortStick.shortValue();
    }

    /**
     * Установить длины больших и маленьких рисок по оси Y
     */
    public void setYAxisSticks(String longStick, String shortStick) {
        try {
            if (longStick != null) aYLongStick = (short) Integer.parseInt(longStick);
        } catch (NumberFormatException ex) {
        }
        try {
            if (shortStick != null) aYShortStick = (short) Integer.parseInt(shortStick);
        } catch (NumberFormatException ex) {
        }
    }

    /**
     * Загрузчик xml-строки
     * Используется внутренний класс, добтупный из вышестоящих
     * методов. Является наследником от Handler, используемого стандартным парсером SAX
     */
    class GraphLoader extends DefaultHandler {
        /**
         * SAX handler that dispatches on nesting depth. cnt is 1 for the root element, 2 for its
         * children and 3 for grandchildren. The root may be MultiGraph or a single graph or
         * histogram element, as passed to addGraph.
         */
        int cnt = 0;
        /**
         * This is the highest scriptN index seen, or -1 when there were no axis labels.
         */
        int scriptIndex = -1;
        String curTag;
        StringBuffer valuesBuffer;
        StringBuffer colorDiapsBuffer;
        StringBuffer diapBuffer;
        StringBuffer captionBuffer = new StringBuffer();
        StringBuffer xTitleBuffer = new StringBuffer();
        StringBuffer yTitleBuffer = new StringBuffer();
        SeriesProp bufSeriesProp;
        Map xscripts = new HashMap();
        String curSeriesName;
        /**
         * removeSeries skips the series at depth 2. setOnlyValues skips everything except the
         * series and their values.
         */
        boolean removeSeries;
        boolean setOnlyValues;

        /**
         * Прежде всего создается Handler для парсера
         * setOnlyValues показывает, следует только добавить кривые Data или вообще обновить параметры рисования всех кривых
         */
        public GraphLoader(boolean removeSeries, boolean setOnlyValues) {
            super();
            this.removeSeries = removeSeries;
            this.setOnlyValues = setOnlyValues;
        }

        /**
         * Устанавливаем поведение далее по каждому тегу, произошедшего в xml-строке начиная с верхнего
         */
        public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
            try {
                // Depth is raised on entry here and lowered at the end of endElement, so both see
                // the depth of the element being opened or closed.
                cnt++;
                curTag = qName;
                switch (cnt) {
                    case 1:
                        if (!setOnlyValues) {
                            setXMin(attributes.getValue("x-min"));
                            setXMax(attributes.getValue("x-max"));
                            setYMin(attributes.getValue("y-min"));
                            setYMax(attributes.getValue("y-max"));
                        }
                        // When the root is itself a series, its numbers must sit in a child values
                        // element, because text is collected only at depth 2.
                        if (qName.equals("graph") || qName.equals("histogram")) {
                            String curSeriesName = "series" + 1;
                            bufSeriesProp = getSeriesProp();
                            bufSeriesProp.setX0(attributes.getValue("x0"));
                            bufSeriesProp.setXDelta(attributes.getValue("x-delta"));
                            bufSeriesProp.setGraphColor(attributes.getValue("graph-color"));
                            bufSeriesProp.setGraphLineColor(attributes.getValue("graph-line-color"));
                            bufSeriesProp.setHXMin(attributes.getValue("hist-x-min"));
                            bufSeriesProp.setHXMax(attributes.getValue("hist-x-max"));
                            bufSeriesProp.setHYMin(attributes.getValue("hist-y-min"));
                            bufSeriesProp.setHYMax(attributes.getValue("hist-y-max"));
                            if (qName.equals("graph")) bufSeriesProp.setGraphType(GRAPH);
                            else if (qName.equals("histogram")) bufSeriesProp.setGraphType(HISTOGRAM);
                        }
                        if (!setOnlyValues) {
                            // The string setters ignore a missing attribute, but
                            // Boolean.valueOf(null) is false, so a root without draw-axis-x,
                            // draw-axis-y or draw-contour switches that feature off.
                            setDrawXAxis(attributes.getValue("draw-axis-x"));
                            setDrawYAxis(attributes.getValue("draw-axis-y"));
                            // The mere presence of background switches filling on, and its value
                            // is then the colour.
                            setFillBackGround(attributes.getValue("background") != null);
                            if (fillBackGround) setBackColor(attributes.getValue("background"));
                            setAxisColor(attributes.getValue("axis-color"));
                            setAxisLegColor(attributes.getValue("axis-leg-color"));
                            setLeftGap(attributes.getValue("margin-left"));
                            setRightGap(attributes.getValue("margin-right"));
                            setTopGap(attributes.getValue("margin-top"));
                            setBottomGap(attributes.getValue("margin-bottom"));
                            setXStep(attributes.getValue("step-x"));
                            setXScriptsDigits(attributes.getValue("digits-x"));
                            setXSmallDivs(attributes.getValue("subdiv-x"));
                            setYStep(attributes.getValue("step-y"));
                            setYScriptsDigits(attributes.getValue("digits-y"));
                            setYSmallDivs(attributes.getValue("subdiv-y"));
                            setXAxisSticks(attributes.getValue("longstick-x"), attributes.getValue("shortstick-x"));
                            setYAxisSticks(attributes.getValue("longstick-y"), attributes.getValue("shortstick-y"));
                            setDrawContour(attributes.getValue("draw-contour"));
                        }
                        break;
                    case 2:
                        if (qName.equals("font")) {    // настраиваем параметры шрифта
                            if (!setOnlyValues) {
                                String attrs = attributes.getValue("decoration");
                                int fStyle = Font.PLAIN;
                                if (attrs != null) {
                                    // decoration is searched for the words, so their order and
                                    // separator do not matter.
                                    if (attrs.indexOf("bold") > -1) fStyle |= Font.BOLD;
                                    if (attrs.indexOf("italic") > -1) fStyle |= Font.ITALIC;
                                }
                                Integer fSize = null;
                                try {
                                    // A malformed size leaves fSize null, and setAxisLegFont then
                                    // keeps the current size.
                                    String fSizeStr = attributes.getValue("size");
                                    if (fSizeStr != null) fSize = Integer.decode(fSizeStr);
                                } catch (NumberFormatException ex) {
                                }
                                setAxisLegFont(attributes.getValue("name"), new Integer(fStyle), fSize);
                            }
                        } else if ((qName.equals("graph") || qName.equals("histogram")) && !removeSeries) {
                            bufSeriesProp = getSeriesProp();
                            bufSeriesProp.setName(attributes.getValue("name"));
                            bufSeriesProp.setHXMin(attributes.getValue("hist-x-min"));
                            bufSeriesProp.setHXMax(attributes.getValue("hist-x-max"));
                            bufSeriesProp.setHYMin(attributes.getValue("hist-y-min"));
                            bufSeriesProp.setHYMax(attributes.getValue("hist-y-max"));

                            bufSeriesProp.setX0(attributes.getValue("x0"));
                            bufSeriesProp.setXDelta(attributes.getValue("x-delta"));
                            bufSeriesProp.setGraphColor(attributes.getValue("graph-color"));
                            bufSeriesProp.setGraphLineColor(attributes.getValue("graph-line-color"));
                            if (qName.equals("graph")) bufSeriesProp.setGraphType(GRAPH);
                            else if (qName.equals("histogram")) bufSeriesProp.setGraphType(HISTOGRAM);

                            // Each series gets a fresh buffer, so the values of the previous
                            // series are not carried over.
                            valuesBuffer = new StringBuffer();
                        } else if (qName.equals("values")) {
                            valuesBuffer = new StringBuffer();
                        }

                        if ((qName.equals("ColorDiaps")) && !(setOnlyValues)) { // Готовим загрузку дипазонов цветов
                            drawBottomSlider = true;
                            colorDiapsBuffer = new StringBuffer();
                            diapBuffer = new StringBuffer();
                            // Boundaries and colours are collected as ';'-separated text and
                            // parsed when ColorDiaps closes. The start attribute is the first
                            // boundary.
                            diapBuffer.append(attributes.getValue("start")).append(";");
                        }
                        break;
                    case 3:
                        if (!setOnlyValues && qName.equals("diap")) {
                            // A missing attribute appends the text null, which later fails to
                            // parse and leaves the slider to fall back to its default ranges.
                            diapBuffer.append(attributes.getValue("value")).append(";"); // Один конц диапазона
                            colorDiapsBuffer.append(attributes.getValue("color")).append(";"); // и цвет диапазона
                        }
                        break;
                } // switch
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        /**
         * Завершаем текущий тег, установив конечное поведение
         */
        public void endElement(String uri, String localName, String qName) throws SAXException {
            try {
                switch (cnt) {
                    case 1:
                        if (!setOnlyValues) {
                            if (scriptIndex >= 0)
                                setXScripts(xscripts, scriptIndex);
                            // Titles are set when the root closes, from the text gathered in
                            // title-x and title-y. Without those elements they become empty.
                            aXHeader = xTitleBuffer.toString();
                            aYHeader = yTitleBuffer.toString();
                        }
                        break;
                    case 2:
                        // Series data is stored when a series or values element closes at depth 2,
                        // from the text gathered since it opened.
                        if ((qName.equals("values") || qName.equals("graph") || qName.equals("histogram")) && (bufSeriesProp != null) && (valuesBuffer != null)) {
                            bufSeriesProp.setData(getData(valuesBuffer.toString()));
                        }

                        if ((!setOnlyValues) && (qName.equals("ColorDiaps"))) {
                            String[] diaps = AStrings.split(diapBuffer.toString(), ";");
                            String[] diapColors = AStrings.split(colorDiapsBuffer.toString(), ";");

                            // Only a list with exactly one more boundary than colours replaces the
                            // current slider.
                            if (diaps.length == diapColors.length + 1) { // Проверяем, корректно ли заданы границы цветов
                                try {
                                    sliderDiaps = new double[diaps.length];
                                    sliderColors = new int[diapColors.length];
                                    sliderDiaps[0] = Double.parseDouble(diaps[0]);
                                    for (int i = 0; i < diapColors.length; i++) {
                                        sliderDiaps[i + 1] = Double.parseDouble(diaps[i + 1]);
                                        // Colours from addSliderDiap carry an opaque alpha byte
                                        // and are written as eight hex digits. Long.decode reads
                                        // these back, where Integer.decode would reject them as
                                        // too large.
                                        sliderColors[i] = Long.decode(diapColors[i]).intValue();
                                    }
                                } catch (Exception ex) {
                                    // границы и цвета по умолчанию будут заданы setDrawSlider
                                    sliderDiaps = null;
                                    sliderColors = null;
                                }
                            }
                        }
                        break;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // This sits outside the try, so the depth stays balanced even when handling an element
            // throws.
            cnt--;
        }

        /**
         * Описание способа чтения и записи числовых данных из тэгов 2-го уровня соответственно их названиям
         */
        public void characters(char[] ch, int start, int length) throws SAXException {
            try {
                if (cnt == 2) {
                    if ((curTag.equals("values") || curTag.equals("graph") || curTag.equals("histogram")) && !removeSeries) { // значения
                        // characters may deliver one text node in several calls, so the text is
                        // appended here and parsed only when the element ends.
                        valuesBuffer.append(ch, start, length);
                    } else if (!setOnlyValues) {
                        if ("caption".equals(curTag)) {
                            captionBuffer.append(ch, start, length);
                        } else if ("title-x".equals(curTag)) {
                            xTitleBuffer.append(ch, start, length);
                        } else if ("title-y".equals(curTag)) {
                            yTitleBuffer.append(ch, start, length);
                        }
                    }
                }
                else if ((cnt == 3) && (curTag.startsWith("script"))) { // подписи оси X
                    if (!setOnlyValues) {
                        int index = -1;
                        try {
                            // scriptN tags carry their index after the six letters of "script",
                            // e.g. script12 gives 12. Tags not followed by a number are skipped.
                            index = Integer.decode(curTag.substring(6)).intValue();
                        } catch (Throwable tr) {
                        }
                        if (index >= 0) {
                            Object prev = xscripts.get(new Integer(index));
                            xscripts.put(new Integer(index), (prev == null ? "" : (String) prev) + new String(ch, start, length));
                            scriptIndex = Math.max(scriptIndex, index);
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }     // GraphLoader

    /**
     * Целая часть десятичного логарифма по модулю; для NaN равна 0
     */
    private int log10(double a) {
        // Returns the decade exponent of |a|, e.g. 47 gives 1, 3 gives 0 and 0.05 gives -2.
        // Magnitudes are clamped to the float range first, so the loop ends within about 46 passes
        // for every input and the InternalError below is not reached.
        if (Double.isNaN(a)) return 0;
        if (a < 0) a = -a;
        if (a < Float.MIN_VALUE) return -45;
        if (a > Float.MAX_VALUE) return 38;
        boolean log = a >= 1.0;
        double d = 1.0;
        int result = 0;
        for (int count = 0; count < 5000; count++) { // улетим из цикла
            if (log) {
                d *= 10.0;
                if (d > a) return result;
                result++;
            } else {
                d *= 0.1;
                result--;
                if (d < a) return result;
            }
        }
        throw new InternalError("MultiGraph.log10: infinite loop");
    }

    /**
     * Ближайшая сверху по модулю степень десяти с учетом знака;
     * для 0 равна 1E-45, для NaN равна NaN
     */
    private double top10(double a) {
        // Returns the smallest power of ten not below |a|, carrying a's sign: 47 gives 100, 1
        // gives 1, 0.05 gives 0.1 and -47 gives -100. The input is clamped to the float range as
        // in log10.
        if (Double.isNaN(a)) return a;
        boolean sign = a < 0;
        if (sign) a = -a;
        if (a < Float.MIN_VALUE) return (sign) ? -1e-45 : 1e-45;
        if (a > Float.MAX_VALUE) return (sign) ? -1E38 : 1E38;
        boolean log = a > 1.0;
        double result = 1.0;
        for (int count = 0; count < 5000; count++) { // улетим из цикла
            if (log) {
                result *= 10.0;
                if (result >= a) return (sign) ? -result : result;
            } else {
                result *= 0.1;
                if (result < a) {
                    result *= 10.0;
                    return (sign) ? -result : result;
                }
            }
        }
        throw new InternalError("MultiGraph.top10: infinite loop");
    }

    /**
     * Назнчение шага координатных оси и подобных параметров в зависимости от границ диапазона значений
     */
    private class AxisParameters {
        double apStep;
        int apSclExp;
        byte apDigits;

        AxisParameters(double step, int scaleExp, byte digits) {
            apStep = step;
            apSclExp = scaleExp;
            apDigits = digits;
        }
    }

    /**
     * Returns null when aMin equals aMax, so callers must pass a non-empty range. For magnitudes
     * from 0.01 up to below 1000 the labels are written unscaled, and the decimals follow the
     * exponent: 47 gets 0, 5 gets 1, 0.5 gets 2. Beyond that range the labels are divided by
     * 10^scaleExp and written with 2 decimals. The step is the power of ten at or above a tenth of
     * the span, cut tenfold if fewer than three steps fit. Example: (0, 50) gives step top10(5) =
     * 10, while (0, 20) would give only two steps of 10, so the step becomes 1.
     */
    private AxisParameters setAxisParams(double aMin, double aMax) {
        if (aMin == aMax) return null;
        if (aMin > aMax) {
            double buff = aMin;
            aMin = aMax;
            aMax = buff;
        }
        int scaleExp = log10(Math.max(Math.abs(aMin), Math.abs(aMax)));
        byte digits = -1;
        if (Math.abs(scaleExp) < 3) {
            digits = (byte) Math.max(1 - scaleExp, 0);
            scaleExp = 0;
        } else digits = 2;
        double step = top10((aMax - aMin) * 0.1);
        if (aMax - aMin < 3.0 * step) step *= 0.1;
        return new AxisParameters(step, scaleExp, digits);
    }

    /**
     * Рисование гистограммы по заданным настройкам
     */
    private void drawHistogram(int grX1, int grY1, int grX2, int grY2, Graphics g, double[] Data, double hXMin, double hXMax, double hYMin, Color graphColor, Color graphLineColor) {
        // Bars are clipped to the overlap of the world bounds on screen and the given rectangle.
        // Nothing is drawn when the two do not overlap.
        int wx1 = w2sx(xMin);
        int wy1 = w2sy(yMin);
        int wx2 = w2sx(xMax);
        int wy2 = w2sy(yMax);
        if (wx1 > wx2) {
            int tmp = wx1;
            wx1 = wx2;
            wx2 = tmp;
        }
        if (wy1 > wy2) {
            int tmp = wy1;
            wy1 = wy2;
            wy2 = tmp;
        }
        if (grX1 > grX2) {
            int tmp = grX1;
            grX1 = grX2;
            grX2 = tmp;
        }
        if (grY1 > grY2) {
            int tmp = grY1;
            grY1 = grY2;
            grY2 = tmp;
        }
        int scrX1 = Math.max(wx1, grX1);
        int scrX2 = Math.min(wx2, grX2);
        int scrY1 = Math.max(wy1, grY1);
        int scrY2 = Math.min(wy2, grY2);

        if (!(scrX1 <= scrX2 && scrY1 <= scrY2 && Data.length != 0)) return;
        // delta is the bin width in world units. first and last are the bins under the left and
        // right edges of the area, last one further so a partly visible bin is still drawn.
        double delta = (hXMax - hXMin) / Math.max(Data.length, 1);
        int first = (int) median((s2wx(grX1) - hXMin) / delta, 0, Data.length - 1);
        int last = (int) median((s2wx(grX2) - hXMin) / delta + 1, 0, Data.length - 1);
        double xx = hXMin + first * delta;
        int x2 = w2sx(xx), x1 = x2, y2 = w2sy(hYMin), y0 = y2, y1 = y2;
        for (int k = first; k <= last; k++) {
            xx += delta;
            x1 = x2;
            x2 = w2sx(xx);
            double yy = Data[k];
            y2 = w2sy(yy);
            // Contour mode draws a step outline: the left edge from the previous height to this
            // one, then the top, and after the last bin the right edge down to the baseline y0.
            if (drawContour) {
                if (x1 >= scrX1 && x1 <= scrX2) g.drawLine(x1, (int) median(y1, scrY1, scrY2), x1, (int) median(y2, scrY1, scrY2));
                if (y2 >= scrY1 && y2 <= scrY2) g.drawLine((int) median(x1, scrX1, scrX2), y2, (int) median(x2, scrX1, scrX2), y2);
                if (k == Data.length - 1) {
                    if (x2 >= scrX1 && x2 <= scrX2) g.drawLine(x2, (int) median(y2, scrY1, scrY2), x2, (int) median(y0, scrY1, scrY2));
                }
                y1 = y2;
            } else {
                // In fill mode y1 is never updated and stays at the baseline hYMin, so each bar
                // spans from hYMin to its value. Bars whose value is below yMin are skipped.
                if (!(Math.max(x1, x2) >= scrX1 && Math.min(x1, x2) <= scrX2)) continue;
                if (yy < yMin) {
                    continue;
                }
                g.setColor(graphColor);
                int sectX = (int) median(Math.min(x1, x2), scrX1, scrX2);
                int sectY = (int) median(Math.min(y1, y2), scrY1, scrY2);
                int sectWidth = (int) median(Math.max(x1, x2), scrX1, scrX2) - sectX;
                int sectHeight = (int) median(Math.max(y1, y2), scrY1, scrY2) - sectY;
                g.fillRect(sectX, sectY, sectWidth, sectHeight);
                g.setColor(graphLineColor);
                if (x1 >= scrX1 && x1 <= scrX2) g.drawLine(x1, (int) median(y1, scrY1, scrY2), x1, (int) median(y2, scrY1, scrY2));
                if (y2 >= scrY1 && y2 <= scrY2) g.drawLine((int) median(x1, scrX1, scrX2), y2, (int) median(x2, scrX1, scrX2), y2);
                if (x2 >= scrX1 && x2 <= scrX2) g.drawLine(x2, (int) median(y2, scrY1, scrY2), x2, (int) median(y1, scrY1, scrY2));
                if (y1 >= scrY1 && y1 <= scrY2) g.drawLine((int) median(x2, scrX1, scrX2), y1, (int) median(x1, scrX1, scrX2), y1);
            }
        }
    }

    /**
     * Лежит ли точка (x, y) строго внутри окружности, построенной на отрезке (x1,y1)-(x2,y2) как на диаметре
     */
    private boolean validPnt(int x, int y, int x1, int x2, int y1, int y2) {
        // A point on the segment's line lies inside this circle exactly when it is strictly
        // between the endpoints. lineSect uses this to discard border crossings outside the
        // segment. Example for (0,0)-(10,0): point (5,0) gives -25, point (12,0) gives 24.
        return (x - x1) * (x - x2) + (y - y1) * (y - y2) < 0;
    }

    private int[] pntX;
    private int[] pntY;

    /**
     * Clips the segment to the rectangle and leaves the visible part in pntX and pntY, returning
     * false when nothing is visible. A single visible point is stored twice, which draws one
     * pixel.
     */
    private boolean lineSect(int x1, int y1, int x2, int y2, int scrX1, int scrY1, int scrX2, int scrY2) {
        /* Рассмотрены случаи расположения отрезка:
          в заданной области
          вне заданной области и пересекающегося с ней
          вне области и не пересекающегося с ней */
        if (x1 < scrX1 && x2 < scrX1 || x1 > scrX2 && x2 > scrX2 || y1 < scrY1 && y2 < scrY1 || y1 > scrY2 && y2 > scrY2) return false;
        // Segments with both ends beyond the same side were rejected above, so for a vertical or
        // horizontal segment clamping the other coordinate is enough.
        if (x1 == x2) {
            pntX[0] = x1;
            pntY[0] = (int) median(y1, scrY1, scrY2);
            pntX[1] = x1;
            pntY[1] = (int) median(y2, scrY1, scrY2);
        } else if (y1 == y2) {
            pntX[0] = (int) median(x1, scrX1, scrX2);
            pntY[0] = y1;
            pntX[1] = (int) median(x2, scrX1, scrX2);
            pntY[1] = y1;
        } else {
            byte cnt = 0;
            if (x1 >= scrX1 && x1 <= scrX2 && y1 >= scrY1 && y1 <= scrY2) {
                pntX[cnt] = x1;
                pntY[cnt] = y1;
                cnt++;
            }
            if (x2 >= scrX1 && x2 <= scrX2 && y2 >= scrY1 && y2 <= scrY2) {
                pntX[cnt] = x2;
                pntY[cnt] = y2;
                cnt++;
            }
            if (cnt < 2) { // выше рассмотрен случай, когда оба конца внутри
                // Border crossings use integer division, so they may lie up to a pixel off the
                // true line. The cnt < 2 checks stop as soon as both ends of the visible part are
                // known.
                int dx = x2 - x1;
                int dy = y2 - y1;
                // Пересечение с верхней границей области
                int c = x1 - (y1 - scrY1) * dx / dy;
                if (c >= scrX1 && c <= scrX2 && validPnt(c, scrY1, x1, x2, y1, y2)) {
                    pntX[cnt] = c;
                    pntY[cnt] = scrY1;
                    cnt++;
                }
                // Пересечение с левой границей области
                c = y1 - (x1 - scrX1) * dy / dx;
                if (c >= scrY1 && c <= scrY2 && validPnt(scrX1, c, x1, x2, y1, y2) && cnt < 2) {
                    pntX[cnt] = scrX1;
                    pntY[cnt] = c;
                    cnt++;
                }
                // Пересечение с нижней границей области
                c = x1 + (scrY2 - y1) * dx / dy;
                if (c >= scrX1 && c <= scrX2 && validPnt(c, scrY2, x1, x2, y1, y2) && cnt < 2) {
                    pntX[cnt] = c;
                    pntY[cnt] = scrY2;
                    cnt++;
                }
                // Пересечение с правой границей области
                c = y1 + (scrX2 - x1) * dy / dx;
                if (c >= scrY1 && c <= scrY2 && validPnt(scrX2, c, x1, x2, y1, y2) && cnt < 2) {
                    pntX[cnt] = scrX2;
                    pntY[cnt] = c;
                    cnt++;
                }
            }
            if (cnt == 0) {
                return false; // нарисовать ничего
            } else if (cnt == 1) {
                pntX[1] = pntX[0];
                pntY[1] = pntY[0];
            }
            /* if cnt==2 все рисуется по значениям pntX и pntY */
        }
        return true;
    }

    /**
     * Рисование графика по заданным настройкам
     */
    private void drawGraph(int grX1, int grY1, int grX2, int grY2, Graphics g, double[] Data, double x0, double xDelta) {
        // Series with no data or a non-positive step are not drawn.
        if (Data == null || Data.length == 0 || xDelta <= 0.0) return;
        // lineSect hands back its clipped segment through these two fields.
        pntX = new int[2];
        pntY = new int[2];
        double wmin = Math.max(xMin, s2wx(grX1)); // Границы рисования
        double wmax = Math.min(xMax, s2wx(grX2));
        // Only samples in the visible x range are visited. last is one further so the segment
        // crossing the right edge is drawn. Example: x0 = 0, step 0.5 and visible x 2..5 give
        // samples 4 to 11.
        int first = (int) Math.round(median((wmin - x0) / xDelta, 0, Data.length - 1.0));
        int last = (int) Math.round(median((wmax - x0) / xDelta + 1.0, 0, Data.length - 1.0));
        double xx = x0 + first * xDelta;
        int x2 = -1, x1, y2 = -1, y1;
        try {
            x1 = w2sx(xx);
            x2 = x1;
            y1 = w2sy(Data[first]);
            y2 = y1;
        } catch (Exception ex) { // если не входит первое значение
        }
        for (int k = 0; k < last - first; k++)
            try {
                xx += xDelta;
                x1 = x2;
                x2 = w2sx(xx);
                y1 = y2;
                y2 = w2sy(Data[k + first + 1]);
                // оба конца отрезка внутри области
                if (x1 >= grX1 && x1 < grX2 && x2 >= grX1 && x2 < grX2 && y1 >= grY1 && y1 < grY2 && y2 >= grY1 && y2 < grY2) {
                    pntX[0] = x1;
                    pntY[0] = y1;
                    pntX[1] = x2;
                    pntY[1] = y2;
                } else if (!lineSect(x1, y1, x2, y2, grX1, grY1, grX2, grY2))
                    continue;         // дальше рисовать нечего
                g.drawLine(pntX[0], pntY[0], pntX[1], pntY[1]);
            } catch (Exception ex) { // если результаты не входят
            }
    }

    /**
     * Рисование оси X по заданным настройкам в пределах области:
     * grX1=window_left; grX2=window_right; grY2=window_bottom+1;
     */
    private void drawAxisX(int grX1, int grY1, int grX2, int grY2, Graphics g) {
        double fax1 = aXX1;
        double fax2 = aXX2;
        if (fax1 > fax2) {
            double tmp = fax2;
            fax2 = fax1;
            fax1 = tmp;
        }
        int x1 = w2sx(fax1);
        int x2 = w2sx(fax2);
        // Nothing is drawn when the axis lies wholly outside the area horizontally. Otherwise its
        // ends are clamped to the area.
        if (!(Math.min(x1, x2) <= grX2 && Math.max(x1, x2) >= grX1)) return;
        x1 = (int) median(x1, grX1, grX2);
        x2 = (int) median(x2, grX1, grX2);
        int ay = w2sy(aXY);
        if (ay >= grY1 && ay <= grY2) g.drawLine(x1, ay, x2, ay);
        if (aXStickKey == 0) return;
        if ((aXShortStick != 0 || aXLongStick != 0)) ;
        else return;
        double smallStep = aXStep / Math.max(aXNSmall, 1);
        // Stick keys: 1 draws ticks above the axis, 2 below, 3 on both sides. A side that is not
        // drawn gets length 0.
        short shortHigh = (aXStickKey == 1 || aXStickKey == 3) ? aXShortStick : 0;
        short shortLow = (aXStickKey == 2 || aXStickKey == 3) ? aXShortStick : 0;
        short longHigh = (aXStickKey == 1 || aXStickKey == 3) ? aXLongStick : 0;
        short longLow = (aXStickKey == 2 || aXStickKey == 3) ? aXLongStick : 0;
        if (!(ay - Math.max(longHigh, shortHigh) <= grY2 && ay + Math.max(longLow, shortLow) >= grY1)) return;
        int ays1 = (int) median(ay - shortHigh, grY1, grY2);
        int ays2 = (int) median(ay + shortLow, grY1, grY2);
        int ayl1 = (int) median(ay - longHigh, grY1, grY2);
        int ayl2 = (int) median(ay + longLow, grY1, grY2);
        // Start and end spaces are given in pixels and converted here to world units.
        double startSpace = Math.abs(aXStartSpace / wax);
        double endSpace = Math.abs(aXEndSpace / wax);

        double ax1 = s2wx(grX1);
        double ax2 = s2wx(grX2);
        if (ax1 > ax2) {
            double tmp = ax2;
            ax2 = ax1;
            ax1 = tmp;
        }
        ax1 = Math.max(ax1, fax1 + startSpace);
        double maxVal = Math.min(ax2, fax2 - endSpace); // чтобы не выйти за пределы оси
        // The first large tick is the multiple of aXStep from aXBase at or just after the visible
        // start. The int cast truncates toward zero, hence the correction by one step below. The
        // loop then backs off k small steps. Example: base 0, step 10, five subdivisions (small
        // step 2), axis from 3: xval becomes 10 and k = 3, so the ticks are small at 4, 6 and 8,
        // large at 10, small from 12 to 18, and large at 20.
        double xval = (int) ((ax1 - aXBase) / aXStep) * aXStep + aXBase;
        if (xval < fax1)
            xval += aXStep;
        int k = (int) ((xval - ax1) / smallStep);
        xval -= k * smallStep; // начинаем с первой маленькой риски перед большой
        // With a NaN xval and a NaN step the loop test below never turns false, so drawing stops
        // here.
        if (Double.isNaN(xval)) return;
        // The loop runs while xval has not passed maxVal in the direction of the step. The
        // equality case still draws a tick exactly at maxVal.
        while (xval == maxVal || (xval < maxVal) == (smallStep > 0)) {
            x1 = w2sx(xval);
            if (k > 0) {
                g.drawLine(x1, ays1, x1, ays2); // маленькая риска
                k--;
            } else {
                g.drawLine(x1, ayl1, x1, ayl2); // большая риска
                k = Math.max(aXNSmall, 1) - 1; // aXNSmall маленьких до следующей большой
            }
            xval += smallStep;
        }
    }

    /**
     * Рисование оси Y по заданным настройкам в пределах области:
     * grX1=window_left; grX2=window_right+1; grY2=window_bottom+1;
     */
    private void drawAxisY(int grX1, int grY1, int grX2, int grY2, Graphics g) {
        double fay1 = aYY1;
        double fay2 = aYY2;
        if (fay1 > fay2) {
            double tmp = fay1;
            fay1 = fay2;
            fay2 = tmp;
        }
        int y1 = w2sy(fay1);
        int y2 = w2sy(fay2);
        if (!(Math.min(y1, y2) <= grY2 && Math.max(y1, y2) >= grY1)) return;
        y1 = (int) median(y1, grY1, grY2);
        y2 = (int) median(y2, grY1, grY2);
        int ax = w2sx(aYX);
        if (ax >= grX1 && ax <= grX2) g.drawLine(ax, (int) y1, ax, (int) y2);
        if (aYStickKey == 0) return;
        // Same tick layout as drawAxisX, with stick keys 1 left, 2 right and 3 both.
        double smallStep = aYStep / Math.max(aYNSmall, 1);
        short shortLeft = (aYStickKey == 1 || aYStickKey == 3) ? aYShortStick : 0;
        short shortRight = (aYStickKey == 2 || aYStickKey == 3) ? aYShortStick : 0;
        short longLeft = (aYStickKey == 1 || aYStickKey == 3) ? aYLongStick : 0;
        short longRight = (aYStickKey == 2 || aYStickKey == 3) ? aYLongStick : 0;
        if (!(ax - Math.max(longLeft, shortLeft) <= grX2 && ax + Math.max(longRight, shortRight) >= grX1)) return;
        int axs1 = (int) median(ax - shortLeft, grX1, grX2);
        int axs2 = (int) median(ax + shortRight, grX1, grX2);
        int axl1 = (int) median(ax - longLeft, grX1, grX2);
        int axl2 = (int) median(ax + longRight, grX1, grX2);
        double startSpace = Math.abs(aYStartSpace / way);
        // setDefaults sets aYEndSpace to 10, so the ticks stop 10 pixels below the top end of the
        // axis.
        double endSpace = Math.abs(aYEndSpace / way);

        double ay1 = s2wy(grY1);
        double ay2 = s2wy(grY2);
        if (ay1 > ay2) {
            double tmp = ay1;
            ay1 = ay2;
            ay2 = tmp;
        }
        ay1 = Math.max(fay1 + startSpace, ay1);
        double maxVal = Math.min(fay2 - endSpace, ay2); // чтобы не выйти за пределы оси
        double yval = (int) ((ay1 - aYBase) / aYStep) * aYStep + aYBase;
        if (yval < fay1)
            yval += aYStep;
        int k = (int) ((yval - ay1) / smallStep);
        yval -= k * smallStep; // начинаем с первой маленькой риски перед большой
        if (Double.isNaN(yval)) return;
        while (yval == maxVal || (yval < maxVal) == (smallStep > 0)) {
            y1 = w2sy(yval);
            if (k > 0) {
                g.drawLine(axs1, y1, axs2, y1); // маленькая риска
                k--;
            } else {
                g.drawLine(axl1, y1, axl2, y1); // большая риска
                k = Math.max(aYNSmall, 1) - 1; // aYNSmall маленьких до следующей большой
            }
            yval += smallStep;
        }
    }

    /**
     * Рисование подписей оси X по заданным настройкам в пределах области:
     * grX1=window_left; grX2=window_right; grY2=window_bottom;
     */
    private void scriptAxisX(int grX1, int grY1, int grX2, int grY2, Graphics g, Font font) {
        if (aXScriptKey == 0) return;
        FontMetrics font_metrics = g.getFontMetrics();
        double fax1 = aXX1;
        double fax2 = aXX2;
        if (fax1 > fax2) {
            double tmp = fax1;
            fax1 = fax2;
            fax2 = tmp;
        }
        int x1 = w2sx(fax1);
        int x2 = w2sx(fax2);
        if (!(Math.min(x1, x2) <= grX2 && Math.max(x1, x2) >= grX1)) return;

        int ay = w2sy(aXY);
        // drawString puts the baseline at ay. Labels below the axis therefore move down by the
        // long tick, the gap and a full font height, while labels above need only the tick and the
        // gap.
        if (aXScriptKey == 1) { // если необходимо рисовать выше оси
            if (aXStickKey == 1 || aXStickKey == 3)
                ay -= aXLongStick; // и если надо рисовать длинную вверх
            ay -= aXScriptSpace; // и отступить вверх этот отступ
        } else if (aXScriptKey == 2) {
            if (aXStickKey == 2 || aXStickKey == 3)
                ay += aXLongStick; // и если надо рисовать длинную вниз
            ay += aXScriptSpace + font.getSize(); // и отступить вниз этот отступ + размер самого шрифта
        }
        double startSpace = Math.abs(aXStartSpace / wax);
        double endSpace = Math.abs(aXEndSpace / wax);

        double maxVal = fax2 - endSpace; // чтобы не выйти за пределы оси
        double xval = (int) ((fax1 + startSpace - aXBase) / aXStep) * aXStep + aXBase;
        if (xval < fax1)
            xval += aXStep;
        // scale = 10^-aXScaleExp. With aXScaleExp = 4 the value 30000 is written as 3, and the
        // header gets ,*1e4.
        double scale = Math.exp(-aXScaleExp * Math.log(10.0));
        int xslast = -Integer.MAX_VALUE;
        int script = 0; // номер подписи
        String st;
        if (Double.isNaN(xval)) return;

        while (xval == maxVal || (xval < maxVal) == (aXStep > 0)) {
            x1 = w2sx(xval);
            // Labels come only at large ticks. Unless aXMarkBase is set, the tick within half a
            // step of aXBase gets no label.
            if (!aXMarkBase && !(2.0 * Math.abs(xval - aXBase) > Math.abs(aXStep))) { // Пропускаем подпись базового деления
                xval += aXStep;
                continue;
            }
            if (aXScript != null && aXScript.length > script) {
                st = (aXScript[script] == null) ? "" : aXScript[script];
            } else {
                st = ATools.toS(scale * xval, aXDigits);
            }
            // script advances for every tick that gets this far, even when its label is then
            // dropped as too close, so aXScript[i] stays tied to the i-th labelled tick.
            script++;
            int hw = font_metrics.stringWidth(st) / 2;
            // xslast is the far edge of the last drawn label. A new label is drawn only if its
            // centre lies at least half its width plus aXScriptDist beyond that edge. Example:
            // with labels 40 pixels wide and aXScriptDist 5, the next centre must be 25 pixels
            // past the previous right edge.
            if (Math.abs(x1 - xslast) >= hw + aXScriptDist) { // пропускаем, если слишком близко
                xslast = (aXStep > 0) ? (x1 + hw) : (x1 - hw);
                g.drawString(st, x1 - hw, ay);
            }
            xval += aXStep;
        } // end while
        st = aXHeader;
        if (aXScaleExp != 0)
            st += ",*1e" + String.valueOf(aXScaleExp);
        if (st.length() > 0) {
            if (aXScriptKey == 1) { // если необходимо рисовать выше оси
                ay -= (aXScriptSpace + font.getSize()); // отступить вверх этот отступ
            } else if (aXScriptKey == 2) {
                ay += (aXScriptSpace + font.getSize()); // отступить вниз этот отступ + размер самого шрифта
            }
            // The header is right-aligned to the axis end x2, one line beyond the tick labels.
            g.drawString(st, x2 - font_metrics.stringWidth(st) + 1, ay); // сдвинуть назад до влезания
        }
    }

    /**
     * Рисование подписей оси Y по заданным настройкам в пределах области:
     * grX1=window_left; grX2=window_right; grY2=window_bottom;
     */
    private void scriptAxisY(int grX1, int grY1, int grX2, int grY2, Graphics g, Font font) {
        if (aYScriptKey == 0) return;
        FontMetrics font_metrics = g.getFontMetrics();
        double fay1 = aYY1;
        double fay2 = aYY2;
        if (fay1 > fay2) {
            double tmp = fay2;
            fay2 = fay1;
            fay1 = tmp;
        }
        int y1 = w2sy(fay1);
        int y2 = w2sy(fay2);
        if (!(Math.min(y1, y2) <= grY2 && Math.max(y1, y2) >= grY1)) return;
        int ax = w2sx(aYX);
        if (aYScriptKey == 1) { // если необходимо рисовать левее оси Y
            if (aYStickKey == 1 || aYStickKey == 3)
                ax -= aYLongStick; // и если надо рисовать длинную влево
            ax -= aYScriptSpace; // и отступить влево этот отступ
        } else if (aYScriptKey == 2) {
            if (aYStickKey == 2 || aYStickKey == 3)
                ax += aYLongStick; // и если надо рисовать длинную вправо
            ax += aYScriptSpace + 1; // и отступить вправо этот отступ
        }
        double startSpace = Math.abs(aYStartSpace / way);
        double endSpace = Math.abs(aYEndSpace / way);

        double maxVal = aYY2 - endSpace; // чтобы не выйти за пределы оси
        double yval = (int) ((aYY1 + startSpace - aYBase) / aYStep) * aYStep + aYBase;
        if (yval < aYY1)
            yval += aYStep;
        double scale = Math.exp(-aYScaleExp * Math.log(10.0));
        int yslast = -Integer.MAX_VALUE;
        String st;
        if (Double.isNaN(yval)) return;

        while (yval == maxVal || (yval < maxVal) == (aYStep > 0)) {
            y1 = w2sy(yval);
            if (!aYMarkBase && !(2.0 * Math.abs(yval - aYBase) > Math.abs(aYStep))) { // Пропускаем подпись базового деления
                yval += aYStep;
                continue;
            }
            st = ATools.toS(scale * yval, aYDigits);
            int aheight = font.getSize();
            int awidth = font_metrics.stringWidth(st);
            // Vertical spacing uses the font height plus aYScriptDist. The baseline is then moved
            // down half a font height so the label is centred on its tick.
            if (Math.abs(y1 - yslast) >= aheight + aYScriptDist) {
                yslast = y1;
                y1 += aheight / 2;
                int x1;
                if (aYScriptKey == 1) { // записать левее оси на ширину подписи плюс 1
                    x1 = ax - awidth - 1;
                } else {
                    x1 = ax; // записать от оси справа
                }
                g.drawString(st, x1, y1);
            }
            yval += aYStep;
        } // end while
        st = aYHeader;
        if (aYScaleExp != 0)
            st += ",*1e" + String.valueOf(aYScaleExp);
        if (st.length() > 0) {
            // The header goes on the side of the axis opposite the tick labels, just above the top
            // end of the axis.
            if (aYScriptKey == 1) { // сдвинуть вправо
                ax += ((aYStickKey == 1 | aYStickKey == 3) ? aYLongStick : 0);
                ax += aYScriptSpace * 2 + 3;
            } else { // сдвинуть влево
                ax -= ((aYStickKey == 2 | aYStickKey == 3) ? aYLongStick : 0);
                ax -= aYScriptSpace * 2 + 3 + font_metrics.stringWidth(st);
            }
            g.drawString(st, ax, w2sy(fay2) - 1);
        } // end if
    }

    private void scriptPicker(int x, int y, Graphics2D g) {
        g.setColor(Color.black);
        // Each of the five rows spans x - i to x + i at y + i: a point at (x, y) widening to 9
        // pixels four rows down.
        for (int i = 0; i < 5; i++) {
            g.drawLine(x - i, y + i, x + i, y + i); // рисуем "перевернутый треугольник" в цвете текста
        }
    }

    /**
     * Отрисовать слайдер под координатнных осью
     * Границы слайдера - это левая и правая граница с 0-го по N-ый диапазон цветов
     */
    public void scriptSlider(int grX1, int grY1, int grX2, int grY2, Graphics2D g, Font font) {
        if (!(drawBottomSlider)) return;
        if ((sliderDiaps == null) || (sliderColors == null)) {
            drawBottomSlider = false;
            setDrawSlider(true);
        }
        // The ruler is placed by the font size, not by grY1. It starts fontSize + 3 pixels from
        // the top, with the boundary pointers just below its lower edge.
        int ay = font.getSize() + 3; // Отнсительно шрифта
        bottomSliderLine = ay + GRAPH_LINE_SLIDER_HEIGHT + 1; // Линний на которой рисуем указатель диапазона
        int x1 = w2sx(sliderDiaps[0]), x2;
        scriptPicker(x1, bottomSliderLine + 1, g); // Рисуем указатель левой границы слайдера всегда

        for (int i = 0; i < sliderColors.length; i++) { // рисуем графическую линейку слайдера
            x2 = w2sx(sliderDiaps[i + 1]);
            int dx = x2 - x1;
            g.setColor(Color.black);
            g.drawRect(x1, ay, dx, GRAPH_LINE_SLIDER_HEIGHT); // рисуем линию дапазона цвета
            g.setColor(new Color(sliderColors[i]));
            g.fillRect(x1 + 1, ay + 1, dx - 2, GRAPH_LINE_SLIDER_HEIGHT - 2); // заливаем дипазон цветом
            scriptPicker(x2, bottomSliderLine + 1, g); // рисуем указатель правой границы слайдера
            x1 = x2;
        }

        // curSliderDiap is a boundary index, and -1 means none is selected. The value is written
        // with the X axis scale and digits so it matches the axis labels.
        if ((curSliderDiap > -1) && (curSliderDiap < sliderDiaps.length)) { // рисуем граничную цифру очередного диапазона
            double scale = Math.exp(-aXScaleExp * Math.log(10.0));
            String st = ATools.toS(scale * sliderDiaps[curSliderDiap], aXDigits);
            g.setFont(GRAPH_SLIDER_FONT);
            int hw = g.getFontMetrics().stringWidth(st) / 2;
            g.drawString(st, w2sx(sliderDiaps[curSliderDiap]) - hw, ay - 1); // записать возле указателя границы
        }
    }
}
