/*
 * Runs the helper program named by the CV_HELPER system property on this machine and feeds its raw
 * output to ExecutionAnalyzer's verify methods, one helper option per fact. Each verify method
 * writes its verdict into a fresh Result(0). The tests read getStatus() and the values kept in
 * getResultInfoSet(). Expected values are facts of the machine, such as root's groups and its
 * shmmni of 4096.
 */
package oracle.ops.verification.framework.nativesystem;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import java.util.Hashtable;
import java.util.Vector;

import oracle.ops.verification.framework.config.PackageConstraint;
import oracle.ops.verification.framework.engine.Result;

import org.junit.Test;

/**
 * The helper's answers on this node, in the shapes that the analyzer reads.
 */
public class HelperAnswersTest
{
    private static final ExecutionAnalyzer ANALYZER = ExecutionAnalyzer.getInstance();

    /**
     * Reads standard output byte by byte until end of stream and decodes it with the platform
     * charset. Standard error is not read and the exit code is not checked.
     */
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

    /**
     * Returns the status that verifyUsrInGroup leaves for the user's groups as the helper lists
     * them; chkprim is passed through unchanged.
     */
    private static int inGroup(String user, String group, int chkprim) throws Exception
    {
        Result r = new Result(0);
        ANALYZER.verifyUsrInGroup(helper("-getusrgroups", user), user, group, chkprim, r);
        return r.getStatus();
    }

    @Test
    public void membershipIsPrimaryOrSecondary() throws Exception
    {
        // With chkprim 1, root/root gives 1 and root/dba gives 3. With 2 it is the reverse, and
        // with 0 nogroup gives 3.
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
        // An unknown user still gets one info entry, the empty string, besides status 3.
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
        // Element 1 of the info set holds the group id, which is 0 for root.
        assertEquals("0", r.getResultInfoSet().elementAt(1));
    }

    @Test
    public void systemFactsAreReadInTheirShapes() throws Exception
    {
        Result r = new Result(0);
        // 1L << 20 is 1,048,576, the least memory asked for.
        ANALYZER.verifyMemory(helper("-getmem"), 1L << 20, r);
        assertEquals(1, r.getStatus());
        r = new Result(0);
        ANALYZER.verifySwapSpace(helper("-getswap"), 0, r);
        assertEquals(1, r.getStatus());
        r = new Result(0);
        ANALYZER.verifyArchitecture(helper("-getarch"), "x86_64", r);
        assertEquals("x86_64", r.getResultInfoSet().firstElement());
        r = new Result(0);
        ANALYZER.verifyOSVersion(helper("-getosver"), "debian", r);
        assertEquals(1, r.getStatus());
        r = new Result(0);
        // Asking for 4097 when the node's shmmni is 4096 gives 3. Element 1 of the info set holds
        // the value read.
        ANALYZER.verifyKerParam(helper("-getkernelparam", "shmmni"), "shmmni", 4097, r);
        assertEquals(3, r.getStatus());
        assertEquals("4096", r.getResultInfoSet().elementAt(1));
        r = new Result(0);
        ANALYZER.verifyDaemonLiveliness(helper("-getprocs"), "sshd", r);
        assertEquals(1, r.getStatus());
    }

    @Test
    public void packagesAndPatchesAreComparedByVersion() throws Exception
    {
        Hashtable ht = new Hashtable();
        ht.put("Type", "PACKAGE");
        ht.put("Qualifier", "GTE");
        ht.put("FallbackAction", "REPORT");
        ht.put("KeyData", "procps");
        Vector ref = new Vector();
        // RefData is given as a Vector. procps-2:9 is above the installed procps, so GTE gives 3,
        // and a package that is not installed also gives 3.
        ref.add("procps-2:9");
        ht.put("RefData", ref);
        Result r = new Result(0);
        ANALYZER.verifyPackage(helper("-getpkg", "procps"), new PackageConstraint(ht), r);
        assertEquals(3, r.getStatus());
        ht.put("KeyData", "nosuchpackage");
        r = new Result(0);
        ANALYZER.verifyPackage(helper("-getpkg", "nosuchpackage"), new PackageConstraint(ht), r);
        assertEquals(3, r.getStatus());
        r = new Result(0);
        // The patch 112233-05 found on the node is below 112233-06. It gives 3 and comes back as
        // the first info entry.
        ANALYZER.verifyOSPatch(helper("-getpatches"), "112233-06", r);
        assertEquals(3, r.getStatus());
        assertEquals("112233-05", r.getResultInfoSet().firstElement());
    }
}
