/*
 * Checked exception carrying only a message; Component.init wraps parameter-manager and node-list
 * failures in it.
 */
package oracle.ops.verification.framework.engine.component;

public class ComponentInitException extends Exception
{
    public ComponentInitException(String msg)
    {
        super(msg);
    }
}
