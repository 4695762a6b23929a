package oracle.ops.verification.framework.config;

import oracle.ops.mgmt.trace.Trace;
import oracle.ops.verification.framework.util.VerificationUtil;

/**
 * Values of the verification data that the verification asks for by meaning.
 */
public class VDMUtil
{
    public static String getDefaultSsh()
    {
        return getAdminValue("CV_DEFAULT_SSH_LOC", "/usr/bin/ssh");
    }

    public static String getDefaultScp()
    {
        return getAdminValue("CV_DEFAULT_SCP_LOC", "/usr/bin/scp");
    }

    /** The registry version that a cluster of this release must have. */
    public static String getDefaultOCRVersion()
    {
        return getAdminValue("OCR_VERSION", "2");
    }

    /** The branch of the peer comparison for the requested release. */
    public static String getPeerBranchName()
    {
        return "peer." + getRelease();
    }

    /**
     * The branch of the system requirements of the product for the requested release and this
     * operating system, or of the release alone when the data has none for the system.
     */
    public static String getSysBranchName(String product)
    {
        String branch = product.toLowerCase() + "." + getRelease();
        String osBranch = branch + "." + VerificationUtil.getUniqueDistributionID();
        try
        {
            ConstraintDataSegment cds = (ConstraintDataSegment)VerificationDataManager
                .getInstance().getDataSegment("constraint_data");
            return cds.hasBranch(osBranch) ? osBranch : branch;
        }
        catch (InvalidDataSegmentException e)
        {
            Trace.out(e.getMessage());
            return branch;
        }
    }

    /** The release given with -r, 10gR2 when none was given. */
    private static String getRelease()
    {
        String release = VerificationUtil.getRequestedRelease();
        return "10gR1".equalsIgnoreCase(release) ? "10gR1" : "10gR2";
    }

    /** The admin_data value of the key, or the default when the data has none. */
    public static String getAdminValue(String key, String dflt)
    {
        try
        {
            AdminDataSegment ads = (AdminDataSegment)VerificationDataManager.getInstance()
                .getDataSegment("admin_data");
            String value = ads.getProperty(key);
            return value == null ? dflt : value;
        }
        catch (InvalidDataSegmentException e)
        {
            Trace.out(e.getMessage());
            return dflt;
        }
    }
}
