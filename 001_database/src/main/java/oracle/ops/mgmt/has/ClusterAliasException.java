/*
 * Failure of a cluster alias call, carrying only a message.
 */
package oracle.ops.mgmt.has;

public class ClusterAliasException extends Exception
{
    public ClusterAliasException(String msg)
    {
        super(msg);
    }
}
