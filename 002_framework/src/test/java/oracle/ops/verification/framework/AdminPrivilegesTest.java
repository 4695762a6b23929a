/*
 * Runs comp admprv in a separate driver process for each operation, against the nodes
 * NetworkJobsTest.nodes() gives, and checks the exit status and one line of the output. Each
 * failing case swaps in one group or path that the machine lacks.
 */
package oracle.ops.verification.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * comp admprv through the driver, for each operation, on the test cluster where the user is in
 * the groups oinstall and dba and not in nogroup.
 */
public class AdminPrivilegesTest
{
    /**
     * Builds "comp admprv -n <nodes>" in four fixed slots and copies the options in from index 4,
     * so admprv("-o", "crs_inst") gives six arguments.
     */
    private static Fork admprv(String... opts) throws Exception
    {
        String[] args = new String[opts.length + 4];
        args[0] = "comp";
        args[1] = "admprv";
        args[2] = "-n";
        args[3] = NetworkJobsTest.nodes();
        System.arraycopy(opts, 0, args, 4, opts.length);
        return Fork.driver(args);
    }

    private static void assertOutcome(Fork f, boolean passed, String text)
    {
        // A passed check exits with 0 and a failed one with 1. f.toString() puts the status and
        // the whole output into the failure message.
        assertEquals(f.toString(), passed ? 0 : 1, f.status);
        assertTrue(f.out, f.out.contains(text));
    }

    @Test
    public void userEquiv() throws Exception
    {
        assertOutcome(admprv("-o", "user_equiv", "-sshonly"), true,
                      "User equivalence check passed for user");
    }

    @Test
    public void crsInst() throws Exception
    {
        assertOutcome(admprv("-o", "crs_inst"), true, "check passed for operation crs_inst");
        // nogroup is a group the test user is not in, so the inventory group check fails.
        assertOutcome(admprv("-o", "crs_inst", "-orainv", "nogroup"), false, "in group nogroup");
    }

    @Test
    public void dbInst() throws Exception
    {
        assertOutcome(admprv("-o", "db_inst", "-osdba", "dba"), true, "check passed for operation db_inst");
        assertOutcome(admprv("-o", "db_inst", "-osdba", "nosuchgroup"), false,
                      "missing: group nosuchgroup exists");
    }

    @Test
    public void dbConfig() throws Exception
    {
        assertOutcome(admprv("-o", "db_config", "-d", "/tmp"), true, "check passed for operation db_config");
        assertOutcome(admprv("-o", "db_config", "-d", "/nonexistent/home"), false,
                      "missing: Oracle home /nonexistent/home exists");
    }

    @Test
    public void cfsInst() throws Exception
    {
        assertOutcome(admprv("-o", "cfs_inst"), true, "check passed for operation cfs_inst");
    }
}
