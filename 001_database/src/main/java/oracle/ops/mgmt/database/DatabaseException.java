/*
 * Checked exception for database-level failures; create and remove wrap registry errors in it.
 */
package oracle.ops.mgmt.database;

public class DatabaseException extends Exception
{
    public DatabaseException(String msg)
    {
        super(msg);
    }

    public DatabaseException(String msg, Throwable cause)
    {
        super(msg, cause);
    }
}
