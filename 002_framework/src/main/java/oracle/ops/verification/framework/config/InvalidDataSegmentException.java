/*
 * Signals verification data that failed to load or lacks a requested segment.
 */
package oracle.ops.verification.framework.config;

public class InvalidDataSegmentException extends Exception
{
    public InvalidDataSegmentException(String msg)
    {
        super(msg);
    }
}
