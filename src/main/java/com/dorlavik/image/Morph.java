/*
 * Runs grey-level morphological and rank filters, with one static entry point per operation. Each
 * public method packs its arguments into a fresh morphParameters and passes it, with an integer
 * opcode, to morphOperation. For colour input, morphOperation works on the lightness component,
 * dispatches to AImageMorph or AImageRank, and writes the result back into the colour image. Some
 * wrappers then adjust the result further: brightness and contrast, inversion, or a contrast
 * stretch. rankCut, rankSmooth, topHat and well have no opcode of their own and instead combine
 * other calls with image arithmetic; no state is shared between calls.
 */
package com.dorlavik.image;

import tornetro.APlugin;
import tornetro.lib.AImage;
import tornetro.lib.AImageMorph;
import tornetro.lib.AImageRank;

/**
 * Holds only static methods and constants, so callers never create or keep an instance to run an
 * operation.
 */
public class Morph implements APlugin
{
 /**
  * Opcodes are read only by the switch in morphOperation, and groups start at multiples of ten. A
  * new code must differ from all the others, because two equal case labels would not compile.
  */
 private static final int MORPH_DILATION=0;
 private static final int MORPH_EROSION=1;
 private static final int MORPH_OPEN=2;
 private static final int MORPH_CLOSE=3;
 private static final int MORPH_EROSION_CON=4;
 private static final int MORPH_EROSION_TOPO=5;
 private static final int MORPH_SKELETON_CON=6;
 private static final int MORPH_SKELETON_TOPO=7;

 /**
  * Gradient opcodes follow the same fast-path or rank choice as dilation, while the bound group
  * below turns level into a grey threshold.
  */
 private static final int MORPH_GRADIENT_INT=20;
 private static final int MORPH_GRADIENT_EXT=21;
 private static final int MORPH_GRADIENT_HIGH=22;
 private static final int MORPH_GRADIENT_LOW=23;
 private static final int MORPH_GRADIENT_BEUCHER=24;

 private static final int MORPH_BOUND_INT=30;
 private static final int MORPH_BOUND_EXT=31;
 private static final int MORPH_BOUND_HIGH=32;
 private static final int MORPH_BOUND_LOW=33;
 private static final int MORPH_BOUND_BEUCHER=34;

 /**
  * Extraction filters that take a pattern but no level or bound images.
  */
 private static final int MORPH_PEAK=40;
 private static final int MORPH_CRATER=41;
 private static final int MORPH_RIDGE=42;
 private static final int MORPH_VALLEY=43;
 private static final int MORPH_SWEEP=44;
 private static final int MORPH_FILL=45;
 private static final int MORPH_MEAN=46;

 /**
  * Fixed filters that take no pattern at all.
  */
 private static final int MORPH_LO_FILTER1=50;
 private static final int MORPH_LO_FILTER2=51;
 private static final int MORPH_LO_FILTER3=52;
 private static final int MORPH_HI_FILTER1=53;
 private static final int MORPH_HI_FILTER2=54;
 private static final int MORPH_HI_FILTER3=55;

 private static final int MORPH_ARITH_LAPLACE=60;
 private static final int MORPH_MORPH_LAPLACE=61;
 private static final int MORPH_STREAP_FILTER=62;

 /**
  * Rank-based opcodes that always go to AImageRank, except subgranulometry.
  */
 private static final int MORPH_STAT=70;
 private static final int MORPH_CUT=71;
 private static final int MORPH_LOCAL_CONTRAST=72;
 private static final int MORPH_RANK_INCDEC=73;
 private static final int MORPH_RANK_OPEN=74;
 private static final int MORPH_RANK_CLOSE=75;
 private static final int MORPH_SUBGRANULOMETRY=76;

 /**
  * Argument bundle for morphOperation, built fresh for each call. morphOperation overwrites its
  * image field when the input is colour, so an instance must not be reused across calls.
  */
 private static class morphParameters
 {
  private AImage image=null;
  private AImage imageL=null;
  private AImage imageH=null;
  private String pattern=null;
  /**
   * Stays NaN only with the width/height constructor, whose only user, the streap filter, never
   * reads level.
   */
  private float level=Float.NaN;
  /**
   * Set only by the six-argument constructor and read only by the local-contrast opcode; every
   * other path leaves it NaN.
   */
  private float contrast=Float.NaN;

