/*
 * Checks how VerificationUtil reads the helper's output envelope of exec_ok, vfy_code and
 * vfy_value tags, and how compareVersions orders version strings.
 */
package oracle.ops.verification.framework.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Reading the helper's envelope.
 */
public class VerificationUtilTest
{
    @Test
    public void theEnvelopeIsRead()
    {
        String out = "<exec_ok>1</exec_ok>\n<vfy_code> 18 </vfy_code>\n<vfy_value>\n"
            + "<mount><mnt_dir>/x</mnt_dir></mount>\nline2\n</vfy_value>\n";
        assertTrue(VerificationUtil.fetchExecResult(out));
        // The code comes back trimmed. The value loses the newlines next to its tags but keeps
        // nested tags and inner lines.
        assertEquals("18", VerificationUtil.fetchVerificationResult(out));
        assertEquals("<mount><mnt_dir>/x</mnt_dir></mount>\nline2",
                     VerificationUtil.fetchVerificationValue(out));
    }

    @Test
    public void aMissingOrBrokenEnvelopeReadsAsNotRun()
    {
        assertFalse(VerificationUtil.fetchExecResult(null));
        assertFalse(VerificationUtil.fetchExecResult("ssh: connect to host x port 22"));
        assertFalse(VerificationUtil.fetchExecResult("<exec_ok>0</exec_ok>"));
        assertNull(VerificationUtil.fetchVerificationResult(""));
        assertNull(VerificationUtil.fetchVerificationValue("<vfy_value>cut"));
    }

    @Test
    public void versionsCompareByNumberPieceByPiece()
    {
        assertTrue(VerificationUtil.compareVersions("make-3.80-6", "make-3.79", "-") > 0);
        // Pieces compare as numbers: 9 from "9-22" is below 10, although a text comparison would
        // rank "9-22" above "10". On the next line, 2.6.9, with one piece fewer, ranks below
        // 2.6.9.1.
        assertTrue(VerificationUtil.compareVersions("2.6.9-22.EL", "2.6.10", ".") < 0);
        assertTrue(VerificationUtil.compareVersions("2.6.9", "2.6.9.1", ".") < 0);
        assertEquals(0, VerificationUtil.compareVersions("procps-2:4.0", "procps-2:4.0", "-"));
        assertTrue(VerificationUtil.compareVersions("6.18.44-fc", "2.6.9", ".") > 0);
    }
}
