/*
 * Failure of a native system query, carrying only its message.
 */
package oracle.ops.mgmt.nativesystem;

public class NativeException extends Exception
{
    public NativeException(String msg)
    {
        super(msg);
    }
}
