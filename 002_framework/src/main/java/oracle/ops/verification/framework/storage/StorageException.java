package oracle.ops.verification.framework.storage;

import oracle.ops.mgmt.nls.MessageBundle;

/**
 * Storage information that could not be had; the message comes from the id's text.
 */
public class StorageException extends Exception
{
    private static MessageBundle s_msgBundle = MessageBundle.getMessageBundle("Prvf");

    public StorageException()
    {
        super("The storage information could not be read.");
    }

    public StorageException(String msgId)
    {
        super(s_msgBundle.getMessage(msgId, true));
    }

    public StorageException(Throwable cause)
    {
        super("The storage information could not be read: " + cause, cause);
    }

    public StorageException(String msgId, Throwable cause)
    {
        super(s_msgBundle.getMessage(msgId, true), cause);
    }

    /** path is the storage path concerned, or null. */
    public StorageException(String msgId, String node, String path, Throwable cause)
    {
        super(s_msgBundle.getMessage(msgId, true) + " Node: " + node
              + (path == null ? "" : ", path: " + path), cause);
    }
}
