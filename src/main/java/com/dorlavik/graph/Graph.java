package com.dorlavik.graph;

import tornetro.lib.AArrays;
import tornetro.lib.AStrings;
import tornetro.lib.ATools;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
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

public class Graph extends ATools
{
//=================== Public constants ====================
  public static final byte HISTOGRAM = 0;
  public static final byte GRAPH     = 1;
  public static final byte X_STICK_NONE  = 0; /* Values for aXStickKey    */
  public static final byte X_STICK_UP    = 1;
  public static final byte X_STICK_DOWN  = 2;
  public static final byte X_STICK_CROSS = 3;
  public static final byte Y_STICK_NONE  = 0; /* Values for aYStickKey    */
  public static final byte Y_STICK_LEFT  = 1;
  public static final byte Y_STICK_RIGHT = 2;
  public static final byte Y_STICK_CROSS = 3;

  public static final byte X_SCRIPT_NONE  = 0; /* Values for aXScriptKey  */
  public static final byte X_SCRIPT_UP    = 1;
  public static final byte X_SCRIPT_DOWN  = 2;
  public static final byte Y_SCRIPT_NONE  = 0; /* Values for aYScriptKey  */
  public static final byte Y_SCRIPT_LEFT  = 1;
  public static final byte Y_SCRIPT_RIGHT = 2;

//=================== Methods =============================

//---------------- Constructors --------------------

  public Graph(){}

  public Graph(String xml)
  throws SAXException,ParserConfigurationException,IOException
  {
   SAXParserFactory spf = SAXParserFactory.newInstance();
   // External entities are not resolved
   spf.setFeature("http://xml.org/sax/features/external-general-entities",false);
   spf.setFeature("http://xml.org/sax/features/external-parameter-entities",false);
   SAXParser saxParser = spf.newSAXParser();
   XMLReader xmlReader = saxParser.getXMLReader();
   GraphLoader loader = new GraphLoader();
   // Limits script indices read from XML to the document length.
   loader.indexLimit = xml.length();
   xmlReader.setContentHandler(loader);
   xmlReader.parse(new InputSource (new StringReader(xml)));
   // Y limits absent from the XML are taken from the data. A histogram always starts at 0.
   if( Data != null) {
     // Must run before setDefaults, which copies yMin and yMax into the axis settings.
     if(Double.isNaN(yMin)) yMin = (graphType==HISTOGRAM)? 0:AArrays.min(Data);
     if(Double.isNaN(yMax)) yMax = AArrays.max(Data);
   }
   setDefaults();
  }

//---------------- Paint the graph using specified graphics --------------------

  public void paint(int x,int y,int w,int h,Graphics g)
  {
  graphXMin = x+leftGap;
  graphYMin = y+topGap;
  // Math.max keeps the window non-negative when the gaps exceed the given size.
  graphXMax = Math.max(graphXMin,x+w-rightGap);
  graphYMax = Math.max(graphYMin,y+h-bottomGap);
  // yMax is passed as the top corner because screen Y grows downward, so way comes out negative.
  setWindowCoord(graphXMin,graphYMin,graphXMax,graphYMax,xMin,yMax,xMax,yMin);

  Font font = new Font(fontName,fontStyle,fontSize);
  g.setFont(font);

  if(fillBackGround) {
    g.setColor(new Color(backColor));
    g.fillRect(x,y,w,h);
  }

  // Data is drawn first so the axes and scripts paint over it. Unknown graph types draw axes only.
  g.setColor(new Color(graphLineColor));
  switch(graphType) {
    case HISTOGRAM:
      drawHistogram(x,y,x+w-1,y+h-1,g);
      break;
    case GRAPH:
      drawGraph(x,y,x+w-1,y+h-1,g);
      break;
    default:
  }

  if(drawXAxis || drawYAxis) {
    g.setColor(new Color(axisColor));
    if(drawXAxis) drawAxisX(x,y,x+w-1,y+h,g);
    if(drawYAxis) drawAxisY(x,y,x+w-1,y+h,g);

    g.setColor(new Color(axisLegColor));
    if(drawXAxis) scriptAxisX(x,y,x+w-1,y+h-1,g,font);
    if(drawYAxis) scriptAxisY(x,y,x+w-1,y+h-1,g,font);
  }
  }

//---------------- Public data --------------------

  public byte graphType = -1;
  double Data[];     // bar heights (HISTOGRAM) or point values (GRAPH)
  public double x0 = Double.NaN,   // X of first column (GRAPH only)
                xDelta = Double.NaN, // delta X of columns (GRAPH only)
                xMin = Double.NaN, // min X to draw in coord. units (HISTOGRAM boundary)
                xMax = Double.NaN, // max X to draw in coord. units (HISTOGRAM boundary)
                yMin = Double.NaN, // min Y to draw in coord. units
                yMax = Double.NaN; // max Y to draw in coord. units
  public int backColor = 0x00FFFFFF,       // background color
             axisColor = 0x00000000,       // AXIS color
             axisLegColor = 0x00000000,    // scripts color
             graphColor = 0x00C0C0C0,   // Grey color for filling in the graph
             graphLineColor = 0x00000000; // color for drawing lines of graph

  public int leftGap = 30, // space from left grw edge to left axis
             rightGap = 10,
             topGap = 10,
             bottomGap = 30;

  public boolean drawContour = false;
  public boolean drawXAxis = true, drawYAxis = true;
  public boolean fillBackGround = false;
  public String  fontName = "TimesRoman";
  public int     fontStyle = Font.PLAIN,
                 fontSize = 10;

  public double aXY = Double.NaN,  // Presently selected X-AXIS position
                aXX1 = Double.NaN, // First value for X-AXIS (or the axis start point <= expected xMin)
                aXX2 = Double.NaN, // Last value for X-AXIS (or the axis end point >= xMax)
                aXBase = Double.NaN, // One of scripts (coord. center or zero)
                aXStep = Double.NaN; // Value difference corresponding to the script intervals
  public int    aXScaleExp = 0,
                aXStartSpace = 0, // pixels number from X1 of axis to the 1st script
                aXEndSpace = 0,   // pixels number from X2 of axis to the last script
                aXScriptSpace = 0, // pixels number from axis to scripts
                aXScriptDist = 0; // minimal distance between starts of neghbour scripts
  public byte   aXDigits = -1,   // # of digits in script's fractional part
                aXNSmall = -1,   // # of small (short stick) divisions per step
                aXStickKey = -1, // one of X_STICK_... constants
                aXScriptKey = -1;// Supposed to be X_SCRIPT_UP or X_SCRIPT_DOWN or X_SCRIPT_NONE
  public short  aXLongStick = -1, // length of long sticks up and down from axis
                aXShortStick = -1; // length of sort sticks up and down from axis
  public boolean aXMarkBase = false; // Draw base Y in x axis or not
  public String aXHeader = "x";  // X axis caption
  public String aXScript[] = null; // Custom X axis scripts or null for auto definition


  public double aYX = Double.NaN,  // Presently selected Y-AXIS position
                aYY1 = Double.NaN, // First value for Y-AXIS (or the axis start point <= expected yMin)
                aYY2 = Double.NaN, // Last value for Y-AXIS (or the axis end point >= yMax)
                aYBase = Double.NaN,// One of scripts (coord. center or zero)
                aYStep = Double.NaN; // Value difference corresponding to the script intervals
  public int    aYScaleExp = 0,
                aYStartSpace = 0, // pixels number from Y1 of axis to the 1st script
                aYEndSpace = 0,   // pixels number from Y2 of axis to the last script
                aYScriptSpace = 0, // pixels number from axis to scripts
                aYScriptDist = 0; // miniaml distance between starts of neighbour scripts
  public byte   aYDigits = -1,   // # of digits in script's fractional part
                aYNSmall = -1,   // # of small (short stick) divisions per step
                aYStickKey = -1, // one of Y_STICK_... constants
                aYScriptKey = -1;// Supposed to be Y_SCRIPT_LEFT or Y_SCRIPT_RIGHT or Y_SCRIPT_NONE
  public short  aYLongStick = -1, // length of long sticks left and right from axis
                aYShortStick = -1; // length of sort sticks left and right from axis
  public boolean aYMarkBase = false; // Draw base X in y axis or not
  public String aYHeader = "y";  // Y axis caption


//---------------- Set non-defined attributes by default --------------------

