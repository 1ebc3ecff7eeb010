/*
 * Applies edge-driven distortions to images. Wind and shadow blend a colour ramp along image rows
 * past each detected edge. Blast copies an edge pixel over a random run to its right. Emboss
 * shades each pixel from a Sobel normal lit from an azimuth and elevation. Engrave turns column
 * strips into bars whose length follows brightness. The angle overloads of wind, blast and shadow
 * pad and rotate the image together with a same-sized mask, run the row worker on the rotated
 * arrays, then rotate back and crop, so row-wise work follows the requested angle.
 */
package com.dorlavik.filters;

import tornetro.APlugin;
import tornetro.lib.AImage;
import tornetro.lib.AImageTools;
import tornetro.lib.ATools;

import com.dorlavik.image.Tools;

import java.util.Random;

public class Distorts extends ATools implements APlugin
{ 	
	/**
	 * Holder for the static debug switch read by the wind and shadow routines.
	 */
	public static class AlviRexSection//технический класс для глобальных переменных
	{
		/**
		 * At 0 nothing is printed; at 1 or more wind and shadow print the milliseconds spent in
		 * each phase.
		 */
		public static int debugLevel=0;
	}
	/**
	 * The inputs are differences (pixel EdgeLength to the right minus current pixel). Mode 0
	 * negates them so only drops count, mode 2 takes magnitudes so any change counts, and any
	 * other mode (such as 1) keeps the sign so only rises count. The sum is tested against
	 * 3*Threshold, i.e. a mean above Threshold per channel: -20,-15,-10 with threshold 10 is an
	 * edge in mode 0 (45>30) but not in mode 1 (-45).
	 */
	private static boolean isEdge(int DR,int DG,int DB,byte mode,int Threshold)
	{
		//Функция определения границы
		switch(mode)
		{
			case 0: 
				DR=-DR;
				DG=-DG;
				DB=-DB;
				break;
			case 2:
				DR=Math.abs(DR);
				DG=Math.abs(DG);
				DB=Math.abs(DB);
				break;
		}
		return DR+DG+DB>3*Threshold;
	}
	/**
	 * Single-channel form of isEdge with the same three modes, comparing against Threshold itself
	 * rather than three times it.
	 */
	private static boolean isEdgeGray(int DC,byte mode,int Threshold)
	{
		//Функция определения границы
		switch(mode)
		{
			case 0: 
				DC=-DC;
				break;
			case 2:
				DC=Math.abs(DC);
				break;
		}
		return DC>Threshold;
	}
	/**
	 * Reverses the whole array; for a row-major image this flips both row order and pixel order, a
	 * 180° turn, and calling it twice restores the input, e.g. {1,2,3} becomes {3,2,1}.
	 */
	private static byte[] invert(byte[] data)//переворот порядка байтов
	{
		byte[] res=new byte[data.length];
		for (int i=data.length-1,j=0;j<data.length;j++,i--) res[j]=data[i];
		return res;
	}
	
	//	-----------------------Wind-----------------------
	
