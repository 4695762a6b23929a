package oracle.ops.verification.framework.command;

import oracle.ops.mgmt.command.util.RemoteExecCommand;
import oracle.ops.verification.framework.engine.Result;
import oracle.ops.verification.framework.util.VerificationUtil;

/**
 * Runs the helper program on a node with the given request and reads its envelope: whether the
 * request ran, its verification code and its value.
 */
public class VerificationCommand extends RemoteExecCommand
{
    private Result m_result = new Result(0);
    private String m_output = "";
    private int    m_vfyCode = -1;

    /**
     * env is not used: the helper runs with the node's login environment.
     */
    public VerificationCommand(String nodeName, String[] args, String[] env)
    {
        super(VerificationUtil.getHelperPath(), args, env, nodeName, null, null, null);
    }

    public void setArgs(String[] args)
    {
        m_args = args;
    }

    public String getNodeName()
    {
        return getNode();
    }

    /**
     * True when the helper ran the request, whatever the check found; getVfyCode and getOutput
     * then tell that.
     */
    public boolean execute()
    {
        super.execute();
        String out = VerificationUtil.strArr2List(getCommandResult().getResultString(), "\n");
        boolean ran = VerificationUtil.fetchExecResult(out);
        try
        {
            m_vfyCode = Integer.parseInt(VerificationUtil.fetchVerificationResult(out));
        }
        catch (NumberFormatException e)
        {
            m_vfyCode = -1;
        }
        String value = VerificationUtil.fetchVerificationValue(out);
        m_output = value == null ? "" : value;
        m_result.setStatus(ran && m_vfyCode == 0 ? 1 : 2);
        if (!ran)
            m_result.addErrorInfo("The helper could not run on node " + getNode());
        return ran;
    }

    public Result getResult()
    {
        return m_result;
    }

    /** The value the helper returned; never null. */
    public String getOutput()
    {
        return m_output;
    }

    /** The helper's verification code, -1 when none could be read. */
    public int getVfyCode()
    {
        return m_vfyCode;
    }
}
