/*
 * Runs rank-based morphology operations on an AImage by handing each one to a named procedure
 * executed by a system environment (ASysEnv), not by computing pixels here. Each operation has two
 * static overloads. The short overload fetches the current environment from ASystem.getEnv() and
 * forwards its arguments unchanged to the overload that takes an explicit ASysEnv. That overload
 * creates a procedure named "AImageRank." plus the operation name, stores each argument under a
 * fixed key, and runs it through ASysProcTools.execAndGetObject. It then casts the object stored
 * under "result" to AImage. The class keeps no fields, so calls share no state here.
 */
package tornetro.lib;

import tornetro.ASysEnv;
import tornetro.ASysProc;
import tornetro.ASysProcTools;
import tornetro.ASystem;

/**
 Class for several rank morphology image algorithms
 */
public class AImageRank {
   
//[stat]---------------------------------------------------------------------  
   
    /**
     Standard rank algorithm.
     */
    public static AImage stat(AImage image,
        String pattern, double percentile,
        AImage imageB,
        double multiplier
    ) {
        // The environment is looked up again on every call, so the one current at call time is
        // used. Percentile and multiplier stay doubles until the explicit-environment overload
        // narrows them to float.
        return stat(ASystem.getEnv(),image,pattern,percentile,imageB,multiplier);
    }
    
//[rank]---------------------------------------------------------------------  
   
    /**
     Rank algorithm.
     */
    public static AImage rank(AImage image,
        String pattern,
        AImage imageB,
        double multiplier
    ) {
        // Forwards with the same argument order as the env overload; unlike stat, rank carries no
        // percentile.
        return rank(ASystem.getEnv(),image,pattern,imageB,multiplier);
    }
    
//[mean]---------------------------------------------------------------------
    
    /**
     Mean filter.
     */
    public static AImage mean(AImage image,
        String pattern,
        int defaultIntensity,
        AImage imageL,
        AImage imageH
    ) {
        // defaultIntensity is passed through as an int and is never converted on the way to the
        // procedure.
        return mean(ASystem.getEnv(),image,pattern,defaultIntensity,imageL,imageH);
    }
    
//[dilation]---------------------------------------------------------------------
    
    public static AImage dilation(AImage image,
        String pattern,
        double level,
        AImage imageL,
        AImage imageH
    ) {
        // Every overload from dilation through openRank shares this same signature of pattern,
        // level, imageL and imageH. Only the method called differs.
        return dilation(ASystem.getEnv(),image,pattern,level,imageL,imageH);
    }
    
//[erosion]---------------------------------------------------------------------
    
    public static AImage erosion(AImage image,
        String pattern,
        double level,
        AImage imageL,
        AImage imageH
    ) {
        // Same forwarding as dilation; only the target overload differs.
        return erosion(ASystem.getEnv(),image,pattern,level,imageL,imageH);
    }
    
//[close]---------------------------------------------------------------------
    
    public static AImage close(AImage image,
        String pattern,
        double level,
        AImage imageL,
        AImage imageH
    ) {
        // Delegates to close(ASysEnv, ...), which builds a procedure named "AImageRank.close".
        return close(ASystem.getEnv(),image,pattern,level,imageL,imageH);
    }
    
//[open]-----------------------------------------------------------------------
    
    public static AImage open(AImage image,
        String pattern,
        double level,
        AImage imageL,
        AImage imageH
    ) {
        // Delegates to open(ASysEnv, ...), which builds a procedure named "AImageRank.open".
        return open(ASystem.getEnv(),image,pattern,level,imageL,imageH);
    }
    
//[cut]-----------------------------------------------------------------------
        
    public static AImage cut(AImage image,
        String pattern,
        double level,
        AImage imageL,
        AImage imageH
    ) {
        // Delegates to cut(ASysEnv, ...) with the arguments in the same order.
        return cut(ASystem.getEnv(),image,pattern,level,imageL,imageH);
    }
    
//[localContrast]-----------------------------------------------------------------------
        
    public static AImage localContrast(AImage image,
        String pattern,
        double level,
        double contrast,
        int defaultIntensity,
        AImage imageL,
        AImage imageH
    ) {
        // The only forwarder with both level and contrast plus defaultIntensity. All seven
        // arguments keep their order in the delegated call.
        return localContrast(ASystem.getEnv(),
            image,pattern,level,contrast,defaultIntensity,imageL,imageH);
    }
    
//[gradientInt]-----------------------------------------------------------------------
        