  private void setDefaults()
  {
  // The X axis runs along yMin and the Y axis along xMin. Zero is the script base and is marked
  // only when it lies inside the range.
  aXY = yMin;
  aXX1 = xMin;
  aXX2 = xMax;
  aXBase = 0.0;
  aXMarkBase = aXBase >= xMin && aXBase <= xMax;
  AxisParameters params = setAxisParams(xMin,xMax);
  if(Double.isNaN(aXStep)) aXStep = params.apStep;
  aXScaleExp = params.apSclExp;
  // A digits value set beforehand can only raise the computed one.
  aXDigits = (byte)Math.max(aXDigits,params.apDigits);

  aYX = xMin;
  aYY1 = yMin;
  aYY2 = yMax;
  aYBase = 0.0;
  aYMarkBase = aYBase>=yMin && aYBase<=yMax;
  params = setAxisParams(yMin,yMax);
  if(params!=null) {
  if(Double.isNaN(aYStep)) aYStep = params.apStep;
  aYScaleExp = params.apSclExp;
  aYDigits = (byte)Math.max(aYDigits,params.apDigits);
  }

  aXNSmall = (byte)Math.max(aXNSmall,1); // !!! <= 0 is unallowed
  aYNSmall = (byte)Math.max(aYNSmall,1);

  // Margins are reset on every call. The Y end margin keeps sticks and scripts 10 pixels away from
  // the top end of the Y axis.
  aXStartSpace = 0; // Default (oriented on histograms)
  aXEndSpace = 0;
  aYStartSpace = 0;
  aYEndSpace = 10;

  // -1 marks an attribute not set by the XML or a setter.
  if(aXStickKey==-1) aXStickKey =   X_STICK_DOWN;
  if(aXScriptKey==-1) aXScriptKey =  X_SCRIPT_DOWN;
  if(aYStickKey==-1) aYStickKey =   Y_STICK_LEFT;
  if(aYScriptKey==-1) aYScriptKey =  Y_SCRIPT_LEFT;
  if(aXLongStick==-1) aXLongStick =  3;
  if(aXShortStick==-1) aXShortStick = 1;
  if(aYLongStick==-1) aYLongStick =  3;
  if(aYShortStick==-1) aYShortStick = 1;

  aXScriptSpace = 1; // Horizontal interval between x axis and scripts
  aXScriptDist = 5; // min # of pixels between starts of neighbour scripts

  aYScriptSpace = 1; // Vertical interval between y axis and scripts
  aYScriptDist = 3; // min # of pixels between tops of neighbour scripts
  }

//---------------- Find suitable height (minY, maxY) for values from specified interval.

  private double[] suitableBounds(double valMin,double valMax)
  {
  // Rounds [valMin,valMax] outward to multiples of a step equal to 5% of a power of ten. Returns
  // {min, max, step}. Example: 3..87 gives {0, 90, 5}; 12..47 gives {12, 47, 0.5}.
  double boundMax,boundMin,step;
  int logMin = log10(valMin);
  int logMax = log10(valMax);
  // The bound with the larger decimal exponent fixes the step and is found first. The other bound
  // is then reached by whole steps from it.
  if(logMin<logMax) {
      boundMax = top10(valMax);
    if(valMax<0.0) boundMax *= 0.1;
    step = Math.abs(boundMax)*0.05;
    do boundMax -= step;
    while(!(boundMax<valMax)); // negated just in situation valMax==NaN
    boundMax += step;
    boundMin = boundMax;
    while(boundMin>valMin) boundMin -= step;
  } else {
      boundMin = top10(valMin);
    if(valMin>0.0) boundMin *= 0.1;
    step = Math.abs(boundMin)*0.05;
    do boundMin += step;
    while(!(boundMin>valMin)); // negated just in situation valMin==NaN
    boundMin -= step;
    boundMax = boundMin;
    while(boundMax<valMax) boundMax += step;
  }
  double[] result = new double[3];
  result[0] = boundMin;
  result[1] = boundMax;
  result[2] = step;
  return result;
  }

//---------------- Create a histogram from array of double -----------------

  public boolean createHistogram(
    double[] values, double valMin,double valMax,double histMax, int barCount)
  {
  // Returns false on null or empty input, or when both bounds are given and equal. Bounds given as
  // NaN are chosen automatically.
  if(values==null || values.length==0 || !Double.isNaN(valMin)
                 && !Double.isNaN(valMax) && valMin==valMax) return false;
  double step = Double.NaN;
  if(Double.isNaN(valMin) || Double.isNaN(valMax)) {
    double[] bounds = suitableBounds(
    (Double.isNaN(valMin))? AArrays.min(values) : valMin,
    (Double.isNaN(valMax))? AArrays.max(values) : valMax);
    if(Double.isNaN(valMin)) valMin = bounds[0];
    if(Double.isNaN(valMax)) valMax = bounds[1];
    step = bounds[2];
  } else {
    if(valMax<valMin) {
      double tmp = valMax;
      valMax = valMin;
      valMin = tmp;
    }
    // Step is a tenth of the larger power of ten bounding the range. Example: 3..87 uses top10 =
    // 100, so the step is 10.
    if(barCount<=0) step = Math.max(
        Math.abs(top10(valMax)),
        Math.abs(top10(valMin)))*0.1;
  }
  if(barCount<=0) {
    // Target bar count is about 3*ln(n), e.g. 1000 values give 21. The result is rounded to a
    // multiple of accBars so bar edges line up with the step. Example: range 0..90, step 5:
    // accBars=18, (21+9)/18=1, so 18 bars. For a million values, minBars=41 gives 36.
    int minBars = Math.max((int)Math.round(3.0*Math.log(values.length)),1);
    int accBars = Math.max((int)Math.round((valMax-valMin)/step),1);
    barCount = Math.max((minBars+accBars/2)/accBars,1)*accBars;
    // Above code: calculates the best variant of rounding for minBars/accBars.
    // Note that accBars>=1: the denominator is not zero!
  }

  xMin = valMin;
  xMax = valMax;
  Data = new double[barCount];
  Arrays.fill(Data,0.0);
  // Bars per coordinate unit. Example: range 0..90 with 18 bars gives 0.2, so value 47 goes to bar
  // 9.
  double scf = Data.length/(xMax-xMin);
  int count=0;
  for(int i=0; i<values.length; i++) {
    if(values[i]>=valMin && values[i]<=valMax) {
      // Value == valMax would give index 18 of 18 bars. Clamping puts it into the last bar.
      int arg = (int)median((values[i]-xMin)*scf,0.0,Data.length-1.0);
      Data[arg]=Data[arg]+1.0;
      count++;
    }
  }
  // Bar heights become percentages of the values inside the range and sum to 100. max(count,1)
  // avoids dividing by zero when no value falls in range.
  scf = 100.0/Math.max(count,1);
  for(int i=0; i<Data.length; i++) Data[i]=Data[i]*scf;
  graphType = HISTOGRAM;
  xMin = valMin;
  xMax = valMax;
  yMin = 0.0;
  if(Double.isNaN(histMax) || histMax<0.0) {
    double[] bounds = suitableBounds(0.0,AArrays.max(Data));
    yMax = bounds[1];
  } else yMax = histMax;
  setDefaults();
  return true;
  }

//---------------- Create a histogram from array of float -----------------

  public boolean createHistogram(float[] values,double valMin,double valMax,double histMax,int barCount)
  {
  if(values==null || values.length==0) return false;
  double[] tmp = new double[values.length];
  for(int k=0; k<values.length; k++) tmp[k] = values[k];
  return createHistogram(tmp,valMin,valMax,histMax,barCount);
  }

//---------------- Create a histogram with automatic values detection -----------------

  public boolean createHistogram(double[] values)
  {
  return createHistogram(values,Double.NaN,Double.NaN,Double.NaN,0);
  }

  public boolean createHistogram(float[] values)
  {
  if(values==null || values.length==0) return false;
  double[] tmp = new double[values.length];
  for(int k=0; k<values.length; k++) tmp[k] = values[k];
  return createHistogram(tmp);
  }

  /**
   * One bar per integer value when that fits, with bounds offset by 0.5 so each integer sits at a
   * bar centre. Example: values 0..9 with 100 samples keeps 10 bars over -0.5..9.5.
   */
  public boolean createHistogram(int[] values)
  {
  if(values==null || values.length==0) return false;
  double[] tmp = new double[values.length];
  for(int k=0; k<values.length; k++) tmp[k] = values[k];
  int min = AArrays.min(values), max = AArrays.max(values);
  int barCount = max-min+1;
  int appBars = (int)Math.round(3.0*Math.log(values.length));
  while(barCount>appBars) barCount /= 2;
  return createHistogram(tmp,min-0.5,max+0.5,Double.NaN,barCount);
  }

//---------------- Create a graph from array of double -----------------

