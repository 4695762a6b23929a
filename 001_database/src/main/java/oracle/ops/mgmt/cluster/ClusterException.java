/*
 * Checked exception for failures of cluster commands, carrying only a message.
 */
package oracle.ops.mgmt.cluster;

public class ClusterException extends Exception
{
    public ClusterException(String msg)
    {
        super(msg);
    }
}