    public static AImage gradientInt(AImage image,
        String pattern,
        double level,
        AImage imageL,
        AImage imageH
    ) {
        // Forwards to gradientInt(ASysEnv, ...); the arguments are not checked here.
        return gradientInt(ASystem.getEnv(),image,pattern,level,imageL,imageH);
    }
    
//[gradientExt]-----------------------------------------------------------------------
        
    public static AImage gradientExt(AImage image,
        String pattern,
        double level,
        AImage imageL,
        AImage imageH
    ) {
        // Forwards to gradientExt(ASysEnv, ...) with the current environment.
        return gradientExt(ASystem.getEnv(),image,pattern,level,imageL,imageH);
    }
    
//[gradientHigh]-----------------------------------------------------------------------
        
    public static AImage gradientHigh(AImage image,
        String pattern,
        double level,
        AImage imageL,
        AImage imageH
    ) {
        // Forwards to gradientHigh(ASysEnv, ...) with the current environment.
        return gradientHigh(ASystem.getEnv(),image,pattern,level,imageL,imageH);
    }
    
//[gradientLow]-----------------------------------------------------------------------
        
    public static AImage gradientLow(AImage image,
        String pattern,
        double level,
        AImage imageL,
        AImage imageH
    ) {
        // Forwards to gradientLow(ASysEnv, ...) with the current environment.
        return gradientLow(ASystem.getEnv(),image,pattern,level,imageL,imageH);
    }
    
//[gradientBeucher]-----------------------------------------------------------------------
        
    public static AImage gradientBeucher(AImage image,
        String pattern,
        double level,
        AImage imageL,
        AImage imageH
    ) {
        // Forwards to gradientBeucher(ASysEnv, ...) with the current environment.
        return gradientBeucher(ASystem.getEnv(),image,pattern,level,imageL,imageH);
    }
    
//[rankIncDec]-----------------------------------------------------------------------
        
    public static AImage rankIncDec(AImage image,
        String pattern,
        double level,
        AImage imageL,
        AImage imageH
    ) {
        // Forwards to rankIncDec(ASysEnv, ...) with the current environment.
        return rankIncDec(ASystem.getEnv(),image,pattern,level,imageL,imageH);
    }
    
//[closeRank]-----------------------------------------------------------------------
        
    public static AImage closeRank(AImage image,
        String pattern,
        double level,
        AImage imageL,
        AImage imageH
    ) {
        // Forwards to closeRank(ASysEnv, ...) with the current environment.
        return closeRank(ASystem.getEnv(),image,pattern,level,imageL,imageH);
    }
    
//[openRank]-----------------------------------------------------------------------
        
    public static AImage openRank(AImage image,
        String pattern,
        double level,
        AImage imageL,
        AImage imageH
    ) {
        // Forwards to openRank(ASysEnv, ...) with the current environment.
        return openRank(ASystem.getEnv(),image,pattern,level,imageL,imageH);
    }
    
//%1 stat -----------------------------------------------------------------------
    public static AImage stat(ASysEnv env, AImage image,
        String pattern, double percentile,
        AImage imageB,
        double multiplier
    ) {
        // The procedure name is the class name, a dot and the operation name. Every
        // explicit-environment overload below follows this pattern.
        final ASysProc proc = env.newProcedure("AImageRank.stat");
        // Arguments are stored by key on the procedure object. The key strings, not the Java
        // parameter names, are what the procedure receives.
        proc.setArgObject("image",image);
        proc.setArgString("pattern",pattern);
        // The double is narrowed to float, keeping about seven significant digits. For example,
        // 0.123456789 becomes roughly 0.12345679, so finer precision passed by a caller is lost
        // here.
        proc.setArgFloat("percentile",(float)percentile);
        // imageB is passed as a plain object, just like image.
        proc.setArgObject("imageB",imageB);
        // multiplier is narrowed to float in the same way as percentile.
        proc.setArgFloat("multiplier",(float)multiplier);
       
        // The output is read under the key "result". A null result casts to null without error. A
        // non-AImage object makes the cast throw ClassCastException.
        return (AImage)ASysProcTools.execAndGetObject(env,proc,"result");
    }
    
//%1 rank ---------------------------------------------------------------------------
    
