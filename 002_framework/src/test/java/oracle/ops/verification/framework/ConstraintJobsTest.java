/*
 * Runs comp sys, spa and peer in driver processes against the test nodes and checks the exit
 * status (0 passed, 1 failed) and the report lines. Some tests run the driver through a helper
 * script that rewrites what the real helper answers to one request and hands every other request
 * on unchanged. This is how the tests reach values the machine lacks: an unreadable memory size, a
 * patch of minor 0, and nodes that differ.
 */
package oracle.ops.verification.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

/**
 * comp sys, comp spa and comp peer through the driver, on the test cluster.
 */
public class ConstraintJobsTest
{
    /**
     * Puts "-n <nodes>" between the component name args[0] and its options, so comp("spa", "-l",
     * "/tmp") gives "comp spa -n <nodes> -l /tmp". The array holds the two fixed words, -n and its
     * value, and args without its first element.
     */
    private static Fork comp(String... args) throws Exception
    {
        String[] all = new String[args.length + 3];
        all[0] = "comp";
        all[1] = args[0];
        all[2] = "-n";
        all[3] = NetworkJobsTest.nodes();
        System.arraycopy(args, 1, all, 4, args.length - 1);
        return Fork.driver(all);
    }

    @Test
    public void sysReportsEachRequirement() throws Exception
    {
        Fork f = comp("sys", "-p", "crs", "-orainv", "oinstall", "-verbose");
        assertEquals(f.toString(), 0, f.status);
        // The verbose line lists the node, its architecture as Java names it (with amd64 read as
        // x86_64), the required x86_64 and the result.
        assertTrue(f.out, f.out.matches("(?s).*localhost +" + System.getProperty("os.arch").replace("amd64", "x86_64")
                                        + " +x86_64 +passed.*"));
        assertTrue(f.out, f.out.matches("(?s).*localhost +cluster-suite +passed.*"));
        assertTrue(f.out, f.out.contains("Kernel parameter check passed for \"shmmni\"."));
    }

    @Test
    public void sysReportsARequirementThisMachineMisses() throws Exception
    {
        Fork f = comp("sys", "-p", "database", "-r", "10gR1");
        assertEquals(f.toString(), 1, f.status);
        assertTrue(f.out, f.out.contains("Package existence check failed for \"libaio1\"."));
    }

    /** A memory size that is no number reads as unknown; a patch of minor 0 shows as applied. */
    @Test
    public void sysReportsTheValuesAsRead() throws Exception
    {
        Fork f = Fork.driverWithHelper("oddvalues", "case \"$1\" in\n"
                + "-getmem) $REAL \"$@\" | sed 's/: [0-9]* Megabytes/: 4k Megabytes/'; exit ;;\n"
                + "-getpatches) $REAL \"$@\" | sed 's/^Patch: 112233-0./Patch: 112233-00/'; exit ;;\nesac",
                "comp", "sys", "-n", NetworkJobsTest.nodes(), "-p", "crs", "-verbose");
        assertEquals(f.toString(), 1, f.status);
        assertTrue(f.out, f.out.matches("(?s).*localhost +unknown +512MB.*"));
        // The patch found, 112233-00, against the required 112233-04 fails the check.
        assertTrue(f.out, f.out.matches("(?s).*localhost +112233-00 +112233-04 +failed.*"));
    }

    @Test
    public void spaPassesForSpaceTheFolderHas() throws Exception
    {
        Fork f = comp("spa", "-l", "/tmp", "-z", "1M");
        assertEquals(f.toString(), 0, f.status);
        assertTrue(f.out, f.out.contains("Free disk space check passed."));
    }

    @Test
    public void spaFailsANodeShortOfSpace() throws Exception
    {
        // Asks for 100000G so that the node falls short of space.
        Fork f = comp("spa", "-l", "/tmp", "-z", "100000G");
        assertEquals(f.toString(), 1, f.status);
        assertTrue(f.out, f.out.contains("Free disk space check failed."));
    }

    @Test
    public void spaReportsAFolderThatDoesNotExist() throws Exception
    {
        Fork f = comp("spa", "-l", "/nonexistent/dir", "-z", "1M", "-verbose");
        assertEquals(f.toString(), 1, f.status);
        // A folder that does not exist has no free space to read, so it shows as unknown and
        // fails.
        assertTrue(f.out, f.out.matches("(?s).*localhost +unknown .*failed.*"));
    }

    @Test
    public void peerMatchesTheNodes() throws Exception
    {
        Fork f = comp("peer", "-r", "10gR2");
        assertEquals(f.toString(), 0, f.status);
        assertTrue(f.out, f.out.contains("Checking Kernel version compatibility..."));
    }

    /**
     * A helper that answers the kernel version, the processes and registry keys differently on
     * every other call, so that the two nodes of this machine differ from each other.
     */
    @Test
    public void peerShowsMismatchesAgainstTheReferenceNode() throws Exception
    {
        // The call counter lives in a file that outlasts each helper run. Deleting it first makes
        // the count start at 1, so the answers alternate from the first call.
        File count = new File(System.getProperty("java.io.tmpdir"), "cv_alternating/count");
        count.delete();
        Fork f = Fork.driverWithHelper("alternating", "case \"$1\" in -getkernelver|-getprocs|-getregkey)\n"
                + "  n=$(( $(cat " + count + " 2>/dev/null || echo 0) + 1 )); echo $n > " + count + "\n"
                + "  [ $((n % 2)) -eq 0 ] && { $REAL \"$@\" | sed -e "
                + "'s/^sshd$/sshd-stopped/' -e \"s/^$(uname -r)\\$/0.0.1-other/\" -e 's/^10.2.0.1$/9.2.0.1/'; exit; } ;;\n"
                + "esac", "comp", "peer", "-n", NetworkJobsTest.nodes().split(",")[1], "-refnode", "localhost");
        assertEquals(f.toString(), 1, f.status);
        String[] mismatched = {"Kernel version", "Registry key", "Daemon liveness"};
        for (int i = 0; i < mismatched.length; i++)
        {
            // Cuts the output into the section of each check, from its "Checking ..." header to
            // the next header or the end, so the mismatch and the failed line are looked for only
            // within that check.
            int start = f.out.indexOf("Checking " + mismatched[i] + " compatibility");
            int end = f.out.indexOf("Checking ", start + 1);
            String section = f.out.substring(start, end < 0 ? f.out.length() : end);
            assertTrue(section, section.contains("mismatched"));
            assertTrue(section, section.contains(mismatched[i] + " check failed."));
            assertFalse(section, section.contains(mismatched[i] + " check passed."));
        }
    }

    /** A daemon stopped on the reference node and on the other nodes alike is a match. */
    @Test
    public void peerMatchesADaemonStoppedOnEveryNode() throws Exception
    {
        // Here every -getprocs answer shows sshd stopped, on the reference node and on the other
        // node alike.
        Fork f = Fork.driverWithHelper("nosshd", "case \"$1\" in -getprocs)\n"
                + "  $REAL \"$@\" | sed 's/^sshd$/sshd-stopped/'; exit ;;\nesac",
                "comp", "peer", "-n", NetworkJobsTest.nodes().split(",")[1], "-refnode", "localhost");
        assertEquals(f.toString(), 0, f.status);
        assertTrue(f.out, f.out.matches("(?s).*not running +not running +matched\\s+Daemon liveness check passed\\..*"));
    }
}