  public boolean createGraph(double[] values, double valX0, double valXDelta)
  {
  if(values==null || values.length==0 || valXDelta==0.0) return false;
  Data = new double[values.length];
  System.arraycopy(values,0,Data,0,Data.length);
  graphType = GRAPH;
  x0 = valX0;
  xDelta = valXDelta;
  double[] bounds;
  // Math.max gives a single point a one-step X range instead of an empty one.
  bounds = suitableBounds(valX0,valX0+Math.max(values.length-1,1)*valXDelta);
  xMin = bounds[0];
  xMax = bounds[1];
  bounds = suitableBounds(AArrays.min(values),AArrays.max(values));
  yMin = bounds[0];
  yMax = bounds[1];
  setDefaults();
  return true;
  }

//---------------- Create a graph from array of float -----------------

  public boolean createGraph(float[] values, double valX0, double valXDelta)
  {
  if(values==null || values.length==0) return false;
  double[] tmp = new double[values.length];
  for(int k=0; k<values.length; k++) tmp[k] = values[k];
  return createGraph(tmp,valX0,valXDelta);
  }

//---------------- Create a graph from array of int -----------------

  public boolean createGraph(int[] values, double valX0, double valXDelta)
  {
  if(values==null || values.length==0) return false;
  double[] tmp = new double[values.length];
  for(int k=0; k<values.length; k++) tmp[k] = values[k];
  return createGraph(tmp,valX0,valXDelta);
  }

//---------------- Create a chart from array of double -----------------

  public boolean createChart(double[] values, double valX0, double valXDelta, double histMax)
  {
  if(values==null || values.length==0 || valXDelta==0.0) return false;
  Data = new double[values.length];
  System.arraycopy(values,0,Data,0,Data.length);
  graphType = HISTOGRAM;
  // Each value is a bar centred on x0+i*valXDelta. Example: x0=1, delta=1, 3 values give 0.5..3.5.
  xMin = valX0-valXDelta*0.5;
  xMax = valX0+(values.length-0.5)*valXDelta;
  // yMin, yMax: must be recalculated
  yMin = 0.0;
  if(Double.isNaN(histMax) || histMax<0.0) {
    double[] bounds = suitableBounds(0.0,AArrays.max(Data));
    yMax = bounds[1];
  } else yMax = histMax;
  setDefaults();
  return true;
  }

//---------------- Create a chart from array of float -----------------

  public boolean createChart(float[] values, double valX0, double valXDelta, double histMax)
  {
  if(values==null || values.length==0) return false;
  double[] tmp = new double[values.length];
  for(int k=0; k<values.length; k++) tmp[k] = values[k];
  return createChart(tmp,valX0,valXDelta,histMax);
  }

//---------------- Create a chart from array of int -----------------

  public boolean createChart(int[] values, double valX0, double valXDelta, double histMax)
  {
  if(values==null || values.length==0) return false;
  double[] tmp = new double[values.length];
  for(int k=0; k<values.length; k++) tmp[k] = values[k];
  return createChart(tmp,valX0,valXDelta,histMax);
  }

//---------------- Aux. function: create specific XML tag of font -----------------

  private String fontXmlTag()
  {
  String result =
    "<font"
    + AStrings.xmlAttr("name",fontName)
    + AStrings.xmlAttr("size",""+fontSize);
  String attrs = "";
  // Styles are written comma-separated; the loader looks for "bold" and "italic" anywhere in the
  // attribute.
  if((fontStyle & Font.BOLD)!=0) attrs += "bold";
  if((fontStyle & Font.ITALIC)!=0) {
    if(attrs.length()>0) attrs += ',';
    attrs += "italic";
  }
  if(attrs.length()>0) result += AStrings.xmlAttr("decoration",attrs);
  result += " />";
  return result;
  }

//---------------- Create XML string which present this graph -----------------

  public String toXmlString()
  {
  StringBuffer result = new StringBuffer();
  result.append(
      "<?xml version=\"1.0\"?><")
    .append((graphType==HISTOGRAM)? "histogram" :
            (graphType==GRAPH)? "graph" :
            "undefined\n")
    .append(AStrings.xmlAttr("x-min",""+xMin))
    .append(AStrings.xmlAttr("x-max",""+xMax))
    .append(AStrings.xmlAttr("y-min",""+yMin))
    .append(AStrings.xmlAttr("y-max",""+yMax))
    .append('\n')
    .append(AStrings.xmlAttr("x0",
      (Double.isNaN(x0))  ? null : (""+x0)))
    .append(AStrings.xmlAttr("x-delta",
      (Double.isNaN(xDelta))  ? null : (""+xDelta)))
    .append('\n')
    .append(AStrings.xmlAttr("draw-axis-x",""+drawXAxis))
    .append(AStrings.xmlAttr("draw-axis-y",""+drawYAxis))
    .append('\n')
    .append(AStrings.xmlAttr("background",(fillBackGround)
      ? ("#"+Integer.toHexString(backColor)) : null))
    .append(AStrings.xmlAttr("axis-color","#"+Integer.toHexString(axisColor)))
    .append(AStrings.xmlAttr("axis-leg-color","#"+Integer.toHexString(axisLegColor)))
    .append(AStrings.xmlAttr("graph-color","#"+Integer.toHexString(graphColor)))
    .append(AStrings.xmlAttr("graph-line-color","#"+Integer.toHexString(graphLineColor)))
    .append('\n')
    .append(AStrings.xmlAttr("margin-left",""+leftGap))
    .append(AStrings.xmlAttr("margin-right",""+rightGap))
    .append(AStrings.xmlAttr("margin-top",""+topGap))
    .append(AStrings.xmlAttr("margin-bottom",""+bottomGap))
    .append('\n')
    .append(AStrings.xmlAttr("step-x",""+aXStep))
    .append(AStrings.xmlAttr("digits-x",""+aXDigits))
    .append(AStrings.xmlAttr("subdiv-x",""+aXNSmall))
    .append(AStrings.xmlAttr("step-y",""+aYStep))
    .append(AStrings.xmlAttr("digits-y",""+aYDigits))
    .append(AStrings.xmlAttr("subdiv-y",""+aYNSmall))
    .append('\n')
    .append(AStrings.xmlAttr("longstick-x",""+aXLongStick))
    .append(AStrings.xmlAttr("shortstick-x",""+aXShortStick))
    .append(AStrings.xmlAttr("longstick-y",""+aYLongStick))
    .append(AStrings.xmlAttr("shortstick-y",""+aYShortStick))
    .append('\n')
    .append(AStrings.xmlAttr("draw-contour",""+drawContour))
    .append(">\n")
    .append(fontXmlTag())
    .append('\n')
    .append(AStrings.xmlTag("title-x",aXHeader))
    .append('\n')
    .append(AStrings.xmlTag("title-y",aYHeader))
    .append('\n');
  if(aXScript!=null && aXScript.length>0) {
    result.append("<x-scripts>");
    for(int i=0; i<aXScript.length; i++)
      result.append(AStrings.xmlTag("script"+Integer.toString(i),(aXScript[i]==null || aXScript[i].length()==0)? " " : aXScript[i]));
    result.append("</x-scripts>\n");
  }
  if(Data!=null && Data.length>0) {
    result.append("<values>");
    for(int i=0; i<Data.length; i++)
      result.append((i%5>0)? " " : "\n").append(Data[i]);
    result.append("</values>\n");
  }
  result.append((graphType==HISTOGRAM)? "</histogram>" :
                (graphType==GRAPH)? "</graph>" :
                "</undefined>");
  return result.toString();
  }

//---------------- Set and calculate parameters graphic window -----------------

  int graphXMin;
  int graphYMin;
  int graphXMax;
  int graphYMax;
// ( graphXMin,graphYMin,graphXMax,graphYMax) - coord-s of graph window corners in drawing area

  long sx1,sy1,sx2,sy2;

// ( (wx,wy)==(sx1,sy1) corresponds (x,y)==(x1,y1),
//   (wx,wy)==(sx1,sy2) corresponds (x,y)==(x1,y2),
//   (wx,wy)==(sx2,sy1) corresponds (x,y)==(x2,y1),
//   (wx,wy)==(sx2,sy2) corresponds (x,y)==(x2,y2), etc.

  double wax, way,
         wbx, wby;
// (wx, wy) corresponds (x,y) by next equations:
//    wx = wax*x+wbx;
//    wy = way*y+wby;