  public morphParameters(AImage image, String pattern, AImage imageL, AImage imageH, float level)
  {
   this.image=image; this.imageL=imageL; this.imageH=imageH; this.pattern=pattern; this.level=level;
  }

  public morphParameters(AImage image, String pattern, AImage imageL, AImage imageH, float level, float contrast)
  {
   this.image=image; this.imageL=imageL; this.imageH=imageH; this.pattern=pattern; this.level=level; this.contrast=contrast;
  }

  /**
   * Builds a rectangle pattern string from the two sizes; for example, 5 and 3 give "rect 5 3".
   * The bound images stay null.
   */
  public morphParameters(AImage image, int streapWidth, int streapHeight)
  {
   this.image=image; this.pattern="rect "+streapWidth+" "+streapHeight;
  }
 }

 /**
  * Central dispatcher: takes the lightness plane of colour input, runs the selected operation, and
  * puts colour back unless the operation yields a binary image. Returns null when image or pattern
  * is null.
  */
 private static AImage morphOperation(int opCode, morphParameters params)
 {
  // The check happens before any colour conversion, so no intermediate image is created for
  // rejected input. Wrappers that pass an empty pattern get through because the string is
  // non-null.
  if(params.image==null || params.pattern==null)
   return null;
  AImage cresult=null;
  AImage result=null;
  // The colour test decides both the split here and the merge after the switch, so the two steps
  // always agree.
  boolean bIsColorSrcImage=Tools.isImageColor(params.image);
  // Stays false except for the connectivity and topology erosion and skeleton opcodes, which mark
  // their output as binary.
  boolean bIsBinaryDstImage=false;
  if(bIsColorSrcImage)
  {
   // The converted image is kept in cresult so the filtered lightness can be written back into it
   // afterwards. The switch then sees only its "L8" component.
   cresult=params.image.recolor("HLS8");
   params.image=cresult.getComponent("L8");
  }
  // An opcode that matches no case leaves result null.
  switch (opCode)
  {
   case MORPH_DILATION:
   // Takes the plain AImageMorph version only when level is effectively 1 and neither bound image
   // is given. For example, level 1.0 with null bounds calls AImageMorph.dilation, while level
   // 0.9, or any bound image, goes to AImageRank with those values. The same test guards erosion,
   // open, close and the five gradients.
   if(params.level>0.999 && params.imageL==null && params.imageH==null)
    result=AImageMorph.dilation(params.image, params.pattern);
   else
    result=AImageRank.dilation(params.image, params.pattern, params.level, params.imageL, params.imageH);
   break;
   case MORPH_EROSION:
   if(params.level>0.999 && params.imageL==null && params.imageH==null)
    result=AImageMorph.erosion(params.image, params.pattern);
   else
    result=AImageRank.erosion(params.image, params.pattern, params.level, params.imageL, params.imageH);
   break;
   case MORPH_OPEN:
   if(params.level>0.999 && params.imageL==null && params.imageH==null)
    result=AImageMorph.open(params.image, params.pattern);
   else
    result=AImageRank.open(params.image, params.pattern, params.level, params.imageL, params.imageH);
   break;
   case MORPH_CLOSE:
   if(params.level>0.999 && params.imageL==null && params.imageH==null)
    result=AImageMorph.close(params.image, params.pattern);
   else
    result=AImageRank.close(params.image, params.pattern, params.level, params.imageL, params.imageH);
   break;
   case MORPH_EROSION_CON:
   result=AImageMorph.erosionCon(params.image);
   // Marking the output binary stops it from being written into the colour image's lightness
   // plane, so colour input yields the bare result.
   bIsBinaryDstImage=true;
   break;
   case MORPH_EROSION_TOPO:
   result=AImageMorph.erosionTopo(params.image);
   bIsBinaryDstImage=true;
   break;
   case MORPH_SKELETON_CON:
   result=AImageMorph.skeleton(params.image);
   bIsBinaryDstImage=true;
   break;
   case MORPH_SKELETON_TOPO:
   result=AImageMorph.skeletonTopo(params.image);
   bIsBinaryDstImage=true;
   break;
   case MORPH_GRADIENT_INT:
   if(params.level>0.999 && params.imageL==null && params.imageH==null)
    result=AImageMorph.gradientInt(params.image, params.pattern);
   else
    result=AImageRank.gradientInt(params.image, params.pattern, params.level, params.imageL, params.imageH);
   break;
   case MORPH_GRADIENT_EXT:
   if(params.level>0.999 && params.imageL==null && params.imageH==null)
    result=AImageMorph.gradientExt(params.image, params.pattern);
   else
    result=AImageRank.gradientExt(params.image, params.pattern, params.level, params.imageL, params.imageH);
   break;
   case MORPH_GRADIENT_HIGH:
   if(params.level>0.999 && params.imageL==null && params.imageH==null)
    result=AImageMorph.gradientHigh(params.image, params.pattern);
   else
    result=AImageRank.gradientHigh(params.image, params.pattern, params.level, params.imageL, params.imageH);
   break;
   case MORPH_GRADIENT_LOW:
   if(params.level>0.999 && params.imageL==null && params.imageH==null)
    result=AImageMorph.gradientLow(params.image, params.pattern);
   else
    result=AImageRank.gradientLow(params.image, params.pattern, params.level, params.imageL, params.imageH);
   break;
   case MORPH_GRADIENT_BEUCHER:
   if(params.level>0.999 && params.imageL==null && params.imageH==null)
    result=AImageMorph.gradientBeucher(params.image, params.pattern);
   else
    result=AImageRank.gradientBeucher(params.image, params.pattern, params.level, params.imageL, params.imageH);
   break;
   case MORPH_BOUND_INT:
   // Maps level in 0..1 to a threshold in 255..0 by rounding (1-level)*255. Level 0.9 gives 25.5
   // (float) and rounds to 26, level 1 gives 0, and level 0 gives 255. The other four bound
   // opcodes use the same mapping.
   result=AImageMorph.boundInt(params.image, params.pattern, Math.round((1.0f-params.level)*255.0f));
   break;
   case MORPH_BOUND_EXT:
   result=AImageMorph.boundExt(params.image, params.pattern, Math.round((1.0f-params.level)*255.0f));
   break;
   case MORPH_BOUND_HIGH:
   result=AImageMorph.boundHigh(params.image, params.pattern, Math.round((1.0f-params.level)*255.0f));
   break;
   case MORPH_BOUND_LOW:
   result=AImageMorph.boundLow(params.image, params.pattern, Math.round((1.0f-params.level)*255.0f));
   break;
   case MORPH_BOUND_BEUCHER:
   result=AImageMorph.boundBeucher(params.image, params.pattern, Math.round((1.0f-params.level)*255.0f));
   break;
   case MORPH_PEAK:
   result=AImageMorph.peak(params.image, params.pattern);
   break;
   case MORPH_CRATER:
   result=AImageMorph.crater(params.image, params.pattern);
   break;
   case MORPH_RIDGE:
   result=AImageMorph.ridge(params.image, params.pattern);
   break;
   case MORPH_VALLEY:
   result=AImageMorph.valley(params.image, params.pattern);
   break;
   case MORPH_SWEEP:
   result=AImageMorph.sweep(params.image, params.pattern);
   break;
   case MORPH_FILL:
   result=AImageMorph.fill(params.image, params.pattern);
   break;
   case MORPH_MEAN:
   // Without bounds this uses the plain smoothing filter. With either bound image it uses the rank
   // mean with a fixed 0 argument, so the level in params is not read on either path.
   if(params.imageL==null && params.imageH==null)
    result=AImageMorph.smooth(params.image, params.pattern);
   else
    result=AImageRank.mean(params.image, params.pattern, 0, params.imageL, params.imageH);
   break;
   case MORPH_LO_FILTER1:
   result=AImageMorph.lofilter1(params.image);
   break;
   case MORPH_LO_FILTER2:
   result=AImageMorph.lofilter2(params.image);
   break;
   case MORPH_LO_FILTER3:
   result=AImageMorph.lofilter3(params.image);
   break;
   case MORPH_HI_FILTER1:
   result=AImageMorph.hifilter1(params.image);
   break;
   case MORPH_HI_FILTER2:
   result=AImageMorph.hifilter2(params.image);
   break;
   case MORPH_HI_FILTER3:
   result=AImageMorph.hifilter3(params.image);
   break;
   case MORPH_ARITH_LAPLACE:
   result=AImageMorph.arithLaplace(params.image, params.pattern);
   break;
   case MORPH_MORPH_LAPLACE:
   result=AImageMorph.morphLaplace(params.image, params.pattern);
   break;
   case MORPH_STREAP_FILTER:
   result=AImageMorph.streapFilter(params.image, params.pattern);
   break;
   case MORPH_STAT:
   // The level is passed as the rank fraction; medianFilter reaches this case with 0.5.
   result=AImageRank.stat(params.image, params.pattern, params.level, null, 0.0);
   break;
   case MORPH_CUT:
   result=AImageRank.cut(params.image, params.pattern, params.level, params.imageL, params.imageH);
   break;
   case MORPH_LOCAL_CONTRAST:
   // The only case that reads the contrast field, together with level and both bound images.
   result=AImageRank.localContrast(params.image, params.pattern, params.level, params.contrast, 0, params.imageL, params.imageH);
   break;
   case MORPH_RANK_INCDEC:
   result=AImageRank.rankIncDec(params.image, params.pattern, params.level, params.imageL, params.imageH);
   break;
   case MORPH_RANK_OPEN:
   result=AImageRank.openRank(params.image, params.pattern, params.level, params.imageL, params.imageH);
   break;
   case MORPH_RANK_CLOSE:
   result=AImageRank.closeRank(params.image, params.pattern, params.level, params.imageL, params.imageH);
   break;
   case MORPH_SUBGRANULOMETRY:
   result=AImageMorph.subgranulometry(params.image, params.pattern);
   break;
  }
  // Writes the filtered plane back as the "L8" component of the converted colour image. Binary
  // outputs and grey input are returned as the library produced them.
  if(bIsColorSrcImage && !bIsBinaryDstImage)
   result=cresult.setComponent(result, "L8");
  return result;
 }

