package oracle.ops.mgmt.operation.ha;

import oracle.ops.mgmt.operation.OperationResult;

/**
 * The outcome of a resource manager command.
 */
public class HAOperationResult extends OperationResult
{
    public HAOperationResult(int status, String[] output, String error)
    {
        super(status, output, error);
    }

    /** The standard output as one text. */
    public String getOutputSingle()
    {
        StringBuffer sb = new StringBuffer();
        String[] out = getOutput();
        for (int i = 0; out != null && i < out.length; i++)
            sb.append(i == 0 ? "" : "\n").append(out[i]);
        return sb.toString();
    }

    /** The standard output, then the standard error. */
    public String getOutputAll()
    {
        String err = getError();
        return getOutputSingle() + (err == null || err.length() == 0 ? "" : "\n" + err);
    }
}