  private void setWindowCoord(int srX1,int srY1,
                              int srX2,int srY2,
                              double crX1,double crY1,
                              double crX2,double crY2)
  {
  if(srX1>srX2) srX2 = srX1;
  if(srY1>srY2) srY1 = srY2;
  sx1 = srX1;
  sy1 = srY1;
  sx2 = srX2;
  sy2 = srY2;
  // Linear map from coordinates to pixels. Example: pixels 30..290 for x 0..10 gives wax=26 and
  // wbx=30.
  wax = (srX2-srX1)/(crX2-crX1);
  wbx = srX1-wax*crX1;
  way = (srY2-srY1)/(crY2-crY1);
  wby = srY1-way*crY1;
  }

//---------------- Transform real coordinates to screen coordinates -----------

  private int w2sx(double x) { return (int)Math.round(median(wax*x+wbx,-2147483647.0,2147483647.0)); }
  private int w2sy(double y) { return (int)Math.round(median(way*y+wby,-2147483647.0,2147483647.0)); }
  private double s2wx(int x) { return (x-wbx)/wax; }
  private double s2wy(int y) { return (y-wby)/way; }

//---------------- Set specific parameters of this graph ---------------------

  public void setData(String value)
  {
  // Whitespace-separated numbers. An unparsable token becomes 0 so later values keep their
  // positions. null gives an empty array.
  if(value==null) { Data = new double[0]; return; }
  StringTokenizer stok = new StringTokenizer(value);
  stok.countTokens();
  Data = new double[stok.countTokens()];
  for(int k=0; k<Data.length; k++)
    try {
      Data[k] = Double.parseDouble(stok.nextToken());
    } catch(NumberFormatException ex) { Data[k]=0.0; }
  }
  /**
   * Keeps the caller's array; assignData copies it instead.
   */
  public void setData(double[] value) { Data = value; }

  public void assignData(double[] value)
  {
  if(value==null) { Data = new double[0]; return; }
  Data = new double[value.length];
  System.arraycopy(value,0,Data,0,Data.length);
  }

  /**
   * Entries absent from the map stay null and are drawn as empty scripts.
   */
  public void setXScripts(Map values,int maxIndex)
  {
  aXScript = new String[(int)maxIndex+1];
  for(int i=0; i<=maxIndex; i++) aXScript[i]=(String)values.get(new Integer(i));
  }

  public void setGraphType(byte value) { graphType = value; }
  public void setGraphType(String value)
  {
  if(value==null) return;
  if("histogram".equals(value)) graphType = HISTOGRAM;
  else if("graph".equals(value)) graphType = GRAPH;
  else try {
      graphType = (byte)Integer.parseInt(value);
  } catch(NumberFormatException ex) {}
  }

  public void setBackColor(int value) { backColor = value; }
  public void setBackColor(String value)
  { try { if(value!=null) backColor = (int)Long.decode(value).longValue();
  } catch(NumberFormatException ex) {} }
  public void setAxisColor(int value) { axisColor = value; }
  public void setAxisColor(String value)
  { try { if(value!=null) axisColor = (int)Long.decode(value).longValue();
  } catch(NumberFormatException ex) {} }
  public void setAxisLegFont(String name,Integer style,Integer size)
  {
  if(name!=null) fontName = name;
  if(style!=null) fontStyle = style.intValue();
  if(size!=null) fontSize = size.intValue();
  }
  public void setAxisLegColor(int value) { axisLegColor = value; }
  public void setAxisLegColor(String value)
  { try { if(value!=null) axisLegColor = (int)Long.decode(value).longValue();
  } catch(NumberFormatException ex) {} }
  public void setGraphColor(int value) { graphColor = value; }
  public void setGraphColor(String value)
  { try { if(value!=null) graphColor = (int)Long.decode(value).longValue();
  } catch(NumberFormatException ex) {} }
  public void setGraphLineColor(int value) { graphLineColor = value; }
  public void setGraphLineColor(String value)
  { try { if(value!=null) graphLineColor = (int)Long.decode(value).longValue();
  } catch(NumberFormatException ex) {} }
  public void setLeftGap(int value) { leftGap = value; }
  public void setLeftGap(String value)
  { try { if(value!=null) leftGap = Integer.parseInt(value);
  } catch(NumberFormatException ex) {} }
  public void setRightGap(int value) { rightGap = value; }
  public void setRightGap(String value)
  { try { if(value!=null) rightGap = Integer.parseInt(value);
  } catch(NumberFormatException ex) {} }
  public void setTopGap(int value) { topGap = value; }
  public void setTopGap(String value)
  { try { if(value!=null) topGap = Integer.parseInt(value);
  } catch(NumberFormatException ex) {} }
  public void setBottomGap(int value) { bottomGap = value; }
  public void setBottomGap(String value)
  { try { if(value!=null) bottomGap = Integer.parseInt(value);
  } catch(NumberFormatException ex) {} }
  public void setDrawContour(boolean value) { drawContour = value; }
  public void setDrawContour(String value) { drawContour = Boolean.valueOf(value).booleanValue(); }
  public void setDrawXAxis(boolean value) { drawXAxis = value; }
  /**
   * Boolean.valueOf(null) is false, so a missing attribute turns the axis off when loading XML.
   */
  public void setDrawXAxis(String value) { drawXAxis = Boolean.valueOf(value).booleanValue(); }
  public void setDrawYAxis(boolean value) { drawYAxis = value; }
  public void setDrawYAxis(String value) { drawYAxis = Boolean.valueOf(value).booleanValue(); }
  public void setFillBackGround(boolean value) { fillBackGround = value; }
  public void setFillBackGround(String value) { fillBackGround = Boolean.valueOf(value).booleanValue(); }
  public void setX0(double value) { x0 = value; }
  public void setX0(String value)
  { try { if(value!=null) x0 = Double.parseDouble(value);
  } catch(NumberFormatException ex) {x0=0.0;} }
  public void setXDelta(double value) { xDelta = value; }
  public void setXDelta(String value)
  { try { if(value!=null) xDelta = Double.parseDouble(value);
  } catch(NumberFormatException ex) {xDelta=1.0;} }
  public void setXMin(double value) { xMin = value; }
  public void setXMin(String value)
  { try { if(value!=null) xMin = Double.parseDouble(value);
  } catch(NumberFormatException ex) {} }
  public void setXMax(double value) { xMax = value; }
  public void setXMax(String value)
  { try { if(value!=null) xMax = Double.parseDouble(value);
  } catch(NumberFormatException ex) {} }
  public void setYMin(double value) { yMin = value; }
  public void setYMin(String value)
  { try { if(value!=null) yMin = Double.parseDouble(value);
  } catch(NumberFormatException ex) {} }
  public void setYMax(double value) { yMax = value; }
  public void setYMax(String value)
  { try { if(value!=null) yMax = Double.parseDouble(value);
  } catch(NumberFormatException ex) {} }
  public void setXStep(double value) { aXStep = value; }
  public void setXStep(String value)
  { try { if(value!=null) aXStep = Double.parseDouble(value);
  } catch(NumberFormatException ex) {} }
  public void setYStep(double value) { aYStep = value; }
  public void setYStep(String value)
  { try { if(value!=null) aYStep = Double.parseDouble(value);
  } catch(NumberFormatException ex) {} }
  public void setXScriptsDigits(Integer value)
  { if(value!=null) aXDigits = (byte)value.intValue(); }
  public void setXScriptsDigits(String value)
  { try { if(value!=null) aXDigits = (byte)Integer.parseInt(value);
  } catch(NumberFormatException ex) {} }
  public void setYScriptsDigits(Integer value)
  { if(value!=null) aYDigits = (byte)value.intValue(); }
  public void setYScriptsDigits(String value)
  { try { if(value!=null) aYDigits = (byte)Integer.parseInt(value);
  } catch(NumberFormatException ex) {} }
  public void setXSmallDivs(Integer value)
  { if(value!=null) aXNSmall = (byte)value.intValue(); }
  public void setXSmallDivs(String value)
  { try { if(value!=null) aXNSmall = (byte)Integer.parseInt(value);
  } catch(NumberFormatException ex) {} }
  public void setYSmallDivs(Integer value)
  { if(value!=null) aYNSmall = (byte)value.intValue(); }
  public void setYSmallDivs(String value)
  { try { if(value!=null) aYNSmall = (byte)Integer.parseInt(value);
  } catch(NumberFormatException ex) {} }
  public void setXAxisSticks(Integer longStick,Integer shortStick)
  {
  if(longStick!=null) aXLongStick = longStick.shortValue();
  if(shortStick!=null) aXShortStick = shortStick.shortValue();
  }
  public void setXAxisSticks(String longStick,String shortStick)
  {
  try {
    if(longStick!=null) aXLongStick = (short)Integer.parseInt(longStick);
  } catch(NumberFormatException ex) {}
  try {
    if(shortStick!=null) aXShortStick = (short)Integer.parseInt(shortStick);
  } catch(NumberFormatException ex) {}
  }
  public void setYAxisSticks(Integer longStick, Integer shortStick)
  {
  if(longStick!=null) aYLongStick = longStick.shortValue();
  if(shortStick!=null) aYShortStick = shortStick.shortValue();
  }
  public void setYAxisSticks(String longStick,String shortStick)
  {
  try {
    if(longStick!=null) aYLongStick = (short)Integer.parseInt(longStick);
  } catch(NumberFormatException ex) {}
  try {
    if(shortStick!=null) aYShortStick = (short)Integer.parseInt(shortStick);
  } catch(NumberFormatException ex) {}
  }

//---------------- Load  this graph from XML -----------------