 /**
  * With level 1 and null bounds this reaches the plain dilation; any other level or bound uses the
  * rank variant. Erosion, open and close behave the same way.
  */
 public static AImage dilation(AImage image, String pattern /* =circle d=5; t=pattern */, float level, AImage imageL, AImage imageH)
 {
  return morphOperation(MORPH_DILATION, new morphParameters(image, pattern, imageL, imageH, level));
 }

 public static AImage erosion(AImage image, String pattern /* =circle d=5; t=pattern */, float level, AImage imageL, AImage imageH)
 {
  return morphOperation(MORPH_EROSION, new morphParameters(image, pattern, imageL, imageH, level));
 }

 public static AImage open(AImage image, String pattern /* =circle d=5; t=pattern */, float level /* =1 */, AImage imageL, AImage imageH)
 {
  return morphOperation(MORPH_OPEN, new morphParameters(image, pattern, imageL, imageH, level));
 }

 public static AImage close(AImage image, String pattern /* =circle d=5; t=pattern */, float level /* =1 */, AImage imageL, AImage imageH)
 {
  return morphOperation(MORPH_CLOSE, new morphParameters(image, pattern, imageL, imageH, level));
 }

 /**
  * The empty pattern only serves to pass the null check in morphOperation, since this opcode does
  * not read a pattern. Colour input returns a binary image rather than a recoloured one; the three
  * methods below behave the same.
  */
 public static AImage conErosion(AImage image)
 {
  return morphOperation(MORPH_EROSION_CON, new morphParameters(image, "", null, null, 0.0f));
 }