    public static AImage rank(ASysEnv env, AImage image,
        String pattern,
        AImage imageB,
        double multiplier
    ) {
        // Builds the same arguments as stat minus "percentile", under the procedure name
        // "AImageRank.rank".
        final ASysProc proc = env.newProcedure("AImageRank.rank");
        proc.setArgObject("image",image);
        proc.setArgString("pattern",pattern);
        proc.setArgObject("imageB",imageB);
        // Same float narrowing of multiplier as in stat.
        proc.setArgFloat("multiplier",(float)multiplier);
       
        // The result is unpacked by the same key and cast as in stat.
        return (AImage)ASysProcTools.execAndGetObject(env,proc,"result");        
      
    }
    
//%1 mean ---------------------------------------------------------------------------
    
    public static AImage mean(ASysEnv env, AImage image,
        String pattern,
        int defaultIntensity,
        AImage imageL,
        AImage imageH
    ) {
        // The mean procedure takes an integer defaultIntensity in place of a level value.
        final ASysProc proc = env.newProcedure("AImageRank.mean");
        proc.setArgObject("image",image);
        proc.setArgString("pattern",pattern);
        // Sent with setArgInt, so the value reaches the procedure without the float narrowing used
        // for level or contrast.
        proc.setArgInt("defaultIntensity",defaultIntensity);
        // imageL and imageH are added under their own keys after the scalar arguments. Every
        // overload that takes them stores them last.
        proc.setArgObject("imageL", imageL);
        proc.setArgObject("imageH", imageH);
       
        // Returns the "result" object cast to AImage.
        return (AImage)ASysProcTools.execAndGetObject(env,proc,"result");       
       
    }
    
//%1 dilation ---------------------------------------------------------------------------
    
    public static AImage dilation(ASysEnv env, AImage image,
        String pattern,
        double level,
        AImage imageL,
        AImage imageH
    ) {
        // From here to openRank, each overload sets the same five keys: image, pattern, level,
        // imageL, imageH. Only the procedure name changes.
        final ASysProc proc = env.newProcedure("AImageRank.dilation");
        proc.setArgObject("image",image);
        proc.setArgString("pattern",pattern);
        // level is narrowed to float. A value such as 0.5 converts exactly, while 0.1 becomes the
        // nearest float, about 0.100000001.
        proc.setArgFloat("level",(float)level);
        proc.setArgObject("imageL", imageL);
        proc.setArgObject("imageH", imageH);
       
        // Returns the dilation output read from "result".
        return (AImage)ASysProcTools.execAndGetObject(env,proc,"result");  
    }
    
//%1 erosion ---------------------------------------------------------------------------
    
    public static AImage erosion(ASysEnv env, AImage image,
        String pattern,
        double level,
        AImage imageL,
        AImage imageH
    ) {
        // Same argument layout as dilation, under the procedure name "AImageRank.erosion".
        final ASysProc proc = env.newProcedure("AImageRank.erosion");
        proc.setArgObject("image",image);
        proc.setArgString("pattern",pattern);
        proc.setArgFloat("level",(float)level);
        proc.setArgObject("imageL", imageL);
        proc.setArgObject("imageH", imageH);
       
        // Returns the erosion output read from "result".
        return (AImage)ASysProcTools.execAndGetObject(env,proc,"result");  
    }
    
//%1 close ---------------------------------------------------------------------------
    
    public static AImage close(ASysEnv env, AImage image,
        String pattern,
        double level,
        AImage imageL,
        AImage imageH
    ) {
        // Same argument layout as dilation, under "AImageRank.close".
        final ASysProc proc = env.newProcedure("AImageRank.close");
        proc.setArgObject("image",image);
        proc.setArgString("pattern",pattern);
        proc.setArgFloat("level",(float)level);
        proc.setArgObject("imageL", imageL);
        proc.setArgObject("imageH", imageH);
       
        // Returns the close output read from "result".
        return (AImage)ASysProcTools.execAndGetObject(env,proc,"result");  
    }
    
//%1 open ---------------------------------------------------------------------------
    