  class GraphLoader extends DefaultHandler
  {
  /**
   * cnt is the current element depth: 1 is the root (histogram or graph), 2 covers font, values
   * and titles, and 3 covers the script elements inside x-scripts.
   */
  int cnt = 0;
  int scriptIndex = -1;
  int indexLimit = Integer.MAX_VALUE; // a script index cannot exceed the length of the source text
  String curTag;
  StringBuffer valuesBuffer = new StringBuffer(),
               captionBuffer = new StringBuffer(),
               xTitleBuffer = new StringBuffer(),
               yTitleBuffer = new StringBuffer();
  Map xscripts = new HashMap();

  /**
   * Root attributes are read only at depth 1, and the font only as a depth-2 element. Any other
   * element is recorded only as curTag for characters().
   */
  public void startElement(String uri, String localName,
                           String qName, Attributes attributes)
  throws SAXException
  {
  try {
    cnt++;
    curTag=qName;
    switch(cnt) {
    case 1: {
    setGraphType(qName);
    setXMin(attributes.getValue("x-min"));
    setXMax(attributes.getValue("x-max"));
    setYMin(attributes.getValue("y-min"));
    setYMax(attributes.getValue("y-max"));
    setX0(attributes.getValue("x0"));
    setXDelta(attributes.getValue("x-delta"));
    setDrawXAxis(attributes.getValue("draw-axis-x"));
    setDrawYAxis(attributes.getValue("draw-axis-y"));
    // Presence of the background attribute alone switches filling on. toXmlString writes it only
    // when fillBackGround is set, so this round-trips.
    setFillBackGround(attributes.getValue("background")!=null);
    if(fillBackGround) setBackColor(attributes.getValue("background"));
    setAxisColor(attributes.getValue("axis-color"));
    setAxisLegColor(attributes.getValue("axis-leg-color"));
    setGraphColor(attributes.getValue("graph-color"));
    setGraphLineColor(attributes.getValue("graph-line-color"));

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

    setXAxisSticks(attributes.getValue("longstick-x"),attributes.getValue("shortstick-x"));
    setYAxisSticks(attributes.getValue("longstick-y"),attributes.getValue("shortstick-y"));

    setDrawContour(attributes.getValue("draw-contour"));
    }; break;
    case 2: {
    if(qName.equals("font")) {
      String attrs = attributes.getValue("decoration");
      int fStyle = 0;
      if(attrs!=null) {
        if(attrs.indexOf("bold")>-1) fStyle |= Font.BOLD;
        if(attrs.indexOf("italic")>-1) fStyle |= Font.ITALIC;
      }
      Integer fSize = null;
      try { if(attributes.getValue("size")!=null) fSize = Integer.decode(attributes.getValue("size")); } catch(NumberFormatException ex) {}
      setAxisLegFont(attributes.getValue("name"),new Integer(fStyle),fSize);
    }
    }; break;
    }
  } catch(Exception ex) { ex.printStackTrace(); }
  }

  public void endElement(String uri,String localName,String qName)
  throws SAXException
  {
  try {
    // Depth 1 here means the root is closing; only then are the accumulated values, scripts and
    // titles applied.
    if(cnt==1) {
      setData(valuesBuffer.toString());
      if(scriptIndex>=0) setXScripts(xscripts,scriptIndex);
      aXHeader = xTitleBuffer.toString();
      aYHeader = yTitleBuffer.toString();
    }
  } catch(Exception ex) { ex.printStackTrace(); }
    cnt--;
  }

  /**
   * SAX may deliver one text node in several chunks, so the text is appended to buffers and only
   * committed when the root closes.
   */
  public void characters(char[] ch,int start,int length)
  throws SAXException
  {
  try {
    if(cnt==2) {
      if("values".equals(curTag)) valuesBuffer.append(ch,start,length);
      else if("caption".equals(curTag)) captionBuffer.append(ch,start,length);
      else if("title-x".equals(curTag)) xTitleBuffer.append(ch,start,length);
      else if("title-y".equals(curTag)) yTitleBuffer.append(ch,start,length);
    } else if(cnt==3 && curTag.startsWith("script")) {
      int index=-1;
      // Tag "script12" gives index 12. A suffix that does not decode leaves index at -1, and the
      // text is ignored.
      try { index = Integer.decode(curTag.substring(6)).intValue(); } catch(Throwable ex) {}
      // Bounding the index by the source length keeps the array built in setXScripts proportional
      // to the input size.
      if(index>=0 && index<indexLimit) {
        Object prev = xscripts.get(new Integer(index));
        xscripts.put(new Integer(index),((prev==null)? "" : (String)prev)+new String(ch,start,length));
        scriptIndex = Math.max(scriptIndex,index);
      }
    }
  } catch(Exception ex) {
  // Exceptions are printed and swallowed, so one malformed element does not stop the rest of the
  // document from loading.
  ex.printStackTrace();
  }
  }
  }

//---------------- Aux. function: returns the integer decimal exponent of |a| (about floor(log10(|a|))) -----

  private int log10(double a)
  {
  // Returns the decimal exponent of |a| by repeated scaling. Examples: 87 gives 1, 0.05 gives -2.
  // NaN gives 0. Values outside float range are capped at -45 or 38, so the loop ends long before
  // 5000 iterations.
  if(Double.isNaN(a)) return 0;
  if(a<0.0) a = -a;
  if(a<Float.MIN_VALUE) return -45;
  if(a>Float.MAX_VALUE) return 38;
  boolean log = a>=1.0;
  double d = 1.0;
  int result = 0;
  for(int count=0; count<5000; count++)
    if(log) {
      d*=10.0;
      if(d>a) return result;
      result++;
    } else {
      d*=0.1;
      result--;
      if(d<a) return result;
    }
  throw new InternalError("Graph.log10: infinite loop");
  }

//---------------- Aux. function: returns the lowest power of 10 >= |a| with sign(a).

  private double top10(double a)
  {
  // Examples: 87 gives 100, 100 gives 100, 0.05 gives 0.1, 1 gives 1, -87 gives -100. Zero of
  // either sign gives 1e-45.
  if(Double.isNaN(a)) return a;
  boolean sign = a<0.0; // false for +0.0
  if(sign) a = -a;
  if(a<Float.MIN_VALUE) return (sign)? (-1e-45) : 1e-45;
  if(a>Float.MAX_VALUE) return (sign)? (-1e38) : 1e38;
  boolean log = a>1.0;
  double result = 1.0;
  for(int count=0; count<5000; count++)
    if(log) {
      result*=10.0;
      if(result>=a) return (sign)? (-result) : result;
    } else {
      result*=0.1;
      if(result<a) {
          result*=10.0;
          return (sign)? (-result) : result;
      }
    }
  throw new InternalError("Graph.top10: infinite loop");
  }

//---------------- Aux. function: set parameters which are supposed used in drawAxisX and drawAxisY

  private class AxisParameters
  {
  double apStep;   //  Value difference corresponding to the script intervals in x=0;
                   //  If apStep==0.0, scripts are not be drawn
  int    apSclExp; //  apSclExp: exponent common for drawing all script values; 
                   //  (scripts are drawn as 0.apDigits, in compliance with 10^apSclExp)
  byte   apDigits; //  apDigits: number of digits in script's fractional part

  AxisParameters(double step,int scaleExp,byte digits)
  {
  apStep = step;
  apSclExp = scaleExp;
  apDigits = digits;
  }
  }

