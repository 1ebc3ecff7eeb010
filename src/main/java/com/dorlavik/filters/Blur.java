package com.dorlavik.filters;

import tornetro.APlugin;
import tornetro.lib.AImage;
import tornetro.lib.ATools;

import com.dorlavik.image.Tools;

import java.util.Random;

/** 
  Фильтры размытия:
  <li><b>gaussianBlur</b>(im, radius)
  <li><b>linearMotionBlur</b>(im, length, angle, symmetric)
  <li><b>rotationBlur</b>(im, angle)
  <li><b>radialMotionBlur</b>(im, length)
  <li><b>randomBlur</b> (im, level, iteration, mode) 
 */
public class Blur extends ATools implements APlugin { 
  
  /**
   * Level 1 or higher makes randomBlur print its timings.
   */
  public static class AlviRexSection { public static int debugLevel=0; }
  
  /**
   Размытие изображения со случайно чередующимися фрагментами.<BR>
   У каждого обрабатываемого элемента  изображения случайно определяется, подвергать ли его размытию или нет.<br>
   РЕАЛИЗОВАНА ТОЛЬКО ДЛЯ ИЗОБРАЖЕНИЙ ЦВЕТОВОЙ МОДЕЛИ BYTE_RGB и BYTE_GRAY<br>
   
   @param image исходное изображение<br>
   @param probability вероятность в диапазоне [0...1], с которой текущая точка изображения подвергается размытию (0.5 = 50 %)<br>
   @param weight величина размытия (количество проходов )<br>
   @param kernel задает правило размытия:
   <li>1 3x3 1,1,1 / 1,1,1 /1,1,1 (также для любого другого значения)
   <li>2 3x3 2,1,2 / 1,1,1 /2,1,2
   <li>3 3x3 3,2,3 / 2,1,2 /3,2,3
   @return размытое изображение
  */
  public static AImage randomBlur (AImage image, float probability /* =0.5 */, int weight /* =3 */, int kernel /* =1; enum[1 1 1 / 1 1 1 / 1 1 1]=1; enum[2 1 2 / 1 1 1 / 2 1 2]=2; enum[3 2 3 / 2 1 2 / 3 2 3]=3 */) { 
  AImage src = image;
   
    long t1=ATools.timens();

    // Создание массива коэффициентов размытия
    int[] wght1 = new int[]{1, 1, 1,
                             1, 1, 1,
                             1, 1, 1};

    int[] wght2 = new int[]{2, 1, 2,
                            1, 1, 1,
                            2, 1, 2};

    int[] wght3 = new int[]{3, 2, 3,
                            2, 1, 2,
                            3, 2, 3};

    int[] wght = null;
    switch(kernel)
      {
      case 1 : wght=wght1; break;
      case 2 : wght=wght2; break;
      case 3 : wght=wght3; break;
      default: wght=wght1;
      }

    // Converted to one byte per sample, since every filter here reads components as byte[].
    if(Tools.isImageColor(src))src=src.recolor("RGB8");
    else if(Tools.isImageBinary(src))src=src.recolor("s8");

    Random rnd = new Random();

    int ccount = src.getComponentCount();

    int arrLength=src.size();

    byte[][] r0 = new byte[ccount][];
    byte[][] rslt = new byte[ccount][src.size()];


    for(int cc=0;cc<ccount; cc++ )r0[cc]=src.readComponent(cc);

      long t2=ATools.timens();


int aw=src.sx(), aweff=aw-1,ah=src.sy(),aheff=ah-1;
// Maps probability onto the signed int range so that rnd.nextInt()<lev holds with about that
// chance. 0 gives Integer.MIN_VALUE, so no pixel is ever blurred. 0.5 gives 0, so about half are
// blurred. 1 gives 2147483646, so nearly every pixel is blurred.
int lev=2*((int) (probability* 2147483647f)-1073741824);
int dev;

for(int iter=0;iter<weight;iter++)
{
//---------------------------------------- Bgrd 3,4,5,6,7,8 ------------------------------------------------------------------------------------------------------------------
dev=wght[3]+wght[4]+wght[5]+wght[6]+wght[7]+wght[8];
// Interior of the first row in memory. Only kernel rows 1 and 2 exist there, so the divisor uses
// only wght[3..8]. Corners 0, aw-1, arrLength-aw and arrLength-1 get four-weight sums after the
// interior. Together with the edge loops, every pixel is written on every pass, which requires at
// least a 2x2 image.
for(int i=1; i< aw-1;i++)
  {
  if(rnd.nextInt()<lev)
     for(int cc=0;cc<ccount;cc++)rslt[cc][i]=(byte)(((r0[cc][i-1]&0xff)*wght[3]+(r0[cc][i]&0xff)*wght[4]+(r0[cc][i+1]&0xff)*wght[5]+(r0[cc][i+aw-1]&0xff)*wght[6]+(r0[cc][i+aw]&0xff)*wght[7]+(r0[cc][i+aw+1]&0xff)*wght[8])/dev );
    else 
      for(int cc=0;cc<ccount;cc++)rslt[cc][i]=r0[cc][i];
  }


//---------------------------------------- Top 0,1,2,3,4,5 ------------------------------------------------------------------------------------------------------------------
dev=wght[0]+wght[1]+wght[2]+wght[3]+wght[4]+wght[5];
// Interior of the last row, using kernel rows 0 and 1.
for(int i=arrLength-aw+1; i< arrLength-1;i++)
 {
  if(rnd.nextInt()<lev)
    for(int cc=0;cc<ccount;cc++)rslt[cc][i]=(byte)(((r0[cc][i-aw-1]&0xff)*wght[0]+(r0[cc][i-aw]&0xff)*wght[1]+(r0[cc][i-aw+1]&0xff)*wght[2]+(r0[cc][i-1]&0xff)*wght[3]+(r0[cc][i]&0xff)*wght[4]+(r0[cc][i+1]&0xff)*wght[5])/dev);
  else 
   for(int cc=0;cc<ccount;cc++)rslt[cc][i]=r0[cc][i];
 }


//---------------------------------------- Right 1,2,4,5,7,8 ------------------------------------------------------------------------------------------------------------------
dev=wght[1]+wght[2]+wght[4]+wght[5]+wght[7]+wght[8];
// Column x=0 for rows 1..ah-2, using kernel columns 1 and 2.
for(int i=aw; i< arrLength-aw;i+=aw)
 {
  if(rnd.nextInt()<lev)
    for(int cc=0;cc<ccount;cc++)rslt[cc][i]=(byte)(((r0[cc][i-aw]&0xff)*wght[1]+(r0[cc][i-aw+1]&0xff)*wght[2]+(r0[cc][i]&0xff)*wght[4]+(r0[cc][i+1]&0xff)*wght[5]+(r0[cc][i+aw]&0xff)*wght[7]+(r0[cc][i+aw+1]&0xff)*wght[8])/dev);
  else 
    for(int cc=0;cc<ccount;cc++)rslt[cc][i]=r0[cc][i];
 }

//---------------------------------------- Left 0,1,3,4,6,7  ------------------------------------------------------------------------------------------------------------------
dev=wght[0]+wght[1]+wght[3]+wght[4]+wght[6]+wght[7];
// Column x=aw-1 for rows 1..ah-2, using kernel columns 0 and 1.
for(int i=aw+aw-1; i< arrLength-aw;i+=aw)
 {
  if(rnd.nextInt()<lev)
     for(int cc=0;cc<ccount;cc++)rslt[cc][i]=(byte)(((r0[cc][i-aw-1]&0xff)*wght[0]+(r0[cc][i-aw]&0xff)*wght[1]+(r0[cc][i-1]&0xff)*wght[3]+(r0[cc][i]&0xff)*wght[4]+(r0[cc][i+aw-1]&0xff)*wght[6]+(r0[cc][i+aw]&0xff)*wght[7])/dev);
  else
    for(int cc=0;cc<ccount;cc++)rslt[cc][i]=r0[cc][i];
 }

//---------------------------------------- 0,1,2,3,4,5,6,7,8 ------------------------------------------------------------------------------------------------------------------

dev=wght[0]+wght[1]+wght[2]+wght[3]+wght[4]+wght[5]+wght[6]+wght[7]+wght[8];

// The full-kernel divisor is 9 for kernel 1, 13 for kernel 2 and 21 for kernel 3. Cases 1 to 3
// inline the same weights as wght1..wght3. Any other value takes the default branch with wght,
// which is wght1.
switch (kernel)
  {
  case 1:
  for(int y=1; y< ah-1;y++)
    { 
    for(int x=1,i=y*aw+1; x<aw-1; x++,i++)
      if(rnd.nextInt()<lev)
        for(int cc=0;cc<ccount;cc++)rslt[cc][i]=(byte)(((r0[cc][i-aw-1]&0xff)+(r0[cc][i-aw]&0xff)+(r0[cc][i-aw+1]&0xff)+(r0[cc][i-1]&0xff)+(r0[cc][i]&0xff)+(r0[cc][i+1]&0xff)+(r0[cc][i+aw-1]&0xff)+(r0[cc][i+aw]&0xff)+(r0[cc][i+aw+1]&0xff))/dev);
        else 
          for(int cc=0;cc<ccount;cc++)rslt[cc][i]=r0[cc][i];
    }
  break;


  case 2: 
  for(int y=1; y< ah-1;y++)
    { 
    for(int x=1,i=y*aw+1; x<aw-1; x++,i++)
      if(rnd.nextInt()<lev)
        for(int cc=0;cc<ccount;cc++)rslt[cc][i]=(byte)(((r0[cc][i-aw-1]&0xff)*2+(r0[cc][i-aw]&0xff)+(r0[cc][i-aw+1]&0xff)*2+(r0[cc][i-1]&0xff)+(r0[cc][i]&0xff)+(r0[cc][i+1]&0xff)+(r0[cc][i+aw-1]&0xff)*2+(r0[cc][i+aw]&0xff)+(r0[cc][i+aw+1]&0xff)*2)/dev);
        else 
          for(int cc=0;cc<ccount;cc++)rslt[cc][i]=r0[cc][i];
    }
  break;

  case 3: 
  for(int y=1; y< ah-1;y++)
    { 
    for(int x=1,i=y*aw+1; x<aw-1; x++,i++)
      if(rnd.nextInt()<lev)
        for(int cc=0;cc<ccount;cc++)rslt[cc][i]=(byte)(((r0[cc][i-aw-1]&0xff)*3+(r0[cc][i-aw]&0xff)*2+(r0[cc][i-aw+1]&0xff)*3+(r0[cc][i-1]&0xff)*2+(r0[cc][i]&0xff)+(r0[cc][i+1]&0xff)*2+(r0[cc][i+aw-1]&0xff)*3+(r0[cc][i+aw]&0xff)*2+(r0[cc][i+aw+1]&0xff)*3)/dev);
        else 
          for(int cc=0;cc<ccount;cc++)rslt[cc][i]=r0[cc][i];
    }
  break;

  default: 
  for(int y=1; y< ah-1;y++)
    { 
    for(int x=1,i=y*aw+1; x<aw-1; x++,i++)
      if(rnd.nextInt()<lev)
        for(int cc=0;cc<ccount;cc++)rslt[cc][i]=(byte)(((r0[cc][i-aw-1]&0xff)*wght[0]+(r0[cc][i-aw]&0xff)*wght[1]+(r0[cc][i-aw+1]&0xff)*wght[2]+(r0[cc][i-1]&0xff)*wght[3]+(r0[cc][i]&0xff)*wght[4]+(r0[cc][i+1]&0xff)*wght[5]+(r0[cc][i+aw-1]&0xff)*wght[6]+(r0[cc][i+aw]&0xff)*wght[7]+(r0[cc][i+aw+1]&0xff)*wght[8])/dev);
        else
          for(int cc=0;cc<ccount;cc++)rslt[cc][i]=r0[cc][i];
    }
  break;
  }


//---------------------------------------- 0 ------------------------------------------------------------------------------------------------------------------
if(rnd.nextInt()<lev)
  for(int cc=0;cc<ccount;cc++)rslt[cc][0]=(byte)(((r0[cc][0]&0xff)*wght[4]+(r0[cc][1]&0xff)*wght[5]+(r0[cc][aw]&0xff)*wght[7]+(r0[cc][aw+1]&0xff)*wght[8])/(wght[4]+wght[5]+wght[7]+wght[8]));
 else 
  for(int cc=0;cc<ccount;cc++)rslt[cc][0]=r0[cc][0];

//---------------------------------------- AW-1 ------------------------------------------------------------------------------------------------------------------
if(rnd.nextInt()<lev)
     for(int cc=0;cc<ccount;cc++)rslt[cc][aw-1]=(byte)(((r0[cc][aw-2]&0xff)*wght[3]+(r0[cc][aw-1]&0xff)*wght[4]+(r0[cc][aw+aw-2]&0xff)*wght[6]+(r0[cc][aw+aw-1]&0xff)*wght[7])/(wght[3]+wght[4]+wght[6]+wght[7]));
  else 
   for(int cc=0;cc<ccount;cc++)rslt[cc][aw-1]=r0[cc][aw-1];

//---------------------------------------- arrLength-1 ------------------------------------------------------------------------------------------------------------------
if(rnd.nextInt()<lev)
  for(int cc=0;cc<ccount;cc++)rslt[cc][arrLength-1]=(byte)(((r0[cc][arrLength-aw-2]&0xff)*wght[0]+(r0[cc][arrLength-1-aw]&0xff)*wght[1]+(r0[cc][arrLength-2]&0xff)*wght[3]+(r0[cc][arrLength-1]&0xff)*wght[4])/(wght[0]+wght[1]+wght[3]+wght[4]));
 else 
  for(int cc=0;cc<ccount;cc++)rslt[cc][arrLength-1]=r0[cc][arrLength-1];

//---------------------------------------- arrLength-aw ------------------------------------------------------------------------------------------------------------------
if(rnd.nextInt()<lev)
  for(int cc=0;cc<ccount;cc++)rslt[cc][arrLength-aw]=(byte)(((r0[cc][arrLength-aw-aw]&0xff)*wght[1]+(r0[cc][arrLength-aw-aw+1]&0xff)*wght[2]+(r0[cc][arrLength-aw]&0xff)*wght[4]+(r0[cc][arrLength-aw+1]&0xff)*wght[5])/(wght[1]+wght[2]+wght[4]+wght[5]));
 else 
  for(int cc=0;cc<ccount;cc++)rslt[cc][arrLength-aw]=r0[cc][arrLength-aw];


//---------------------------------------- r0 <- rslt ------------------------------------------ shift ------------------------------------------------------------------------

   r0=rslt;
   // новый буфер, чтобы следующий проход не читал уже перезаписанные точки
   rslt=new byte[ccount][arrLength];
}


     long t3=ATools.timens();

   // СБОР ИЗОБРАЖЕНИЯ --------------------------------------------------------------------------------------------------------------------------------------

   AImage result  = new AImage(aw, ah, src.getColorMode());
   // With weight 0 no pass runs and r0 still holds the source samples, so the result is an
   // unblurred copy.
   for(int cc=0;cc<src.getComponentCount(); cc++ ) 
     {
     result.writeComponent(r0[cc],cc);
     }

   long t4=ATools.timens();
   
       if(AlviRexSection.debugLevel>=1)
         ATools.println("~~randomBlur"+
                        ": "+toS((double)(t2-t1)/1000000.0,3)+" ms image to array  "+
                        ""+toS((double)(t3-t2)/1000000.0,3)+" ms bluring "+
                        ""+toS((double)(t4-t3)/1000000.0,3)+"ms array to image "+
                        " ("+toS((double)(t3-t2)/src.size()/Math.max(weight,1)/1000.0,3)+" mcs/pixel)");

  return result;
  }