 public static AImage topoErosion(AImage image)
 {
  return morphOperation(MORPH_EROSION_TOPO, new morphParameters(image, "", null, null, 0.0f));
 }

 public static AImage conSkeleton(AImage image)
 {
  return morphOperation(MORPH_SKELETON_CON, new morphParameters(image, "", null, null, 0.0f));
 }

 public static AImage topoSkeleton(AImage image)
 {
  return morphOperation(MORPH_SKELETON_TOPO, new morphParameters(image, "", null, null, 0.0f));
 }

 /**
  * Brightness and contrast are applied afterwards through Tools on the "Y" channel. They are not
  * stored in morphParameters, so morphOperation never sees them. The other four gradient wrappers
  * follow the same two-step pattern.
  */
 public static AImage gradientInt(AImage image, String pattern /* =circle d=5; t=pattern */, float level, float contrast, float brightness, AImage imageL, AImage imageH)
 {
  AImage result=morphOperation(MORPH_GRADIENT_INT, new morphParameters(image, pattern, imageL, imageH, level));
  return Tools.setBrightnessContrast(result, "Y", brightness, contrast);
 }

 public static AImage gradientExt(AImage image, String pattern /* =circle d=5; t=pattern */, float level, float contrast, float brightness, AImage imageL, AImage imageH)
 {
  AImage result=morphOperation(MORPH_GRADIENT_EXT, new morphParameters(image, pattern, imageL, imageH, level));
  return Tools.setBrightnessContrast(result, "Y", brightness, contrast);
 }

