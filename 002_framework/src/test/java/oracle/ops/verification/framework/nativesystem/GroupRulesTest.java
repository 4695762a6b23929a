package oracle.ops.verification.framework.nativesystem;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import oracle.ops.verification.framework.engine.Result;

import org.junit.Test;

/**
 * The group rules: the helper's answers about groups on this node, as the analyzer reads them.
 */
public class GroupRulesTest
{
    private static final ExecutionAnalyzer ANALYZER = ExecutionAnalyzer.getInstance();

    private static String helper(String... args) throws Exception
    {
        String[] cmd = new String[args.length + 1];
        cmd[0] = System.getProperty("CV_HELPER");
        System.arraycopy(args, 0, cmd, 1, args.length);
        InputStream in = new ProcessBuilder(cmd).start().getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) >= 0)
            out.write(c);
        return out.toString();
    }

    private static int inGroup(String user, String group, int chkprim) throws Exception
    {
        Result r = new Result(0);
        ANALYZER.verifyUsrInGroup(helper("-getusrgroups", user), user, group, chkprim, r);
        return r.getStatus();
    }

    @Test
    public void membershipIsPrimaryOrSecondary() throws Exception
    {
        assertEquals(1, inGroup("root", "root", 1));
        assertEquals(3, inGroup("root", "root", 2));
        assertEquals(1, inGroup("root", "dba", 2));
        assertEquals(3, inGroup("root", "dba", 1));
        assertEquals(3, inGroup("root", "nogroup", 0));
    }

    @Test
    public void anUnknownUserIsInNoGroup() throws Exception
    {
        Result r = new Result(0);
        ANALYZER.verifyUsrInGroup(helper("-getusrgroups", "nosuchuser"), "nosuchuser", "dba", 0, r);
        assertEquals(3, r.getStatus());
        assertEquals("", r.getResultInfoSet().firstElement());
    }

    @Test
    public void aMissingGroupFailsAndAnExistingOneGivesItsId() throws Exception
    {
        Result r = new Result(0);
        ANALYZER.verifyGroupExistence(helper("-getgroup", "nosuchgroup"), "nosuchgroup", r);
        assertEquals(3, r.getStatus());
        r = new Result(0);
        ANALYZER.verifyGroupExistence(helper("-getgroup", "root"), "root", r);
        assertEquals(1, r.getStatus());
        assertEquals("0", r.getResultInfoSet().elementAt(1));
    }
}