    public static AImage open(ASysEnv env, AImage image,
        String pattern,
        double level,
        AImage imageL,
        AImage imageH
    ) {
        // Same argument layout as dilation, under "AImageRank.open".
        final ASysProc proc = env.newProcedure("AImageRank.open");
        proc.setArgObject("image",image);
        proc.setArgString("pattern",pattern);
        proc.setArgFloat("level",(float)level);
        proc.setArgObject("imageL", imageL);
        proc.setArgObject("imageH", imageH);
       
        // Returns the open output read from "result".
        return (AImage)ASysProcTools.execAndGetObject(env,proc,"result");  
    }
    
//%1 cut ---------------------------------------------------------------------------
    
    public static AImage cut(ASysEnv env, AImage image,
        String pattern,
        double level,
        AImage imageL,
        AImage imageH
    ) {
        // Same argument layout as dilation, under "AImageRank.cut".
        final ASysProc proc = env.newProcedure("AImageRank.cut");
        proc.setArgObject("image",image);
        proc.setArgString("pattern",pattern);
        proc.setArgFloat("level",(float)level);
        proc.setArgObject("imageL", imageL);
        proc.setArgObject("imageH", imageH);
       
        // Returns the cut output read from "result".
        return (AImage)ASysProcTools.execAndGetObject(env,proc,"result");  
    }
    
//%1 localContrast ---------------------------------------------------------------------------
    
    public static AImage localContrast(ASysEnv env, AImage image,
        String pattern,
        double level,
        double contrast,
        int defaultIntensity,
        AImage imageL,
        AImage imageH
    ) {
        // Sets the widest argument set in the class: two floats, one int and three images.
        final ASysProc proc = env.newProcedure("AImageRank.localContrast");
        proc.setArgObject("image",image);
        proc.setArgString("pattern",pattern);
        proc.setArgFloat("level",(float)level);
        // contrast is narrowed to float just like level. A double such as 1.25 survives exactly,
        // since it is a sum of powers of two.
        proc.setArgFloat("contrast",(float)contrast);
        // defaultIntensity keeps its int type, as in mean.
        proc.setArgInt("defaultIntensity",defaultIntensity);
        proc.setArgObject("imageL", imageL);
        proc.setArgObject("imageH", imageH);
       
        // Returns the local-contrast output read from "result".
        return (AImage)ASysProcTools.execAndGetObject(env,proc,"result");  
    }
    
//%1 gradientInt ---------------------------------------------------------------------------
    
    public static AImage gradientInt(ASysEnv env, AImage image,
        String pattern,
        double level,
        AImage imageL,
        AImage imageH
    ) {
        // Same five-key layout as dilation, under "AImageRank.gradientInt".
        final ASysProc proc = env.newProcedure("AImageRank.gradientInt");
        proc.setArgObject("image",image);
        proc.setArgString("pattern",pattern);
        proc.setArgFloat("level",(float)level);
        proc.setArgObject("imageL", imageL);
        proc.setArgObject("imageH", imageH);
       
        // Returns the gradientInt output read from "result".
        return (AImage)ASysProcTools.execAndGetObject(env,proc,"result");  
    }
    
//%1 gradientExt ---------------------------------------------------------------------------
    
    public static AImage gradientExt(ASysEnv env, AImage image,
        String pattern,
        double level,
        AImage imageL,
        AImage imageH
    ) {
        // Same five-key layout as dilation, under "AImageRank.gradientExt".
        final ASysProc proc = env.newProcedure("AImageRank.gradientExt");
        proc.setArgObject("image",image);
        proc.setArgString("pattern",pattern);
        proc.setArgFloat("level",(float)level);
        proc.setArgObject("imageL", imageL);
        proc.setArgObject("imageH", imageH);
       
        // Returns the gradientExt output read from "result".
        return (AImage)ASysProcTools.execAndGetObject(env,proc,"result");  
    }
    
//%1 gradientHigh ---------------------------------------------------------------------------
    