	public static AImage wind(AImage image,byte edgeEffected,int threshold, int strength,byte[] mask)
	{
	   	// Row worker. For each masked pixel it compares the colour with the pixel EdgeLength to
	   	// the right; on an edge it blends a ramp into the following pixels, writing into the same
	   	// arrays it reads, so later positions in the row see already smeared colours. mask must be
	   	// indexed like the components.
	   	long t1=timens(); 	
	   	Random rnd=new Random();
	   	// Used both as the distance of the edge test and as the margin left at each end of the
	   	// smeared span.
	   	int EdgeLength=3;//Length==4?Length==5?
	   	int imW=image.getWidth();
	   	int imH=image.getHeight();
	   	if(image.getColorMode()!="RGB8") 
			image=image.recolor("RGB8");
	   	AImage result=new AImage(imW,imH,"RGB8");
	   	byte[] RComp=(byte[])image.getComponent("R8").readComponent(0);
	   	byte[] GComp=(byte[])image.getComponent("G8").readComponent(0);
	   	byte[] BComp=(byte[])image.getComponent("B8").readComponent(0);
	   	long t2=timens();
	   	for (int y=0;y<imH;y++)//для всех точек
	   	{
			// x stops EdgeLength short of the row end so j+EdgeLength stays in the same row.
			for (int x=0,j=imW*y;x<imW-EdgeLength;x++,j++)//для всех точек в строке с границей справа,не заденет
			{
				// Zero marks pixels outside the rotated frame in the angle overload.
				if (mask[j]==0) continue;
				int bR=(int)(RComp[j] & 255);//точка
				int bG=(int)(GComp[j] & 255);
				int bB=(int)(BComp[j] & 255);				
				int dR=(int)(RComp[j+EdgeLength] & 255)-bR;//перепад на 3
				int dG=(int)(GComp[j+EdgeLength] & 255)-bG;
				int dB=(int)(BComp[j+EdgeLength] & 255)-bB;
				if (isEdge(dR,dG,dB,edgeEffected,threshold))//если перепад,то переносим влево точку	
				{
					// About 3/8 of nextInt values exceed 2^29, so roughly 3 runs in 8 are short
					// (strength) and the rest long (4*strength); strength must be positive for
					// nextInt(bLength).
					int bLength=4*strength;//зона видимости и выдувания
			  		if (rnd.nextInt()>536870912) bLength=strength;
			  		int bVar = rnd.nextInt(bLength);//порог
			  		int bRs=bR;
			  		int bGs=bG;
			  		int bBs=bB;
			  		int dRs=dR;
			  		int dGs=dG;
			  		int dBs=dB;
					// Limits the span so the loop below covers bVar pixels, or fewer near the row
					// end. With bVar 7 far from the end, lbi is 13 and i runs j+3..j+9; with
					// x=imW-8, lbi is 8 and only two pixels are touched, the last read at i+3
					// being the row's final pixel.
					int lbi=Math.min(2*EdgeLength+bVar,imW-x);//видимость либо зона//не заденет
					// Keeps nsqr equal to k*(k+1) with k=n/2 remaining steps, so each step adds
					// dRlast*2/(k+1). For bVar 3 and a difference of 60 the increments are 30, 40
					// and 60 before clamping.
					int n=bVar*2;
					int nsqr=bVar*bVar+bVar;
					int dRlast=dR;
					int dGlast=dG;
					int dBlast=dB;
					int dx=0;
					for (int i=j+EdgeLength;i<j+lbi-EdgeLength;i++,dx++)
					{
						//если дальше все черное-все поровну делим между черным и светлым,иначе считываем как обычно
						if (!isEdge((int)((RComp[i] & 255)-bRs),(int)((GComp[i] & 255)-bGs),(int)((BComp[i] & 255)-bBs),edgeEffected,threshold)&&rnd.nextInt()>0) continue;
						bR+=dRlast*n/nsqr;
						bG+=dGlast*n/nsqr;
						bB+=dBlast*n/nsqr;
						// Clamped running colour weighted 2:1 over the current pixel: running 200
						// over 50 gives (400+50)/3 = 150.
						RComp[i]=(byte)((2*(bR<0?0:bR>255?255:bR)+(RComp[i] & 255))/3);
						GComp[i]=(byte)((2*(bG<0?0:bG>255?255:bG)+(GComp[i] & 255))/3);
						BComp[i]=(byte)((2*(bB<0?0:bB>255?255:bB)+(BComp[i] & 255))/3);
						// If the running colour still sees an edge ahead in either direction, that
						// difference becomes the new target and nsqr is reset to k*(k+1) for the
						// current n, keeping the invariant before the subtraction below.
						dR=(int)((RComp[i+EdgeLength] & 255)-bR);//перепад на 3
						dG=(int)((GComp[i+EdgeLength] & 255)-bG);
						dB=(int)((BComp[i+EdgeLength] & 255)-bB);
						if (isEdge(dR,dG,dB,(byte)2,threshold))
						{dRlast=dR;dGlast=dG;dBlast=dB;nsqr=(n*n)/4+(n/2);}
						nsqr-=n;
						n-=2;
					}
				}
			}
		}
		long t3=timens();
		result.writeComponent(RComp,0);
		result.writeComponent(GComp,1);
		result.writeComponent(BComp,2);
		long t4=timens();
		if (AlviRexSection.debugLevel>=1) {println("~~wind: "+toS((t2-t1)/1e6,3)+" ms image to array  "+toS((t3-t2)/1e6,3)+" ms winding "+toS((t4-t3)/1e6,3)+"ms array to image ");}
		return result;
	}
	
