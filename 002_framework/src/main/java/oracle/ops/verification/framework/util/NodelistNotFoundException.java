/*
 * Thrown by getNodelist and getStaticNodelist when no node list can be produced; it carries only a
 * message.
 */
package oracle.ops.verification.framework.util;

public class NodelistNotFoundException extends Exception
{
    public NodelistNotFoundException(String msg)
    {
        super(msg);
    }
}
