/*
 * Runs the driver's comp nodereach and comp nodecon commands on two names for the local machine,
 * adding unknown or unequivalent names, and checks each exit status and report text. Each test
 * gets a Fork from Fork.driver and reads its status and out fields. f.toString() is the assertion
 * message when the status is wrong. The nodes() list is shared with the storage and stage tests.
 */
package oracle.ops.verification.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import oracle.ops.verification.framework.util.VerificationUtil;

import org.junit.Test;

/**
 * comp nodereach and comp nodecon through the driver, on the test cluster's nodes.
 */
public class NetworkJobsTest
{
    /**
     * Gives "localhost" followed by what VerificationUtil.getLocalHost returns; tests add more
     * nodes by appending a comma and a name.
     */
    static String nodes() throws Exception
    {
        return "localhost," + VerificationUtil.getLocalHost();
    }

    @Test
    public void nodereachReportsAnUnresolvableNode() throws Exception
    {
        Fork f = Fork.driver("comp", "nodereach", "-n", nodes() + ",nosuchnode", "-verbose");
        assertEquals(f.toString(), 1, f.status);
        // The (?s) flag lets . cross newlines. The pattern therefore needs a localhost row with
        // yes to come before a nosuchnode row with no, anywhere in the report.
        assertTrue(f.out, f.out.matches("(?s).*localhost +yes.*nosuchnode +no.*"));
        assertTrue(f.out, f.out.contains("Node reachability check failed"));
    }

    @Test
    public void nodereachFromASourceNode() throws Exception
    {
        Fork f = Fork.driver("comp", "nodereach", "-n", nodes(), "-srcnode", "localhost");
        assertEquals(f.toString(), 0, f.status);
        assertTrue(f.out, f.out.contains("Node reachability check passed from node \"localhost\""));
    }

    @Test
    public void nodeconFindsTheSubnetsAndCandidates() throws Exception
    {
        Fork f = Fork.driver("comp", "nodecon", "-n", nodes(), "-verbose");
        assertEquals(f.toString(), 0, f.status);
        assertTrue(f.out, f.out.contains("Interface information for node \"localhost\""));
        assertTrue(f.out, f.out.contains("likely candidates for a VIP"));
        assertTrue(f.out, f.out.contains("Node connectivity check passed."));
    }

    @Test
    public void nodeconReportsAnInterfaceNoNodeHas() throws Exception
    {
        Fork f = Fork.driver("comp", "nodecon", "-n", nodes(), "-i", "nosuch0");
        assertEquals(f.toString(), 1, f.status);
        assertTrue(f.out, f.out.contains("Interface \"nosuch0\" was not found on any node."));
    }

    @Test
    public void setupLeavesOutANodeWithoutUserEquivalence() throws Exception
    {
        Fork f = Fork.driver("comp", "nodecon", "-n", nodes() + ",noequiv");
        assertEquals(f.toString(), 1, f.status);
        assertTrue(f.out, f.out.matches("(?s).*User equivalence is not available on these nodes:\\s+noequiv.*"));
        assertTrue(f.out, f.out.contains("Verification will proceed on nodes:"));
    }
}