 /**
  * Integer weights scaled by 4096. For radius 1 (sigma about 0.300) this gives {17, 4340, 17}.
  * Only the ratios matter, because callers divide by the sum.
  */
 private static int[] makeLineGauss(int sx, double sigmaX)
   {  
   int result[]=new int[sx];

   int ii=0;
   double c1=1.0/(sigmaX*Math.PI);
   double cx=-0.5/(sigmaX*sigmaX); 
 
   // Runs from -sx/2 to sx/2, which fills exactly sx entries only when sx is odd. Every caller
   // passes 1+2*k.
   for(int j0=-sx/2; j0<=sx/2;j0++)
      result[ii++]= (int)(c1*Math.exp((j0*j0)*cx) * 4096 );

   return result;
   }





 
  /**
   Размытие методом умножения на одномерный гауссиан с последующим сложением<BR>
   РЕАЛИЗОВАНА ТОЛЬКО ДЛЯ ИЗОБРАЖЕНИЙ ЦВЕТОВОЙ МОДЕЛИ BYTE_RGB и BYTE_GRAY<br>
   
   @param image исходное изображение<br>
   @param radius радиус размытия, пиксели<br>
   @return размытое изображение
  */

 public static AImage gaussianBlur (AImage image, float radius /* =2 */) { 
  AImage src = image;


  // Returns src itself, not a copy, and leaves it unconverted.
  if(radius< 0.0001)return src;

  int imW=src.getWidth();
  int imH=src.getHeight();

  // The cast applies to radius before doubling. Radius 2.7 gives width 5. Any radius below 1 gives
  // width 1, a one-tap kernel, so the output equals the input.
  int imFW=1+(int)radius*2;
  int imFH=1+(int)radius*2;

    if(Tools.isImageColor(src))src=src.recolor("RGB8");
    else if(Tools.isImageBinary(src))src=src.recolor("s8");

    long t1=ATools.timens();
    AImage tmp = new AImage(imW, imH, src.getColorMode());

// ----------------- gaussian kernel ----------------------------------------------------------------

    int[] gaussR = makeLineGauss(imFW, radius/3.329042969);
    // summG is the divisor wherever the whole kernel fits inside the row or column.
    int summG=0;
    for(int i=0;i<gaussR.length;i++)summG+=gaussR[i];

// -------------------------------------- for horizontal lines ------------------------------------------

long t2=ATools.timens();
long t3=ATools.timens();

// Pixels with x in [x0, xl] have the whole kernel inside the row and need no bounds test. Near the
// edges, the weights that fall outside are dropped and the sum is renormalised by num.
int x0=imFW/2,y0=imFH/2;;// begins of the kerner from start point during calculations
int xl=imW-x0-1, yl=imH-y0-1;

//============== SOURCE IMAGE =======horizontal lines ================================================================================================

  for(int c=0;c<tmp.getComponentCount(); c++ ) 
    { 
    byte[] data= src.readComponent(c);      

  //  РАБОТА С ДАННЫМИ ---------------------------------------------

    byte[] restmp=new byte[src.size()];

    int dx, ofst,num,sum;

    int ofs=0; 

    for(int y=0;y<imH;y++)
      for(int x=0;x<imW;x++,ofs++)
        
        if(x>=x0 && x<=xl)
          {
              for(sum=0,dx=-x0,ofst=0;dx<=x0;dx++,ofst++)
                  sum+=(data[ofs+dx]&0xff)*gaussR[ofst];
                    
              restmp[ofs]=(byte)(sum/summG);
          }
        else
          {
          for(sum=num=0,dx=-x0, ofst=0;dx<=x0;dx++,ofst++)
           if(x+dx<0 || x+dx>=imW);
             else
               {
               sum+=(data[ofs+dx]&0xff)*gaussR[ofst];
               num+=gaussR[ofst];
               }
          restmp[ofs]=(byte)(sum/num);
          }

// buffer is ready restmp[src.size()]

// ================== TEMP IMAGE ====================================================================================================================================

  int dy,cy;
  byte[] result=new byte[src.size()];

  for(int x=0;x<imW;x++)
    for(int y=0,ofs1=x;y<imH;y++,ofs1+=imW)
      if(y>=y0 && y<=yl)
            {   
            // cy starts y0 rows above and steps one row per kernel entry.
            for(sum=0,ofst=0,cy=ofs1+(-y0)*imW;ofst<gaussR.length; ofst++,cy+=imW)
              sum+=(restmp[cy]&0xff)*gaussR[ofst];
             result[ofs1]=(byte)(sum/summG);
            }
        else
            {
          for(sum=num=0,dy=-y0, ofst=0,cy=ofs1+dy*imW;dy<=y0;dy++,ofst++,cy+=imW)
           if(y+dy<0 || y+dy>=imH);
             else
               {
               sum+=(restmp[cy]&0xff)*gaussR[ofst];
               num+=gaussR[ofst];
               }
          result[ofs1]=(byte)(sum/num);
            }

   tmp.writeComponent(result,c);

  } // components cycle

  long t4=ATools.timens();

   return tmp; 

  }     






