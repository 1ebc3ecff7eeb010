package com.dorlavik;

import tornetro.AParameters;
import tornetro.APlugin;
import tornetro.lib.AFourier;
import tornetro.lib.AImage;
import tornetro.lib.AImageTools;

public class FourierImage implements APlugin
  {

  /**
   * Scales every element by dNorma divided by the square root of the sum of squares. An all-zero
   * array gives 0 times an infinite factor, so every element becomes NaN.
   */
  static public void darrnormalize(double[] darr, double dNorma)
    {
    int dataLen = darr.length;
    double d = 0;
    for(int k = 0; k < dataLen; k++)
      d += darr[k]*darr[k];
    d = dNorma/Math.sqrt(d);
    for(int k = 0; k < dataLen; k++)
      darr[k] *= d;
    }

  static public void darrmulconst(double[] darr, double dConst)
    {
    int dataLen = darr.length;
    for(int k = 0; k < dataLen; k++)
      darr[k] *= dConst;
    }

  /**
   * The length comes from darr1, so darr2 must be at least as long. Only darr1 is overwritten.
   */
  static public void darrmul(double[] darr1, double[] darr2)
    {
    int dataLen = darr1.length;
    for(int k = 0; k < dataLen; k++)
      darr1[k] *= darr2[k];
    }

  static public double[] darrmulret(double[] darr1, double[] darr2)
    {
    int dataLen = darr1.length;
    double[] res = new double[dataLen];
    for(int k = 0; k < dataLen; k++)
      res[k] = darr1[k]*darr2[k];
    return res;
    }

  /**
   * Elements where darr[k]+dSummand is zero become negative infinity, and elements where it is
   * below zero become NaN.
   */
  static public void darrlog(double[] darr, double dSummand)
    {
    int dataLen = darr.length;
    for(int k = 0; k < dataLen; k++)
      darr[k] = Math.log(darr[k]+dSummand);
    }

  /**
   * Both inputs of an element are read before its outputs are written, so the outputs may be the
   * input arrays themselves; the two-argument overload relies on this. The phase lies in [-pi,
   * pi], as returned by atan2.
   */
  static public void reim2modph(double[] darrRe, double[] darrIm,
    double[] darrModulus, double[] darrPhase)
    {
    int dataLen = darrRe.length;
    for(int k = 0; k < dataLen; k++)
      {
      double f1 = darrRe[k];
      double f2 = darrIm[k];
      darrModulus[k] = Math.sqrt(f1*f1+f2*f2);
      darrPhase[k] = Math.atan2(f2,f1);
      }
    }

  static public void reim2modph(double[] darr1, double[] darr2)
    {
    reim2modph(darr1, darr2, darr1, darr2);
    }

  static public void modph2reim(double[] darrModulus, double[] darrPhase,
    double[] darrRe, double[] darrIm)
    {
    int dataLen = darrModulus.length;
    for(int k = 0; k < dataLen; k++)
      {
      double f1 = darrModulus[k];
      double f2 = darrPhase[k];
      darrRe[k] = f1*Math.cos(f2);
      darrIm[k] = f1*Math.sin(f2);
      }
    }

  static public void modph2reim(double[] darr1, double[] darr2)
    {
    modph2reim(darr1, darr2, darr1, darr2);
    }

  /**
   * The packed spectrum holds sx/2 interleaved (re, im) pairs per row in freq[0..sx*sy). The pair
   * for horizontal frequency sx/2 of row y sits at freq[sx*sy+2y]. The output is centred, so zero
   * frequency lands at pixel (sx/2, sy/2). Example with sx=8, sy=4: pixel k=20 reads freq[0..1]
   * and k=0 reads freq[36..37].
   */
  static public void freq2reim(double[] freq, double[] darrRe, double[] darrIm,
    int sx, int sy)
    {
    int dataLen = sy*sx;
    for(int k = 0; k < dataLen; k++)
      {
      int x = (k%sx)-(sx/2);
      int y = (k/sx)-(sy/2);
      if(y < 0)
        y += sy;
      if(x < 0)
        x += sx;
      // From here on x counts doubles, not complex values, so x == sx means horizontal frequency
      // sx/2.
      x *= 2;
      if(x == sx)
        {
        darrRe[k] = freq[2*y+sx*sy];
        darrIm[k] = freq[2*y+1+sx*sy];
        }
      else if(x < sx)
        {
        x += sx*y;
        darrRe[k] = freq[x];
        darrIm[k] = freq[x+1];
        }
      else
        {
        // Frequencies above sx/2 are not stored. They are read as the complex conjugate of the
        // mirrored frequency (sx-x, sy-y), and row 0 mirrors onto itself. Example with sx=8: pixel
        // column 3 of the centre row is frequency 7, that is -1, and reads freq[2], -freq[3].
        if(y > 0)
          y = sy-y;
        x = 2*sx-x;
        x += sx*y;
        darrRe[k] = freq[x];
        darrIm[k] = -freq[x+1];
        }
      }
    }

  /**
   * Inverse of freq2reim. A mirrored pixel and its positive-frequency partner write the same
   * cells, and the one with the larger k is kept, so the input is expected to have that conjugate
   * symmetry.
   */
  static public void reim2freq(double[] darrRe, double[] darrIm, double[] freq,
    int sx, int sy)
    {
    int dataLen = sx*sy;
    for(int k = 0; k < dataLen; k++)
      {
      int x = (k%sx)-(sx/2);
      int y = (k/sx)-(sy/2);
      if(y < 0)
        y += sy;
      if(x < 0)
        x += sx;
      x *= 2;
      if(x == sx)
        {
        freq[2*y+sx*sy] = darrRe[k];
        freq[2*y+1+sx*sy] = darrIm[k];
        }
      else
        if(x < sx)
          {
          x += sx*y;
          freq[x] = darrRe[k];
          freq[x+1] = darrIm[k];
          }
        else
          {
          if(y > 0)
            y = sy-y;
          x = 2*sx-x;
          x += sx*y;
          freq[x] = darrRe[k];
          freq[x+1] = -darrIm[k];
          }
      }
    }

  /**
   * The output arrays first receive real and imaginary parts and are then converted to modulus and
   * phase in place.
   */
  static public void freq2modph(double[] freq, double[] darrModulus,
    double[] darrPhase, int sx, int sy)
    {
    freq2reim(freq, darrModulus, darrPhase, sx, sy);
    reim2modph(darrModulus, darrPhase);
    }


  /**
   * Converts the caller's modulus and phase arrays in place, so afterwards they hold real and
   * imaginary parts.
   */
  static public void modph2freq(double[] darrModulus, double[] darrPhase,
    double[] freq, int sx, int sy)
    {
    modph2reim(darrModulus, darrPhase);
    reim2freq(darrModulus, darrPhase, freq, sx, sy);
    }

  /**
   * Увеличение размеров изображения (с добавлением нулевых значений пикселей)
   * или уменьшение (с отбрасыванием "лишних пикселей")
   * @param img исходное изображение
   * @param dsx размер-x результирующего изображения
   * @param dsy размер-y результирующего изображения
   * @param processing режим обработки: 1 - с помощью AImage.extend,
   *        иначе - копированием в левый верхний угол нового изображения "s8"
   * @return результирующее изображение
   */
  static public AImage imageExtend(AImage img, int dsx, int dsy, int processing)
    {
    int sx = img.getWidth();
    int sy = img.getHeight();
    AImage res = null;
    // Equal sizes always give a copy, whatever the value of processing.
    if(dsx == sx && dsy == sy)
      res = img.copy();
    else if(processing == 1)
      res = img.extend(dsx, dsy);
    else
      {res = new AImage(dsx, dsy, "s8");
       res.setXmlDescription(img.getXmlDescription());
       // The copied region is clipped to the smaller of the two sizes. Pixels beyond the source
       // keep the values the new image was created with.
       if(sx > dsx)
         sx = dsx;
       if(sy > dsy)
         sy = dsy;
       res.copyRegion(img, 0, 0, 0, 0, sx, sy);
      }
    return res;
    }

  /**
   * Подготовка изображения к преобразованию Фурье:
   * приведение размеров изображения к степеням двойки
   * @param img исходное изображение
   * @param processing режим обработки:
   * <p>0 - вырезание центральной части с размерами, равными ближайшим снизу степеням 2
   * <p>иначе - дополнение до размеров, равных ближайшим сверху степеням 2
   * (см. imageExtend)
   * @return изображение, размеры которого равны степеням 2
   */
  static public AImage image2fimage(AImage img, int processing)
    {
    int sx = img.getWidth();
    int sy = img.getHeight();
    AImage res = null;
    int dsx, dsy;
    if(processing == 0)
      {
      // Largest power of two not above the size, but never below 2: a width of 300 gives 256,
      // cropped from offset 22. Only the "Y8" component is kept in this branch.
      for(dsx = 2; dsx*2 <= sx; dsx *= 2);
      for(dsy = 2; dsy*2 <= sy; dsy *= 2);
      res = img.getComponent("Y8").crop((sx-dsx)/2, (sy-dsy)/2, dsx, dsy);
      }
    else
      {
      // Smallest power of two not below the size, at least 2: 300 gives 512, while 256 stays 256.
      for(dsx = 2; dsx < sx; dsx *= 2);
      for(dsy = 2; dsy < sy; dsy *= 2);
      res = imageExtend(img, dsx, dsy, processing);
      }
    return res;
    }

  public static class LogDArrResults implements AParameters
    {
    public LogDArrResults(double[] darr, int sx, int sy)
      {
      int dataLen = sy*sx;
      double maxM = 0, dM;
      for(int k = 0; k < dataLen; k++)
        if(maxM < (dM = Math.log(Math.abs(darr[k])+1)))
          maxM = dM;
      // The largest log value maps to 255 before the byte cast. An all-zero input makes maxM zero
      // and scaleFactor infinite.
      scaleFactor = 255/maxM;
      byte[] data = new byte[dataLen];
      for(int k = 0; k < dataLen; k++)
        data[k] = (byte)(Math.log(Math.abs(darr[k])+1)*scaleFactor);
      image = new AImage(sx, sy, "s8", "y:0");
      image.writeComponent(data, 0);
      data = null;
      }
    public AImage image;
    public double scaleFactor;
    }
  /**
   * Нормировка и извлечение логарифмов модулей значений элементов двумерного массива
   * @param darr исходный массив
   * @param sx размер-х массива
   * @param sy размер-y массива
   * @return результат (однокомпонентное изображение размера sx*sy). Значения пикселей
   * получаются по формуле (byte)(Math.log(abs(darr[k])+1)*255/maxM), где maxM - максимальное
   * значение Math.log(abs(darr[k])+1). Обратное преобразование - функция imageExp2Darr
   * с коэффициентом scaleFactor из возвращаемого результата.
   */
  static public LogDArrResults darrLog2Image(double[] darr, int sx, int sy)
    {
    return new LogDArrResults(darr, sx, sy);
    }
  /**
   * Преобразование изображения, полученного с помощью LogDArrResults,
   * обратно в двумерный массив
   * @param image исходное изображение; используется его нулевая компонента
   * @param scaleFactor экспоненциальный коэффициент
   * @return результирующий массив, содержащий exp(x/scaleFactor)-1 для каждого
   * элемента x исходного массива
   */
  static public double[] imageExp2Darr(AImage image, double scaleFactor)
    {
    int dataLen = image.getWidth()*image.getHeight();
    byte[] data = image.readComponent(0);
    double[] res = new double[dataLen];
    for(int k = 0; k < dataLen; k++)
      res[k] = Math.exp((data[k] & 0xFF)/scaleFactor)-1;
    data = null;
    return res;
    }

  public static class FResults implements AParameters
    {
    public FResults(AImage img)
      {
      int dsx = img.getWidth();
      int dsy = img.getHeight();
      int dataLen = dsy*dsx;
      byte[] data = img.readComponent(0);
      // The transform takes the height before the width, while freq2modph takes the width first.
      double[] freq = AFourier.transformF3ReByte(1, dsy, dsx, data);
      data = null;
      speqModulus = new double[dataLen];
      speqPhase = new double[dataLen];
      freq2modph(freq, speqModulus, speqPhase, dsx, dsy);
      freq = null;
      }
    public double[] speqModulus;
    public double[] speqPhase;
    }

  public static class BResults implements AParameters
    {
    public BResults(double[] speqModulus, double[] speqPhase,
      int sx, int sy)
      {
      int dataLen = sy*sx;
      // Packed spectrum size is sx*sy doubles for the main block plus one (re, im) pair per row;
      // for example, 8x4 needs 40.
      double[] freq = new double[sy*sx+2*sy];
      // This overwrites the caller's speqModulus and speqPhase with real and imaginary parts.
      modph2freq(speqModulus, speqPhase, freq, sx, sy);
      byte[] data = AFourier.transformB3ReByte(1, sy, sx, freq);
      freq = null;
      imageRes = AImageTools.createImage(sx, sy, "s8", "y:0");
      imageRes.writeComponent(data, 0);
      data = null;
      }
    public AImage imageRes;
    }

  private static double getgauss(int x, int y, int sx, int sy,
    double sigmaX, double sigmaY)
    {
    // There is no factor of one half in the exponent: at x = sigmaX, y = 0 the value is exp(-1),
    // about 0.368.
    return Math.exp(-(x*x)/(sigmaX*sigmaX)-y*y/(sigmaY*sigmaY));
    }

  public static class GaussResults implements AParameters
    {
    public GaussResults(int sx, int sy, double sigmaX, double sigmaY)
      {
      darrRes = new double[sy*sx];
      byte[] data = new byte[sy*sx];
      int k = 0;
      for(int y = 0; y < sy; y++)
        for(int x = 0; x < sx; x++, k++)
          {
          // The peak is at (sx/2, sy/2), where the value is 1 and the stored byte is 255, i.e. -1
          // as a signed Java byte.
          darrRes[k] = getgauss(x-sx/2, y-sy/2, sx, sy, sigmaX, sigmaY);
          data[k] = (byte)(darrRes[k]*255);
          }
      imageRes = AImageTools.createImage(sx, sy, "s8", "y:0");
      imageRes.writeComponent(data, 0);
      data = null;
      }
    public AImage imageRes;
    public double[] darrRes;
    }

  static public FResults ft(AImage imgSrc)//преобразование Фурье
    {
    return new FResults(imgSrc);
    }

  static public BResults bt(double[] speqModulus, double[] speqPhase,
    int sx, int sy)//обратное преобразование Фурье
    {
    return new BResults(speqModulus, speqPhase, sx, sy);
    }

  static public GaussResults gauss(int sx, int sy, double sigmaX, double sigmaY)
    {
    return new GaussResults(sx, sy, sigmaX, sigmaY);
    }
  }
