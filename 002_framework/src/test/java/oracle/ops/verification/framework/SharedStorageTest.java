/*
 * Runs comp ssa through the driver with storage ids of each kind and checks which ones the report
 * calls shared across the names from NetworkJobsTest.nodes(). The first test's two runs show the
 * exit codes: 0 when every listed id is shared, and 1 when any one is not. The verbose run
 * compares mount identities, and a run without -s lets the command find disks by itself.
 */
package oracle.ops.verification.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * comp ssa through the driver, on the test cluster's stand-in storage: what both nodes see is
 * shared, what only localhost sees is not.
 */
public class SharedStorageTest
{
    @Test
    public void eachTypeOfStorageIsFoundSharedOrNot() throws Exception
    {
        Fork f = Fork.driver("comp", "ssa", "-n", NetworkJobsTest.nodes(), "-s",
                             "/dev/cvdisk1,/mnt/cvshared/crs,cvdg1,/dev/vx/dsk/cvdg1/cvvol1");
        assertEquals(f.toString(), 0, f.status);
        String[] shared = {"/dev/cvdisk1", "/mnt/cvshared/crs", "cvdg1", "/dev/vx/dsk/cvdg1/cvvol1"};
        for (int i = 0; i < shared.length; i++)
            assertTrue(f.out, f.out.contains("Storage \"" + shared[i] + "\" is shared by all the nodes."));

        f = Fork.driver("comp", "ssa", "-n", NetworkJobsTest.nodes(), "-s", "cvdg2,/tmp,/nonexistent");
        assertEquals(f.toString(), 1, f.status);
        assertTrue(f.out, f.out.contains("Storage \"cvdg2\" is not shared by all the nodes. "
                                         + "Nodes that see the same storage: localhost;"));
        // The regex also fixes the order: the /tmp entry with its PRVF-7015 message must come
        // before the /nonexistent entry with PRVF-7009. That is the same order the ids had after
        // -s.
        assertTrue(f.out, f.out.matches("(?s).*Storage \"/tmp\".*PRVF-7015.*Storage \"/nonexistent\".*PRVF-7009.*"));
    }

    /** A mount is noac by the noac option itself, not by a longer option that holds it. */
    @Test
    public void noacIsAWholeMountOption() throws Exception
    {
        Fork f = Fork.driver("comp", "ssa", "-n", NetworkJobsTest.nodes(), "-s", "/mnt/cvshared,/mnt/cvacl", "-verbose");
        assertTrue(f.out, f.out.contains("filer:/export/cvshared (noac)"));
        assertTrue(f.out, f.out.contains("filer:/export/cvacl ") && !f.out.contains("filer:/export/cvacl (noac)"));
    }

    @Test
    public void withoutIdsTheSharedDisksAreFound() throws Exception
    {
        Fork f = Fork.driver("comp", "ssa", "-n", NetworkJobsTest.nodes());
        assertEquals(f.toString(), 0, f.status);
        assertTrue(f.out, f.out.matches("(?s).*/dev/cvdisk2 +8b22d0c4e1f7-local +localhost\\s.*"));
        assertTrue(f.out, f.out.contains("1 disk(s) are shared by all the nodes."));
    }
}
