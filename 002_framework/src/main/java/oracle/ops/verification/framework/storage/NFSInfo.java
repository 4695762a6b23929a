package oracle.ops.verification.framework.storage;

/**
 * A path on an NFS mount, known by its server and the path on the server.
 */
class NFSInfo extends StorageInfo
{
    private String  m_server;
    private String  m_pathOnServer;
    private boolean m_readOnly;
    private boolean m_noac;

    NFSInfo(String node, String path, String server, String pathOnServer, boolean isReadOnly,
            boolean isNoac)
    {
        super(path, node, path, 2);
        m_server = server;
        m_pathOnServer = pathOnServer;
        m_readOnly = isReadOnly;
        m_noac = isNoac;
    }

    public String getIdentity()
    {
        return m_server + ":" + m_pathOnServer + (m_readOnly ? " (read only)" : "")
            + (m_noac ? " (noac)" : "");
    }
}
