/*
 * Declares one method, toXmlString, which implementers use to return a String.
 */
package tornetro.lib;

public interface RepresentableAsXml {
    public String toXmlString();
}
