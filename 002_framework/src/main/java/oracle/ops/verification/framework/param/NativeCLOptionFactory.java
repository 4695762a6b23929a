/*
 * Each call returns a new sNativeCLOption as this platform's NativeCLOption, so callers never
 * share one instance.
 */
package oracle.ops.verification.framework.param;

public class NativeCLOptionFactory
{
    public static NativeCLOption getNativeCLOption()
    {
        return new sNativeCLOption();
    }
}
