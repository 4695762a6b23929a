/*
 * Wraps one operation so it can be executed on any thread and its result read afterwards.
 */
package oracle.ops.mgmt.command;

import oracle.ops.mgmt.operation.Operation;
import oracle.ops.mgmt.operation.OperationResult;

/**
 * Runs an operation on this node; it may run again.
 */
public class LocalCommand
{
    private Operation       m_operation;
    /**
     * Null until execute first runs; each later run replaces it.
     */
    private OperationResult m_result;

    public LocalCommand(Operation operation)
    {
        m_operation = operation;
    }

    public void execute()
    {
        m_result = m_operation.run();
    }

    public OperationResult getOperationResult()
    {
        return m_result;
    }

    public Operation getOperation()
    {
        return m_operation;
    }
}
