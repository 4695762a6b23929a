/*
 * Hands out a new NativeSystem on each CreateSystem call.
 */
package oracle.ops.mgmt.nativesystem;

public class SystemFactory
{
    public SystemFactory()
    {
    }

    public NativeSystem CreateSystem()
    {
        return new NativeSystem();
    }
}