	//дефолт угла 
	public static AImage wind(AImage image, float angle /* =0 */,byte edgeEffected /* =2; enum[darkening]=0; enum[brightening]=1; enum[both]=2 */,int threshold /* =10 */,int strength /* =5 */)
	{
		long t1=timens();
		// The two extend calls, with a 180° turn between and after them, enlarge the frame by 4
		// pixels in each dimension and leave the image in its original orientation.
		AImage img=AImageTools.extend(image,image.sx()+2,image.sy()+2);
		img=AImageTools.rotate(img,180.0,true,"y:255");//фикс зоны
		img=AImageTools.extend(img,image.sx()+4,image.sy()+4);
		img=AImageTools.rotate(img,180.0,true,"y:255");
		// The mask starts filled and is rotated with the same angle and flag as the image but a
		// zero fill, so its nonzero pixels line up with pixels that came from the frame.
		AImage mask=new AImage(img.sx(),img.sy(),"s8","y:255");
		mask=AImageTools.rotate(mask,angle,false,"y:0");//свет
		img=AImageTools.rotate(img,angle,false,"y:255");//повернули
		long t2=timens();
		AImage result=wind(img,edgeEffected,threshold,strength,mask.getY().getBytes());
		long t3=timens();
		// Turning back by -angle and cropping a centred box of the input size: a 120-wide result
		// and 100-wide input give an x offset of 10.
		result=AImageTools.rotate(result,-angle,false,"y:255");
		result=AImageTools.crop(result,(result.sx()-image.sx())/2,(result.sy()-image.sy())/2,image.sx(),image.sy());
		long t4=timens();
		if (AlviRexSection.debugLevel>=1) {println("~~Extrawind: "+toS((t2-t1)/1e6,3)+" ms image preparing  "+toS((t3-t2)/1e6,3)+" ms winding "+toS((t4-t3)/1e6,3)+"ms image returning ");}
		return result;
	}
	
	//	-----------------------Blast-----------------------
	
