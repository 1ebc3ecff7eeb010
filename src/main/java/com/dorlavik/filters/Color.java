package com.dorlavik.filters;

import tornetro.APlugin;
import tornetro.lib.AImage;
import tornetro.lib.AImageTools;

/**
 * Class for extending <code>tornetro.lib.AImageTools</code>
 * class with color image operations.
 * It consists of some static methods.
 *
 * @see tornetro.lib.AImage
 * @see tornetro.lib.AImageTools
 */

public class Color implements APlugin {

    /**
    * Colorific (webshift colors).
    *
    * @param image input <code>AImage</code>
    * @param RMode			R part shift mode
    * @param RValue			R part weight
    * @param GMode			G part shift mode
    * @param GValue			G part weight
    * @param BMode			B part shift mode
    * @param BValue			B part weight
    * @return result image
    *
    * @see		#madColorificRGB
    * @see		#madColorificHLS
    */
    public static AImage madColorific(AImage image, byte RMode /* =1; enum[none]=0; enum[sine]=1; enum[cosine]=2 */, double RValue /* =1 */, byte GMode /* =2; enum[none]=0; enum[sine]=1; enum[cosine]=2 */, double GValue /* =1 */, byte BMode /* =0; enum[none]=0; enum[sine]=1; enum[cosine]=2 */, double BValue /* =1 */) {

        //first we need to know image dimensions:
        int imW = image.getWidth(),
            imH = image.getHeight();

        // next: convert to RGB8
        if (image.getColorMode() != "RGB8")
            image = image.recolor("RGB8");

        //now we will create (empty) result image (as it will be an RGB8 image) -
        AImage result = new AImage(imW, imH, "RGB8");

        //R G B components of result image. For now they are equal to input image components;
        //below we will modify each component separately using filterByTable
        AImage RComp = image.getComponent("R8");
        AImage GComp = image.getComponent("G8");
        AImage BComp = image.getComponent("B8");

        //(we generate *creative* colors modifying tables)

        byte[] RCompTbl = new byte[256],
               GCompTbl = new byte[256],
               BCompTbl = new byte[256];

        //modify for each value in each component:
        for (int j = 0; j < 256; j++) {

            // Each table entry j gives the new level for input level j. Mode 1 follows
            // 128*RValue*(1+sin((j/128+1)*PI)). With RValue 1, j=0 gives 128, j=64 gives 0, j=128
            // gives 128, and j=192 reaches 256, which Math.min caps at 255.
            switch (RMode) { //if mode for R part is 1 then use Sin
                case 1:  RCompTbl[j] = (byte) (Math.min( RValue * (128) * (1 + Math.sin(((j / (double) 128) + 1) * Math.PI)), 255)); break;

                // Mode 2 uses cosine over the same span. With RValue 1, j=0 gives 0, j=128 gives
                // 256, which is capped to 255, and levels near 255 fall back toward 0. So both
                // dark and bright input become dark.
                case 2:  //if mode for R part is 2 then use Cos
                    RCompTbl[j] = (byte) (Math.min( RValue * (128) * (1 + Math.cos(((j / (double) 128) + 1) * Math.PI)), 255)); break;

                // Any mode other than 1 or 2 keeps the identity table, so this component passes
                // through unchanged.
                default: //if isn't any mode then don't shift
                    RCompTbl[j] = (byte) j; break; }

            // Green and blue use the same two formulas as red, each with its own mode and weight.
            switch (GMode) {
                case 1:  GCompTbl[j] = (byte) (Math.min( GValue * (128) * (1 + Math.sin(((j / (double) 128) + 1) * Math.PI)), 255)); break;
                case 2:  GCompTbl[j] = (byte) (Math.min( GValue * (128) * (1 + Math.cos(((j / (double) 128) + 1) * Math.PI)), 255)); break;

                default: GCompTbl[j] = (byte) j; break; }

            switch (BMode) {
                case 1:  BCompTbl[j] = (byte) (Math.min( BValue * (128) * (1 + Math.sin(((j / (double) 128) + 1) * Math.PI)), 255)); break;
                case 2:  BCompTbl[j] = (byte) (Math.min( BValue * (128) * (1 + Math.cos(((j / (double) 128) + 1) * Math.PI)), 255)); break;

                default: BCompTbl[j] = (byte) j; break; }
        }

        //Now we have tables for each component shift - so modify the component:
        RComp = RComp.filterByTable(RCompTbl);
        GComp = GComp.filterByTable(GCompTbl);
        BComp = BComp.filterByTable(BCompTbl);

        //and set component to result
        result = AImageTools.setComponent(result, RComp, "R8");
        result = AImageTools.setComponent(result, GComp, "G8");
        result = AImageTools.setComponent(result, BComp, "B8");

        return result;
    }



