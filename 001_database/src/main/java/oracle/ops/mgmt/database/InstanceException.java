/*
 * Checked exception for instance-level failures; createInstance wraps registry errors in it.
 */
package oracle.ops.mgmt.database;

public class InstanceException extends Exception
{
    public InstanceException(String msg)
    {
        super(msg);
    }

    public InstanceException(String msg, Throwable cause)
    {
        super(msg, cause);
    }
}
