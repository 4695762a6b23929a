/*
 * Failure to build or run a resource manager operation, carrying only a message.
 */
package oracle.ops.mgmt.operation.ha;

public class HAOperationException extends Exception
{
    public HAOperationException(String msg)
    {
        super(msg);
    }
}