  /**
   * Picks the script step and number format for an axis range. Returns null when aMin==aMax.
   */
  private AxisParameters setAxisParams(double aMin,double aMax)
  {
  double step;     //  Value difference corresponding to the script intervals in x=0;
                  //  If 0.0, scripts are not be drawn
  int scaleExp;   //  common exponent for drawing any script values (scripts are 
                  //  drawn as 0.apDigits, in compliance with 10^scaleExp)
  byte digits=-1; //  number of digits in script's fractional part

  if(aMin==aMax) return null;
  if(aMin>aMax) { double buff = aMin; aMin = aMax; aMax=buff; }
  // For exponents below 3 in magnitude, values are shown unscaled with max(1-exp,0) fraction
  // digits. Otherwise a common 10^exp factor with 2 digits is used. Example: 0..5e4 gives exp 4,
  // so 20000 is scripted as 2.0 and ",*1e4" is added to the caption.
  scaleExp = log10(Math.max(Math.abs(aMin),Math.abs(aMax)));
  // Set digits, scaleExp
  if(Math.abs(scaleExp)<3) { digits = (byte)Math.max(1-scaleExp,0); scaleExp = 0; }
  else digits = 2;
  //  Set step
  step = top10((aMax-aMin)*0.1);
  // Ensures at least about three intervals. Example: range 0..2 gives top10(0.2)=1, and 2<3 drops
  // the step to 0.1.
  if(aMax-aMin<3.0*step) step *= 0.1;
  return new AxisParameters(step,scaleExp,digits);
  }

//---------------- Aux. function: draw histogram in specified screen coordinates (Magnifying) ----------

  private void drawHistogram(int grX1,int grY1, int grX2,int grY2, Graphics g)
  {
  int wx1 = w2sx(xMin);   int wy1 = w2sy(yMin);
  int wx2 = w2sx(xMax);   int wy2 = w2sy(yMax);
  int tmp;
  if(wx1>wx2) { tmp = wx1; wx1 = wx2; wx2 = tmp; } // -- must be true
  if(wy1>wy2) { tmp = wy1; wy1 = wy2; wy2 = tmp; } // (assume wax>0, way>0)
  if(grX1>grX2) { tmp = grX1; grX1 = grX2; grX2 = tmp; }
  if(grY1>grY2) { tmp = grY1; grY1 = grY2; grY2 = tmp; }
  int scrX1 = Math.max(wx1,grX1);   int scrY1 = Math.max(wy1,grY1);
  int scrX2 = Math.min(wx2,grX2);   int scrY2 = Math.min(wy2,grY2);
  if(scrX1>scrX2 || scrY1>scrY2 || Data.length==0) return;

  // The histogram range is split into Data.length equal bars. Only bars overlapping the drawing
  // area are visited.
  double delta = (xMax-xMin)/Math.max(Data.length,1);
  int first = (int)median((s2wx(grX1)-xMin)/delta,0.0,Data.length-1);
  int last  = (int)median((s2wx(grX2)-xMin)/delta+1.0,0.0,Data.length-1);
  double xx = xMin+first*delta;
  int y0,y1,x1,y2,x2;
  x2 = w2sx(xx);
  y0 = w2sy(yMin); // screen Y of the histogram base
  y1 = y0;
  for(int k=first; k<=last; k++) {
    xx += delta;
    x1 = x2;   x2 = w2sx(xx);
    y2 = w2sy(Data[k]);
    // In contour mode y1 carries the previous bar top, so the vertical edges join neighbouring
    // bars into one stepped outline.
    if(drawContour) {
      if(x1>=scrX1 && x1<=scrX2)
          g.drawLine(x1,(int)median(y1,scrY1,scrY2),x1,(int)median(y2,scrY1,scrY2));
      if(y2>=scrY1 && y2<=scrY2)
          g.drawLine((int)median(x1,scrX1,scrX2),y2,(int)median(x2,scrX1,scrX2),y2);
      if(k==Data.length-1 && x2>=scrX1 && x2<=scrX2)
          g.drawLine(x2,(int)median(y2,scrY1,scrY2),x2,(int)median(y0,scrY1,scrY2)); // At the last step draw the rightmost line
      y1 = y2;
    } else if(Math.max(x1,x2)>=scrX1 && Math.min(x1,x2)<=scrX2) {
      if(Data[k]<yMin) continue;
      g.setColor(new Color(graphColor));
      int sectX = (int)median(Math.min(x1,x2),scrX1,scrX2);
      int sectY = (int)median(Math.min(y1,y2),scrY1,scrY2);
      int sectWidth = (int)median(Math.max(x1,x2),scrX1,scrX2)-sectX;
      int sectHeight = (int)median(Math.max(y1,y2),scrY1,scrY2)-sectY;
      g.fillRect(sectX,sectY,sectWidth,sectHeight);
      g.setColor(new Color(graphLineColor));
      if(x1>=scrX1 && x1<=scrX2)
          g.drawLine(x1,(int)median(y1,scrY1,scrY2),x1,(int)median(y2,scrY1,scrY2));
      if(y2>=scrY1 && y2<=scrY2)
          g.drawLine((int)median(x1,scrX1,scrX2),y2,(int)median(x2,scrX1,scrX2),y2);
      if(x2>=scrX1 && x2<=scrX2)
           g.drawLine(x2,(int)median(y2,scrY1,scrY2),x2,(int)median(y1,scrY1,scrY2));
      if(y1>=scrY1 && y1<=scrY2)
          g.drawLine((int)median(x2,scrX1,scrX2),y1,(int)median(x1,scrX1,scrX2),y1);
    }
  }
  }

//---------------- Aux. function: (x,y) is valid point of line segment (x1,y1),(x2,y2)? -------------

  private boolean validPnt(int x,int y, int x1,int x2, int y1,int y2)
  {
  // Dot product of the vectors to both end points; it is negative only when (x,y) lies strictly
  // between them. For a point on the line, the end points themselves fail.
  return (x-x1)*(x-x2)+(y-y1)*(y-y2) < 0;
  }

//---------------- Aux. function: find points of intersections of line segment (x1,y1),(x2,y2) with screen
// rectangle boundaries. Found point write to shared int buffer pntX[], pntY[].
// Returns true if points found, otherwise returns false. -------------

  private int pntX[], pntY[];
  /**
   * Clips segment (x1,y1)-(x2,y2) to the rectangle and writes the two end points into pntX/pntY.
   * Those buffers are fields allocated by drawGraph, so this must only run after drawGraph has set
   * them. Returns false when nothing of the segment lies inside.
   */
  private boolean lineSect(int x1,int y1,int x2,int y2,int scrX1,int scrY1,int scrX2,int scrY2)
  {
  // Both ends beyond the same edge means the segment cannot cross the rectangle.
  if(((x1<scrX1) && (x2<scrX1)) || ((x1>scrX2) && (x2>scrX2))
  || ((y1<scrY1) && (y2<scrY1)) || ((y1>scrY2) && (y2>scrY2))) return false;
  // Vertical and horizontal segments are clipped by clamping alone; this also keeps dx and dy
  // nonzero for the divisions below.
  if(x1==x2) {
    pntX[0] = x1;  pntY[0] = (int)median(y1,scrY1,scrY2);
    pntX[1] = x1;  pntY[1] = (int)median(y2,scrY1,scrY2);
  } else if(y1==y2) {
    pntX[0] = (int)median(x1,scrX1,scrX2);  pntY[0] = y1;
    pntX[1] = (int)median(x2,scrX1,scrX2);  pntY[1] = y1;
  } else {
  byte cnt=0;
  if(x1>=scrX1 && x1<=scrX2 && y1>=scrY1 && y1<=scrY2) {
    pntX[cnt] = x1; pntY[cnt] = y1; cnt++;
  }
  if(x2>=scrX1 && x2<=scrX2 && y2>=scrY1 && y2<=scrY2) {
    pntX[cnt] = x2; pntY[cnt] = y2; cnt++;
  }
  // Edge intersections are tried in the order top, left, bottom, right until two points exist.
  // Integer division truncates, so a crossing point can be off by one pixel.
  if(cnt<2) {
    int dx = x2-x1;
    int dy = y2-y1;
    // Find intersection with line y==scrY1 and "( (x==x1,y==y1) -> (x==x2,y==y2) ) == ( (x==x1,y==scrY1) -> (x==x2,y==y2) )".
    int c = x1-(y1-scrY1)*dx/dy;
    if(c>=scrX1 && c<=scrX2 && validPnt(c,scrY1, x1,x2, y1,y2)) { pntX[cnt]=c; pntY[cnt]=scrY1; cnt++; }
    // Find intersection with line x==scrX1 and "( (x==x1,y==y1) -> (x==x2,y==y2) ) == ( (x==scrX1,y==y1) -> (x==x2,y==y2) )".
    c = y1-(x1-scrX1)*dy/dx;
    if(c>=scrY1 && c<=scrY2 && validPnt(scrX1,c, x1,x2, y1,y2) && cnt<2) { pntX[cnt]=scrX1; pntY[cnt]=c; cnt++; }
    // Find intersection with line y==scrY2 and "( (x==x1,y==y1) -> (x==x2,y==y2) ) == ( (x==x1+(y-y1)*dx/dy,y==scrY2) -> (x==x2,y==y2) )".
    c = x1 + (scrY2-y1)*dx/dy;
    if((c>=scrX1) && (c<=scrX2) && validPnt(c,scrY2, x1,x2, y1,y2) && cnt<2) { pntX[cnt]=c; pntY[cnt]=scrY2; cnt++; }
    // Find intersection with line x==scrX2 and "( (x==x1,y==y1) -> (x==x2,y==y2) ) == ( (x==scrX2,y==y1) -> (x==x2,y==y2) )".
    c = y1 + (scrX2-x1)*dy/dx;
    if(c>=scrY1 && c<=scrY2 && validPnt(scrX2,c, x1,x2, y1,y2) && cnt<2) { pntX[cnt]=scrX2; pntY[cnt]=c; cnt++;}
  }
  if(cnt==0) return false;
  // A single point becomes a zero-length segment, so the caller can always draw pntX[0..1].
  if(cnt==1) { pntX[1] = pntX[0]; pntY[1] = pntY[0]; }
  }
  return true;
  }

//---------------- Aux. function: draw graph in specified screen coordinates (Magnifying) ----------

