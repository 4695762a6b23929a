/*
 * Signals that something to be created exists already; ClusterAlias.create declares it.
 */
package oracle.ops.mgmt.has;

public class AlreadyExistsException extends Exception
{
    public AlreadyExistsException(String msg)
    {
        super(msg);
    }
}
