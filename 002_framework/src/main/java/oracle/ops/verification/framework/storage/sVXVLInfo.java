package oracle.ops.verification.framework.storage;

/**
 * A volume manager volume, known by its guid.
 */
class sVXVLInfo extends StorageInfo
{
    private String m_guid;

    sVXVLInfo(String name, String node, String guid)
    {
        super(name, node, name, 4);
        m_guid = guid;
    }

    public String getIdentity()
    {
        return m_guid;
    }
}