    /**
    * Colorific - in RGB.<br>
    * Sends to 2 different colors (white and black).
    * Selects color zones of image.
    *
    * @param image input <code>AImage</code>
    * @param RFrequency			frequency for Red part
    * @param RValue			R part weight
    * @param GFrequency			frequency for Green part
    * @param GValue			G part weight
    * @param BFrequency			frequency for Blue part
    * @param BValue			B part weight
    * @return result image (RGB)
    *
    * @see		#madColorific
    * @see		#madColorificHLS
    */
    public static AImage madColorificRGB (AImage image, double RFrequency /* =1 */, double RValue /* =0 */, double GFrequency /* =2 */,
                                       double GValue /* =0 */, double BFrequency /* =3 */, double BValue /* =0 */) {
        //first we need to know image dimensions:
        int imW = image.getWidth(),
            imH = image.getHeight();

        // next: convert to RGB8
        if (image.getColorMode() != "RGB8")
            image = image.recolor("RGB8");

        //now we will create (empty) result image (as it will be an RGB8 image) -
        AImage result = new AImage(imW, imH, "RGB8");

        //R G B components of result image. For now they are equal to input image components;
        //below we will modify each component separately using filterByTable
        AImage RComp = image.getComponent("R8");
        AImage GComp = image.getComponent("G8");
        AImage BComp = image.getComponent("B8");

        //(we generate *creative* colors modifying tables)

        byte[] RCompTbl = new byte[256],
               GCompTbl = new byte[256],
               BCompTbl = new byte[256];

        //modify for each value in each component:
        for (int j=0;j<256;j++){
            // The input level is mapped to -1..1, multiplied by the frequency, then shifted by the
            // value read as degrees (value/180*PI radians). The sum lies in 0.5..255.5, so
            // truncation on the cast rounds it to 0..255. For example, frequency 0.5 and value 0
            // give j=0 -> 0 and j=255 -> 255, a rising S-curve, while value 180 flips it to fall
            // from 255 to 0.
            RCompTbl[j] = (byte) (127.5 * (1 + Math.sin((((j / 127.5) - 1) * RFrequency + RValue/180) * Math.PI)) + 0.5);
            GCompTbl[j] = (byte) (127.5 * (1 + Math.sin((((j / 127.5) - 1) * GFrequency + GValue/180) * Math.PI)) + 0.5);
            BCompTbl[j] = (byte) (127.5 * (1 + Math.sin((((j / 127.5) - 1) * BFrequency + BValue/180) * Math.PI)) + 0.5);
        }

        //Now we have tables for each component shift - so modify the component:
        RComp = RComp.filterByTable(RCompTbl);
        GComp = GComp.filterByTable(GCompTbl);
        BComp = BComp.filterByTable(BCompTbl);

        //and set component to result
        result = result.setComponent(RComp, "R8");
        result = result.setComponent(GComp, "G8");
        result = result.setComponent(BComp, "B8");

        return result;
    }

