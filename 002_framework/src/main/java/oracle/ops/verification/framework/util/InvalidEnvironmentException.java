/*
 * A checked exception that carries only the message given by its thrower.
 */
package oracle.ops.verification.framework.util;

public class InvalidEnvironmentException extends Exception
{
    public InvalidEnvironmentException(String msg)
    {
        super(msg);
    }
}
