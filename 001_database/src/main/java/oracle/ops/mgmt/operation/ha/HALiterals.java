package oracle.ops.mgmt.operation.ha;

/**
 * Literals of the HA resource operations.
 */
public interface HALiterals
{
}
