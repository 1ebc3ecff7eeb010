/*
 * Adds nothing to AbstractDataItem; forwards the pair and both file names.
 */
package dorlavik.frame.print;

final class VetoingDataItem
  extends AbstractDataItem
{
  public VetoingDataItem (PrintUtility.ObjectAndKey oak, String inputFile, String outputFile)
  {
    super (oak, inputFile, outputFile);
  }
}