 public static AImage gradientHigh(AImage image, String pattern /* =circle d=5; t=pattern */, float level /* =1 */, float contrast /* =0.5 */, float brightness /* =0 */, AImage imageL, AImage imageH)
 {
  AImage result=morphOperation(MORPH_GRADIENT_HIGH, new morphParameters(image, pattern, imageL, imageH, level));
  return Tools.setBrightnessContrast(result, "Y", brightness, contrast);
 }

 public static AImage gradientLow(AImage image, String pattern /* =circle d=5; t=pattern */, float level /* =1 */, float contrast /* =0.5 */, float brightness /* =0 */, AImage imageL, AImage imageH)
 {
  AImage result=morphOperation(MORPH_GRADIENT_LOW, new morphParameters(image, pattern, imageL, imageH, level));
  return Tools.setBrightnessContrast(result, "Y", brightness, contrast);
 }

 public static AImage gradientBeucher(AImage image, String pattern /* =circle d=5; t=pattern */, float level, float contrast, float brightness, AImage imageL, AImage imageH)
 {
  AImage result=morphOperation(MORPH_GRADIENT_BEUCHER, new morphParameters(image, pattern, imageL, imageH, level));
  return Tools.setBrightnessContrast(result, "Y", brightness, contrast);
 }

 /**
  * Here level becomes a threshold rather than a rank fraction; the default 0.9 gives 26 on the
  * 0..255 scale. No bound images are passed, so bound operations always use AImageMorph.
  */
 public static AImage boundInt(AImage image, String pattern /* =circle d=5; t=pattern */, float level /* =0.9 */, float contrast /* =0 */, float brightness /* =0 */)
 {
  AImage result=morphOperation(MORPH_BOUND_INT, new morphParameters(image, pattern, null, null, level));
  return Tools.setBrightnessContrast(result, "Y", brightness, contrast);
 }

 public static AImage boundExt(AImage image, String pattern /* =circle d=5; t=pattern */, float level /* =0.9 */, float contrast /* =0 */, float brightness /* =0 */)
 {
  AImage result=morphOperation(MORPH_BOUND_EXT, new morphParameters(image, pattern, null, null, level));
  return Tools.setBrightnessContrast(result, "Y", brightness, contrast);
 }

 public static AImage boundHigh(AImage image, String pattern /* =circle d=5; t=pattern */, float level, float contrast, float brightness)
 {
  AImage result=morphOperation(MORPH_BOUND_HIGH, new morphParameters(image, pattern, null, null, level));
  return Tools.setBrightnessContrast(result, "Y", brightness, contrast);
 }

 public static AImage boundLow(AImage image, String pattern /* =circle d=5; t=pattern */, float level, float contrast, float brightness)
 {
  AImage result=morphOperation(MORPH_BOUND_LOW, new morphParameters(image, pattern, null, null, level));
  return Tools.setBrightnessContrast(result, "Y", brightness, contrast);
 }

 public static AImage boundBeucher(AImage image, String pattern /* =circle d=5; t=pattern */, float level, float contrast, float brightness)
 {
  AImage result=morphOperation(MORPH_BOUND_BEUCHER, new morphParameters(image, pattern, null, null, level));
  return Tools.setBrightnessContrast(result, "Y", brightness, contrast);
 }

 /**
  * Peak, crater, ridge, valley, sweep and fill all pass only image and pattern. The 0 level is not
  * read by their cases.
  */
 public static AImage peak(AImage image, String pattern /* =circle d=5; t=pattern */)
 {
  return morphOperation(MORPH_PEAK, new morphParameters(image, pattern, null, null, 0.0f));
 }

