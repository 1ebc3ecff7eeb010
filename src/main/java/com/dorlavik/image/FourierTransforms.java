package com.dorlavik.image;

import tornetro.AParameters;
import tornetro.APlugin;
import tornetro.lib.AException;
import tornetro.lib.AFourier;
import tornetro.lib.AImage;
import tornetro.lib.AImageTools;

/**
 Fourier transforms and correlations of images.
 */
public class FourierTransforms implements APlugin {

// Array operations  ************************************************************
  public static void darrnormalize(double[] darr, double dNorma) {
    int dataLen = darr.length;
    double d = 0;
    int k;
    for (k = 0; k < dataLen; k++) {
      d = d + darr[k]*darr[k];
    }
    dNorma /= Math.sqrt(d);
    for (k = 0; k < dataLen; k++) darr[k] *= dNorma;
  }  
  public static void darrmulconst(double[] darr, double dConst) {
    int dataLen = darr.length;
    for (int k = 0; k < dataLen; k++) darr[k] *= dConst;
  }  
  
  // Element-wise multiplication
  public static void darrmul(double[] darr1, double[] darr2) {
    int dataLen = darr1.length;
    for (int k = 0; k < dataLen; k++) darr1[k] *= darr2[k];
  }  
  public static double[] darrmulret(double[] darr1, double[] darr2) {
    int dataLen = darr1.length;
    double[] res = new double[dataLen];
    for (int k = 0; k < dataLen; k++) res[k] = darr1[k] * darr2[k];
    return res;
  }
  /**
   * Adding dSummand keeps zero entries out of log(0).
   */
  public static void darrlog(double[] darr, double dSummand) {
    int dataLen = darr.length;
    for (int k = 0; k < dataLen; k++) darr[k] = Math.log(darr[k]+dSummand);
  }
  
// Fourier data forms  **********************************************************
// reim : real and imaginary parts in separate arrays
// modph : amplitude and phase in separate arrays
    
// Re , Im -->> Am , Ph
public static void reim2modph(double[] darrRe, double[] darrIm, 
    double[] darrModulus, double[] darrPhase) {
  int dataLen = darrRe.length;
  for (int k = 0; k < dataLen; k++) {
  	double f1 = darrRe[k];
  	double f2 = darrIm[k];
    darrModulus[k] = Math.sqrt(f1*f1 + f2*f2);
    darrPhase[k] = Math.atan2(f2, f1);
  }
}
/**
 * This works in place because each element's real and imaginary parts are read before either is
 * overwritten.
 */
public static void reim2modph(double[] darr1, double[] darr2) {
  reim2modph(darr1, darr2, darr1, darr2);
}

// Am , Ph  -->>> Re , Im
public static void modph2reim(double[] darrModulus, double[] darrPhase, 
    double[] darrRe, double[] darrIm) {
  int dataLen = darrModulus.length;
  for (int k = 0; k < dataLen; k++) {
    double f1 = darrModulus[k];
    double f2 = darrPhase[k];
    darrRe[k] = f1*Math.cos(f2);
    darrIm[k] = f1*Math.sin(f2);
  }
}
public static void modph2reim(double[] darr1, double[] darr2) {
  modph2reim(darr1, darr2, darr1, darr2);
}

// Packed frequency data -->> centered Re , Im arrays
public static void freq2reim(double[] freq, double[] darrRe, double[] darrIm, int sx, int sy) {
  // The packed layout holds sx/2 interleaved (re, im) pairs per row in the first sx*sy values,
  // then 2*sy values for the Nyquist column, so freq needs sx*sy + 2*sy entries.
  int dataLen = sy * sx;
  for (int k = 0; k < dataLen; k++) {
    // This shifts so that frequency zero lands at (sx/2, sy/2); for sx=8, sy=4, k=20 maps to x=0,
    // y=0, read from freq[0] and freq[1].
    int x = k % sx - sx / 2;
    int y = k / sx - sy / 2;
    if (y < 0) y += sy;
    if (x < 0) x += sx;
    x *= 2;
    if (x == sx) {   // Nyquist column, stored after the main block
      darrRe[k] = freq[2 * y + sx * sy];
      darrIm[k] = freq[2 * y + 1 + sx * sy];
    } else if (x < sx) {  // stored directly
      x = x + sx * y;
      darrRe[k] = freq[x];
      darrIm[k] = freq[x + 1];
    } else {   // conjugate-symmetric half
      // A real input gives F(-u,-v) = conj F(u,v), so the mirrored row and column are read and the
      // imaginary part is negated; for sx=8, column 1 of row 0 reads freq[6] and freq[7].
      if (y > 0) y = sy-y;
      x = 2 * sx - x;
      x = x + sx * y;
      darrRe[k] = freq[x];
      darrIm[k] = -freq[x+1];
    }
  }
}
// reverse
public static void reim2freq(double[] darrRe, double[] darrIm, double[] freq, int sx, int sy) {
  // This is the exact inverse of freq2reim's index mapping, including the negated imaginary part
  // on the mirrored half.
  int dataLen = sx * sy;
  for (int k = 0; k < dataLen; k++) {
    int x = k % sx - sx / 2;
    int y = k / sx - sy / 2;
    if (y < 0) y += sy;
    if (x < 0) x += sx;
    x *= 2;
    if (x == sx) { 
      freq[2 * y + sx * sy] = darrRe[k];
      freq[2 * y + 1 + sx * sy] = darrIm[k];
    } else if (x < sx) {   
      x = x + sx * y;
      freq[x] = darrRe[k];
      freq[x + 1] = darrIm[k];
    } else {   
      if (y > 0) y = sy-y;
      x = 2 * sx - x;
      x = x + sx * y;
      freq[x] = darrRe[k];
      freq[x+1] = -darrIm[k];
    }
  }
}

/**
 * frequency data  Casting convert into the Amplitude[Modulus], Phase format.
 * @param freq       frequency data
 * @param darrModulus  -->  Amplitude | Modulus data  for array
 * @param darrPhase   -->   Phase modulus data for array
 * @param sx         x size
 * @param sy         y size
 */
public static void freq2modph(double[] freq, double[] darrModulus, double[] darrPhase,
    int sx, int sy) {
  // The modulus and phase arrays first receive real and imaginary parts and are then converted in
  // place.
  freq2reim(freq, darrModulus, darrPhase, sx, sy);
  reim2modph(darrModulus, darrPhase);
}
public static void modph2freq(double[] darrModulus, double[] darrPhase, double[] freq,
    int sx, int sy) {
  // This overwrites the caller's modulus and phase arrays with real and imaginary parts.
  modph2reim(darrModulus, darrPhase);
  reim2freq(darrModulus, darrPhase, freq, sx, sy);
}

// Image conversion **********************************************************
/**
Resizes the image to dsx x dsy.

@param img source image
@param dsx result x size
@param dsy result y size
@param processing 1: use AImage.extend; otherwise copy into a new image
*/
public static AImage imageExtend(AImage img, int dsx, int dsy, int processing) {
  int sx, sy;
  sx = img.getWidth();
  sy = img.getHeight();
  AImage res = null;
  if (dsx == sx && dsy == sy) res = img.copy();
  else if (processing == 1) res = img.extend(dsx, dsy);
  else {
  	res = new AImage(dsx, dsy, "s8");
  	res.setXmlDescription(img.getXmlDescription());
  	// Only the overlapping region is copied, so a larger target keeps the source in its top-left
  	// corner.
  	if (sx > dsx) sx = dsx;
  	if (sy > dsy) sy = dsy;
    res.copyRegion(img, 0, 0, 0, 0, sx, sy);
  }
  return res;
}

/**
Converts the image to Fourier image format (power-of-two sizes)

@param img source image
@param processing 0: crop to the largest power of two; otherwise extend
 */
public static AImage image2fimage(AImage img, int processing) {
  int sx, sy;
  sx = img.getWidth();
  sy = img.getHeight();
  AImage res = null;
  if (processing == 0) {   // largest power of two not exceeding the size
    // Sizes never go below 2; a width of 300 gives 256, cropped from offset 22 so the cut is
    // centered.
    int dsx = 2, dsy = 2;
    while (dsx*2 <= sx) dsx *= 2;
    while (dsy*2 <= sy) dsy *= 2;
    res = img.getComponent("Y8").crop((sx-dsx)/2, (sy-dsy)/2, dsx, dsy);
    return res;
  } else {
    // A width of 300 is extended to 512.
    int dsx = 2, dsy = 2;
    while (dsx < sx) dsx *= 2;
    while (dsy < sy) dsy *= 2;
    return imageExtend(img, dsx, dsy, processing);
  }
} 

/**
Logarithmic image of a data array
 */
public static class LogDArrResults implements AParameters {
  AImage image; // Image
  double scaleFactor;  
  /**
  @param darr data array
  @param sx image x size
  @param sy image y size
  */
public LogDArrResults(double[] darr, int sx, int sy) {
  double maxM, dM;
  int dataLen = sy * sx;
  maxM = 0;
  int k;
  for (k = 0; k < dataLen; k++) {
    dM = Math.log(Math.abs(darr[k])+1);
    if (maxM < dM) maxM = dM;
  }
  // The largest log(|v|+1) maps to 255.
  scaleFactor = 255.0/maxM;

  byte[] data = new byte[dataLen];
  for (k = 0; k < dataLen; k++) {
    data[k] = (byte)(Math.log(Math.abs(darr[k])+1) * scaleFactor);
  }
  this.image = new AImage(sx, sy, "s8", "y:0");
  this.image.writeComponent(data, 0);
  data = null;
}
}
public static LogDArrResults darrLog2Image(double[] darr, int sx, int sy) {
  return new LogDArrResults(darr, sx, sy);
}

// Inverse logarithmic image to data array
public static double[] imageExp2Darr(AImage image, double scaleFactor) {
  int dataLen = image.getWidth()*image.getHeight();
  byte[] data = image.readComponent(0);
  double[] res = new double[dataLen];
  for (int k = 0; k < dataLen; k++) {
    // This reverses darrLog2Image's mapping when given that result's scaleFactor.
    res[k] = Math.exp((data[k] & 0xFF) / scaleFactor)-1;
  }
  data = null;
  return res;
}

/**
Fourier analysis of an image
 */
public static class FTResults implements AParameters {
  int sx, sy;
  double[] speqModulus, speqPhase;   
  /**
  @param img Fourier image
  */
public FTResults(AImage img) {
  sx = img.getWidth();
  sy = img.getHeight();
  int dataLen = sy * sx;
  byte[] data = img.readComponent(0);
  // The image is expected to have power-of-two sizes, as produced by image2fimage.
  double[] freq = AFourier.transformF3ReByte(1, sy, sx, data);
  data = null;
  speqModulus = new double[dataLen];
  speqPhase = new double[dataLen];
  freq2modph(freq, speqModulus, speqPhase, sx, sy);
  freq = null;
}    
}

private static double getgauss(int x, int y, int sx, int sy, double sigmaX, double sigmaY) {
  // Without a factor of one half, the value at x = sigmaX, y = 0 is e^-1, about 0.37.
  return Math.exp(-(x*x)/(sigmaX*sigmaX) - y*y/(sigmaY*sigmaY));
}

/**
Gaussian image
 */
public static class GaussResults implements AParameters{
  double[] darrRes;  // Gaussian values
  AImage imageRes;  // Gaussian image
  /**
  @param sx 
  @param sy 
  @param sigmaX 
  @param sigmaY 
  */
public GaussResults(int sx, int sy, double sigmaX, double sigmaY) {
  darrRes = new double[sy * sx];
  byte[] data = new byte[sy * sx];
  int k = 0;
  for (int y = 0; y < sy; y++)
    for (int x = 0; x < sx; x++) {
      // The peak of 1.0 sits at (sx/2, sy/2) and scales to 255 in the byte image.
      darrRes[k] = getgauss(x-sx/2, y-sy/2, sx, sy, sigmaX, sigmaY);
      data[k] = (byte)(darrRes[k]*255.0);
      k++;
    }
  imageRes = AImageTools.createImage(sx, sy, "s8", "y:0");
  imageRes.writeComponent(data, 0);
  data = null;
}

}

public static GaussResults gauss(int sx, int sy, double sigmaX, double sigmaY) {
	return new GaussResults(sx, sy, sigmaX, sigmaY);
}


/**
Fourier transform of an image

@param image source image
@param processing conversion mode, see image2fimage
 */
public static FTResults ft(AImage image, int processing) {
	return new FTResults(image2fimage(image, processing));
}

/**
Backward Fourier transform from amplitude and phase

@param speqModulus FT amplitude component
@param speqPhase FT phase component
@param sx image x size
@param sy image y size
@return resulting image
 */
public static AImage bt(double[] speqModulus,
         double[] speqPhase,
         int sx, int sy) {
  AImage res = null;
  int dataLen = sy * sx;
  // The extra 2*sy values hold the Nyquist column of the packed layout.
  double[] freq = new double[sy * sx + 2*sy];
  modph2freq(speqModulus, speqPhase, freq, sx, sy);
  byte[] data = AFourier.transformB3ReByte(1, sy, sx, freq);
  freq = null;
  res = AImageTools.createImage(sx, sy, "s8", "y:0");
  res.writeComponent(data, 0);
  data = null;
  return res;
}

/**
Return autocorrelation data
 */
public static class ArrayDouble2D implements AParameters {
  double[] darr;
  int sx, sy;
}

/**
Autocorrelation 

@param image
 */
public static ArrayDouble2D autoCorrelation(AImage image, int processing) {
  if (image == null) return null;
  AImage img = image2fimage(image, processing);
  int sx = img.getWidth();
  int sy = img.getHeight();
  ArrayDouble2D res = new ArrayDouble2D();
  res.sx = sx;
  res.sy = sy;
  res.darr = AFourier.autoCorrelation3ReByte(1, sy, sx, img.readComponent(0));
  return res;
}

public static ArrayDouble2D correlation(AImage image1, AImage image2, int processing) throws AException {
  // A null input returns null instead of throwing.
  if (image1 == null || image2 == null) return null;
  AImage img1 = image2fimage(image1, processing);
  AImage img2 = image2fimage(image2, processing);
  int sx = img1.getWidth();
  int sy = img1.getHeight();
  // Sizes are compared after conversion, so with extension inputs 300 and 400 wide both become 512
  // and pass.
  if (sx != img2.getWidth() || sy != img2.getHeight()) throw new AException("Sizes mismath");
  ArrayDouble2D res = new ArrayDouble2D();
  res.sx = sx;
  res.sy = sy;
  res.darr = AFourier.correlation3ReByte(1, sy, sx,
      img1.readComponent(0), img2.readComponent(0));
  return res;
}

}