	public static AImage blast(AImage image,byte direction,byte edgeEffected, int threshold, int strength,byte[] mask)
	{
	   	// For each masked pixel that forms an edge with the pixel EdgeLength to the right, copies
	   	// it over a run of bLength pixels starting at itself and skips past the run. Direction 1
	   	// reverses the arrays before and after, so runs go the other way.
	   	Random rnd=new Random();
	   	int EdgeLength=3;
	   	int imW=image.getWidth();
	   	int imH=image.getHeight();
	   	int imSize=image.size();
	   	if(image.getColorMode()!="RGB8") image=image.recolor("RGB8");
	   	AImage result=new AImage(imW,imH,"RGB8");
	   	byte[] RComp=(byte[])image.getComponent("R8").readComponent(0);//rgb
	   	byte[] GComp=(byte[])image.getComponent("G8").readComponent(0);
	   	byte[] BComp=(byte[])image.getComponent("B8").readComponent(0);
	   	if (direction==1)//вправо
	   	{
			RComp=invert(RComp);
			GComp=invert(GComp);
			BComp=invert(BComp);
		}
		for (int y=0;y<imH;y++)//для всех точек в кадре
		{
			for (int x=0,j=y*imW;x<imW-EdgeLength;x++,j++)//для всех точек в строке,не заденет
			{
				// Keeps j+EdgeLength inside the arrays as well as honouring the mask.
				if (j<0||j>=imSize-EdgeLength||mask[j]==0) continue;//не заденет
				int bR=(int)(RComp[j] & 255);//считываем точку
				int bG=(int)(GComp[j] & 255);
				int bB=(int)(BComp[j] & 255);
				int dR=(int)(RComp[j+EdgeLength] & 255)-bR;//смотрим какой перепад
				int dG=(int)(GComp[j+EdgeLength] & 255)-bG;
				int dB=(int)(BComp[j+EdgeLength] & 255)-bB;
				if (!isEdge(dR,dG,dB,edgeEffected,threshold)) continue;//если перепад не находим,выходим
				// weight<0 (about half) gives rFactor 3, 0..2^29 (about 1/8) gives 4, otherwise 5.
				int rFactor=5;//если перепад находим по вышеуказанному закону
				int weight=rnd.nextInt();
			    if (weight<0) rFactor=3;
			    else
					if (weight<536870912) rFactor=4;
				int bLength=0;//длина переноса
				// Cases fall through, so result r adds strength r+1 times: with strength 5, r in
				// 0..2 gives 5, 10 or 15. r=4 matches no case and leaves bLength 0, copying
				// nothing.
				switch (rnd.nextInt(rFactor))
				{
					case 3: bLength+=strength;
					case 2: bLength+=strength;
					case 1: bLength+=strength;
					case 0: bLength+=strength;
						break;
				}
				
				// Stops the run at the end of the current row.
				bLength=Math.min(bLength,imW-x);//если длина на пространство больше границы кадра
				for (int i=j;i<j+bLength;i++)//переносим точки вправо
				{
					RComp[i]=RComp[j];
					GComp[i]=GComp[j];
					BComp[i]=BComp[j];
				}
				// y and x are recomputed from j, so a run reaching the row end carries both loops
				// into the next row; the loop's own increment then adds one more pixel.
				j+=bLength;//двигаем итератор
				y=j/imW;
				x=j-y*imW;
			} 
		}
		if (direction==1)//вправо
	   	{
			RComp=invert(RComp);
			GComp=invert(GComp);
			BComp=invert(BComp);
		} 
		result.writeComponent(RComp,0);
		result.writeComponent(GComp,1);
		result.writeComponent(BComp,2);
		return result;
	}
	/**
	 * Same padding, rotation and crop as wind, but returns null when mask and image sizes differ,
	 * and always runs the worker in direction 0.
	 */
	public static AImage blast(AImage image, float angle /* =0 */,byte edgeEffected /* =2; enum[darkening]=0; enum[brightening]=1; enum[both]=2 */, int threshold /* =10 */, int strength /* =5 */)
	{
		AImage img=AImageTools.extend(image,image.sx()+2,image.sy()+2);
		img=AImageTools.rotate(img,180.0,true,"y:255");
		img=AImageTools.extend(img,image.sx()+4,image.sy()+4);
		img=AImageTools.rotate(img,180.0,true,"y:255");
		AImage mask=new AImage(img.sx(),img.sy(),"s8","y:255");
		mask=AImageTools.rotate(mask,angle,false,"y:0");
		img=AImageTools.rotate(img,angle,false,"y:255");
		if (mask.size()!=img.size()) return null;
		else{AImage result=AImageTools.rotate(blast(img,(byte)0,edgeEffected,threshold,strength,mask.getBytes()),-angle,false,"y:255");
		result=AImageTools.crop(result,(result.sx()-image.sx())/2,(result.sy()-image.sy())/2,image.sx(),image.sy());
		return result;}
	}
	
