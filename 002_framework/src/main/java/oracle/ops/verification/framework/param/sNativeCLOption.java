package oracle.ops.verification.framework.param;

import java.util.Vector;

import oracle.ops.mgmt.trace.Trace;

class sNativeCLOption extends NativeCLOption
{
public sNativeCLOption()
  {
  }

  /**
   * This subclass adds no fixed keys, so the size is read twice with nothing added in between, and
   * the count returned is always zero.
   */
  public int addFixedKey(Vector vFixedKeys)
  {
	int initSize = vFixedKeys.size();
	int numAdded =  vFixedKeys.size() - initSize;
	Trace.out("==== Total number of native options added: " + numAdded);
	return numAdded;
  }

  /**
  * Allows the subclass to parse the arguments if it has to.
  * This subclass has no native arguments of its own.
  *
  * @return boolean always false
  * @exception InvalidCommandlineException if an invalid parameter was supplied
  */
  boolean parseNativeArguments(ParamManager pmInst, String key, int idx,
                               int argc) throws InvalidCommandlineException
  {
	  return false;
  }
}
