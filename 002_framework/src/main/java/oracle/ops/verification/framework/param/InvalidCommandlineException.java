/*
 * A checked exception that carries only a message; parseNativeArguments declares it for
 * command-line arguments it cannot accept.
 */
package oracle.ops.verification.framework.param;

public class InvalidCommandlineException extends Exception
{
    public InvalidCommandlineException(String msg)
    {
        super(msg);
    }
}
