package com.dorlavik.image;

import tornetro.APlugin;
import tornetro.lib.AArrays;
import tornetro.lib.AImage;
import tornetro.lib.ATools;

import com.dorlavik.HtmlTable;
import com.dorlavik.graph.MultiGraph;
import com.dorlavik.graph.SeriesProp;

import java.awt.Color;
import java.util.ResourceBundle;

/**
 * <p>A general class for all image measurements</p>
 *
 */
public class Measure implements APlugin
{
   //-------------------------------------------------------------------------------------------
   static ResourceBundle resBundle=ResourceBundle.getBundle("com.dorlavik.image.Measure");
   //-------------------------------------------------------------------------------------------
   public static final int RESULT_HISTOGRAM=0;
   public static final int RESULT_TABLE=1;
   public static final int RESULT_LIST=2;
   public static final int RESULT_DATA=3;
   //-------------------------------------------------------------------------------------------
   public static final int REGION_WHOLE=0;
   public static final int REGION_WITHIN_FRAME=1;
   public static final int REGION_STRONGLY_WITHIN_FRAME=2;
   //-------------------------------------------------------------------------------------------
   public static final int STATISTICS_MINIMUM=0;
   public static final int STATISTICS_MAXIMUM=1;
   public static final int STATISTICS_AVERAGE=2;
   public static final int STATISTICS_MEDIAN=3;
   public static final int STATISTICS_ORTHOGONAL=4;
   //-------------------------------------------------------------------------------------------
   public static final int DEFAULT_DIRECTIONS_COUNT=128;
   //-------------------------------------------------------------------------------------------
   /**
    * <p>Obtains general parameters for labeled objects: objects number, fraction,
    * specific surface, average chord and interparticle distance,
    * measured in their connectivity and frames.</p>
    *
    * @param image        the image in which parameters should be obtained
    * @param connectivity the objects connectivity with the backgroud (4 or 6 or 8).
    * @param region       the region for measurements (REGION_WHOLE or REGION_WITHIN_FRAME or
    *                     REGION_STRONGLY_WITHIN_FRAME).
    *
    * @return             String with parameters in HTML table format.
    */
   public static String globalParameters(AImage image, int connectivity /* =8; enum[4]=4; enum[8]=8 */, int region /* =0; enum[whole image]=0; enum[within frame]=1; enum[strongly within frame]=2 */)
   {
      int pnum=image.countParticles(connectivity, region);
      double volFrac=image.measureFraction(region);
      // Specific surface is estimated as the mean of the internal and external bound fractions of
      // a "circle 3" shape, each measured on its own copy of the image.
      double surfFrac=(image.copy()
         .boundInt("circle 3", 1).measureFraction(region)+
         image.copy().boundExt("circle 3", 1).measureFraction(region))*0.5;
      AImage.Scale scale=image.getScale();
      String result=HtmlTable.tableStart(true)+
         HtmlTable.tableRow(resBundle.getString("jNumberOfParticles_text"), pnum)+
         HtmlTable.tableRow(resBundle.getString("jFraction_text")+", %", volFrac*100.0, 1);
      // The surface, chord and distance rows need a measurable scale. Otherwise the table holds
      // only the particle count and the fraction.
      if ((scale!=null)&&(scale.measurable()))
      {
         // The mean chord is 4*V/S. For example, volFrac 0.3 and surfFrac 0.05 give ac=24, and
         // ad=4*0.7/0.05=56. When surfFrac is 0, double division yields Infinity, or NaN for 0/0,
         // instead of throwing.
         double ac=4.0*volFrac/surfFrac;
         double ad=4.0*(1.0-volFrac)/surfFrac;
         String strUnit=AImage.Scale.toString(scale.scaleUnit);
         result+=
            HtmlTable.tableRow(resBundle.getString("jSpecificSurface_text")+", 1/"+strUnit,
            surfFrac, 3)+
            HtmlTable.tableRow(resBundle.getString("jAverageChord_text")+", "+strUnit, ac, 1)+
            HtmlTable.tableRow(resBundle.getString("jInterparticleDistance_text")+", "+strUnit,
            ad, 1);
      }
      result+=HtmlTable.tableFinish(true);
      return result;
   }
   //-------------------------------------------------------------------------------------------
   /**
    * <p>Obtains and returns data histogram as an XML string of a MultiGraph.</p>
    *
    * <p>If <tt>data</tt> is null or a empty array, returns null.</p>
    *
    * @param data        data for histogram.
    * @param XAxisTitle  title of the X axis.
    *
    * @return             histogram as MultiGraph XML string.
    */
   private static String dataHistogram(float[] data, String XAxisTitle)
   {
      // A null or empty input yields null, so callers pass an empty measurement through as null
      // rather than as an empty graph.
      if (data==null||data.length==0) return null;
      MultiGraph graph=new MultiGraph();
      graph.createHistogram(data, 0.0, Double.NaN, Double.NaN, -1);
      graph.aXHeader=XAxisTitle;
      graph.aYHeader="f, %";
      return graph.toXmlString();
   }
   //-------------------------------------------------------------------------------------------
   /**
    * <p>Obtains and returns data histogram as an XML string of a MultiGraph.</p>
    *
    * <p>If <tt>data</tt> is null or a empty array, returns null.</p>
    *
    * @param data        data for histogram.
    * @param XAxisTitle  X axis title.
    * @param min         min histogram value.
    * @param max         max histogram value.
    * @param barCount    histogram bars count.
    *
    * @return             histogram as MultiGraph XML string.
    */
   private static String dataHistogram(int[] data, String XAxisTitle, int min, int max,
      int barCount)
   {
      if (data==null||data.length==0) return null;
      MultiGraph graph=new MultiGraph();
      graph.createHistogram(data, min, max, barCount);
      graph.aXHeader=XAxisTitle;
      graph.aYHeader="f, %";
      return graph.toXmlString();
   }
   //-------------------------------------------------------------------------------------------
   /**
    * <p>Obtain data table as string in HTML table format.</p>
    *
    * @param data      data for table.
    * @param param     measured paramitres.
    * @param scaleUnit scale unit.
    *
    * @return   generated string table in HTML format.
    */
   private static String dataTable(float[] data, String param, String scaleUnit)
   {
      // The guard also ensures data.length is non-zero for the average below.
      if (data==null||data.length==0) return null;
      String sSU="";
      if (scaleUnit!=null&&scaleUnit.length()>0) sSU=", "+scaleUnit;
      String result=HtmlTable.tableStart(true)+
         HtmlTable.tableRow2Cols(param)+
         HtmlTable.tableRow(resBundle.getString("jNumberOfParticles_text"), data.length);
      result+=
         HtmlTable.tableRow(resBundle.getString("jMinimalValue_text")+sSU,
         ATools.toS(AArrays.min(data), 2, false))+
         HtmlTable.tableRow(resBundle.getString("jMaximalValue_text")+sSU,
         ATools.toS(AArrays.max(data), 2, false))+
         HtmlTable.tableRow(resBundle.getString("jAverageValue_text")+sSU,
         ATools.toS(AArrays.sum(data)/data.length, 2, false));
      result+=HtmlTable.tableFinish(true);
      return result;
   }
   //-------------------------------------------------------------------------------------------
   /**
    * <p>Obtain data table as string in HTML table format.</p>
    *
    * @param data      data for table.
    * @param param     measured paramitres.
    * @param scaleUnit scale unit.
    *
    * @return   generated string table in HTML format.
    */
   private static String dataTable(int[] data, String param, String scaleUnit)
   {
      // The guard also ensures data.length is non-zero for the average below.
      if (data==null||data.length==0) return null;
      String sSU="";
      if ((scaleUnit!=null)&&(scaleUnit.length()>0)) sSU=", "+scaleUnit;
      String result=HtmlTable.tableStart(true)+
         HtmlTable.tableRow2Cols(param)+
         HtmlTable.tableRow(resBundle.getString("jNumberOfParticles_text"), data.length);
      result+=
         HtmlTable.tableRow(resBundle.getString("jMinimalValue_text")+sSU,
         ""+AArrays.min(data))+
         HtmlTable.tableRow(resBundle.getString("jMaximalValue_text")+sSU,
         ""+AArrays.max(data))+
         HtmlTable.tableRow(resBundle.getString("jAverageValue_text")+sSU,
         ATools.toS(AArrays.sum(data)/data.length, 2, false));
      result+=HtmlTable.tableFinish(true);
      return result;
   }
   //-------------------------------------------------------------------------------------------
   /**
    * <p>Obtain data list as string in HTML table format.</p>
    *
    * @param data      data for arrays list.
    * @param param     measured paramitres.
    * @param scaleUnit scale unit.
   *
    * @return   generated string table in HTML format.
    */
   private static String dataList(float[] data, String param, String scaleUnit)
   {
      if (data==null||data.length==0) return null;
      String sSU="";
      if (scaleUnit!=null&&scaleUnit.length()>0) sSU=", "+scaleUnit;
      // The first column is headed with the numero sign, and rows are numbered from 1.
      String result=HtmlTable.tableStart(true)+
         HtmlTable.tableRow2Cols(param)+
         HtmlTable.tableRow("\u2116", resBundle.getString("jValue_text")+sSU);
      int dataLen=data.length;
      for (int k=0; k<dataLen; k++)
         result+=HtmlTable.tableRow(""+(k+1), ATools.toS(data[k], 2, false));
      result+=HtmlTable.tableFinish(true);
      return result;
   }
   //-------------------------------------------------------------------------------------------
   /**
    * <p>Obtain data list as string in HTML table format.</p>
    *
    * @param data      data for arrays list.
    * @param param     measured paramitres.
    * @param scaleUnit scale unit.
   *
    * @return   generated string table in HTML format.
    */
   private static String dataList(int[] data, String param, String scaleUnit)
   {
      if (data==null||data.length==0) return null;
      String sSU="";
      if (scaleUnit!=null&&scaleUnit.length()>0) sSU=", "+scaleUnit;
      // The first column is headed with the numero sign, and rows are numbered from 1.
      String result=HtmlTable.tableStart(true)+
         HtmlTable.tableRow2Cols(param)+
         HtmlTable.tableRow("\u2116", resBundle.getString("jValue_text")+sSU);
      int dataLen=data.length;
      for (int k=0; k<dataLen; k++)
         result+=HtmlTable.tableRow(""+(k+1), ""+data[k]);
      result+=HtmlTable.tableFinish(true);
      return result;
   }
   //-------------------------------------------------------------------------------------------
   /**
    * <p>Calculate channel color intensity distribution on the image.</p>
    *
    * @param image      the image in which the distribution will be calculated.
    * @param component  image channel color ("R8", "G8", "B8").
    * @param norm       norm factor.
    * @param resultType the result representation type (RESULT_HISTOGRAM or RESULT_TABLE or
    *                    RESULT_LIST or RESULT_DATA).
    *
    * @return           MultiGraph XML string, or generated table string in HTML format, or
    *                   arrays list of measured data (resultType dependent).
    */
   public static Object intensityDistribution(AImage image, String component /* =Y8; enum[intensity]=Y8; enum[U]=U8; enum[V]=V8; enum[red]=R8; enum[green]=G8; enum[blue]=B8; enum[hue]=H8; enum[lightness]=L8; enum[saturation]=S8 */, Float norm /* =100 */,
      int resultType /* =0; enum[histogram]=0; enum[table]=1; enum[list]=2; enum[data]=3 */)
   {
      int[] idata=image.getIntensityDistribution(component);
      // Only the raw distribution is checked here. The normalized array has the same length.
      if (idata==null || idata.length==0) return null;
      // The loop below reads raw counts from idata and writes scaled values into data.
      float[] data=AArrays.toFloats(idata);
      // Only a positive norm rescales the values. A null or non-positive norm keeps the raw
      // counts.
      if ((norm!=null)&&norm>0)
      {
         // The scale is norm per image pixel. For example, a 100x50 image with norm 100 gives
         // 0.02, so a count of 250 becomes 5, the percent of all pixels.
         float scale=norm/(image.getWidth()*image.getHeight());
         // Java evaluates the left-hand index before the right-hand side, so --len runs first and
         // both data[len] and idata[len] use the same decremented index. The loop walks from the
         // last element down to 0.
         for (int len=data.length; len>0;)
            data[--len]=idata[len]*scale;
      }
      switch (resultType)
      {
         case RESULT_HISTOGRAM:     // HISTOGRAM:
            MultiGraph graph=new MultiGraph();
            SeriesProp sp=graph.createGraph(data, 0.0, 1.0);

            int r=0;
            int g=0;
            int b=0;
            int alpha=255;

            // Only the named channel gets full intensity. Any other component name draws the line
            // in opaque black.
            if ("R8".equals(component))
               r=255;
            else if ("G8".equals(component))
               g=255;
            else if ("B8".equals(component))
               b=255;

            sp.setGraphLineColor(new Color(r, g, b, alpha));
            // Without a norm the values are integer counts, so the Y labels get no decimals.
            if (norm==null)
               graph.aYDigits=0;

            // The X axis is fixed at 255, matching 8-bit channel intensities.
            graph.setXMax(255.0);
            graph.aXHeader="I";
            graph.setLeftGap(64);
            graph.setTopGap(16);
            graph.setRightGap(16);
            return graph.toXmlString();
         case RESULT_TABLE:     // TABLE:
            return HtmlTable.tableStart(true)+
               HtmlTable.tableRow2Cols(resBundle.getString("jIntensity_text"))+
               HtmlTable.tableRow(
               resBundle.getString("jMinimalValue_text"), ATools.toS(AArrays.min(data), 2, false))+
               HtmlTable.tableRow(
               resBundle.getString("jMaximalValue_text"), ATools.toS(AArrays.max(data), 2, false))+
               HtmlTable.tableRow(resBundle.getString("jAverageValue_text"),
               ATools.toS(AArrays.sum(data)/data.length, 2, false))+
               HtmlTable.tableFinish(true);
         case RESULT_LIST:     // LIST:
            String res=HtmlTable.tableStart(true)+
               HtmlTable.tableRow2Cols(resBundle.getString("jIntensity_text"))+
               HtmlTable.tableRow("I", resBundle.getString("jValue_text"));
            int dataLen=data.length;
            for (int k=0; k<dataLen; k++)
               res+=HtmlTable.tableRow(""+k, ""+data[k]);
            return res+HtmlTable.tableFinish(true);
         // RESULT_DATA and any unknown result type return the float array itself, normalized when
         // norm was applied.
         case RESULT_DATA:     // DATA:
         default:
            return data;
      }
   }
   //-------------------------------------------------------------------------------------------
   /**
    * <p>Measures area of connex particles.</p>
    *
    * @param image      the image for analyze.
    * @param connectivity the connectivity of the image objects.
    * @param region       the region for measurements (REGION_WHOLE or REGION_WITHIN_FRAME or
    *                     REGION_STRONGLY_WITHIN_FRAME).
    * @param resultType the result representation type (RESULT_HISTOGRAM or RESULT_TABLE or
    *                    RESULT_LIST or RESULT_DATA).
    *
    * @return           MultiGraph XML string, or generated table string in HTML format, or
    *                   arrays list of measured data (resultType dependent).
    */
   public static Object measureAreas(AImage image, int connectivity /* =8; enum[4]=4; enum[8]=8 */, int region /* =0; enum[whole image]=0; enum[within frame]=1; enum[strongly within frame]=2 */, int resultType /* =0; enum[histogram]=0; enum[table]=1; enum[list]=2; enum[data]=3 */)
   {
      float data[] = image.measureAreas(connectivity, region);
      // The scale is dereferenced without the null check used in globalParameters, so the image
      // must carry a scale here.
      String strUnit=AImage.Scale.toString(image.getScale().scaleUnit);
      switch (resultType)
      {
         case RESULT_HISTOGRAM:     // HISTOGRAM:
            // The area axis label combines the squared-unit prefix with the scale unit.
            return dataHistogram(data, "S, "+
               resBundle.getString("jSq_text")+strUnit);
         case RESULT_TABLE:     // TABLE:
            return dataTable(data, resBundle.getString("jArea_text"),
               resBundle.getString("jSq_text")+strUnit);
         case RESULT_LIST:     // LIST:
            return dataList(data, resBundle.getString("jArea_text"),
               resBundle.getString("jSq_text")+strUnit);
         case RESULT_DATA:     // DATA:
         default:
            return data;
      }
   }
   //-------------------------------------------------------------------------------------------
   /**
    * <p>Measures perimeter of connex particles.</p>
    *
    * @param image      the image for analyze.
    * @param connectivity the connectivity of the image objects.
    * @param region       the region for measurements (REGION_WHOLE or REGION_WITHIN_FRAME or
    *                     REGION_STRONGLY_WITHIN_FRAME).
    * @param resultType the result representation type (RESULT_HISTOGRAM or RESULT_TABLE or
    *                    RESULT_LIST or RESULT_DATA).
    *
    * @return           MultiGraph XML string, or generated table string in HTML format, or
    *                   arrays list of measured data (resultType dependent).
    */
   public static Object measurePerimeters(AImage image, int connectivity /* =8; enum[4]=4; enum[8]=8 */, int region /* =0; enum[whole image]=0; enum[within frame]=1; enum[strongly within frame]=2 */,
      int resultType /* =0; enum[histogram]=0; enum[table]=1; enum[list]=2; enum[data]=3 */)
   {
      float data[] = image.measurePerimeters(connectivity, region);
      String strUnit=AImage.Scale.toString(image.getScale().scaleUnit);
      switch (resultType)
      {
         case RESULT_HISTOGRAM:     // HISTOGRAM:
            return dataHistogram(data, "P, "+strUnit);
         case RESULT_TABLE:     // TABLE:
            return dataTable(data, resBundle.getString("jPerimeter_text"), strUnit);
         case RESULT_LIST:     // LIST:
            return dataList(data, resBundle.getString("jPerimeter_text"), strUnit);
         case RESULT_DATA:     // DATA:
         default:
            return data;
      }
   }
   //-------------------------------------------------------------------------------------------
   /**
    * <p>Measures mesh sizes of connex particles.</p>
    * <p>The case of AImage scaling is considered.</p>
    *
    * @param image      the image in which parameters will be obtained.
    * @param connectivity the connectivity of the image objects.
    * @param region       the region for measurements (REGION_WHOLE or REGION_WITHIN_FRAME or
    *                     REGION_STRONGLY_WITHIN_FRAME).
    * @param resultType the result representation type (RESULT_HISTOGRAM or RESULT_TABLE or
    *                    RESULT_LIST or RESULT_DATA).
    *
    * @return           MultiGraph XML string, or generated table string in HTML format, or
    *                   arrays list of measured data (result_type dependent).
    */
   public static Object measureMeshSizes(AImage image, int connectivity, int region,
      int resultType)
   {
      float data[] = image.measureMeshSizes(connectivity, region, DEFAULT_DIRECTIONS_COUNT);
      String strUnit=AImage.Scale.toString(image.getScale().scaleUnit);
      switch (resultType)
      {
         case RESULT_HISTOGRAM:     // HISTOGRAM:
            return dataHistogram(data, "MS, "+strUnit);
         case RESULT_TABLE:     // TABLE:
            return dataTable(data, resBundle.getString("jMeshSize_text"), strUnit);
         case RESULT_LIST:     // LIST:
            return dataList(data, resBundle.getString("jMeshSize_text"), strUnit);
         case RESULT_DATA:     // DATA:
         default:
            return data;
      }
   }
   //-------------------------------------------------------------------------------------------
   /**
    * <p>Measures projections of connex particles.</p>
    *
    * @param image      the image in which parameters will be obtained.
    * @param statistics the measured particles projections statistics (STATISTICS_MINIMUM or STATISTICS_MAXIMUM or
    *                   STATISTICS_AVERAGE or STATISTICS_MEDIAN or STATISTICS_ORTHOGONAL).
    * @param connectivity the connectivity of the image objects.
    * @param region       the region for measurements (REGION_WHOLE or REGION_WITHIN_FRAME or
    *                     REGION_STRONGLY_WITHIN_FRAME).
    * @param resultType the result representation type (RESULT_HISTOGRAM or RESULT_TABLE or
    *                   RESULT_LIST or RESULT_DATA).
    *
    * @return           MultiGraph XML string, or generated table string in HTML format, or
    *                   arrays list of measured data (result_type dependent).
    */
   public static Object measureProjections(AImage image, int statistics, int connectivity,
      int region, int resultType)
   {
      float[] data=null;
      String param=null;
      // An unknown statistics value leaves data and param null. Every result type then yields
      // null.
      switch (statistics)
      {
         case STATISTICS_MINIMUM:
            data=image.measurePrjMin(connectivity, region, DEFAULT_DIRECTIONS_COUNT);
            param=resBundle.getString("jMinimalProjection_text");
            break;
         case STATISTICS_MAXIMUM:
            data=image.measurePrjMax(connectivity, region, DEFAULT_DIRECTIONS_COUNT);
            param=resBundle.getString("jMaximalProjection_text");
            break;
         case STATISTICS_AVERAGE:
            data=image.measurePrjAvr(connectivity, region, DEFAULT_DIRECTIONS_COUNT);
            param=resBundle.getString("jAverageProjection_text");
            break;
         case STATISTICS_MEDIAN:
            data=image.measurePrjMed(connectivity, region, DEFAULT_DIRECTIONS_COUNT);
            param=resBundle.getString("jMedianProjection_text");
            break;
         case STATISTICS_ORTHOGONAL:
            data=image.measurePrjOrtho(connectivity, region, DEFAULT_DIRECTIONS_COUNT);
            param=resBundle.getString("jOrthogonalProjection_text");
            break;
      }
      String strUnit=AImage.Scale.toString(image.getScale().scaleUnit);
      switch (resultType)
      {
         case RESULT_HISTOGRAM:     // HISTOGRAM:
            return dataHistogram(data, "D, "+strUnit);
         case RESULT_TABLE:     // TABLE:
            return dataTable(data, param, strUnit);
         case RESULT_LIST:     // LIST:
            return dataList(data, param, strUnit);
         case RESULT_DATA:     // DATA:
         default:
            return data;
      }
   }
   //-------------------------------------------------------------------------------------------
   /**
    * <p>Measures diameters of connex particles.</p>
    *
    * @param image        the image in which parameters will be obtained.
    * @param diameterKind the measured diameters kind (0 for internal, otherwise external).
    * @param statistics   the measured diameters statistics (STATISTICS_MINIMUM or STATISTICS_MAXIMUM or
    *                     STATISTICS_AVERAGE or STATISTICS_MEDIAN or STATISTICS_ORTHOGONAL).
    * @param connectivity the connectivity of the image objects.
    * @param region       the region for measurements (REGION_WHOLE or REGION_WITHIN_FRAME or
    *                   REGION_STRONGLY_WITHIN_FRAME).
    * @param resultType   the result representation type (RESULT_HISTOGRAM or RESULT_TABLE or
    *                     RESULT_LIST or RESULT_DATA).
    *
    * @return           MultiGraph XML string, or generated table string in HTML format, or
    *                   arrays list of measured data (result_type dependent).
    */
   public static Object measureDiameters(AImage image, int diameterKind, int statistics,
      int connectivity, int region, int resultType)
   {
      // Only 0 selects internal diameters. Every other value measures external diameters.
      return diameterKind==0 ?
         measureIntDiameters(image, statistics, connectivity, region, resultType) :
         measureExtDiameters(image, statistics, connectivity, region, resultType);
   }
   //-------------------------------------------------------------------------------------------
   /**
    * <p>Measures internal diameters of connex particles.</p>
    *
    * @param image      the image in which parameters will be obtained.
    * @param statistics the measured diameters statistics (STATISTICS_MINIMUM or STATISTICS_MAXIMUM or
    *                   STATISTICS_AVERAGE or STATISTICS_MEDIAN or STATISTICS_ORTHOGONAL).
    * @param connectivity the connectivity of the image objects.
    * @param region       the region for measurements (REGION_WHOLE or REGION_WITHIN_FRAME or
    *                     REGION_STRONGLY_WITHIN_FRAME).
    * @param resultType the result representation type (RESULT_HISTOGRAM or RESULT_TABLE or
    *                   RESULT_LIST or RESULT_DATA).
    *
    * @return           MultiGraph XML string, or generated table string in HTML format, or
    *                   arrays list of measured data (result_type dependent).
    */
   public static Object measureIntDiameters(AImage image, int statistics, int connectivity,
      int region, int resultType)
   {
      float [] data=null;
      String param=null;
      // An unknown statistics value leaves data and param null. Every result type then yields
      // null.
      switch (statistics)
      {
         case STATISTICS_MINIMUM:
            data=image.measureIntDMin(connectivity, region, DEFAULT_DIRECTIONS_COUNT);
            param=resBundle.getString("jMinimalIntDiameter_text");
            break;
         case STATISTICS_MAXIMUM:
            data=image.measureIntDMax(connectivity, region, DEFAULT_DIRECTIONS_COUNT);
            param=resBundle.getString("jMaximalIntDiameter_text");
            break;
         case STATISTICS_AVERAGE:
            data=image.measureIntDAvr(connectivity, region, DEFAULT_DIRECTIONS_COUNT);
            param=resBundle.getString("jAverageIntDiameter_text");
            break;
         case STATISTICS_MEDIAN:
            data=image.measureIntDMed(connectivity, region, DEFAULT_DIRECTIONS_COUNT);
            param=resBundle.getString("jMedianIntDiameter_text");
            break;
         case STATISTICS_ORTHOGONAL:
            data=image.measureIntDOrtho(connectivity, region, DEFAULT_DIRECTIONS_COUNT);
            param=resBundle.getString("jOrthogonalIntDiameter_text");
            break;
      }
      String strUnit=AImage.Scale.toString(image.getScale().scaleUnit);
      switch (resultType)
      {
         case RESULT_HISTOGRAM:     // HISTOGRAM:
            return dataHistogram(data, resBundle.getString("jDInt_text")+", "+strUnit);
         case RESULT_TABLE:     // TABLE:
            return dataTable(data, param, strUnit);
         case RESULT_LIST:     // LIST:
            return dataList(data, param, strUnit);
         case RESULT_DATA:     // DATA:
         default:
            return data;
      }
   }
   //-------------------------------------------------------------------------------------------
   /**
    * <p>Measures external diameters of connex particles.</p>
    *
    * @param image      the image in which parameters will be obtained.
    * @param statistics the measured diameters statistics (STATISTICS_MINIMUM or STATISTICS_MAXIMUM or
    *                   STATISTICS_AVERAGE or STATISTICS_MEDIAN or STATISTICS_ORTHOGONAL).
    * @param connectivity the connectivity of the image objects.
    * @param region       the region for measurements (REGION_WHOLE or REGION_WITHIN_FRAME or
    *                     REGION_STRONGLY_WITHIN_FRAME).
    * @param resultType the result representation type (RESULT_HISTOGRAM or RESULT_TABLE or
    *                   RESULT_LIST or RESULT_DATA).
    *
    * @return           MultiGraph XML string, or generated table string in HTML format, or
    *                   arrays list of measured data (result_type dependent).
    */
   public static Object measureExtDiameters(AImage image, int statistics, int connectivity,
      int region, int resultType)
   {
      float[] data=null;
      String param=null;
      // An unknown statistics value leaves data and param null. Every result type then yields
      // null.
      switch (statistics)
      {
         case STATISTICS_MINIMUM:
            data=image.measureExtDMin(connectivity, region, DEFAULT_DIRECTIONS_COUNT);
            param=resBundle.getString("jMinimalExtDiameter_text");
            break;
         case STATISTICS_MAXIMUM:
            data=image.measureExtDMax(connectivity, region, DEFAULT_DIRECTIONS_COUNT);
            param=resBundle.getString("jMaximalExtDiameter_text");
            break;
         case STATISTICS_AVERAGE:
            data=image.measureExtDAvr(connectivity, region, DEFAULT_DIRECTIONS_COUNT);
            param=resBundle.getString("jAverageExtDiameter_text");
            break;
         case STATISTICS_MEDIAN:
            data=image.measureExtDMed(connectivity, region, DEFAULT_DIRECTIONS_COUNT);
            param=resBundle.getString("jMedianExtDiameter_text");
            break;
         case STATISTICS_ORTHOGONAL:
            data=image.measureExtDOrtho(connectivity, region, DEFAULT_DIRECTIONS_COUNT);
            param=resBundle.getString("jOrthogonalExtDiameter_text");
            break;
      }
      String strUnit=AImage.Scale.toString(image.getScale().scaleUnit);
      switch (resultType)
      {
         case RESULT_HISTOGRAM:     // HISTOGRAM:
            return dataHistogram(data, resBundle.getString("jDExt_text")+", "+strUnit);
         case RESULT_TABLE:     // TABLE:
            return dataTable(data, param, strUnit);
         case RESULT_LIST:     // LIST:
            return dataList(data, param, strUnit);
         case RESULT_DATA:     // DATA:
         default:
            return data;
      }
   }
   //-------------------------------------------------------------------------------------------
   /**
    * <p>Measures the fraction of the particles of the image.</p>
    * <p>The value returned is always in the range from 0 to 1.</p>
    *
    * @param image  the image for analyze.
    * @param region the region for measurements (REGION_WHOLE or REGION_WITHIN_FRAME or
    *               REGION_STRONGLY_WITHIN_FRAME).
    *
    * @return      image particles fraction.
    */
   public static double measureFraction(AImage image, int region)
   {
      // A null image yields NaN instead of an exception.
      if (image==null) return Double.NaN;
      return image.measureFraction(region);
   }
   //-------------------------------------------------------------------------------------------
   /**
    * <p>Measures the fraction error of the particles of the image.</p>
    * <p>The value returned is always in the range from 0 to 0.5.</p>
    *
    * @param image  the image for analyze.
    * @param region the region for measurements (REGION_WHOLE or REGION_WITHIN_FRAME or
    *               REGION_STRONGLY_WITHIN_FRAME).
    *
    * @return      image particles fraction error.
    */
   public static double measureFractionError(AImage image, int region)
   {
      if (image==null) return Double.NaN;
      // The error is half the fraction of internal bound pixels. For example, bounds covering 4%
      // of the region give 0.02.
      return image
         .boundInt("circle 3", 1).measureFraction(region)*0.5;
   }
   //-------------------------------------------------------------------------------------------
   /**
    * <p>Measures the area of the image analyzed region, considering scaling parameters.</p>
    *
    * @param image  the image for analyze.
    * @param region the region for measurements (REGION_WHOLE or REGION_WITHIN_FRAME or
    *               REGION_STRONGLY_WITHIN_FRAME).
    *
    * @return      the area of the image broad or frame region, in squared scale units.
    */
   public static double measureAnalyzedArea(AImage image, int region)
   {
      if (image==null) return Double.NaN;
      AImage.Scale scale=image.getScale();
      // Scale unit 0 is treated as unscaled, so the area comes out in pixels.
      if (scale.scaleUnit==0) scale.scale=1.0;
      AImage.Frame frame=image.getFrame();
      // Only REGION_STRONGLY_WITHIN_FRAME uses the frame size, and only when the frame has a
      // non-zero dimension. The other regions use the whole image. For example, a 640x480 image at
      // scale 0.5 gives 76800.
      if ((region==REGION_STRONGLY_WITHIN_FRAME)&&(frame.width>0||frame.height>0))
         return frame.width*frame.height*scale.scale*scale.scale;
      return image.getWidth()*image.getHeight()*scale.scale*scale.scale;
   }
   //-------------------------------------------------------------------------------------------
   /**
    * <p>Measures the area of the image particles, considering scaling parameters.</p>
    *
    * @param image  the image for analyze.
    * @param region the region for measurements (REGION_WHOLE or REGION_WITHIN_FRAME or
    *               REGION_STRONGLY_WITHIN_FRAME).
    *
    * @return      the area of the image particles, in squared scale units.
    */
   public static double measureContentArea(AImage image, int region)
   {
      if (image==null) return Double.NaN;
      // The result is the particle fraction times the analyzed area. For example, 0.25 of 76800
      // gives 19200.
      return image.measureFraction(region)*measureAnalyzedArea(image, region);
   }
   //-------------------------------------------------------------------------------------------
   /**
    * <p>Measures maximal difference of the image particles area fraction, considering
    * the scaling parameters.</p>
    *
    *
    * @param image  the image for analyze.
    * @param region the region for measurements (REGION_WHOLE or REGION_WITHIN_FRAME or
    *               REGION_STRONGLY_WITHIN_FRAME).
    *
    * @return      the maximal absolute value of the difference between real particles area fraction
    *              value and the area fraction value, calculated with boundInt("circle 3", 1)
    *              method.
   */
   public static double measureContentAreaError(AImage image, int region)
   {
      if (image==null) return Double.NaN;
      // This is the fraction error from measureFractionError expressed as an area in squared scale
      // units.
      return image.boundInt("circle 3", 1).measureFraction(region)*0.5*
         measureAnalyzedArea(image, region);
   }
   //-------------------------------------------------------------------------------------------
   /**
    * <p>Measures the sizes of connected particles along the random secant cuts, according to
    * the scale parameters of an image.</p>
    *
    * @param image  the image for analyze.
    * @param minPixelsInChord    the minimal number of points in the any secant cut, defining a chord.
    * @param minChordsCount      the minimal number of chords, necessary for analyze.
    * @param maxSecantsCount     the maximal number of secants, necessary for analyze.
    * @param connectivity        connectivity of the objects in the unzipped image (4, 8, etc.).
    * @param region       the region for measurements (REGION_WHOLE or REGION_WITHIN_FRAME or
    *                     REGION_STRONGLY_WITHIN_FRAME).
    * @param resultType the result representation type (RESULT_HISTOGRAM or RESULT_TABLE or
    *                   RESULT_LIST or RESULT_DATA).
    *
    * @return           MultiGraph XML string, or generated table string in HTML format, or
    *                   arrays list of measured data (result_type dependent).
   */
   public static Object measureRandomChords(AImage image, int minPixelsInChord, int minChordsCount,
      int maxSecantsCount, int connectivity, int region, int resultType)
   {
      // The mask starts blank at the image size and holds at most the current secant.
      AImage mask=Tools.emptyImage(image);
      float[] data=null;
      int itCount=0;
      for (;;)
      {
         // The random point lies in [0, width-1) x [0, height-1), so it is always inside the
         // image.
         double x=Math.random()*(image.getWidth()-1);
         double y=Math.random()*(image.getHeight()-1);
         double angle=Math.random()*Math.PI*2.0;
         double nx=Math.cos(angle);
         double ny=Math.sin(angle);
         // The secant is kept in normal form nx*x+ny*y=d. Computing d from the random point makes
         // the line pass through that point at the random angle.
         double d=x*nx+y*ny;
         mask=mask.drawLine(nx, ny, d, connectivity, "y:255")
            .min(image).textureFilter(minPixelsInChord, connectivity, region);
         // The projections measured along the secant angle are appended to the values gathered
         // from earlier secants.
         float[] p=mask.measurePrjDir(angle, connectivity, region);
         data=AArrays.append(data, p);
         // The loop stops when enough values are collected or after maxSecantsCount+1 secants.
         // Since itCount is incremented before the test, maxSecantsCount 0 still allows one
         // secant.
         if (data!=null && data.length>=minChordsCount) break;
         if (++itCount>maxSecantsCount) break;
         // The same line is redrawn with value 0, so the next secant starts without this one. This
         // runs only when the loop continues.
         mask=mask.drawLine(nx, ny, d, connectivity, "y:0");
      }
      String strUnit=AImage.Scale.toString(image.getScale().scaleUnit);
      String param=resBundle.getString("jRandomChord_text");
      String strCom="Cr";
      switch (resultType)
      {
         case RESULT_HISTOGRAM:     // HISTOGRAM:
            // The random-chord histogram axis carries the label only, without a unit.
            return dataHistogram(data, strCom);
         case RESULT_TABLE:     // TABLE:
            return dataTable(data, param, strUnit);
         case RESULT_LIST:     // LIST:
            return dataList(data, param, strUnit);
         case RESULT_DATA:     // DATA:
         default:
            return data;
      }
   }
   //-------------------------------------------------------------------------------------------
   /**
    * <p>Measure the shape factor of the image partiles.</p>
    *
    * @param image      the image for analyze.
    * @param factor       the shape factor type (0 circle, 1 compactness, 2 elongation,
    *                     3 roughness).
    * @param connectivity the connectivity of the image objects.
    * @param region       the region for measurements (REGION_WHOLE or REGION_WITHIN_FRAME or
    *                     REGION_STRONGLY_WITHIN_FRAME).
    * @param resultType the result representation type (RESULT_HISTOGRAM or RESULT_TABLE or
    *                   RESULT_LIST or RESULT_DATA).
    *
    * @return           MultiGraph XML string, or generated table string in HTML format, or
    *                   arrays list of measured data (result_type dependent).
    */
   public static Object measureShapeFactor(AImage image, int factor, int connectivity, int region,
      int resultType)
   {
      float[] data = null;
      String param = "";
      String strCom = "";
      float[] S,P,Da,Dm,Do;
      // Any factor other than 0..3 leaves data null. The helper methods then return null, and
      // RESULT_DATA returns null.
      switch (factor)
      {
         // The circle factor is 2*sqrt(pi*S)/P, which is 1 for a perfect disc. With r=10, S=314.16
         // and P=62.83 give 62.83/62.83=1.
         case 0:
            S = image.measureAreas(connectivity, region);
            P = image.measurePerimeters(connectivity, region);
            if ((S==null)||(S.length==0)) return null;
            if ((P==null)||(P.length==0)) return null;
            // The loops index every array by the first one's length. All arrays must therefore
            // hold the same particles in the same order and at least that many entries.
            data = new float[S.length];
            for (int i = 0; i < data.length; i++)
               data[i]=(float) (2 * Math.sqrt(Math.PI * S[i]) / P[i]);
            param=resBundle.getString("jCircleShapeFactor_text");
            strCom="Fs";
           break;
         // Compactness is 4S/(pi*Da^2). For a disc Da=2r, so the value is 4*pi*r^2/(4*pi*r^2)=1.
         case 1:
            S = image.measureAreas(connectivity, region);
            Da = image.measurePrjAvr(connectivity, region, DEFAULT_DIRECTIONS_COUNT);
            if ((S==null)||(S.length==0)) return null;
            if ((Da==null)||(Da.length==0)) return null;
            data = new float[S.length];
            for (int i = 0; i < data.length; i++)
               data[i]=(float) (4 * S[i] / (Math.PI * Da[i] * Da[i]));
           param=resBundle.getString("jCompactnessFactor_text");
           strCom="Fc";
           break;
         // Elongation is the orthogonal-to-maximal projection ratio, so it is at most 1 when Do
         // does not exceed Dm.
         case 2:
            Do = image.measurePrjOrtho(connectivity, region, DEFAULT_DIRECTIONS_COUNT);
            Dm = image.measurePrjMax(connectivity, region, DEFAULT_DIRECTIONS_COUNT);
            if ((Do==null)||(Do.length==0)) return null;
            if ((Dm==null)||(Dm.length==0)) return null;
            data = new float[Do.length];
            for (int i = 0; i < data.length; i++)
               data[i]=Do[i]/Dm[i];
           param=resBundle.getString("jElongationFactor_text");
           strCom="Fl";
           break;
         // Roughness is pi*Da/P, which is 1 for a disc: pi*2r/(2*pi*r).
         case 3:
            P = image.measurePerimeters(connectivity, region);
            Da = image.measurePrjAvr(connectivity, region, DEFAULT_DIRECTIONS_COUNT);
            if ((P==null)||(P.length==0)) return null;
            if ((Da==null)||(Da.length==0)) return null;
            data = new float[P.length];
            for (int i = 0; i < data.length; i++)
               data[i]=(float) (Math.PI * Da[i] / P[i]);
           param=resBundle.getString("jRoughnessFactor_text");
           strCom="Fr";
           break;
      }
      // Shape factors are dimensionless, so no unit is appended.
      String strUnit="";
      switch (resultType)
      {
         case RESULT_HISTOGRAM:     // HISTOGRAM:
            return dataHistogram(data, strCom);
         case RESULT_TABLE:     // TABLE:
            return dataTable(data, param, strUnit);
         case RESULT_LIST:     // LIST:
            return dataList(data, param, strUnit);
         case RESULT_DATA:     // DATA:
         default:
            return data;
      }
   }
   //-------------------------------------------------------------------------------------------
   /**
    * <p>Obtain particles neighbours count distribution.</p>
    *
    * @param image   the image for analyze.
    * @param imageNeighbours the image of neighbours.
    * @param connectivity the connectivity of the image objects.
    * @param region       the region for measurements (REGION_WHOLE or REGION_WITHIN_FRAME or
    *                     REGION_STRONGLY_WITHIN_FRAME).
    * @param resultType the result representation type (RESULT_HISTOGRAM or RESULT_TABLE or
    *                    RESULT_LIST or RESULT_DATA).
    *
    * @return           MultiGraph XML string, or generated table string in HTML format, or
    *                   arrays list of measured data (result_type dependent).
    *
    * @see tornetro.lib.AImage#countNeighbours(AImage, int, int)
    */
   public static Object measureNeighboursCount(AImage image, AImage imageNeighbours,
      int connectivity, int region, int resultType)
   {
      int[] idata = image.countNeighbours(imageNeighbours, connectivity, region);
      switch (resultType)
      {
         case RESULT_HISTOGRAM:     // HISTOGRAM:
            // The range is 0..max(largest count, 5) with one bar per integer, so there are at
            // least 6 bars. For example, a largest count of 3 gives range 0..5 with 6 bars, and 8
            // gives 0..8 with 9 bars.
            return dataHistogram(idata, "Nc", 0, Math.max(AArrays.max(idata), 5),
               Math.max(AArrays.max(idata), 5) + 1);
         case RESULT_TABLE:     // TABLE:
            return dataTable(idata, resBundle.getString("jNeighboursCount_text"), "");
         case RESULT_LIST:     // LIST:
            return dataList(idata, resBundle.getString("jNeighboursCount_text"), "");
         case RESULT_DATA:     // DATA:
         default:
            return idata;
      }
   }
   //-------------------------------------------------------------------------------------------
   /**
    * <p>Obtains particles gray level distribution.</p>
    *
    * @param image        the image for analyze.
    * @param mask         the binary mask with areas of acceptance.
    * @param component    name of the color component to measure.
    * @param percentile   the part of whole area for the intensity value calculate (0-1).
    * @param connectivity the particle connectivity.
    * @param region       the region for measurements (REGION_WHOLE or REGION_WITHIN_FRAME or
    *                     REGION_STRONGLY_WITHIN_FRAME).
    * @param resultType the result representation type (RESULT_HISTOGRAM or RESULT_TABLE or
    *           RESULT_LIST or RESULT_DATA).
    *
    * @return           MultiGraph XML string, or generated table string in HTML format, or
    *                   arrays list of measured data (resultType dependent).
    */
   public static Object measureIntensities(AImage image, AImage mask, String component,
      float percentile, int connectivity, int region, int resultType)
   {
      int[] idata=image.intensityDistributions(mask, component, connectivity, region);
      // idata holds one 256-bin histogram per particle, back to back, so len is the particle
      // count. Integer division ignores any trailing block shorter than 256.
      int len=idata==null? 0:idata.length/256;
      if (len==0) return null;
      int[] ires=new int[len];
      int i, j, l, sum, med;
      for (i=0, l=0; l<len*256; i++, l+=256)
      {
         for (sum=0, j=0; j<256; j++)
            sum+=idata[l+j];
         // The threshold is the smallest count reaching the requested share. For example, 10
         // pixels and percentile 0.5 give med=5, and the result is the first bin where the running
         // sum reaches 5.
         med=(int)Math.ceil(sum*percentile);
         for (sum=0, j=0; j<256; j++)
         {
            sum+=idata[l+j];
            // With sum>0 required, percentile 0 returns the first non-empty bin, not bin 0. If the
            // whole histogram is empty the loop ends with j=256, so 256 is stored for that
            // particle.
            if ((sum>0)&&(sum>=med)) break;
         }
         ires[i]=j;
      }
      switch (resultType)
      {
         case RESULT_HISTOGRAM:     // HISTOGRAM:
            // The range 0..256 with 256 bars leaves room for the value 256 that an empty particle
            // histogram produces.
            return dataHistogram(ires, component, 0, 256, 256);
         case RESULT_TABLE:     // TABLE:
            return dataTable(ires,
               resBundle.getString("jIntensity_text")+" "+component, "");
         case RESULT_LIST:     // LIST:
            return dataList(ires,
               resBundle.getString("jIntensity_text")+" "+component, "");
         case RESULT_DATA:     // DATA:
         default:
            return ires;
      }
   }
   //=======  UTILITIES TO DRAW BOUNDS OBTAINED IN THE RESULT OF MEASUREMENT =====================
   /**
    * <p>Obtains X coordinate for the given Y value, considering square of equation circle.</p>
    *
    * @param fy      Y of the circle point.
    * @param r2      square of the circle radius.
    *
    * @return        X of the circle point.
    */
   private static double getXOfCircle(double fy, double r2)
   {
      // abs keeps the root real when |fy| exceeds the radius, which can happen at the edge of a
      // clamped ring.
      return Math.sqrt(Math.abs(r2-fy*fy));
   }
   //-------------------------------------------------------------------------------------------
   /**
    * <p>Generates array of points that contains all points of squared ring of the given image
    * area, and crops these points by the given sizes of image.</p>
    *
    * @param pArray pre-allocated 2*width*height array of points, in which the results
    *               will be copied.
    * @param x0     X coordinate of ring center.
    * @param y0     Y coordinate of ring center.
    * @param d1     external ring diameter.
    * @param d2     internal ring diameter (0, when presented filled square).
    * @param width  width of image area.
    * @param height height of image area.
    * @param bounds flag, then only bounds points are need.
    *
    * @return       array of points array of points that contains all points of squared ring
    *               of the given image area.
    */
   private static int[] squareToPoints(int[] pArray, int x0, int y0, int d1, int d2,
      int width, int height, boolean bounds)
   {
      // The (d-1)/2 offset centres the square on x0, and end values are exclusive. For example,
      // x0=10 and d1=5 give columns 8..12, while d1=4 gives 9..12.
      int xStart1=Math.max(0, x0-(d1-1)/2);
      int xEnd1=Math.min(width, x0-(d1-1)/2+d1);
      int yStart1=Math.max(0, y0-(d1-1)/2);
      int yEnd1=Math.min(height, y0-(d1-1)/2+d1);
      // With d2=0, Java's (-1)/2 is 0, so the inner range is empty and no rows are hollowed.
      int xStart2=Math.max(0, x0-(d2-1)/2);
      int xEnd2=Math.min(width, x0-(d2-1)/2+d2);
      int yStart2=Math.max(0, y0-(d2-1)/2);
      int yEnd2=Math.min(height, y0-(d2-1)/2+d2);
      int x, y, cnt=0;
      // Bounds mode emits the four edges of the square after clipping, so a square cut by the
      // image border gets its edge on that border. Corner points appear twice.
      if (bounds)
      {
         for (x=xStart1; x<xEnd1; x++)
            if (x>=0 && x<width)
            {
               if (yStart1>-1)
               {
                  pArray[cnt++]=x;
                  pArray[cnt++]=yStart1;
               }
               if (yEnd1<=height)
               {
                  pArray[cnt++]=x;
                  pArray[cnt++]=yEnd1-1;
               }
            }
         for (y=yStart1; y<yEnd1; y++)
            if (y>=0 && y<height)
            {
               if (xStart1>-1)
               {
                  pArray[cnt++]=xStart1;
                  pArray[cnt++]=y;
               }
               if (xEnd1<=width)
               {
                  pArray[cnt++]=xEnd1-1;
                  pArray[cnt++]=y;
               }
            }
         // Only the first cnt values are returned, because pArray is scratch space that callers
         // reuse for every ring.
         return AArrays.copy(pArray, 0, cnt);
      }
      // Rows inside the inner square's vertical span emit only the parts left and right of the
      // inner square. All other rows are emitted across their full width.
      for (y=yStart1; y<yEnd1; y++)
         if (y>=0 && y<height)
         {
            if ((yStart2<=y) && (yEnd2>y))
            {
               for (x=xStart1; x<xStart2; x++)
                  if (x>=0 && x<width)
                  {
                     pArray[cnt++]=x;
                     pArray[cnt++]=y;
                  }
               for (x=xEnd2; x<xEnd1; x++)
                  if (x>=0 && x<width)
                  {
                     pArray[cnt++]=x;
                     pArray[cnt++]=y;
                  }
            }
            else
               for (x=xStart1; x<xEnd1; x++)
                  if ((x>=0) && (x<width))
                  {
                     pArray[cnt++]=x;
                     pArray[cnt++]=y;
                  }
         }
      return AArrays.copy(pArray, 0, cnt);
   }
   //-------------------------------------------------------------------------------------------
   /**
    * <p>Generates array of points that contains all points of round ring of the given image
    * area, and crops these points by the given sizes of image.</p>
    *
    * @param pArray pre-allocated 2*width*height array of points, in which the result will be copied.
    * @param x0     X coordinate of ring center.
    * @param y0     Y coordinate of ring center.
    * @param d1     external ring diameter or square side.
    * @param d2     internal ring diameter (0, when presented filled circle).
    * @param width  width of image area.
    * @param height height of image area.
    * @param bounds flag, then only bounds points are need.
    *
    * @return       array of points that contains all points of round ring of the given image area.
    */
   private static int[] circleToPoints(int[] pArray, int x0, int y0, int d1, int d2,
      int width, int height, boolean bounds)
   {
      double R1=0.5*d1-0.2;   //external radius
      double R2=0.5*d2-0.2;   //internal radius
      int x, y, xs1, xs2, ys1, ys2, xStart1, xStart2, yStart1, yStart2, xEnd1, xEnd2, yEnd1, yEnd2;
      int cnt=0;
      if (bounds)
      {
         //horisontal lines
         ys1=d1/2;
         xStart1=Math.max(0, x0-ys1);
         if ((d1&1)==1)
            xEnd1=Math.min(width-1, x0+ys1);
         else
            xEnd1=Math.min(width-1, x0+ys1+1);
         ys2=d1/2;
         xStart2=Math.max(0, x0-ys2);
         if ((d2&1)==1)
            xEnd2=Math.min(width-1, x0+ys2);
         else
            xEnd2=Math.min(width-1, x0+ys2+1);
         for (x=xStart1; x<=xEnd1; x++)
         {
            ys1=(int)getXOfCircle(x0-x, R1*R1);
            yStart1=Math.max(0, y0-ys1);
            if ((d1&1)==1)
               yEnd1=Math.min(height-1, y0+ys1);
            else
               yEnd1=Math.min(height-1, y0+ys1+1);
            if ((d2!=0) && (x>=xStart2) && (x>=xEnd2))
            {
               ys2=(int)getXOfCircle(x0-x, R2*R2);
               yStart2=Math.max(0, y0-ys2);
               if ((d2&1)==1)
                  yEnd2=Math.min(height-1, y0+ys2);
               else
                  yEnd2=Math.min(height-1, y0+ys2+1);
               pArray[cnt++]=x;
               pArray[cnt++]=yStart1;
               pArray[cnt++]=x;
               pArray[cnt++]=yEnd1;
            }
            else
            {
               pArray[cnt++]=x;
               pArray[cnt++]=yStart1;
               pArray[cnt++]=x;
               pArray[cnt++]=yEnd1;
            }
         }
      }
      //vertical lines
      ys1=d1/2;
      ys2=d2/2;
      // For an odd diameter the rows span y0-r..y0+r. For an even one the start moves down one
      // row, so d1=4 at y0=10 covers rows 9..12, and d1=5 covers rows 8..12.
      if ((d1&1)==1)
         yStart1=Math.max(0, y0-ys1);
      else
         yStart1=Math.max(0, y0-ys1+1);
      if ((d2&1)==1)
         yStart2=Math.max(0, y0-ys2);
      else
         yStart2=Math.max(0, y0-ys2+1);
      yEnd1=Math.min(height-1, y0+ys1);
      yEnd2=Math.min(height-1, y0+ys2);
      for (y=yStart1; y<=yEnd1; y++)
      {
         xs1=(int)getXOfCircle(y0-y, R1*R1);
         xStart1=Math.max(0, x0-xs1);
         // An even diameter extends one column to the right of x0+r, keeping the row d pixels
         // wide.
         if ((d1&1)==1)
            xEnd1=Math.min(width-1, x0+xs1);
         else
            xEnd1=Math.min(width-1, x0+xs1+1);
         // Rows within the inner circle's vertical span emit the left and right segments between
         // the outer and inner edges. In bounds mode only the outer end points are emitted.
         if ((d2!=0) && (y>=yStart2) && (y<=yEnd2))
         {
            xs2=(int)getXOfCircle(y0-y, R2*R2);
            xStart2=Math.max(0, x0-xs2);
            if ((d2&1)==1)
               xEnd2=Math.min(width-1, x0+xs2);
            else
               xEnd2=Math.min(width-1, x0+xs2+1);
            if (!bounds)
            {
               for (x=xStart1; x<xStart2; x++)
               {
                  pArray[cnt++]=x;
                  pArray[cnt++]=y;
               }
               // The right segment starts after xEnd2 because inner end values are inclusive.
               for (x=xEnd2+1; x<=xEnd1; x++)
               {
                  pArray[cnt++]=x;
                  pArray[cnt++]=y;
               }
            }
            else
            {
               pArray[cnt++]=xStart1;
               pArray[cnt++]=y;
               pArray[cnt++]=xEnd1;
               pArray[cnt++]=y;
            }
         }
         else
         {
            if (!bounds)
               for (x=xStart1; x<=xEnd1; x++)
               {
                  pArray[cnt++]=x;
                  pArray[cnt++]=y;
               }
            else
            {
               pArray[cnt++]=xStart1;
               pArray[cnt++]=y;
               pArray[cnt++]=xEnd1;
               pArray[cnt++]=y;
            }
         }
      }
      // All coordinates are clamped to [0, width-1] and [0, height-1]. pArray is scratch space
      // reused by callers, so only the first cnt values form the result.
      return AArrays.copy(pArray, 0, cnt);
   }
   //-------------------------------------------------------------------------------------------
   /**
    * <p>Generates image contains of any radial structure lines: square or round steped rings.</p>
    *
    * @param image     image for analyze.
    * @param pattern   type of the structure (0 for round, 1 for square).
    * @param size      size of the central ring: square side or circle diameter.
    * @param center    center of rings (0 for image center, 1 for mass center).
    * @param step      width of the radial rings: sqare rings: side = 2*srep,
    *                  round rings: difference of diameters in two neighbouring cuts.
    *                  (measured in pixels.)
    *
    * @return          image contains of any radial structure lines: square or round steped rings.
    */
   public static AImage drawRadialShapes(AImage image, int pattern, int size,
      int center, int step)
   {
      AImage result=image.recolor("RGB8");
      int width=image.getWidth();
      int height=image.getHeight();
      int i, k, x, y, x0, y0, d, dx, dy, pnum_meas,len;
      // Two ints per image pixel is enough for any ring, since a ring never emits more than each
      // pixel once plus duplicated corners.
      int[] pArray=new int[2*width*height];
      int[] pnts;
      // Any center value other than 0 or 1 returns null without drawing.
      switch (center)
      {
         case 0:
            x0=width/2;
            y0=height/2;
            break;
         case 1:
            int norm=0;
            int sumX=0;
            int sumY=0;
            for (y=0; y<height; y++)
               for (x=0; x<width; x++)
                  if (image.getPixel(0, x, y)==1)
                  {
                     if (center==1)
                     {
                       sumX=sumX+x;
                       sumY=sumY+y;
                     }
                     norm++;
                  }
            // Integer division is applied before rounding. For example, sumX 25 and norm 4 give
            // x0=6. At least one pixel equal to 1 is required, or the division by zero throws
            // ArithmeticException.
            x0=Math.round(sumX/norm);
            y0=Math.round(sumY/norm);
            break;
         default:
            return null;
      }
      switch (pattern)
      {
         case 0:
            d=size;
            // dx and dy measure from the centre to the farthest edge minus half the central size.
            // For example, a 200x100 image centred at (100,50) with size 20 and step 10 gives
            // dx=90, dy=40 and (int)(98.49/10)+2=11 rings.
            dx=Math.max(0, Math.max(x0, width-x0)-size/2);
            dy=Math.max(0, Math.max(y0, height-y0)-size/2);
            pnum_meas=(int)(Math.sqrt(dx*dx+dy*dy)/step)+2;
            //draw central circle
            for (i=0; i<pnum_meas; i++)
            {
               // Ring 0 is the filled central shape of size d. Each later ring is a band of width
               // step with outer size d and inner size d-2*step. For example, size 20 and step 10
               // give d=20, then 40/20, then 60/40.
               if (i==0)
                  pnts=circleToPoints(pArray, x0, y0, d, 0, width, height, true);
               else
                  pnts=circleToPoints(pArray, x0, y0, d, d-2*step, width, height, true);
                for (k=0, len=pnts.length/2; k<len; k++)
                {
                  // Ring outlines are written with channel 0 set to 255 and channels 1 and 2 set
                  // to 0.
                  result.setPixel(0, pnts[2*k], pnts[2*k+1], (byte)255);
                     result.setPixel(1, pnts[2*k], pnts[2*k+1], (byte)0);
                     result.setPixel(2, pnts[2*k], pnts[2*k+1], (byte)0);
                }
                d=d+2*step;
            }
            break;
         case 1:
            d=size;
            dx=Math.max(0, Math.max(x0, width-x0)-size/2);
            dy=Math.max(0, Math.max(y0, height-y0)-size/2);
            // In the square example above, max(90,40)/10 is integer division giving 9, and
            // (int)(9+0.5)+2 also gives 11 rings. step must be positive.
            pnum_meas=(int)(Math.max(dx, dy)/step+0.5)+2;
            //draw central square
            for (i=0; i<pnum_meas; i++)
            {
               if (i==0)
                  pnts=squareToPoints(pArray, x0, y0, d, 0, width, height, true);
               else
                  pnts=squareToPoints(pArray, x0, y0, d, d-2*step, width, height, true);
                for (k=0, len=pnts.length/2; k<len; k++)
                {
                  result.setPixel(0, pnts[2*k], pnts[2*k+1], (byte)255);
                     result.setPixel(1, pnts[2*k], pnts[2*k+1], (byte)0);
                     result.setPixel(2, pnts[2*k], pnts[2*k+1], (byte)0);
                }
                d=d+2*step;
            }
            break;
      }
      return result;
   }
   //-------------------------------------------------------------------------------------------
   /**
    * <p>Obtains linear density of the image contains of any radial structure lines:
    * square or round steped rings.</p>
    *
    * @param image     image for analyze.
    * @param pattern   type of the structure (0 for round, 1 for square).
    * @param size      size of the central ring: square side or circle diameter.
    * @param center    center of rings (0 for image center, 1 for mass center).
    * @param step      width of the radial rings: sqare rings: side = 2*srep,
    *                  round rings: difference of diameters in two neighbouring cuts.
    *                  (measured in pixels.)
    *
    * @return          linear density of the image contains of any radial structure
    *                  lines: square or round steped rings.
    */
   public static double[] radialDensity(AImage image, int pattern, int size, int center,
      int step)
   {
      int width=image.getWidth();
      int height=image.getHeight();
      int i, k, x, y, x0, y0, d, dx, dy, pnum_meas,len;
      int norm=0;
      int sumX=0;
      int sumY=0;
      // Object pixels are those whose channel 0 equals 1. norm counts them for every center mode,
      // but the coordinate sums grow only for center 1.
      for (y=0; y<height; y++)
         for (x=0; x<width; x++)
            if (image.getPixel(0, x, y)==1)
            {
               if (center==1)
               {
                 sumX=sumX+x;
                 sumY=sumY+y;
               }
               norm++;
            }
      int[] pArray=new int[2*width*height];
      int[] pnts;
      int[] buf=null;
      double[] result=null;
      switch (center)
      {
         case 0:
            x0=width/2;
            y0=height/2;
            break;
         case 1:
            // For center 1, at least one object pixel is required, or the integer division by norm
            // throws ArithmeticException.
            x0=Math.round(sumX/norm);
            y0=Math.round(sumY/norm);
            break;
         default:
            return null;
      }
      // An unknown pattern leaves result null, which is returned as is.
      switch (pattern)
      {
         case 0:
            d=size;
            dx=Math.max(0, Math.max(x0, width-x0)-size/2);
            dy=Math.max(0, Math.max(y0, height-y0)-size/2);
            pnum_meas=(int)(Math.sqrt(dx*dx+dy*dy)/step)+2;
            buf=new int[pnum_meas];
            result=new double[pnum_meas];
            // Fill mode is used here, so every pixel of the ring is counted, not just its outline.
            for (i=0; i<pnum_meas; i++)
            {
               if (i==0)
                  pnts=circleToPoints(pArray, x0, y0, d, 0, width, height, false);
               else
                  pnts=circleToPoints(pArray, x0, y0, d, d-2*step, width, height, false);
               for (k=0, len=pnts.length/2; k<len; k++)
                  if (image.getPixel(0, pnts[2*k], pnts[2*k+1])==1)
                     buf[i]++;
               // A ring lying fully outside the image has no pixels and keeps the default 0.0.
               // Otherwise density is object pixels over ring pixels, so 100 of 400 gives 0.25.
               if (len!=0)
                  result[i]=(double)buf[i]/len;
               d=d+2*step;
            }
            break;
         case 1:
            d=size;
            dx=Math.max(0, Math.max(x0, width-x0)-size/2);
            dy=Math.max(0, Math.max(y0, height-y0)-size/2);
            pnum_meas=(int)(Math.max(dx, dy)/step+0.5)+2;
            buf=new int[pnum_meas];
            result=new double[pnum_meas];
            for (i=0; i<pnum_meas; i++)
            {
               if (i==0)
                  pnts=squareToPoints(pArray, x0, y0, d, 0, width, height, false);
               else
                  pnts=squareToPoints(pArray, x0, y0, d, d-2*step, width, height, false);
               for (k=0, len=pnts.length/2; k<len; k++)
                  if (image.getPixel(0, pnts[2*k], pnts[2*k+1])==1)
                     buf[i]++;
               if (len!=0)
                  result[i]=(double)buf[i]/len;
               d=d+2*step;
            }
            break;
      }
      return result;
   }
   //-------------------------------------------------------------------------------------------
}
