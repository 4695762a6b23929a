/*
 * Runs per-node checks through the verification helper and records one result per node in the
 * caller's result set. Most checks send a request through exec and let the ExecutionAnalyzer
 * singleton fill a Result from the answer. They then add that Result under the node and return
 * allPassed. Some checks parse the answer themselves, and user equivalence and OCR integrity use
 * other calls. Nodes are handled one after another in array order.
 */
package oracle.ops.verification.framework.global;

import java.util.Hashtable;

import oracle.ops.verification.framework.command.CheckOCRIntegrityCommand;
import oracle.ops.verification.framework.command.VerificationCommand;
import oracle.ops.verification.framework.config.PackageConstraint;
import oracle.ops.verification.framework.engine.Result;
import oracle.ops.verification.framework.engine.ResultSet;
import oracle.ops.verification.framework.nativesystem.ExecutionAnalyzer;
import oracle.ops.verification.framework.util.VerificationUtil;

/**
 * The checks that run on each node through the helper. Each puts one result per node into the
 * result set, and returns true when every node passed.
 */
public class GlobalExecution
{
    /**
     * Shared analyzer that turns helper output into a status and values on a Result.
     */
    private ExecutionAnalyzer m_analyzer = ExecutionAnalyzer.getInstance();

    public GlobalExecution()
    {
    }

    /** Runs the helper request on the node and returns its whole answer. */
    private static String exec(String node, String[] args)
    {
        // The third argument is null. The answer lines are joined with newlines into one string
        // for the fetch methods of VerificationUtil to parse.
        VerificationCommand cmd = new VerificationCommand(node, args, null);
        cmd.execute();
        return VerificationUtil.strArr2List(cmd.getCommandResult().getResultString(), "\n");
    }

    private static String[] request(String req, String arg)
    {
        // For example, ("-getgroup", "dba") gives {"-getgroup", "dba"} and ("-getmem", null) gives
        // {"-getmem"}.
        return arg == null ? new String[] {req} : new String[] {req, arg};
    }

    private static boolean allPassed(String[] nodes, ResultSet rs)
    {
        // A node absent from the set fails, as does any status other than 1, so a warning does not
        // pass.
        for (int i = 0; i < nodes.length; i++)
            if (rs.getResult(nodes[i]) == null || rs.getResult(nodes[i]).getStatus() != 1)
                return false;
        return true;
    }

    /**
     * User equivalence: a command runs on the node through the remote shell without a password.
     * It does not need the helper.
     */
    public boolean checkUserEquiv(String[] nodes, ResultSet rs)
    {
        for (int i = 0; i < nodes.length; i++)
            rs.addResult(nodes[i], VerificationUtil.isUserEquivalenceOnNode(nodes[i], false) ? 1 : 3);
        return allPassed(nodes, rs);
    }

    public boolean checkMemory(String[] nodes, long reqBytes, ResultSet rs)
    {
        for (int i = 0; i < nodes.length; i++)
        {
            // Created with status 0; the analyzer sets the final status from the answer and
            // reqBytes.
            Result r = new Result(0);
            m_analyzer.verifyMemory(exec(nodes[i], request("-getmem", null)), reqBytes, r);
            rs.addResult(nodes[i], r);
        }
        return allPassed(nodes, rs);
    }

    public boolean checkSwapSpace(String[] nodes, long reqBytes, ResultSet rs)
    {
        for (int i = 0; i < nodes.length; i++)
        {
            Result r = new Result(0);
            m_analyzer.verifySwapSpace(exec(nodes[i], request("-getswap", null)), reqBytes, r);
            rs.addResult(nodes[i], r);
        }
        return allPassed(nodes, rs);
    }

    public boolean checkArchitecture(String[] nodes, String arch, ResultSet rs)
    {
        for (int i = 0; i < nodes.length; i++)
        {
            Result r = new Result(0);
            m_analyzer.verifyArchitecture(exec(nodes[i], request("-getarch", null)), arch, r);
            rs.addResult(nodes[i], r);
        }
        return allPassed(nodes, rs);
    }

    public boolean checkOSVersion(String[] nodes, String version, ResultSet rs)
    {
        for (int i = 0; i < nodes.length; i++)
        {
            Result r = new Result(0);
            m_analyzer.verifyOSVersion(exec(nodes[i], request("-getosver", null)), version, r);
            rs.addResult(nodes[i], r);
        }
        return allPassed(nodes, rs);
    }

