/*
 * Checked exception for service-level failures, with a message and an optional cause.
 */
package oracle.ops.mgmt.database;

public class OracleServiceException extends Exception
{
    public OracleServiceException(String msg)
    {
        super(msg);
    }

    public OracleServiceException(String msg, Throwable cause)
    {
        super(msg, cause);
    }
}
