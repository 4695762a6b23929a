/*
 * Feeds canned answers to CommandHandler's parse methods without running a command, and checks the
 * StorageInfo objects or StorageException subclasses that come back. answer() fakes a helper
 * answer with a verification code and value. lines() fakes the output lines of a vxprint run on
 * n1. The int argument is 1 for disk blocks, 2 for mount blocks, 3 for dg lines and 4 for vol
 * lines. The two-argument parseInfoResult returns a Vector, and the form with a storage id returns
 * one StorageInfo.
 */
package oracle.ops.verification.framework.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Vector;

import oracle.ops.mgmt.command.util.CommandResult;
import oracle.ops.mgmt.command.util.RemoteExecCommand;
import oracle.ops.verification.framework.command.VerificationCommand;

import org.junit.Test;

/**
 * How the storage answers of a node are read: the helper's keyed values and tag blocks with
 * their codes, and the volume manager's lines.
 */
public class StorageParsingTest
{
    private static final CommandHandler HANDLER = CommandHandler.getInstance();

    /** A helper answer as VerificationCommand reads it, without running anything. */
    private static VerificationCommand answer(final int code, final String value)
    {
        // n1 is the node name that shows up in "bad signature on n1" below.
        return new VerificationCommand("n1", null, null) {
            public int getVfyCode() { return code; }
            public String getOutput() { return value; }
            public CommandResult getCommandResult() { return new CommandResult(new String[] {value}, 0); }
        };
    }

    private static RemoteExecCommand lines(final String[] out)
    {
        return new RemoteExecCommand("vxprint", null, null, "n1", null, null, null) {
            public CommandResult getCommandResult() { return new CommandResult(out, 0); }
        };
    }

    @Test
    public void theTypeQueryGivesTypeOrTheReasonWhyNot() throws Exception
    {
        // The value is KEY=VALUE lines: REALPATH gives the path, PREFNAME the name, and
        // STTYPE=DISK gives type 1.
        StorageInfo st = HANDLER.parseTypeResult(answer(0, "REALPATH=/dev/sdb\nPREFNAME=/dev/disk1\nSTTYPE=DISK"), "x");
        assertEquals(1, st.getType());
        assertEquals("/dev/sdb", st.getPath());
        assertEquals("/dev/disk1", st.getName());
        try
        {
            // Code 18 becomes NonSharedFileSystemException, and code 1 a plain StorageException,
            // each with its own PRVF message code.
            HANDLER.parseTypeResult(answer(18, "/tmp is on a local file system"), "/tmp");
            fail("a local file system is not shared");
        }
        catch (NonSharedFileSystemException e)
        {
            assertTrue(e.getMessage(), e.getMessage().startsWith("PRVF-7015"));
        }
        try
        {
            HANDLER.parseTypeResult(answer(1, "/x does not exist"), "/x");
            fail("a missing path has no type");
        }
        catch (StorageException e)
        {
            assertTrue(e.getMessage(), e.getMessage().startsWith("PRVF-7009"));
        }
    }

    @Test
    public void diskBlocksAndTheirCodes() throws Exception
    {
        String two = "<disk><disk_name>/dev/a</disk_name><disk_signature>S1</disk_signature><NUMPARTS>1</NUMPARTS>"
            + "<disk_state>0</disk_state></disk>\n<disk><disk_name>/dev/b</disk_name><disk_signature>S2"
            + "</disk_signature><NUMPARTS>2</NUMPARTS><disk_state>1</disk_state></disk>";
        Vector disks = HANDLER.parseInfoResult(answer(0, two), 1);
        assertEquals(2, disks.size());
        assertEquals("S1", ((StorageInfo)disks.elementAt(0)).getIdentity());
        // A disk_state of 1 replaces the signature with a note naming the node, while state 0
        // keeps S1.
        assertEquals("bad signature on n1", ((StorageInfo)disks.elementAt(1)).getIdentity());
        // Code 10011 gives null instead of a StorageInfo, while 10013 throws PRVF-7021.
        assertNull(HANDLER.parseInfoResult(answer(10011, "no disks"), 1, "/dev/a"));
        try
        {
            HANDLER.parseInfoResult(answer(10013, "/dev/a cannot be read"), 1, "/dev/a");
            fail("an unreadable disk is an error");
        }
        catch (StorageException e)
        {
            assertTrue(e.getMessage(), e.getMessage().startsWith("PRVF-7021"));
        }
    }

    @Test
    public void nfsMountsAreKnownByServerAndPath() throws Exception
    {
        String mount = "<mount><mnt_dev>filer:/export/a</mnt_dev><mnt_dir>/mnt/a</mnt_dir>"
            + "<mnt_opts>ro,hard,noac</mnt_opts><mnt_fstype>nfs</mnt_fstype></mount>";
        StorageInfo st = HANDLER.parseInfoResult(answer(0, mount), 2, "/mnt/a/f");
        // The identity is the mount device plus one tag for ro and one for noac from mnt_opts;
        // hard adds nothing. The path is the one asked for, not mnt_dir.
        assertEquals("filer:/export/a (read only) (noac)", st.getIdentity());
        assertEquals("/mnt/a/f", st.getPath());
    }

    @Test
    public void volumeManagerLinesGiveIds() throws Exception
    {
        // The dg line's sixth field, 11.22.n1, is the group id; for a vol line the id is the text
        // after guid=. "dg dg1 short" has too few fields and gives PRVF-7001.
        Vector groups = HANDLER.parseInfoResult(lines(new String[] {"dg dg1 default default 10000 11.22.n1"}), 3);
        assertEquals("11.22.n1", ((StorageInfo)groups.firstElement()).getIdentity());
        StorageInfo vol = HANDLER.parseInfoResult(lines(new String[] {"vol v1 fsgen ENABLED guid={abc} x"}), 4, "v1");
        assertEquals("{abc}", vol.getIdentity());
        try
        {
            HANDLER.parseInfoResult(lines(new String[] {"dg dg1 short"}), 3);
            fail("a short line cannot be read");
        }
        catch (StorageException e)
        {
            assertTrue(e.getMessage(), e.getMessage().startsWith("PRVF-7001"));
        }
    }
}
