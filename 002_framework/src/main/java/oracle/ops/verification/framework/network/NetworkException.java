/*
 * The checked exception that the network checks throw, carrying a message.
 */
package oracle.ops.verification.framework.network;

public class NetworkException extends Exception
{
    public NetworkException(String msg)
    {
        super(msg);
    }
}