 public static AImage crater(AImage image, String pattern /* =circle d=5; t=pattern */)
 {
  return morphOperation(MORPH_CRATER, new morphParameters(image, pattern, null, null, 0.0f));
 }

 public static AImage ridge(AImage image, String pattern /* =circle d=5; t=pattern */)
 {
  return morphOperation(MORPH_RIDGE, new morphParameters(image, pattern, null, null, 0.0f));
 }

 public static AImage valley(AImage image, String pattern /* =circle d=5; t=pattern */)
 {
  return morphOperation(MORPH_VALLEY, new morphParameters(image, pattern, null, null, 0.0f));
 }

 public static AImage sweep(AImage image, String pattern /* =circle d=5; t=pattern */)
 {
  return morphOperation(MORPH_SWEEP, new morphParameters(image, pattern, null, null, 0.0f));
 }

 public static AImage fill(AImage image, String pattern /* =circle d=5; t=pattern */)
 {
  return morphOperation(MORPH_FILL, new morphParameters(image, pattern, null, null, 0.0f));
 }

 /**
  * Null for both bounds selects plain smoothing; supplying either selects the bounded rank mean.
  */
 public static AImage mean(AImage image, String pattern /* =circle d=5; t=pattern */, AImage imageL, AImage imageH)
 {
  return morphOperation(MORPH_MEAN, new morphParameters(image, pattern, imageL, imageH, 0.0f));
 }

 /**
  * The six fixed low- and high-pass filters pass an empty pattern only to get past the null check,
  * since their cases never read it.
  */
 public static AImage loFilter1(AImage image)
 {
  return morphOperation(MORPH_LO_FILTER1, new morphParameters(image, "", null, null, 0.0f));
 }

 public static AImage loFilter2(AImage image)
 {
  return morphOperation(MORPH_LO_FILTER2, new morphParameters(image, "", null, null, 0.0f));
 }

 public static AImage loFilter3(AImage image)
 {
  return morphOperation(MORPH_LO_FILTER3, new morphParameters(image, "", null, null, 0.0f));
 }

 public static AImage hiFilter1(AImage image)
 {
  return morphOperation(MORPH_HI_FILTER1, new morphParameters(image, "", null, null, 0.0f));
 }

 public static AImage hiFilter2(AImage image)
 {
  return morphOperation(MORPH_HI_FILTER2, new morphParameters(image, "", null, null, 0.0f));
 }

 public static AImage hiFilter3(AImage image)
 {
  return morphOperation(MORPH_HI_FILTER3, new morphParameters(image, "", null, null, 0.0f));
 }

 public static AImage arithLaplacian(AImage image, String pattern /* =circle d=5; t=pattern */)
 {
  return morphOperation(MORPH_ARITH_LAPLACE, new morphParameters(image, pattern, null, null, 0.0f));
 }

 public static AImage morphLaplacian(AImage image, String pattern /* =circle d=5; t=pattern */)
 {
  return morphOperation(MORPH_MORPH_LAPLACE, new morphParameters(image, pattern, null, null, 0.0f));
 }

 /**
  * Takes integer sizes instead of a pattern string and relies on the width/height constructor to
  * build the "rect" pattern.
  */
 public static AImage streapFilter(AImage image, int patternWidth, int patternHeight)
 {
  return morphOperation(MORPH_STREAP_FILTER, new morphParameters(image, patternWidth, patternHeight));
 }

 /**
  * A median is the stat operation at rank 0.5, so it shares the MORPH_STAT case rather than having
  * its own opcode.
  */
 public static AImage medianFilter(AImage image, String pattern /* =circle d=5; t=pattern */)
 {
  return morphOperation(MORPH_STAT, new morphParameters(image, pattern, null, null, 0.5f));
 }

 public static AImage stat(AImage image, String pattern /* =circle d=5; t=pattern */, float level, AImage imageL, AImage imageH)
 {
  return morphOperation(MORPH_STAT, new morphParameters(image, pattern, imageL, imageH, level));
 }

 public static AImage cut(AImage image, String pattern /* =circle d=5; t=pattern */, float level, AImage imageL, AImage imageH)
 {
  return morphOperation(MORPH_CUT, new morphParameters(image, pattern, imageL, imageH, level));
 }

