/*
 * A message-only exception that ParamManager.getInstance can throw; the callers shown here catch
 * it and fall back to false, null or a node-list error.
 */
package oracle.ops.verification.framework.param;

public class UninitializedParamManagerException extends Exception
{
    public UninitializedParamManagerException(String msg)
    {
        super(msg);
    }
}
