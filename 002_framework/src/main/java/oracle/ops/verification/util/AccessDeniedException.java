/*
 * A checked exception that only carries the message it is given.
 */
package oracle.ops.verification.util;

public class AccessDeniedException extends Exception
{
    public AccessDeniedException(String msg)
    {
        super(msg);
    }
}