 /**
   Размытие в движении вдоль прямой (Linear Motion Blur): каждая точка усредняется по точкам отрезка заданной длины и направления.
   
  <p class="text">Параметры фильтра хранятся в массиве displace в виде повторяющихся пар dXdY, dXdY, dXdY ... <br>
  Рассчитанные смещения откладываются от эталонной точки</p>

   РЕАЛИЗОВАНА ТОЛЬКО ДЛЯ ИЗОБРАЖЕНИЙ ЦВЕТОВОЙ МОДЕЛИ BYTE_RGB и BYTE_GRAY<br>
   
   @param image исходное изображение<br>
   @param length длина проходимой точкой траектории, пиксели<br>
   @param angle 'угол поворота' шаблона, градусы<br>
   @param symmetric true - точка проходит симметрично относительно начальной точки
   @return размытое изображение
  */


public static AImage linearMotionBlur (AImage image, float length /* =10 */, float angle /* =0 */, boolean symmetric /* =false */) { 
  AImage src = image;
           
 double ang=angle/180.0*Math.PI;
 double ca=Math.cos(ang);
 double sa=Math.sin(ang);
 double  px=length*ca;
 double py=length*sa;
 int d;
 
 int[] displace;

// Steps one pixel along the longer axis so the trail has no gaps. Length 10 at 30° gives x offsets
// 0..8 and y offsets 0,1,1,2,2,3,3,4,4.
if(Math.abs(px)>= Math.abs(py))// Ordinate by abcsisa
 {
  long dx=Math.round(px);
  double dy=py/dx;
  displace=new int [(int)(Math.abs(dx)*2)];
  d=0;
  // Centres the segment on the pixel. Length 5 at 0° gives offsets -2..2 instead of 0..4.
  if(symmetric)d=-(int)Math.abs(dx)/2;
  for(int x=0; x<Math.abs(dx);x++){
                              int xy=x+d;
                              displace[x*2]=dx>0?xy:-xy; 
                              displace[x*2+1]=(int)Math.round(dy*xy);
                                  }
 }
else //  abscisa by ordinate
 {
  long dy=Math.round(py);
  double dx=px/dy;
  displace=new int [(int)(Math.abs(dy)*2)];
  d=0;
  if(symmetric)d=-(int)Math.abs(dy)/2;
  for(int y=0; y<Math.abs(dy);y++){
                              int xy=y+d;
                              displace[y*2]=(int)Math.round(dx*xy); 
                              displace[y*2+1]=dy>0?xy:-xy;
                                 }
 }

   int imW=src.getWidth();
   int imH=src.getHeight();

   if(Tools.isImageColor(src))src=src.recolor("RGB8");
   else if(Tools.isImageBinary(src))src=src.recolor("s8");
  
   AImage result  = new AImage(imW, imH, src.getColorMode());

   for(int c=0;c<src.getComponentCount(); c++ )
    {  
    byte[] inData= src.readComponent(c); 
    byte[] outData= new byte[inData.length];

    int y, x, dsum, dnum;

    for(int pos, i=0;i<inData.length;i++)
     {
     y=i/imW;
     x=i-y*imW;   
     dsum=0; dnum=0;
     for(int j=0;j<displace.length/2;j++)
       {
        // Each output pixel averages the source at its own index minus each displacement.
        pos=i-(imW*displace[j*2+1]+displace[j*2]);     
        if(pos<0 || pos>=inData.length || x-displace[j*2]<0 || x-displace[j*2]>=imW) continue;
        dsum+=inData[pos]&0xff; dnum++;
       }
     // Length below 0.5 rounds to an empty offset table, so every output sample becomes 0.
     outData[i]=dnum==0 ? (byte)0x00 : (byte)(dsum/dnum);
     }

    result.writeComponent(outData,c); 

    }
    return result;   
  }  

 