    /**
    * Colorific - in HSL.<br>
    * Bright areas are bright, dark areas are dark.<br>
    * Allows to colorific (create colors) where only white and black.<br>
    * (When madColorific isn't working).
    *
    * @param image input <code>AImage</code>
    * @param HFrequency			frequency for Hue part
    * @param HValue			H part weight
    * @param SFrequency			frequency for Saturation part
    * @param SValue			S part weight
    * @param LFrequency			frequency for L Light part
    * @param LValue			L part weight
    * @return result image
    *
    * @see		#madColorific
    * @see		#madColorificRGB
    */
    public static AImage madColorificHLS(AImage image, double HFrequency /* =1 */, double HValue /* =0 */, double LFrequency /* =2 */,
                                       double LValue /* =0 */, double SFrequency /* =3 */, double SValue /* =0 */){
        //first we need to know image dimensions:
        int imW = image.getWidth(),
            imH = image.getHeight();

        // next: convert to HLS8
        if (image.getColorMode() != "HLS8")
            image = image.recolor("HLS8");

        //now we will create (empty) result image (as it will be an HLS8 image) -
        AImage result = new AImage(imW, imH, "HLS8");

        //H L S components of result image. For now they are equal to input image components;
        //below we will modify each component separately using filterByTable
        AImage HComp = image.getComponent("H8");
        // Components are read as H, S, L, while the parameters come as H, L, S. Each table below
        // is built from its own frequency and value.
        AImage SComp = image.getComponent("S8");
        AImage LComp = image.getComponent("L8");

        //(we generate *creative* colors modifying tables)

        byte[] HCompTbl = new byte[256],
               SCompTbl = new byte[256],
               LCompTbl = new byte[256];

        //modify for each value in each component:
        for (int j=0;j<256;j++){
            // Hue levels 0..251 are mapped the same way, with 125.5 in place of 127.5. So j=0..251
            // spans -1..1 and the result stays within 0..251, while levels 252..255 pass through
            // unchanged.
            HCompTbl[j] = (j < 252) ? (byte) (125.5 * (1 + Math.sin((((j / 125.5) - 1) * HFrequency + HValue/180) * Math.PI)) + 0.5) : (byte)j;
            LCompTbl[j] = (byte) (127.5 * (1 + Math.sin((((j / 127.5) - 1) * LFrequency + LValue/180) * Math.PI)) + 0.5);
            SCompTbl[j] = (byte) (127.5 * (1 + Math.sin((((j / 127.5) - 1) * SFrequency + SValue/180) * Math.PI)) + 0.5);
        }

        //Now we have tables for each component shift - so modify the component:
        HComp = HComp.filterByTable(HCompTbl);
        LComp = LComp.filterByTable(LCompTbl);
        SComp = SComp.filterByTable(SCompTbl);

        //and set component to result
        result = result.setComponent(HComp, "H8");
        result = result.setComponent(LComp, "L8");
        result = result.setComponent(SComp, "S8");

        return result;
    }

    /**
    * Filter for getting maximum or least of red, green, blue components of color image.<br/>
    * or Maximum or least saturated colors.
    *
    * @param image <code>AImage</code>
    * @param	HoldMax		max or least pixels
    * @return		image with max or least RGB part.
    */
    public static AImage puredColors(AImage image, boolean HoldMax /* =true */) {

        //first we need to know image dimensions:
        int imW = image.getWidth(),
            imH = image.getHeight();

        //converion to RGB8
        if (image.getColorMode() != "RGB8")
            image = image.recolor("RGB8");

        //create an empty image
        AImage result = new AImage(imW, imH, "RGB8");

        // Each array holds one byte per pixel in the same order for R, G and B, so index j is the
        // same pixel in all three.
        byte[] RComp = image.getComponent("R8").readComponent(0),
               GComp = image.getComponent("G8").readComponent(0),
               BComp = image.getComponent("B8").readComponent(0);

        if(HoldMax){ //if want leave max color part
            // Each pixel is handled on its own, so the loop direction does not affect the result.
            for(int j=RComp.length-1; j>=0; j--){
                // compare as unsigned values 0..255
                int R = RComp[j] & 0xff,
                    G = GComp[j] & 0xff,
                    B = BComp[j] & 0xff;
                // Every component equal to the maximum survives, so ties keep several of them. For
                // example, (200, 200, 50) becomes (200, 200, 0), and a gray pixel stays unchanged.
                int max = Math.max(Math.max(R,G),B);
                if(R!=max) RComp[j] = 0;
                if(G!=max) GComp[j] = 0;
                if(B!=max) BComp[j] = 0;
            }
        }
        else { //if want leave least color part
            for(int j=RComp.length-1; j>=0; j--){
                int R = RComp[j] & 0xff,
                    G = GComp[j] & 0xff,
                    B = BComp[j] & 0xff;
                // Same rule with the minimum: (10, 10, 200) becomes (10, 10, 0).
                int min = Math.min(Math.min(R,G),B);
                if(R!=min) RComp[j] = 0;
                if(G!=min) GComp[j] = 0;
                if(B!=min) BComp[j] = 0;
            }
        }

      // Indexes 0, 1 and 2 receive R, G and B.
      result.writeComponent(RComp, 0);
      result.writeComponent(GComp, 1);
      result.writeComponent(BComp, 2);

      return result;
    }

