/*
 * Failure of a service operation, optionally wrapping the exception that caused it.
 */
package oracle.ops.mgmt.database;

public class ServiceException extends Exception
{
    public ServiceException(String msg)
    {
        super(msg);
    }

    public ServiceException(String msg, Throwable cause)
    {
        super(msg, cause);
    }
}
