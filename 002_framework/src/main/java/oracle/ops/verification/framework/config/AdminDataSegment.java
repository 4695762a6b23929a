package oracle.ops.verification.framework.config;

import java.util.Properties;

/**
 * The admin_data segment of the verification data: named values.
 */
public class AdminDataSegment
{
    private Properties m_props = new Properties();

    void setProperty(String key, String value)
    {
        m_props.setProperty(key, value);
    }

    /** The value of the key, or null when the segment has none. */
    public String getProperty(String key)
    {
        return m_props.getProperty(key);
    }
}
