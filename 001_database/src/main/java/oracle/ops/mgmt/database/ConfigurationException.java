/*
 * Checked exception for registry configuration errors, with an optional wrapped cause.
 */
package oracle.ops.mgmt.database;

public class ConfigurationException extends Exception
{
    public ConfigurationException(String msg)
    {
        super(msg);
    }

    public ConfigurationException(String msg, Throwable cause)
    {
        super(msg, cause);
    }
}
