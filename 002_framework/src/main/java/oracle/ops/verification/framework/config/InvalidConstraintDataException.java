/*
 * Signals constraint data that is missing, malformed or of an unknown type.
 */
package oracle.ops.verification.framework.config;

public class InvalidConstraintDataException extends Exception
{
    public InvalidConstraintDataException(String msg)
    {
        super(msg);
    }
}