 /**
  Вращение
  Адаптивный выбор R на котором применяется формула alfa получается в основниии payma = asin(h/R)

   РЕАЛИЗОВАНА ТОЛЬКО ДЛЯ ИЗОБРАЖЕНИЙ ЦВЕТОВОЙ МОДЕЛИ BYTE_RGB и BYTE_GRAY<br>
   
   @param image исходное изображение<br>
   @param angle угол вращения, градусы<br>
   @return размытое изображение
   
  */
 
//========================================================================= Вращение =========================================================================================================================

public static AImage rotationBlur (AImage image, float angle /* =5 */) { 
  AImage src = image;

 double ang=angle/180.0*Math.PI; //  radian

 // Returns src itself for angles under 0.1°.
 if(Math.abs(angle)<0.1)return src;    
 
 byte sign=(byte)(int)(angle/Math.abs(angle));

 int cen_x=src.getWidth()/2;

 int cen_y=src.getHeight()/2;

     int w=Math.max(src.getWidth()-cen_x,cen_x);
     int h=Math.max(src.getHeight()-cen_y,cen_y);

  // R reaches the farthest corner from the centre, so rings up to R+1 cover the whole image.
  int R=(int)Math.sqrt(w*w+h*h);

int n=(int)(20.0*ang*R+2.0);
double theta=(ang)/(double)(n-1);
double offset=theta*(double)(n-1)/2.0;

// minR is the distance from the centre to the nearest edge, minus half a pixel.
double minR=Math.min(cen_x,(src.getWidth()-cen_x));
minR=Math.min(minR,(src.getHeight()-cen_y));
minR=Math.min(minR,cen_y)-0.5;

   if(Tools.isImageColor(src))src=src.recolor("RGB8");
   else if(Tools.isImageBinary(src))src=src.recolor("s8");

// ----------------------------------------- get parameters of the filter --------------------------------------------------------------------------------------
   int imW=src.getWidth();
   int imH=src.getHeight();
 
   AImage result  = new AImage(imW, imH, src.getColorMode());

// image processing cycle =============================================================================================

  for(int c=0;c<src.getComponentCount(); c++ )
    {  
    byte[] inData= src.readComponent(c); 
    byte[] outData= new byte[inData.length];
  
    double  fi, xs,ys,sinalfa,cosalfa, xst;
    int x,y,ofs,i;
    int scount,count, summ, numm, p;
    byte[] pnts,respnts, test;  
    int[] ofsts;

//=----------------- Cycles by r: r=0.1; r<=R+1; r+=0.6 --------------- 

for (double r = 0.1; r <= R+1; r += 0.6)
  { 
//  Признак принадлежности к изображению хранится в test[].
//  Test[i]==0 if point outside of the image

//  right boundary for the kernel radal "s"

  double alfa=Math.asin(0.6/r)*sign;
  // For r below 0.6 the asin argument exceeds 1 and alfa is NaN. (int)NaN is 0, so scount and
  // count both become 1 and the circle is a single sample. At r=0.1 that sample is the centre
  // pixel. At r=10 and angle 10°, alfa is about 0.060 rad, so scount=3 and count=105.
  scount=Math.abs((int)(ang/alfa))+1;
  count=Math.abs((int)(2.0*Math.PI/alfa))+1;

  pnts=new byte[count+scount];
  respnts=new byte[count];
  test=new byte[count+scount];   
  ofsts=new int[count];

// element0 -> centre(cen_x, cen_y)  ,  right boundary (fi+ang)
  fi=0.0;
  xs=(r)*ATools.cos(fi); ys=(r)*ATools.sin(fi); // start point

sinalfa=ATools.sin(alfa); cosalfa=ATools.cos(alfa);

  for(i=0;i<count;i++)
    {
    x=(int)cen_x+(int)Math.round(xs);
    y=(int)cen_y+(int)Math.round(ys);
    if(x<0 || x>=imW || y<0 || y>=imH)test[i]=0;// Point lies outside of the image!
    else
     {
     ofs= y*imW+x;
     ofsts[i]=ofs;// я запоминаю где лежала точка
     test[i]=1;
     pnts[i]= inData[ofs];// set pixel data
     }
     fi+=alfa; // radian
     xst=xs;
     // Rotates the sample vector by alfa with the precomputed sine and cosine instead of
     // evaluating trigonometry per point. The sign of alfa sets the direction.
     xs=xs*cosalfa+ys*sinalfa;
     ys=-xst*sinalfa+ys*cosalfa;
    }    

//  radial segments by R 

    summ=0;numm=0; 
    // начало окружности дублируется в конец для скользящего окна
    System.arraycopy(pnts,0,pnts,count,scount);
    System.arraycopy(test,0,test,count,scount);

  // Circles no larger than minR lie wholly inside the image. Their test flags are then all 1 and
  // the plain mean over scount below is exact. Beyond minR, only points flagged inside are
  // counted.
  if(r>minR)
    { // circle have boundary

    // сумма для первой точки
    for(p=0;p<scount;p++)
      {        
      summ+=(test[p]==1)? (pnts[p]&0xff) : 0;   
      numm+=test[p];
      }

    // Sliding window over the circle. respnts[i] is the mean of samples i..i+scount-1, the arc
    // ahead of point i. On the last step p is count+scount-1, the last slot of pnts.
    for(i=0,p=scount; i<count;i++,p++) 
      {
      respnts[i]=(numm>0)? (byte)(summ/numm) : (byte)0x00;
      // Points outside the image were never written into the freshly allocated pnts, so they stay
      // 0. Subtracting and adding them unconditionally leaves summ unchanged.
      summ-=(pnts[i]&0xff);  numm-=test[i];// вычитаем пиксел который перстает участвовать
      numm+=test[p];  summ+=(pnts[p]&0xff);//  добавляем пиксел который вступает
      }
    }
  else  
    {
    summ=0;  for(p=0;p<scount;p++) summ+=pnts[p]&0xff;     

    for(i=0,p=scount; i<count;i++,p++)  
      {
      respnts[i]=(byte)(summ/scount);
      summ-=(pnts[i]&0xff);  summ+=(pnts[p]&0xff);
      }
    }

  // ------------------------------ put results to image----------------------------------------

for(i=0;i<count;i++) 
  {
  // A pixel reached by several rings or steps keeps the value written last. A pixel no sample
  // rounds onto stays 0.
  if(test[i]==1)outData[ofsts[i]]=respnts[i];
  }
     
  }// R-radial segments ---------------------------------


result.writeComponent(outData,c); // remember image data

}// components


return result;

}






/**
 Размытие радиальное (Raidal Blur). Может использоваться так же для эмисии.
 
 РЕАЛИЗОВАНА ТОЛЬКО ДЛЯ ИЗОБРАЖЕНИЙ ЦВЕТОВОЙ МОДЕЛИ BYTE_RGB и BYTE_GRAY<br>
 
  @param image исходное изображение<br>
  @param length длина проходимой точкой траектории, пиксели<br>      
  @return размытое изображение<br>
*/
public static AImage radialMotionBlur (AImage image, int length /* =10 */) { 
  AImage src = image;
    
  double f=0.02; // радиальный коэффициент
   
  int imW=src.getWidth();
  int imH=src.getHeight();

  int cen_x=imW/2,cen_y=imH/2;
  int x,y,i, summ, numm;
  int xx, yy;
  byte[] inData, outData;
    
    
   if(Tools.isImageColor(src))src=src.recolor("RGB8");
   else if(Tools.isImageBinary(src))src=src.recolor("s8");
  
   AImage result  = new AImage(imW, imH, src.getColorMode());
    
   for (int comp=0; comp<src.getComponentCount(); comp++)
     {
     inData= src.readComponent(comp); // copy of image data from image
     outData= new byte[inData.length];

     for(int j=0;j<inData.length;j++)
       {
       y=j/imW; x=j-y*imW; // x and y currents
       summ=0; numm=0; 
       for(i=0 ;i<length;i++)
         {
          // Samples lie outward from the centre at 1, 1.02, 1.04… times the distance. With length
          // 10, a pixel 100 px from the centre averages points from 100 to 118 px out. The centre
          // pixel only samples itself.
          xx=cen_x+(int)((x-cen_x)*(1.0+f*i)); yy=cen_y+(int)((y-cen_y)*(1.0+f*i));
          if(yy<0 || yy>=imH || xx<0 || xx>=imW)continue;
          summ+=toI(inData[yy*imW+xx]);  numm++;
          }
        // Step i=0 always hits the pixel itself. numm is therefore 0 only when length is 0 or
        // less, and then the source sample is copied.
        outData[j] = (numm>0) ? (byte)(summ/numm) : inData[j]; 
       }  
        result.writeComponent(outData,comp);
      }
      return result; 
    }





   
}