 /**
  * With inverse true, the image is inverted, filtered and inverted back, which applies the same
  * filter to the opposite polarity. The input is inverted before morphOperation runs, so the
  * inversion happens ahead of its null checks.
  */
 public static AImage localContrast(AImage image, String pattern /* =circle d=5; t=pattern */, float level /* =0.5 */, float contrast /* =2 */, boolean inverse /* =false */, AImage imageL, AImage imageH)
 {
  return inverse ?
         morphOperation(MORPH_LOCAL_CONTRAST, new morphParameters(image.inverse(), pattern, imageL, imageH, level, contrast)).inverse()
         :
         morphOperation(MORPH_LOCAL_CONTRAST, new morphParameters(image, pattern, imageL, imageH, level, contrast));
 }

 public static AImage rankIncDec(AImage image, String pattern /* =circle d=5; t=pattern */, float level, AImage imageL, AImage imageH)
 {
  return morphOperation(MORPH_RANK_INCDEC, new morphParameters(image, pattern, imageL, imageH, level));
 }

 public static AImage rankOpen(AImage image, String pattern /* =circle d=5; t=pattern */, float level, AImage imageL, AImage imageH)
 {
  return morphOperation(MORPH_RANK_OPEN, new morphParameters(image, pattern, imageL, imageH, level));
 }

 public static AImage rankClose(AImage image, String pattern /* =circle d=5; t=pattern */, float level, AImage imageL, AImage imageH)
 {
  return morphOperation(MORPH_RANK_CLOSE, new morphParameters(image, pattern, imageL, imageH, level));
 }

 /**
  * Builds the two bound images as percentile stat images of the input with the same pattern. For
  * example, 0.1 and 0.9 give per-pixel 10th and 90th percentiles, which are then passed to cut as
  * imageL and imageH.
  */
 public static AImage rankCut(AImage image, String pattern /* =circle d=5; t=pattern */, float level, float lowPercentile, float highPercentile)
 {
  return cut(image, pattern, level,
             image.stat(pattern, lowPercentile, null, 0.0),
             image.stat(pattern, highPercentile, null, 0.0)
            );
 }

 /**
  * Edge-aware smoothing in steps. A Beucher gradient of the "Y8" component, scaled by
  * beucherFraction, sets a tolerance. The median image minus and plus that tolerance gives the
  * lower and upper bounds. A bounded mean with smoothPattern then runs on the original image. For
  * example, a median of 100 and a scaled gradient of 8 limit that pixel's bounds to 92..108.
  */
 public static AImage rankSmooth(AImage image, String beucherPattern /* =circle d=5; t=pattern */, float beucherLevel, float beucherFraction, String medianPattern /* =circle d=5; t=pattern */, String smoothPattern /* =circle d=5; t=pattern */)
 {
  AImage beucher=image.getComponent("Y8").gradientBeucher(beucherPattern, beucherLevel, null, null).mul(beucherFraction);
  AImage median=medianFilter(image, medianPattern);
  AImage imageL=median.sub(beucher);
  AImage imageH=median.add(beucher);
  AImage result=mean(image, smoothPattern, imageL, imageH);
  // The four intermediate images are disposed explicitly once the result exists. Only result
  // escapes, so none of them is needed afterwards.
  beucher.dispose(); median.dispose(); imageL.dispose(); imageH.dispose();
  return result;
 }

 /**
  * When contrast is true the result is passed through contrast on "Y8"; otherwise it is returned
  * unchanged.
  */
 public static AImage subgranulometry(AImage image, String pattern /* =circle d=5; t=pattern */, boolean contrast)
 {
  AImage result=morphOperation(MORPH_SUBGRANULOMETRY, new morphParameters(image, pattern, null, null, 0.0f));
  if(contrast)
   result=result.contrast("Y8");
  return result;
 }

  /**
   * Subtracts the opening from the image, keeping bright details smaller than the pattern. Level
   * is forwarded to open, so values below 1 use the rank opening.
   */
  public static AImage topHat(AImage image, String pattern /* =circle d=5; t=pattern */, float level)
 {
  return image.sub(open(image, pattern, level, null, null));
 }

  /**
   * Subtracts the image from its closing, the dark counterpart of topHat that keeps dark details
   * smaller than the pattern.
   */
  public static AImage well(AImage image, String pattern /* =circle d=5; t=pattern */, float level)
 {
  return close(image, pattern, level, null, null).sub(image);
 }

}
