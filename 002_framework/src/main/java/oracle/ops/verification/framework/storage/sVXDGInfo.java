package oracle.ops.verification.framework.storage;

/**
 * A volume manager disk group, known by its id.
 */
class sVXDGInfo extends StorageInfo
{
    private String m_dgid;

    sVXDGInfo(String name, String node, String dgid)
    {
        super(name, node, name, 3);
        m_dgid = dgid;
    }

    public String getIdentity()
    {
        return m_dgid;
    }
}
