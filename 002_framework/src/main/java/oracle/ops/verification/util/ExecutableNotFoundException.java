/*
 * A checked exception that carries nothing but its message.
 */
package oracle.ops.verification.util;

public class ExecutableNotFoundException extends Exception
{
    public ExecutableNotFoundException(String msg)
    {
        super(msg);
    }
}