    public static AImage gradientHigh(ASysEnv env, AImage image,
        String pattern,
        double level,
        AImage imageL,
        AImage imageH
    ) {
        // Same five-key layout as dilation, under "AImageRank.gradientHigh".
        final ASysProc proc = env.newProcedure("AImageRank.gradientHigh");
        proc.setArgObject("image",image);
        proc.setArgString("pattern",pattern);
        proc.setArgFloat("level",(float)level);
        proc.setArgObject("imageL", imageL);
        proc.setArgObject("imageH", imageH);
       
        // Returns the gradientHigh output read from "result".
        return (AImage)ASysProcTools.execAndGetObject(env,proc,"result");  
    }
    
//%1 gradientLow ---------------------------------------------------------------------------
    
    public static AImage gradientLow(ASysEnv env, AImage image,
        String pattern,
        double level,
        AImage imageL,
        AImage imageH
    ) {
        // Same five-key layout as dilation, under "AImageRank.gradientLow".
        final ASysProc proc = env.newProcedure("AImageRank.gradientLow");
        proc.setArgObject("image",image);
        proc.setArgString("pattern",pattern);
        proc.setArgFloat("level",(float)level);
        proc.setArgObject("imageL", imageL);
        proc.setArgObject("imageH", imageH);
       
        // Returns the gradientLow output read from "result".
        return (AImage)ASysProcTools.execAndGetObject(env,proc,"result");  
    }
    
//%1 gradientBeucher ---------------------------------------------------------------------------
    
    public static AImage gradientBeucher(ASysEnv env, AImage image,
        String pattern,
        double level,
        AImage imageL,
        AImage imageH
    ) {
        // Same five-key layout as dilation, under "AImageRank.gradientBeucher".
        final ASysProc proc = env.newProcedure("AImageRank.gradientBeucher");
        proc.setArgObject("image",image);
        proc.setArgString("pattern",pattern);
        proc.setArgFloat("level",(float)level);
        proc.setArgObject("imageL", imageL);
        proc.setArgObject("imageH", imageH);
       
        // Returns the gradientBeucher output read from "result".
        return (AImage)ASysProcTools.execAndGetObject(env,proc,"result");  
    }
    
//%1 rankIncDec ---------------------------------------------------------------------------
    
    public static AImage rankIncDec(ASysEnv env, AImage image,
        String pattern,
        double level,
        AImage imageL,
        AImage imageH
    ) {
        // Same five-key layout as dilation, under "AImageRank.rankIncDec".
        final ASysProc proc = env.newProcedure("AImageRank.rankIncDec");
        proc.setArgObject("image",image);
        proc.setArgString("pattern",pattern);
        proc.setArgFloat("level",(float)level);
        proc.setArgObject("imageL", imageL);
        proc.setArgObject("imageH", imageH);
       
        // Returns the rankIncDec output read from "result".
        return (AImage)ASysProcTools.execAndGetObject(env,proc,"result");  
    }
    
//%1 closeRank ---------------------------------------------------------------------------
    
    public static AImage closeRank(ASysEnv env, AImage image,
        String pattern,
        double level,
        AImage imageL,
        AImage imageH
    ) {
        // Same five-key layout as dilation, under "AImageRank.closeRank".
        final ASysProc proc = env.newProcedure("AImageRank.closeRank");
        proc.setArgObject("image",image);
        proc.setArgString("pattern",pattern);
        proc.setArgFloat("level",(float)level);
        proc.setArgObject("imageL", imageL);
        proc.setArgObject("imageH", imageH);
       
        // Returns the closeRank output read from "result".
        return (AImage)ASysProcTools.execAndGetObject(env,proc,"result");  
    }
    
//%1 openRank ---------------------------------------------------------------------------
    
    public static AImage openRank(ASysEnv env, AImage image,
        String pattern,
        double level,
        AImage imageL,
        AImage imageH
    ) {
        // Same five-key layout as dilation, under "AImageRank.openRank".
        final ASysProc proc = env.newProcedure("AImageRank.openRank");
        proc.setArgObject("image",image);
        proc.setArgString("pattern",pattern);
        proc.setArgFloat("level",(float)level);
        proc.setArgObject("imageL", imageL);
        proc.setArgObject("imageH", imageH);
       
        // As everywhere in this class, the "result" object is cast to AImage. The cast throws only
        // when the returned object is some other type.
        return (AImage)ASysProcTools.execAndGetObject(env,proc,"result");  
    }
    
}