    /**
     * The kernel release of each node, which must be at least the given version; an empty
     * version only collects the releases.
     */
    public boolean checkKernelVersion(String[] nodes, String version, ResultSet rs)
    {
        for (int i = 0; i < nodes.length; i++)
        {
            Result r = new Result(0);
            String out = exec(nodes[i], request("-getkernelver", null));
            // If the helper did not run, the node gets 2 and an error note, and no version
            // comparison is made.
            if (!VerificationUtil.fetchExecResult(out))
            {
                r.addErrorInfo("Kernel version check failed");
                r.setStatus(2);
            }
            else
            {
                String actual = VerificationUtil.fetchVerificationValue(out).trim();
                r.addResultInfo(actual);
                // An empty version only records the release and gives 1. Otherwise the versions
                // are compared with "." as separator, and a result of 0 or more passes.
                boolean ok = version.length() == 0
                    || VerificationUtil.compareVersions(actual, version, ".") >= 0;
                r.setStatus(ok ? 1 : 3);
            }
            rs.addResult(nodes[i], r);
        }
        return allPassed(nodes, rs);
    }

    public boolean checkOSPatch(String[] nodes, String patch, ResultSet rs)
    {
        for (int i = 0; i < nodes.length; i++)
        {
            Result r = new Result(0);
            m_analyzer.verifyOSPatch(exec(nodes[i], request("-getpatches", null)), patch, r);
            rs.addResult(nodes[i], r);
        }
        return allPassed(nodes, rs);
    }

    public boolean checkPackage(String[] nodes, PackageConstraint con, ResultSet rs)
    {
        for (int i = 0; i < nodes.length; i++)
        {
            Result r = new Result(0);
            // The constraint's key data is the request argument, and the whole constraint goes to
            // the analyzer to judge.
            m_analyzer.verifyPackage(exec(nodes[i], request("-getpkg", con.getKeyData())), con, r);
            rs.addResult(nodes[i], r);
        }
        return allPassed(nodes, rs);
    }

    public boolean checkGroup(String[] nodes, String group, ResultSet rs)
    {
        for (int i = 0; i < nodes.length; i++)
        {
            Result r = new Result(0);
            m_analyzer.verifyGroupExistence(exec(nodes[i], request("-getgroup", group)), group, r);
            rs.addResult(nodes[i], r);
        }
        return allPassed(nodes, rs);
    }

    /**
     * Whether the user is in the group on each node; chkprim 1 asks for the primary group, 2 for
     * a secondary one, 0 for either.
     */
    public boolean checkUserInGroup(String[] nodes, String user, String group, int chkprim,
                                    ResultSet rs)
    {
        for (int i = 0; i < nodes.length; i++)
        {
            Result r = new Result(0);
            // The user's groups are requested from the node, and the analyzer decides membership
            // according to chkprim.
            m_analyzer.verifyUsrInGroup(exec(nodes[i], request("-getusrgroups", user)), user, group,
                                        chkprim, r);
            rs.addResult(nodes[i], r);
        }
        return allPassed(nodes, rs);
    }

    /** Whether the directory exists on each node: 1 when it does, 3 when it does not. */
    public boolean checkDirectory(String[] nodes, String dir, ResultSet rs)
    {
        for (int i = 0; i < nodes.length; i++)
        {
            // Runs test -d through the helper's run option; exit code 0 means the directory
            // exists.
            String out = exec(nodes[i], new String[] {"-runexe", "test -d " + dir});
            // 2 when the helper failed, 1 on exit code 0, and 3 otherwise.
            int status = !VerificationUtil.fetchExecResult(out) ? 2
                : "0".equals(VerificationUtil.fetchVerificationResult(out)) ? 1 : 3;
            rs.addResult(nodes[i], status);
        }
        return allPassed(nodes, rs);
    }

    public boolean checkKerParam(String[] nodes, String param, long reqVal, ResultSet rs)
    {
        for (int i = 0; i < nodes.length; i++)
        {
            Result r = new Result(0);
            // The parameter name is both the request argument and the key the analyzer checks
            // against reqVal.
            m_analyzer.verifyKerParam(exec(nodes[i], request("-getkernelparam", param)), param,
                                      reqVal, r);
            rs.addResult(nodes[i], r);
        }
        return allPassed(nodes, rs);
    }

    /**
     * The value of the registry key on each node; a missing key fails the node with an empty
     * value.
     */
    public boolean getRegKeyData(String[] nodes, String key, ResultSet rs)
    {
        for (int i = 0; i < nodes.length; i++)
        {
            Result r = new Result(0);
            // Only a node that failed with 3, meaning the key is missing, gets an empty value
            // added; a node with 2 gets none.
            if (!m_analyzer.verifySysParam(exec(nodes[i], request("-getregkey", key)), key, r)
                && r.getStatus() == 3)
                r.addResultInfo("");
            rs.addResult(nodes[i], r);
        }
        return allPassed(nodes, rs);
    }

