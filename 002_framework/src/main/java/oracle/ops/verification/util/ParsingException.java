/*
 * A checked exception that holds only the message passed in.
 */
package oracle.ops.verification.util;

public class ParsingException extends Exception
{
    public ParsingException(String msg)
    {
        super(msg);
    }
}