	//	-----------------------Emboss-----------------------
	//azimuth - точка азимута
	//elevation - элевации
	public static AImage emboss(AImage image,float azimuth /* =135 */, float elevation /* =45 */,float depth /* =3 */)
	{
		// Colour input is converted to HLS8 and only its L8 lightness is embossed and put back;
		// other input is embossed as grey.
		if(Tools.isImageColor(image))
		{
			image=image.recolor("HLS8");
			image=AImageTools.setComponent(image,EmbossGray(image.getComponent("L8"),azimuth,elevation,depth),"L8");
			return image;
		}
		else
		{
			return EmbossGray(image,azimuth,elevation,depth);
		}
	}
	/**
	 * Same shading as EmbossGray, computed from the red channel only. Function 1 scales each
	 * channel of the pixel by shade/256; any other value writes shade to all three channels.
	 */
	private static AImage EmbossColor(AImage arg,byte Function,double Azimuth,double Elevation,double Depth)
	{
		//Функция,обрабатывающая цветное изображение путем выделения границ
		Random Rand=new Random();
		// The light vector has length about 255.9, so a flat area (Nx=Ny=0) gets bg=Lz: 180 at
		// elevation 45, and no shade reaches 256.
		double pixelScale=255.9;
		int imW=arg.getWidth();
		int imH=arg.getHeight();
		if(arg.getColorMode()!="RGB8") arg=arg.recolor("RGB8");
		AImage result=new AImage(imW,imH,"RGB8");
		byte[] RComp=arg.readComponent(0);//rgb
	   	byte[] GComp=arg.readComponent(1);
	   	byte[] BComp=arg.readComponent(2);
	   	byte[] RCompRes=new byte[imH*imW];
	   	byte[] GCompRes=new byte[imH*imW];
	   	byte[] BCompRes=new byte[imH*imW];
	   	double Az=Azimuth*Math.PI/180;//в радианах азимут и элевация
	   	double El=Elevation*Math.PI/180;
	   	double Lx=Math.cos(Az)*Math.cos(El)*pixelScale;//вектор камеры
	   	double Ly=Math.sin(Az)*Math.cos(El)*pixelScale;
	   	double Lz=Math.sin(El)*pixelScale;
    	// Depth 3 gives Nz 680; a larger Depth lowers Nz, so the same slope tilts the normal
    	// further.
    	double Nz=2040/Depth;//нормализуем
    	double Nz2=Nz*Nz;
    	double NzLz=Nz*Lz;
    	double bg=Lz;
    	double NdotL;
    	int Nx,Ny,shade=0;
    	// The one-pixel border is skipped and stays 0 in the new result arrays.
    	for (int y=1;y<imH-1;y++)
		{
			for (int x=1,j=y*imW+x;x<imW-1;x++,j++)
			{
				int s1=toI(RComp[j-imW-1]);//по хорошему надо бы учесть на цвета,но пока просто
				int s2=toI(RComp[j-imW]);
				int s3=toI(RComp[j-imW+1]);
				int s4=toI(RComp[j-1]);
				int s6=toI(RComp[j+1]);
				int s7=toI(RComp[j+imW-1]);
				int s8=toI(RComp[j+imW]);
				int s9=toI(RComp[j+imW+1]);
				// Sobel responses of the 3x3 neighbourhood: a left column of 100 and right column
				// of 0 give Nx=400, Ny=0.
				Nx=(s1+2*s4+s7-s3-2*s6-s9);//получаем нормаль
 				Ny=(s7+2*s8+s9-s1-2*s2-s3);
				NdotL=Nx*Lx+Ny*Ly+NzLz;//умножаем ее на камеру
				if (Nx==0&&Ny==0) shade=(int)bg;//коэфф цветности
				else if (NdotL<0) shade=0;
				else shade=(int)(NdotL/Math.sqrt(Nx*Nx+Ny*Ny+Nz2));//a*b/|a|*|b|
				if (Function==1)
				{
					// Scales by shade/256: 200 with shade 128 becomes 100.
					RCompRes[j]=(byte)(toI(RComp[j])*shade>>8);
					GCompRes[j]=(byte)(toI(GComp[j])*shade>>8);//интенсивность компонентов в соответствии с этим пикселем
					BCompRes[j]=(byte)(toI(BComp[j])*shade>>8);
				}
				else
				{
					RCompRes[j]=(byte)shade;
					GCompRes[j]=(byte)shade;
					BCompRes[j]=(byte)shade;
				}
			}
		}
		result.writeComponent(RCompRes,0);
		result.writeComponent(GCompRes,1);
		result.writeComponent(BCompRes,2);
		return result;
	}
	
