package oracle.ops.mgmt.database;

/**
 * The resource manager does not know the state of a resource.
 */
public class HAResourceStateUnknownException extends Exception
{
    public HAResourceStateUnknownException()
    {
        super("The state of the resource is unknown.");
    }
}