  public void drawGraph(int grX1,int grY1, int grX2,int grY2, Graphics g)
  {
  // Only positive xDelta is drawn.
  if(Data==null || Data.length==0 || xDelta<=0.0) return;
  pntX = new int[2]; pntY = new int[2];

  double wmin = Math.max(xMin,s2wx(grX1));
  double wmax = Math.min(xMax,s2wx(grX2));
  // first and last are the indices of the points bounding the visible X range. Example: x0=0,
  // xDelta=0.5, visible 1..3 gives points 2..7.
  int first = (int)Math.round(median((wmin-x0)/xDelta,0.0,-1.0+Data.length));
  int last  = (int)Math.round(median((wmax-x0)/xDelta+1.0,0.0,-1.0+Data.length));
  double xx = x0+first*xDelta;
  int x1,y1,x2,y2;
  x2 = w2sx(xx);
  y2 = w2sy(Data[first]);
  for(int k=0; k<last-first; k++) {
    xx += xDelta;
    x1 = x2;   x2 = w2sx(xx);
    y1 = y2;   y2 = w2sy(Data[k+first+1]);
    // Segments lying entirely inside the area skip clipping. The upper bounds here are exclusive.
    if(x1>=grX1 && x1<grX2 && x2>=grX1 && x2<grX2
    && y1>=grY1 && y1<grY2 && y2>=grY1 && y2<grY2) {
      pntX[0] = x1;  pntY[0] = y1;
      pntX[1] = x2;  pntY[1] = y2;
    } else if(!lineSect(x1,y1,x2,y2,grX1,grY1,grX2,grY2)) continue;
    g.drawLine(pntX[0],pntY[0],pntX[1],pntY[1]);
  }
  }

//---------------- Aux. function: draw X axis and sticks --------------------

  private void drawAxisX(int grX1,int grY1,int grX2,int grY2, Graphics g)
  {
  int x1,x2,ay,ayl1,ayl2,ays1,ays2,k;
  /* Draw axis line */
  double fax1 = aXX1, fax2=aXX2;                 // start and end point for axis;
  if(fax1>fax2) {
    double tmp = fax2;  fax2=fax1;  fax1=tmp;
  }
  x1 = w2sx(fax1);
  x2 = w2sx(fax2);
  ay = w2sy(aXY); // sy coord of axis
  if(Math.min(x1,x2)>grX2 || Math.max(x1,x2)<grX1) return;
  x1 = (int)median(x1,grX1,grX2);
  x2 = (int)median(x2,grX1,grX2);
  if(ay>=grY1 && ay<=grY2) g.drawLine(x1,ay,x2,ay);
  /* Draw short and long sticks */
  if(aXStickKey==X_STICK_NONE) return;    // no sticks will be drawn
  if(aXShortStick==0 && aXLongStick==0) return;  // also
  // A long stick falls at every aXStep and aXNSmall-1 short ones between. k counts the short
  // sticks still due before the next long one.
  double smallStep = aXStep/Math.max(aXNSmall,1);        // value difference between small division sticks
  short shortHigh  = (aXStickKey==X_STICK_UP   || aXStickKey==X_STICK_CROSS) ? aXShortStick : (short)0;
  short shortLow   = (aXStickKey==X_STICK_DOWN || aXStickKey==X_STICK_CROSS) ? aXShortStick : (short)0;
  short longHigh   = (aXStickKey==X_STICK_UP   || aXStickKey==X_STICK_CROSS) ? aXLongStick  : (short)0;
  short longLow    = (aXStickKey==X_STICK_DOWN || aXStickKey==X_STICK_CROSS) ? aXLongStick  : (short)0;
  if(ay-Math.max(longHigh,shortHigh)>grY2 || ay+Math.max(longLow,shortLow)<grY1) return;
  ays1 = (int)median(ay-shortHigh,grY1,grY2);
  ays2 = (int)median(ay+shortLow,grY1,grY2);
  ayl1 = (int)median(ay-longHigh,grY1,grY2);
  ayl2 = (int)median(ay+longLow,grY1,grY2);
  // Begin to draw sticks
  double startSpace = Math.abs(aXStartSpace/wax);
  double endSpace = Math.abs(aXEndSpace/wax);
  double ax1 = s2wx(grX1);
  double ax2 = s2wx(grX2);
  if(ax1>ax2) {
    double tmp = ax2;  ax2=ax1;  ax1=tmp;
  }
  ax1 = Math.max(ax1,fax1+startSpace);
  double maxVal = Math.min(ax2,fax2-endSpace);
  // Aligns the first stick to the grid of aXBase plus multiples of aXStep, then moves back by
  // whole small steps toward ax1.
  double xval = (int)((ax1-aXBase)/aXStep)*aXStep+aXBase;
  if(xval<fax1) xval+=aXStep;
  k = (int)((xval-ax1)/smallStep);
  xval -= k*smallStep;
  if(Double.isNaN(xval)) return;
  // Runs until xval passes maxVal in the direction of the step, so a negative step also stops.
  while(xval==maxVal || (xval<maxVal)==(smallStep>0.0)) {
    x1 = w2sx(xval);
    if(k>0) {
      g.drawLine(x1,ays1,x1,ays2);
      k--;
    } else {
      g.drawLine(x1,ayl1,x1,ayl2);
      k=Math.max(aXNSmall,1)-1;
    }
    xval += smallStep;
  }
  }

//---------------- Aux. function: draw Y axis and sticks --------------------

  private void drawAxisY(int grX1,int grY1,int grX2,int grY2, Graphics g)
  {
  int y1,y2,ax,k;
  int axs1,axs2,axl1,axl2;
  /* Draw axis line */
  double fay1 = aYY1, fay2 = aYY2;                 // start and end point for axis;
  if(fay1>fay2) {
    double tmp = fay1;  fay1=fay2;  fay2=tmp;
  }
  y1 = w2sy(fay1);
  y2 = w2sy(fay2);
  ax = w2sx(aYX); // sx coord of axis
  if(Math.min(y1,y2)>grY2 || Math.max(y1,y2)<grY1) return;
  y1 = (int)median(y1,grY1,grY2);
  y2 = (int)median(y2,grY1,grY2);
  if(ax>=grX1 && ax<=grX2) g.drawLine(ax,y1,ax,y2);
  /* Draw short and long sticks */
  if(aYStickKey==Y_STICK_NONE) return;    // no sticks will be drawn
  double smallStep = aYStep/Math.max(aYNSmall,1);        // value difference between small division sticks
  short shortLeft  = (aYStickKey==Y_STICK_LEFT  || aYStickKey==Y_STICK_CROSS) ? aYShortStick : (short)0;
  short shortRight = (aYStickKey==Y_STICK_RIGHT || aYStickKey==Y_STICK_CROSS) ? aYShortStick : (short)0;
  short longLeft   = (aYStickKey==Y_STICK_LEFT  || aYStickKey==Y_STICK_CROSS) ? aYLongStick  : (short)0;
  short longRight  = (aYStickKey==Y_STICK_RIGHT || aYStickKey==Y_STICK_CROSS) ? aYLongStick  : (short)0;
  if(ax-Math.max(longLeft,shortLeft)>grX2 || ax+Math.max(longRight,shortRight)<grX1) return;
  axs1 = (int)median(ax-shortLeft,grX1,grX2);
  axs2 = (int)median(ax+shortRight,grX1,grX2);
  axl1 = (int)median(ax-longLeft,grX1,grX2);
  axl2 = (int)median(ax+longRight,grX1,grX2);
  // Begin to draw sticks
  double startSpace = Math.abs(aYStartSpace/way);
  double endSpace = Math.abs(aYEndSpace/way);
  double ay1 = s2wy(grY1);
  double ay2 = s2wy(grY2);
  if(ay1>ay2) {
    double tmp = ay1;  ay1=ay2;  ay2=tmp;
  }
  ay1 = Math.max(fay1+startSpace,ay1);
  double maxVal = Math.min(fay2-endSpace,ay2);
  double yval = (int)((ay1-aYBase)/aYStep)*aYStep+aYBase;
  if(yval<fay1) yval+=aYStep;
  k = (int)((yval-ay1)/smallStep);
  yval -= k*smallStep;
  if(Double.isNaN(yval)) return;
  while(yval==maxVal || (yval<maxVal)==(smallStep>0.0)) {
    y1 = w2sy(yval);
    if(k>0) {
      g.drawLine(axs1,y1,axs2,y1);
      k--;
    } else {
      g.drawLine(axl1,y1,axl2,y1);
      k=Math.max(aYNSmall,1)-1;
    }
    yval += smallStep;
  }
  }

//---------------- Aux. function: draw scripts of X axis --------------------

