package oracle.ops.verification.framework.param;

import java.util.Vector;

/**
 * The platform's own command keys and options, beside the general ones of ParamManager.
 */
public abstract class NativeCLOption
{
    public abstract int addFixedKey(Vector vFixedKeys);

    abstract boolean parseNativeArguments(ParamManager pm, String key, int idx, int argc)
        throws InvalidCommandlineException;
}