	/**
	 * Same light vector, normal and shade rule as EmbossColor on a single s8 channel; border
	 * pixels stay 0.
	 */
	private static AImage EmbossGray(AImage arg, double Azimuth,double Elevation,double Depth)
	{
		//Функция,обрабатывающая серое изображение путем выделения границ
		double pixelScale=255.9;
		int imW=arg.getWidth();
		int imH=arg.getHeight();
		if(arg.getColorMode()!="s8") arg=arg.recolor("s8");
		AImage result=new AImage(imW,imH,"s8");
		byte[] Comp=arg.readComponent(0);
	   	byte[] CompRes=new byte[imH*imW];
	   	double Az=Azimuth*Math.PI/180;//в радианах азимут и элевация
	   	double El=Elevation*Math.PI/180;
	   	double Lx=Math.cos(Az)*Math.cos(El)*pixelScale;//вектор камеры
	   	double Ly=Math.sin(Az)*Math.cos(El)*pixelScale;
	   	double Lz=Math.sin(El)*pixelScale;
    	double Nz=2040/Depth;//нормализуем
    	double Nz2=Nz*Nz;
    	double NzLz=Nz*Lz;
    	double bg=Lz;
    	double NdotL;
    	int Nx,Ny,shade=0;
    	for (int y=1;y<imH-1;y++)
		{
			for (int x=1,j=y*imW+x;x<imW-1;x++,j++)
			{
				int s1=toI(Comp[j-imW-1]);//по хорошему надо бы учесть на цвета,но пока просто
				int s2=toI(Comp[j-imW]);
				int s3=toI(Comp[j-imW+1]);
				int s4=toI(Comp[j-1]);
				int s6=toI(Comp[j+1]);
				int s7=toI(Comp[j+imW-1]);
				int s8=toI(Comp[j+imW]);
				int s9=toI(Comp[j+imW+1]);
				Nx=(s1+2*s4+s7-s3-2*s6-s9);//получаем нормаль
 				Ny=(s7+2*s8+s9-s1-2*s2-s3);
				NdotL=Nx*Lx+Ny*Ly+NzLz;//умножаем ее на камеру
				if (Nx==0&&Ny==0) shade=(int)bg;//коэфф цветности
				else if (NdotL<0) shade=0;
				else shade=(int)(NdotL/Math.sqrt(Nx*Nx+Ny*Ny+Nz2));//a*b/|a|*|b|
				CompRes[j]=(byte)shade;
			}
		}
		result.writeComponent(CompRes,0);
		return result;
	}
	
	//	-----------------------Engrave-----------------------
	
	public static AImage engrave(AImage image, double Height,boolean Limit)
	{
		// Splits each column into strips of Height rows, averages them, and lights the first rows
		// of the strip in proportion to brightness.
		int imW=image.getWidth();
		int imH=image.getHeight();
		int imCC=image.getComponentCount();
		// Inputs with more than two components are read as RGB; otherwise only component 0 is
		// used, and the G and B averages stay 0.
		if (imCC>2) image=image.recolor("RGB8");
		AImage result=new AImage(imW,imH,"s8");
		byte[] compR=(byte[])image.readComponent(0);
		byte[] compG=new byte[imH*imW];
		byte[] compB=new byte[imH*imW];
		if (imCC>2)
		{
			compG=(byte[])image.readComponent(1);
			compB=(byte[])image.readComponent(2);
		}
		int j=0;
		double inten=0;
		long averR=0;
		long averG=0;
		long averB=0;
		int count=0;
		int y_step=0;
		byte[] comp=new byte[imW*imH];
		int v=0;
		// Height is truncated to int for the strip step; the last strip is shortened to fit the
		// image.
		for (int y=0;y<imH;y+=(int)Height)
		{
			for (int x=0;x<imW;x++)
			{
				y_step=Math.min((int)Height,imH-y);
				averR=0;averG=0;averB=0;count=0;
				for (int i=y;i<y+y_step;i++)
				{
					j=imW*i+x;
					if(j>=0&&j<imW*imH)
					{
						averR+=(long)toI(compR[j]);
						if (imCC>2)
						{
							averG+=(long)toI(compG[j]);
							averB+=(long)toI(compB[j]);//в интеджер
						}
						count++;
					}
				} 
				if (count!=0)
				{
					averR=averR/count;
					averG=averG/count;
					averB=averB/count;
				}
				inten=0;
				// One component uses its average directly; otherwise the 0.3/0.59/0.11 luma
				// weights apply.
				if (imCC==1)
					inten=averR/254.0*Height;
				else
					inten=(averR*0.3+averG*0.59+averB*0.11+0.001)/254.0*Height;
				for (int i=y;i<y+y_step;i++)
				{
					// Offsets below inten become 255: Height 8 and average 127 give inten 4.0, so
					// offsets 0..3 are white and 4..7 black.
					v=(int)(inten>(i-y)?255:0);
					if (Limit)
					{
						// With Limit the first row of each strip is always white.
						v=(i-y==0?255:v);//sym to line
						v=(i-y==Height?0:v);//line to sym
					}
					j=imW*i+x;
					comp[j]=(byte)v;//в байт
				}
			}
		}
		result.writeComponent(comp,0);
		return result;
	}
	