    /**
    * Shifts red, green, blue components to different directions.
    *
    * @param image input image
    * @param XR			shift for Red component to X dimension
    * @param XG			shift for Green component to X dimension
    * @param XB			shift for Blue component to X dimension
    * @param YR			shift for Red component to Y dimension
    * @param YG			shift for Green component to Y dimension
    * @param YB			shift for Blue component to Y dimension
    * @return "rainbow" image (with shifted colors)
    */
    public static AImage rainbowShift (AImage image, int XR /* =5 */, int XG /* =0 */, int XB /* =-5 */, int YR /* =0 */, int YG /* =0 */, int YB /* =0 */)  {

        //first we need to know image dimensions:
        int imW = image.getWidth(),
            imH = image.getHeight();

        //if input image isn't RGB8 image, recolor it to RGB8
        if (image.getColorMode() != "RGB8")
            image=image.recolor("RGB8");

        //create an empty result image
        AImage result = new AImage(imW, imH, "RGB8");

        //get R,G,B components of input image
        byte[] RComp = image.getComponent("R8").readComponent(0),
               GComp = image.getComponent("G8").readComponent(0),
               BComp = image.getComponent("B8").readComponent(0);

        //create empty result R,G,B components
        byte[] RCompRes= new byte[imH * imW],
               GCompRes= new byte[imH * imW],
               BCompRes= new byte[imH * imW];

        //now shift R, G, B components:
        //shift R
        for (int j=0;j<imH*imW;j++) {
            //j = y*imW + x; => x = j - y*imW:
            int x, y, cx, cy, pos;
            // Recover pixel coordinates from the linear index: with imW 10, j 23 gives y 2 and x
            // 3. An empty image skips the loop, so this never divides by zero.
            y = j/imW;
            x = j - y*imW;
            //so, (x,y) is current pixel
            cx = x - XR;  cy = y - YR; pos = cy*imW+cx;// calculate x,y and position of the pixel from where to shift
            //it's possible only if cx and cy are in the range; otherwise set this pixel to 0
            if (cx >= 0 && cy >= 0 && cx < imW && cy < imH) {
                // Output (x, y) takes red from (x - XR, y - YR), so a positive XR moves red to the
                // right. With XR 2, x 5 reads source x 3, and columns 0 and 1 become 0. pos is
                // used only after the bounds check, since it can fall outside the array.
                RCompRes[j] = RComp[pos];
            }
            else RCompRes[j] = 0;
            //---the same for G & B---
            cx = x - XG;  cy = y - YG; pos = cy*imW+cx;
            // Green follows the same rule with its own offsets; each component is shifted
            // independently of the others.
            if (cx >= 0 && cy >= 0 && cx < imW && cy < imH) {
                GCompRes[j] = GComp[pos];
            }
            else GCompRes[j] = 0;

            // Blue likewise uses only XB and YB.
            cx = x - XB;  cy = y - YB; pos = cy*imW+cx;
            if (cx >= 0 && cy >= 0 && cx < imW && cy < imH) {
                BCompRes[j] = BComp[pos];
            }
            else BCompRes[j] = 0;
        }

        //we have all shifted components, so set them to result image:
        result.writeComponent(RCompRes, 0);
        result.writeComponent(GCompRes, 1);
        result.writeComponent(BCompRes, 2);
        //That's all

        return result; //return "rainbow" image :-)

    }


}
