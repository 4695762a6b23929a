/*
 * Failure of a user check by Util, carrying only a message.
 */
package oracle.ops.mgmt.has;

public class UtilException extends Exception
{
    public UtilException(String msg)
    {
        super(msg);
    }
}