    /** The free bytes at the location on each node, as a Long; an unreadable location gives 2. */
    public boolean getFreeSpace(String[] nodes, String location, ResultSet rs)
    {
        for (int i = 0; i < nodes.length; i++)
        {
            // Starts at 2, so any path that does not reach setStatus(1) leaves the node
            // unreadable.
            Result r = new Result(2);
            String out = exec(nodes[i], request("-getfreespace", location));
            if (VerificationUtil.fetchExecResult(out)
                && "0".equals(VerificationUtil.fetchVerificationResult(out)))
            {
                try
                {
                    // The trimmed value is parsed and stored as a Long; for example, an answer
                    // value "1048576\n" gives 1048576.
                    r.addResultInfo(Long.valueOf(VerificationUtil.fetchVerificationValue(out).trim()));
                    r.setStatus(1);
                }
                catch (NumberFormatException e)
                {
                    // A non-numeric value keeps status 2 and records the whole answer.
                    r.addErrorInfo("Unexpected free space value: " + out);
                }
            }
            else
                r.addErrorInfo("Free space could not be read at " + location);
            rs.addResult(nodes[i], r);
        }
        return allPassed(nodes, rs);
    }

    public boolean checkDaemonLiveliness(String[] nodes, String daemon, ResultSet rs)
    {
        for (int i = 0; i < nodes.length; i++)
        {
            Result r = new Result(0);
            // Requests the node's process list; the analyzer looks for the daemon in it.
            m_analyzer.verifyDaemonLiveliness(exec(nodes[i], request("-getprocs", null)), daemon, r);
            rs.addResult(nodes[i], r);
        }
        return allPassed(nodes, rs);
    }

    /** CRS health: every line of the health check must say healthy. */
    public boolean checkCRShealth(String[] nodes, ResultSet rs)
    {
        String[] args = {"-runexe", VerificationUtil.getCRSHome() + "/bin/crsctl check crs"};
        for (int i = 0; i < nodes.length; i++)
        {
            Result r = new Result(0);
            // On success the analyzer stores the command's output lines as the first result info.
            // Otherwise the result keeps whatever status the analyzer set.
            if (m_analyzer.pickRunExeOutput(exec(nodes[i], args), r))
            {
                String[] lines = (String[])r.getResultInfoSet().firstElement();
                // An empty output counts as unhealthy. Each line must contain "healthy" but not
                // "unhealthy", which itself contains "healthy".
                boolean healthy = lines.length > 0;
                for (int j = 0; j < lines.length; j++)
                    healthy &= lines[j].indexOf("healthy") >= 0 && lines[j].indexOf("unhealthy") < 0;
                r.setStatus(healthy ? 1 : 3);
            }
            rs.addResult(nodes[i], r);
        }
        return allPassed(nodes, rs);
    }

    /**
     * Whether the cluster registry is configured local only on each node: a Boolean first in
     * the result of each node that answered.
     */
    public boolean checkIsLocalOnly(String[] nodes, ResultSet rs)
    {
        String[] args = {"-runexe", VerificationUtil.getCRSHome() + "/bin/crsctl check localonly"};
        for (int i = 0; i < nodes.length; i++)
        {
            // Starts at 2. Only a run that exits with 0 sets 1, whatever value it printed.
            Result r = new Result(2);
            String out = exec(nodes[i], args);
            if (VerificationUtil.fetchExecResult(out)
                && "0".equals(VerificationUtil.fetchVerificationResult(out)))
            {
                String value = VerificationUtil.fetchVerificationValue(out).trim();
                // Case-insensitive match on the whole trimmed value. Any other value gives false,
                // still with status 1.
                r.addResultInfo(Boolean.valueOf(value.equalsIgnoreCase("local_only=true")));
                r.setStatus(1);
            }
            rs.addResult(nodes[i], r);
        }
        return allPassed(nodes, rs);
    }

    public boolean checkOCRIntegrity(String[] nodes, ResultSet rs)
    {
        for (int i = 0; i < nodes.length; i++)
        {
            CheckOCRIntegrityCommand cmd = new CheckOCRIntegrityCommand(nodes[i]);
            cmd.execute();
            // The command's own Result is stored for the node.
            rs.addResult(nodes[i], cmd.getResult());
        }
        return allPassed(nodes, rs);
    }

    /**
     * Runs cmds[i] on nodes[i] and returns, by node, the helper's whole answer; a node that did
     * not answer has an empty one.
     */
    public Hashtable runExeWithOutput(String[] nodes, String[] cmds, ResultSet rs)
    {
        Hashtable outputs = new Hashtable();
        for (int i = 0; i < nodes.length; i++)
        {
            Result r = new Result(0);
            String out = exec(nodes[i], new String[] {"-runexe", cmds[i]});
            m_analyzer.pickRunExeOutput(out, r);
            // Every node gets an entry; a failed run maps to an empty string, so lookups never
            // return null.
            outputs.put(nodes[i], r.getStatus() == 1 ? out : "");
            rs.addResult(nodes[i], r);
        }
        // Returns the outputs, not a pass flag; the per-node statuses are in rs.
        return outputs;
    }
}
