/*
 * Checked exception signalling that a stage could not be set up.
 */
package oracle.ops.verification.framework.engine.stage;

public class StageInitException extends Exception
{
    public StageInitException(String msg)
    {
        super(msg);
    }
}
