package oracle.ops.verification.framework.config;

import oracle.ops.mgmt.trace.Trace;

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

    /** The admin_data value of the key, or the default when the data has none. */
    static String getAdminValue(String key, String dflt)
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
