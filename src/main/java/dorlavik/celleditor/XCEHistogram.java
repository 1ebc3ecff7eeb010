/*
 * Adds nothing to XCEGraph; an XML type named Histogram reaches XCEGraph's behaviour through this
 * class name in SCellEditorTools.fromString.
 */
package dorlavik.celleditor;

public class XCEHistogram extends XCEGraph
{
  
}
