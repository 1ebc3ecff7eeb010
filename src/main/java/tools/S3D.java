/*
 * Loads sphere records from a text file into one flat array of doubles, five values per record,
 * and exposes them either as Sphere views or as one column across all records. loadFromFile reads
 * the file twice: the first pass counts lines starting with the key so the array can be sized, and
 * the second parses each such line's semicolon-separated values into its five slots. A Sphere
 * holds only an index and reads the enclosing instance's array on every call.
 */
package tools;

import tornetro.APlugin;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.StringTokenizer;

public class S3D implements APlugin
{
  public static double[] loadFromFileValues(String fileName, int np) throws IOException
  {
    // np picks a column from 0 to 4; e.g. with 3 records the array has 15 values, and np=2 returns
    // the values at indices 2, 7 and 12.
    if (np<0 || np>=SPHERE_STEP)
      throw new IndexOutOfBoundsException();
    S3D s3d = loadFromFile(new File(fileName));
    double[] res = new double[s3d.sphereValues.length/SPHERE_STEP];
    for (int k = 0; k < res.length; k++)
    {
      res[k] = s3d.sphereValues[k*SPHERE_STEP + np];
    }
    return res;
  }


  /**
   * The argument is used directly as the array index that getX reads, and the other getters read
   * the next four indices.
   */
  public Sphere getSphere(int k)
  {
    return new Sphere(k);
  }


  public class Sphere
  {
    private Sphere(int offset)
    {
      this.offset = offset;
    }


    public double getX()
    {
      return sphereValues[offset+0];
    }



    public double getY()
    {
      return sphereValues[offset+1];
    }


    public double getR()
    {
      return sphereValues[offset+2];
    }


    public double getS1()
    {
      return sphereValues[offset+3];
    }


    public double getS2()
    {
      return sphereValues[offset+4];
    }
  
    private int offset;
  }



  public static S3D loadFromFile(File file) throws IOException
  {
    FileReader fr = new FileReader(file);
    try {
      S3D res = new S3D();
      LineNumberReader reader = new LineNumberReader(fr);
      int nSpheres = 0;
      for (String s = reader.readLine();s!=null;s = reader.readLine())
      {
        if (s.startsWith(SPHERE_KEY))
            nSpheres++;
      }
      res.sphereValues = new double[nSpheres*SPHERE_STEP];
      fr.close();
      reader = new LineNumberReader(fr = new FileReader(file));
      int k = 0;
      for (String s = reader.readLine();s!=null;s = reader.readLine())
      {
        if (s.startsWith(SPHERE_KEY))
        {
          // Text after the key has commas turned into decimal points and is split on semicolons;
          // e.g. "sphere=1,5;2;0,5" fills 1.5, 2.0 and 0.5, and the last two slots stay 0.0, while
          // fields past the fifth are ignored.
          StringTokenizer tokens = new StringTokenizer(s.substring(SPHERE_KEY_LEN).replace(',','.'),";");
          // a malformed number stops parsing of the rest of the line
          try {
            for (int j = 0; j < SPHERE_STEP&&tokens.hasMoreTokens(); j++)
            {
              String s1 = tokens.nextToken();
              res.sphereValues[k*SPHERE_STEP+j] = Double.parseDouble(s1);
            }
          } catch (NumberFormatException e) {}
          // k advances for every matching line, even one that failed to parse, so records stay
          // aligned with the count from the first pass.
          k++;
        }
      }
      return res;
    }
    finally {
      // fr now refers to the second reader; the first was closed before the re-open, and this runs
      // on success or exception.
      fr.close();
    }
  }


  private double[] sphereValues;

  private static String SPHERE_KEY = "sphere=";
  private static int SPHERE_KEY_LEN = SPHERE_KEY.length();
  private static int SPHERE_STEP = 5;
}
