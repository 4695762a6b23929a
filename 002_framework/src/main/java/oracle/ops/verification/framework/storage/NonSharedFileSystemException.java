/*
 * A StorageException whose text is looked up in the message bundle from the given id.
 */
package oracle.ops.verification.framework.storage;

public class NonSharedFileSystemException extends StorageException
{
    public NonSharedFileSystemException(String msgId)
    {
        super(msgId);
    }
}
