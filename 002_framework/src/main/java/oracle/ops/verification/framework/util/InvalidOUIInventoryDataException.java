/*
 * Thrown when getCRSHomeEntry cannot parse the inventory or finds no CRS home in it; callers wrap
 * it or fall back to "".
 */
package oracle.ops.verification.framework.util;

public class InvalidOUIInventoryDataException extends Exception
{
    public InvalidOUIInventoryDataException(String msg)
    {
        super(msg);
    }
}