	//	-----------------------Shadow-----------------------
	
	public static AImage shadow(AImage image,AImage mask,double angle,double size, int blur, double alfa)
	{
		
		// Shifts the mask by size along angle, blurs it with a circular mean of radius blur, and
		// darkens only pixels where the mask is 0 but the blurred shifted copy is not.
		double radians=(Math.PI*angle)/180.0;
		AImage buf=mask.shift((int)Math.round(size*Math.cos(radians)),(int)Math.round(size*Math.sin(radians)));
		String pattern="circle "+blur;
		buf=buf.recolor("s8").mean(pattern, 0,null,null);
		AImage result=image.copy();
    	int width=result.getWidth();
    	int height=result.getHeight();
    	if (result.getComponentCount()==3)
    	{
			if(!result.getColorMode().equals("RGB8"))
			result=result.recolor("RGB8");
			for(int row=0;row<height;row++)
			{
				for(int col=0;col<width;col++)
				{
					int base1=(255-buf.getPixel(0,col,row))&255;
					if (base1<255 && mask.getPixel(0,col,row)==0)
					{
						for(int cn=0;cn<3;cn++)
						{
							int base2=result.getPixel(cn,col,row)&255;
							// 255 minus the blurred mask is the shadow level, mixed toward the
							// original by alfa and never brighter than it: blur 200, pixel 180,
							// alfa 0.5 give 55+62.5, rounded to 118.
							int base3=Math.min(base2,(int)Math.round(base1+alfa*(base2-base1)));
							result.setPixel(cn,col,row, (byte)base3);
						}
					}
				}
			}
		}
		else
		{
			// Images without three components are treated as one channel; only component 0 is
			// shaded.
			for(int row=0;row<height;row++)
			{
				for(int col=0;col<width;col++)
				{
					int base1=(255-buf.getPixel(0,col,row))&255;
					if (base1<255 && mask.getPixel(0,col,row)==0)
					{
						int base2=result.getPixel(0,col,row)&255;
						int base3=Math.min(base2,(int)Math.round(base1+alfa*(base2-base1)));
						result.setPixel(0,col,row,(byte)base3);
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * Like the wind worker but reads the original arrays and writes copies, so smears do not feed
	 * on one another. Runs are exactly strength long, and no pixel is skipped at random.
	 */
	public static AImage shadow(AImage image,byte edgeEffected, int threshold, int strength,byte[] mask)
	{
	   	long t1=timens(); 	
	   	Random rnd=new Random();
	   	int EdgeLength=3;//Length==4?Length==5?
	   	int imW=image.getWidth();
	   	int imH=image.getHeight();
	   	if(image.getColorMode()!="RGB8") image=image.recolor("RGB8");
	   	AImage result=new AImage(imW,imH,"RGB8");
	   	byte[] RComp=(byte[])image.getComponent("R8").readComponent(0);
	   	byte[] GComp=(byte[])image.getComponent("G8").readComponent(0);
	   	byte[] BComp=(byte[])image.getComponent("B8").readComponent(0);
	   	byte[] RCompRes=new byte[image.size()];
	   	byte[] GCompRes=new byte[image.size()];
	   	byte[] BCompRes=new byte[image.size()];
		System.arraycopy(RComp,0,RCompRes,0,RCompRes.length);
		System.arraycopy(GComp,0,GCompRes,0,GCompRes.length);
		System.arraycopy(BComp,0,BCompRes,0,BCompRes.length);
	   	long t2=timens();
	   	for (int y=0;y<imH;y++)//для всех точек
	   	{
			for (int x=0,j=imW*y;x<imW-EdgeLength;x++,j++)//для всех точек в строке с границей справа
			{
				if (mask[j]==0) continue;
				int bR=(int)(RComp[j] & 255);
				int bG=(int)(GComp[j] & 255);//point RGB/HSL value
				int bB=(int)(BComp[j] & 255);				
				int dR=(int)(RComp[j+EdgeLength] & 255)-bR;
				int dG=(int)(GComp[j+EdgeLength] & 255)-bG;
				int dB=(int)(BComp[j+EdgeLength] & 255)-bB;//RGB\HSL spectrum
				if (isEdge(dR,dG,dB,edgeEffected,threshold))//dirt channel
				{
			  		int bLength=strength;// setting working borders
			  		int bVar=bLength;
			  		int bRs=bR;
			  		int bGs=bG;
			  		int bBs=bB;//we remember actual rgb
			  		int dRs=dR;
			  		int dGs=dG;
			  		int dBs=dB;//and spectrum
					int lbi=Math.min(2*EdgeLength+bVar,imW-x);//line borders,not layer
					// Step n adds n*den of the difference, and with den 2/(b*b+b) the steps sum to
					// the whole difference: strength 4 and 50 give 20, 15, 10, 5.
					double den=2.0/(bVar*bVar+bVar);//normalize
					int n=bVar;
					for (int i=j+EdgeLength;i<j+lbi-EdgeLength;i++)
					{
						bR+=(int)(dRs*n*den);
						bG+=(int)(dGs*n*den);
						bB+=(int)(dBs*n*den);
						RCompRes[i]=(byte)((2*(bR<0?0:bR>255?255:bR)+(RComp[i] & 255))/3);
						GCompRes[i]=(byte)((2*(bG<0?0:bG>255?255:bG)+(GComp[i] & 255))/3);
						BCompRes[i]=(byte)((2*(bB<0?0:bB>255?255:bB)+(BComp[i] & 255))/3);
						dR=(int)((RComp[i+EdgeLength] & 255)-bR);//same
						dG=(int)((GComp[i+EdgeLength] & 255)-bG);
						dB=(int)((BComp[i+EdgeLength] & 255)-bB);
						// On a new edge the target becomes the new difference and den is
						// recomputed from the current n.
						if (isEdge(dR,dG,dB,(byte)2,threshold))
						{
							den=2.0/(n*n+n);
							dRs=dR;
							dGs=dG;
							dBs=dB;//remember
						}
						n--;
					}
				}
			}
		}
		long t3=timens();
		result.writeComponent(RCompRes,0);
		result.writeComponent(GCompRes,1);
		result.writeComponent(BCompRes,2);
		long t4=timens();
		if (AlviRexSection.debugLevel>=1) {println("~~wind: "+toS((t2-t1)/1e6,3)+" ms image to array  "+toS((t3-t2)/1e6,3)+" ms winding "+toS((t4-t3)/1e6,3)+"ms array to image ");}
		return result;
	}
	
	/**
	 * Same padding, rotation, mask and crop as the angle form of wind, around the shadow worker.
	 */
	public static AImage shadow(AImage image, float angle,byte edgeEffected,int threshold,int strength)
	{
		long t1=timens();
		AImage img=AImageTools.extend(image,image.sx()+2,image.sy()+2);
		img=AImageTools.rotate(img,180.0,true,"y:255");
		img=AImageTools.extend(img,image.sx()+4,image.sy()+4);
		img=AImageTools.rotate(img,180.0,true,"y:255");
		AImage mask=new AImage(img.sx(),img.sy(),"s8","y:255");
		mask=AImageTools.rotate(mask,angle,false,"y:0");
		img=AImageTools.rotate(img,angle,false,"y:255");
		long t2=timens();
		AImage result=shadow(img,edgeEffected,threshold,strength,mask.getY().getBytes());
		long t3=timens();
		result=AImageTools.rotate(result,-angle,false,"y:255");
		result=AImageTools.crop(result,(result.sx()-image.sx())/2,(result.sy()-image.sy())/2,image.sx(),image.sy());
		long t4=timens();
		if (AlviRexSection.debugLevel>=1) {println("~~Extrawind: "+toS((t2-t1)/1e6,3)+" ms image to array  "+toS((t3-t2)/1e6,3)+" ms winding "+toS((t4-t3)/1e6,3)+"ms array to image ");}
		return result;
	}
}
