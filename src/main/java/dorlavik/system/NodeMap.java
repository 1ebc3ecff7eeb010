/*
 * Looks up and stores nodes by Link, and is told when a node was modified.
 */
package dorlavik.system;

public interface NodeMap 
{
    Node getNode(Node.Link link);
    void putNode(Node.Link link, Node node);
    void modification(Node node);
}
