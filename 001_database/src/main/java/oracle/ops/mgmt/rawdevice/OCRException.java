/*
 * A checked exception that carries only a message, raised by the registry's key operations.
 */
package oracle.ops.mgmt.rawdevice;

public class OCRException extends Exception
{
    public OCRException(String msg)
    {
        super(msg);
    }
}