  private void scriptAxisX(int grX1,int grY1,int grX2,int grY2,Graphics g,Font font)
  {
  if(aXScriptKey==X_SCRIPT_NONE) return; // no scripts for X axis will be drawn
  FontMetrics font_metrics = g.getFontMetrics();

  double fax1 = aXX1, fax2=aXX2;                 // start and end point for axis;
  if(fax1>fax2) {
    double tmp = fax1;  fax1=fax2;  fax2=tmp;
  }
  int x1 = w2sx(fax1);
  int x2 = w2sx(fax2);
  if(Math.min(x1,x2)>grX2 || Math.max(x1,x2)<grX1) return;
  int ay = w2sy(aXY); // sy coord for scripts
  if(aXScriptKey==X_SCRIPT_UP) {
    if(aXStickKey==X_STICK_UP || aXStickKey==X_STICK_CROSS) ay -= aXLongStick;
    ay -= aXScriptSpace;
  } else if(aXScriptKey==X_SCRIPT_DOWN) {
    if(aXStickKey==X_STICK_DOWN || aXStickKey==X_STICK_CROSS) ay += aXLongStick;
    ay += aXScriptSpace;
    // drawString takes the baseline, so scripts below the axis are shifted down by the font size.
    ay += font.getSize();
  }

  //... draw scripts
  String st;
  double startSpace = Math.abs(aXStartSpace/wax);
  double endSpace = Math.abs(aXEndSpace/wax);
  double maxVal = fax2-endSpace;
  double val = (int)((fax1+startSpace-aXBase)/aXStep)*aXStep+aXBase;
  if(val<fax1) val+=aXStep;
  // Equals 10^-aXScaleExp. Example: exponent 4 scales 20000 to 2.0.
  double scale = Math.exp(-aXScaleExp*Math.log(10.0));
  int xslast = -Integer.MAX_VALUE;
  if(Double.isNaN(val)) return;
  int script = 0;
  while((val==maxVal) || ((val<maxVal)==(aXStep>0.0))) {
    x1 = w2sx(val);
    // The base grid point is labelled only if aXMarkBase is set. The test is true for every other
    // grid point.
    if(aXMarkBase || (2.0*Math.abs(val-aXBase)>Math.abs(aXStep))) {
      if(aXScript==null || aXScript.length<=script) {
        st = toS(scale*val,aXDigits);
      } else {
        st = (aXScript[script]==null)? "" : aXScript[script];
      }
      // Custom scripts are consumed one per labelled grid point, including points whose label is
      // then hidden for overlap.
      script++;
      int hw = font_metrics.stringWidth(st)/2;
      // A label is drawn only when it keeps aXScriptDist pixels clear of the previous drawn
      // label's edge.
      if(Math.abs(x1-xslast)>=hw+aXScriptDist) {
        xslast = (aXStep>0.0)? x1+hw : x1-hw;
        g.drawString(st,x1-hw,ay);
      }
    }
    val += aXStep;
  }

  st = aXHeader;
  if(aXScaleExp!=0) st += ",*1e"+String.valueOf(aXScaleExp);
  if(st.length()>0) {
    if(aXScriptKey==X_SCRIPT_UP) ay -= aXScriptSpace+font.getSize();
    else if(aXScriptKey==X_SCRIPT_DOWN) ay += aXScriptSpace+font.getSize();
    // The caption is right-aligned to the axis end, one script line further from the axis.
    g.drawString(st,x2-font_metrics.stringWidth(st)+1,ay); // !!! centring - unresolved
  }
  }

//---------------- Aux. function: draw scripts of Y axis --------------------

  private void scriptAxisY(int grX1,int grY1,int grX2,int grY2,Graphics g,Font font)
  {
  if(aYScriptKey==Y_SCRIPT_NONE) return; // no scripts for Y axis will be drawn
  FontMetrics font_metrics = g.getFontMetrics();

  double fay1 = aYY1, fay2=aYY2;                 // start and end point for axis;
  if(fay1>fay2) {
    double tmp = fay2;  fay2=fay1;  fay1=tmp;
  }
  int y1 = w2sy(fay1);
  int y2 = w2sy(fay2);
  if(Math.min(y1,y2)>grY2 || Math.max(y1,y2)<grY1) return;
  int ax = w2sx(aYX); // sx coord for scripts
  if(aYScriptKey==Y_SCRIPT_LEFT) {
    if(aYStickKey==Y_STICK_LEFT | aYStickKey==Y_STICK_CROSS) ax -= aYLongStick;
    ax -= aYScriptSpace;
  } else if(aYScriptKey==Y_SCRIPT_RIGHT) {
    if(aYStickKey==Y_STICK_RIGHT || aYStickKey==Y_STICK_CROSS) ax += aYLongStick;
    ax += aYScriptSpace + 1;
  }

  //... draw scripts
  String st;
  double startSpace = Math.abs(aYStartSpace/way);
  double endSpace = Math.abs(aYEndSpace/way);
  double maxVal = aYY2-endSpace;
  double val = (int)((aYY1+startSpace-aYBase)/aYStep)*aYStep+aYBase;
  if(val<aYY1) val+=aYStep;
  double scale = Math.exp(-aYScaleExp*Math.log(10.0));
  int yslast = -Integer.MAX_VALUE;
  if(Double.isNaN(val)) return;
  while((val==maxVal) || ((val<maxVal)==(aYStep>0.0))) {
    y1 = w2sy(val);
    if(aYMarkBase || (2.0*Math.abs(val-aYBase)>Math.abs(aYStep))) {
      st = toS(scale*val,aYDigits);
      int aheight = font.getSize();
      int awidth = font_metrics.stringWidth(st);
      if(Math.abs(y1-yslast)>=aheight+aYScriptDist) {
        yslast = y1;
        // Y labels are centred vertically on their stick. Left-side labels end one pixel left of
        // ax.
        y1 += aheight/2; // center the script vertically on the stick
        int x1 = (aYScriptKey==Y_SCRIPT_LEFT) ? (ax-awidth-1):ax;
        g.drawString(st,x1,y1);
      }
    }
    val += aYStep;
  }

  st = aYHeader;
  if(aYScaleExp!=0) st += ",*1e"+String.valueOf(aYScaleExp);
  if(st.length()>0) {
    if(aYScriptKey==Y_SCRIPT_LEFT) {
      // With default spacing the caption starts 4 px right of the Y axis. On the right side it
      // ends 3 px left of it. In both cases it sits just above the axis top.
      if((aYStickKey==Y_STICK_LEFT)|(aYStickKey==Y_STICK_CROSS)) ax += aYLongStick;
      ax += aYScriptSpace*2+3;
    } else {
      if(aYStickKey==Y_STICK_RIGHT || aYStickKey==Y_STICK_CROSS) ax -= aYLongStick;
      ax -= aYScriptSpace*2+3 + font_metrics.stringWidth(st);
    }
    g.drawString(st,ax,w2sy(fay2)-1); // !!! centring - unresolved
  }
  }

}
