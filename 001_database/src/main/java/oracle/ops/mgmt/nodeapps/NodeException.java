/*
 * Failure of a node application query, carrying only its message.
 */
package oracle.ops.mgmt.nodeapps;

public class NodeException extends Exception
{
    public NodeException(String msg)
    {
        super(msg);
    }
}
