package oracle.ops.verification.framework.storage;

/**
 * A disk, known by its signature.
 */
class sDisk extends StorageInfo
{
    private String  m_signature;
    private boolean m_signatureOk = true;

    sDisk(String name, String node, String signature)
    {
        super(name, node, name, 1);
        m_signature = signature;
    }

    String getSignature()
    {
        return m_signature;
    }

    void setSignatureStatus(boolean ok)
    {
        m_signatureOk = ok;
    }

    /** The signature; a bad one makes the disk unlike any other. */
    public String getIdentity()
    {
        return m_signatureOk ? m_signature : "bad signature on " + getNode();
    }
}
