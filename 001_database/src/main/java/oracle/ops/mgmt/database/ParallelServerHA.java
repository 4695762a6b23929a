/*
 * Manages a clustered database and its instances through the cluster's HA resource layer, and
 * keeps the OCR entries held through m_ocrTree and the ParallelServer superclass in step with the
 * registered resources. Each action builds an HA operation for a resource named "ora.<db>.db" or
 * "ora.<db>.<inst>.inst" (services add cs and srv names), wraps it in a LocalCommand, and either
 * runs it alone or hands a batch to ClusterCmd. It then reads the HAOperationResult status, where
 * zero means success. Status queries drive the start, stop and remove paths, which skip, wait for
 * or refuse resources according to their state. Create, createInstance and enable change HA
 * resources before they write OCR, and the removal paths unregister resources before the OCR
 * entries go; forced removals collect error text and throw once at the end.
 */
package oracle.ops.mgmt.database;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Pattern;

import oracle.ops.mgmt.cluster.ClusterCmd;
import oracle.ops.mgmt.cluster.ClusterException;
import oracle.ops.mgmt.cluster.Constants;
import oracle.ops.mgmt.cluster.GetActiveNodes;
import oracle.ops.mgmt.cluster.Version;
import oracle.ops.mgmt.command.LocalCommand;
import oracle.ops.mgmt.has.AlreadyExistsException;
import oracle.ops.mgmt.has.ClusterAlias;
import oracle.ops.mgmt.has.ClusterAliasException;
import oracle.ops.mgmt.has.Util;
import oracle.ops.mgmt.has.UtilException;
import oracle.ops.mgmt.nativesystem.SystemFactory;
import oracle.ops.mgmt.nls.MessageBundle;
import oracle.ops.mgmt.nodeapps.NodeException;
import oracle.ops.mgmt.nodeapps.VIPAddress;
import oracle.ops.mgmt.nodeapps.config.NodeApps;
import oracle.ops.mgmt.operation.CreateOracleServiceOperation;
import oracle.ops.mgmt.operation.DeleteOracleServiceOperation;
import oracle.ops.mgmt.operation.OperationResult;
import oracle.ops.mgmt.operation.ha.HALiterals;
import oracle.ops.mgmt.operation.ha.HAOperation;
import oracle.ops.mgmt.operation.ha.HAOperationException;
import oracle.ops.mgmt.operation.ha.HAOperationResult;
import oracle.ops.mgmt.operation.ha.HAPolicyOperation;
import oracle.ops.mgmt.operation.ha.HAProfileOperation;
import oracle.ops.mgmt.operation.ha.HARegisterOperation;
import oracle.ops.mgmt.operation.ha.HAStartOperation;
import oracle.ops.mgmt.operation.ha.HAStatusOperation;
import oracle.ops.mgmt.operation.ha.HAStopOperation;
import oracle.ops.mgmt.operation.ha.HAUnregisterOperation;
import oracle.ops.mgmt.rawdevice.OCRException;
import oracle.ops.mgmt.trace.Trace;

public class ParallelServerHA extends ParallelServer implements Constants, HALiterals
{
  /**
   * Name of the JVM system property that startInstance reads with Integer.getInteger to set the
   * poll interval, in seconds, while it waits for stopping instances; when the property is absent
   * or not a number, the default below applies.
   */
  private static final String INSTANCE_CHECK_INTERVAL =
    "INSTANCE_CHECK_INTERVAL";//in seconds
  /**
   * Poll interval in seconds when the property is unset: startInstance sleeps 30 × 1000 = 30000 ms
   * between status checks of an instance that is still stopping.
   */
  private static final int DEFAULT_INSTANCE_CHECK_INTERVAL = 30;
  /**
   * Wait budget in seconds, used when no stopping instance reported a stop timeout: 600 × 1000 =
   * 600000 ms, which at the default interval allows 20 polls.
   */
  private static final int MAX_INSTANCE_CHECK_INTERVAL = 10*60; //in seconds


  /**
   * Delegates with a null domain; the name and version pass unchanged to the ParallelServer
   * constructor, whose ConfigurationException propagates.
   */
  protected ParallelServerHA(String name, Version v)
    throws ConfigurationException
  {
    this(name, null, v);
  }

  protected ParallelServerHA(String name, String domain, Version v)
    throws ConfigurationException
  {
    super(name, domain, v);
  }

  /**
   * Reports whether the database resource is online now; a resource whose target is online but
   * which is not yet online does not count. An unknown resource state becomes false, so callers
   * cannot tell it from a stopped database, while OCR or status-command failures still surface as
   * DatabaseException.
   */
  public boolean isRunning() throws DatabaseException
  {
    boolean retval = false;
    try
    {
      retval = isRunningInternal(false);
    }
    catch(HAResourceStateUnknownException hre)
    {
      retval = false;
    }
    return retval;
  }

  /**
   * Queries the status of the database resource and answers from it. The name "ora.<db>.db" uses
   * the database name stored in OCR and falls back to m_spName when that key has no value; e.g. an
   * OCR db name "sales" gives "ora.sales.db". With checkTarget false only isOnline counts. With
   * true, a resource whose target is online also counts, and remove uses that to refuse a database
   * that is not yet online but headed there.
   */
  private boolean isRunningInternal(boolean checkTarget)
    throws DatabaseException, HAResourceStateUnknownException
  {
    String dbName;
    try 
    {
      dbName = m_ocrTree.getKeyValue(m_ocrTree.getTreeDefinition().getDBKey(m_spName));
    } 
    catch(OCRException e) 
    {
      throw new DatabaseException(e.getMessage(), e);
    }
    if (dbName == null)
    {
      dbName = m_spName;
    }

    String resourceName = "ora" + "." + dbName + "." + "db";
    HAStatusOperation statOp = null;
    try
    {
      statOp = new HAStatusOperation(resourceName, m_version);
    }
    catch(HAOperationException haoe)
    { 
      throw new DatabaseException(haoe.getMessage(), haoe);
    }
    LocalCommand lCommand = new LocalCommand(statOp);
    lCommand.execute();
    HAOperationResult result =
      (HAOperationResult)lCommand.getOperationResult();
    // A nonzero status means the status command itself failed; its error text is thrown as is,
    // separate from the unknown-state case below.
    if (result.getStatus() != 0)
    {
      Trace.out("stat command failed");
      throw new DatabaseException(result.getError());
    }
    String[] statOutput = result.getOutput();
    Vector stats = HAResourceStatus.parseHAStatusOutput(statOutput);
    // The query names a single resource, so any other number of parsed entries, none included, is
    // rejected with a message that names m_spName.
    if (stats.size() != 1)
    {
      Object[] args = {m_spName};
      throw new DatabaseException(s_rawMsgBundle.getMessage("1001",
                                                            true,
                                                            args));
    }
    HAResourceStatus stat = (HAResourceStatus)stats.elementAt(0);
    // An unknown state has its own exception type so each caller picks the answer: isRunning maps
    // it to false, while remove and removeInstance treat it as running unless force is set.
    if (stat.isUnknown())
    {
      Trace.out("resource state unknown");
      throw new HAResourceStateUnknownException();
    }
    if (checkTarget)
    {
      return (stat.isOnline() || stat.isTargetOnline());
    }
    else
    {
      return stat.isOnline();
    }
  }


  /**
   * Per-instance counterpart of isRunning(): only the online state counts, an unknown state is
   * reported as false, and an invalid name or an OCR failure is raised as DatabaseException.
   */
  public boolean isRunning(String inst) throws DatabaseException
  {
    boolean retval = false;
    try
    {
      retval = isRunningInternal(inst, false);
    }
    catch(HAResourceStateUnknownException hre)
    {
      retval =  false;
    }
    return retval;
  }

  /**
   * Fetches the HA status of one instance resource without the unknown-state check. The database
   * and instance names come from OCR, with the given names as fallbacks. getInstResourceName then
   * builds the name with no config, so it applies no case correction. With pFlag false the plain
   * output must parse to exactly one entry. With pFlag true the output goes through
   * parseHAStatusWithPFlagOutput, and startInstance reads getStopTimeOut from that result. A null
   * from either branch becomes a DatabaseException, so callers get a non-null status or an
   * exception.
   */
  private HAResourceStatus getInstanceStatus(String inst, boolean pFlag)
    throws DatabaseException
  {
    String dbName, instanceName;
    try
    {
      // validateName runs first, so a bad instance name fails before any OCR read; its
      // ConfigurationException is rewrapped below as DatabaseException.
      validateName(inst, true);
      dbName = m_ocrTree.getKeyValue(m_ocrTree.getTreeDefinition().getDBKey(m_spName));
      instanceName = m_ocrTree.getKeyValue(m_ocrTree.getTreeDefinition().getDBInstanceNameKey(m_spName, inst)); 
    }
    catch(ConfigurationException e)
    {
      throw new DatabaseException(e.getMessage(), e);
    }
    catch(OCRException e)
    {
      throw new DatabaseException(e.getMessage(), e);
    }
    if (dbName == null)
    {
      dbName = m_spName;
    }
    if (instanceName == null)
    {
      instanceName = inst;
    }



    String resourceName = getInstResourceName(dbName, instanceName,
                                              null);

    HAStatusOperation statOp = null;
    try
    {
      statOp = new HAStatusOperation(resourceName, m_version, pFlag);
    }
    catch(HAOperationException haoe)
    {
      throw new DatabaseException(haoe.getMessage(), haoe);
    }
    LocalCommand lCommand = new LocalCommand(statOp);
    lCommand.execute();

    HAOperationResult result =
      (HAOperationResult)lCommand.getOperationResult();
    if (result.getStatus() != 0)
    {
      Trace.out("Stat operation failed");
      // The failure message joins the command's single-line output and its error text with
      // s_newline, so both reach the caller.
      String msg = result.getOutputSingle() + s_newline + result.getError();
      throw new DatabaseException(msg);
    }

    String[] statOutput = result.getOutput();
    HAResourceStatus stat = null;
    if(pFlag)
    {
      stat = HAResourceStatus.parseHAStatusWithPFlagOutput(statOutput);
    }else
    {
      Vector stats = HAResourceStatus.parseHAStatusOutput(statOutput);
      if (stats.size() != 1)
      {
        Trace.out("HAResourceStatus vector size = " + stats.size());
        Object[] args = {inst};
        throw new DatabaseException(s_rawMsgBundle.getMessage("1003",
                                                              true,
                                                              args));
      }
      stat = (HAResourceStatus)stats.elementAt(0);
    }
    // Catches a null from the pFlag parser, which has no entry-count check of its own.
    if(stat == null)
    {
      Object[] args = {inst};
      throw new DatabaseException(s_rawMsgBundle.getMessage("1003",
                                                            true,
                                                            args));
    }
    return stat;
  }

  /**
   * Returns true if an instance is stopping
   */
  private boolean isStopping(HAResourceStatus stat)
  {
    // An instance counts as stopping when it is still online but its target is no longer online;
    // startInstance waits for such instances instead of skipping them as already running.
    return (stat.isOnline() && !stat.isTargetOnline());
  }

  /**
   * Applies the same online test as isRunningInternal with checkTarget false, but to a status
   * already fetched, so startInstance can ask both questions of a single query.
   */
  private boolean isRunning(HAResourceStatus stat)
  {
    return stat.isOnline();
  }
  /**
   * Uses the same lookup and resource naming as getInstanceStatus, plus the database variant's two
   * checks: exactly one entry and no unknown state. stopInstance calls it with checkTarget false
   * and treats the unknown-state exception as a reason to attempt the stop anyway. removeInstance
   * passes true, so an instance whose target is online blocks removal.
   */
  private boolean isRunningInternal(String inst, boolean checkTarget)
    throws DatabaseException, HAResourceStateUnknownException
  {
    String dbName, instanceName;
    try
    {
      validateName(inst, true);
      dbName = m_ocrTree.getKeyValue(m_ocrTree.getTreeDefinition().getDBKey(m_spName));
      instanceName = m_ocrTree.getKeyValue(m_ocrTree.getTreeDefinition().getDBInstanceNameKey(m_spName, inst)); 
    }
    catch(ConfigurationException e)
    {
      throw new DatabaseException(e.getMessage(), e);
    }
    catch(OCRException e)
    {
      throw new DatabaseException(e.getMessage(), e);
    }
    if (dbName == null)
    {
      dbName = m_spName;
    }
    if (instanceName == null)
    {
      instanceName = inst;
    }



    String resourceName = getInstResourceName(dbName, instanceName,
                                              null);

    HAStatusOperation statOp = null;
    try
    {
      statOp = new HAStatusOperation(resourceName, m_version);
    }
    catch(HAOperationException haoe)
    {
      throw new DatabaseException(haoe.getMessage(), haoe);
    }
    LocalCommand lCommand = new LocalCommand(statOp);
    lCommand.execute();

    HAOperationResult result =
      (HAOperationResult)lCommand.getOperationResult();
    if (result.getStatus() != 0)
    {
      Trace.out("Stat operation failed");
      String msg = result.getOutputSingle() + s_newline + result.getError();
      throw new DatabaseException(msg);
    }

    String[] statOutput = result.getOutput();
    Vector stats = HAResourceStatus.parseHAStatusOutput(statOutput);
    if (stats.size() != 1)
    {
      Trace.out("HAResourceStatus vector size = " + stats.size());
      Object[] args = {inst};
      throw new DatabaseException(s_rawMsgBundle.getMessage("1003",
                                                            true,
                                                            args));
    }
    HAResourceStatus stat = (HAResourceStatus)stats.elementAt(0);
    if (stat.isUnknown())
    {
      Trace.out("resource state unknown");
      throw new HAResourceStateUnknownException();
    }
    // Traces only the online flag, even when checkTarget makes the returned value also depend on
    // the target state.
    Trace.out("isRunning(inst) returning with " + stat.isOnline());
    if (checkTarget)
    {
      return (stat.isOnline() || stat.isTargetOnline());
    }
    else
    {
      return stat.isOnline();
    }
  }

  /**
   * Returns running status of instances
   * @param insts           : array of instances
   * @param displayDisabled : if false, disabled instances are reported as DISABLED
   * @return String[]       : array of run status of the given instances
   **/  
  public String[] isRunningInstances(String[] insts, boolean displayDisabled) throws DatabaseException
  {
    // The four arrays run in parallel: index i of each refers to insts[i]. Each status starts as
    // "UNKNOWN", or as "DISABLED" when displayDisabled is false and the instance is disabled, so
    // an instance missing from the status output keeps that starting value.
    String[] runningStatus = new String[insts.length];
    String[] instanceNames = new String[insts.length];
    boolean[] instsEnabled = new boolean[insts.length];
    String[] resourceNames = new String[insts.length];
    try
    {
      // The database name is read from OCR once, with m_spName as fallback, and shared by every
      // resource name built below.
      String dbName = m_ocrTree.getKeyValue(m_ocrTree.getTreeDefinition().getDBKey(m_spName));
      if (dbName == null)
      {
         dbName = m_spName;
      }
      // Each instance name is looked up in OCR and falls back to the given name. isEnabled also
      // reads OCR for each instance and raises InstanceException for an unknown one, which is
      // rewrapped below as DatabaseException.
      for (int i=0; i < insts.length; i++)
      {
        instanceNames[i] = m_ocrTree.getKeyValue(m_ocrTree.getTreeDefinition().getDBInstanceNameKey(m_spName, insts[i]));
        if (instanceNames[i] == null)
        {
           instanceNames[i] = insts[i];
        }
        instsEnabled[i] = isEnabled(insts[i]);
        // Built directly rather than through getInstResourceName, so the spelling is the OCR
        // instance name or the caller's; e.g. db "sales" and instance "sales2" give
        // "ora.sales.sales2.inst", which is later matched ignoring case.
        resourceNames[i] = "ora" + "." + dbName + "." + instanceNames[i] + ".inst";
        if(displayDisabled || instsEnabled[i])
          runningStatus[i] = "UNKNOWN";
        else
          runningStatus[i] = "DISABLED";
      }
    }
    catch (OCRException e)
    {
      throw new DatabaseException(e.getMessage(), e);
    }
    catch (InstanceException e)
    {
      throw new DatabaseException(e.getMessage(), e);
    }

    HAStatusOperation statOp = null;
    try
    {
      // All resource names go into one status operation, so the whole set is queried with a single
      // command execution.
      statOp = new HAStatusOperation(resourceNames, null, m_version);
    }
    catch(HAOperationException haoe)
    {
      throw new DatabaseException(haoe.getMessage(), haoe);
    }
    LocalCommand lCommand = new LocalCommand(statOp);
    lCommand.execute();

    HAOperationResult result =
    (HAOperationResult)lCommand.getOperationResult();
    //
    // not throwing exception here because it may be a partial failure, 
    // ie. it is possible that one or more instances cannot be determined.
    //
    if (result.getStatus() != 0)
    {
      Trace.out("Stat operation failed. it could be a partial failure. no exception thrown.");
    }

    String[] statOutput = result.getOutput();
    Vector stats = HAResourceStatus.parseHAStatusOutput(statOutput);
    int j = 0;
    // Each parsed status is matched to its slot by comparing resource names, ignoring case, with
    // the names built above.
    for(int i = 0; i < stats.size(); i++)
    {
      HAResourceStatus stat = (HAResourceStatus)stats.elementAt(i);
      for(j = 0; j < insts.length; j++)
      {
        if(stat.getResourceName().equalsIgnoreCase(resourceNames[j]))
           break;
        else
           Trace.out("running status j=" + j + " is " + runningStatus[j]);
      }
      if(j == insts.length)
       break;

      // The checks run in order, and each later one overrides the earlier: online gives "UP",
      // otherwise "DOWN"; an unknown state replaces either with "UNKNOWN"; and when
      // displayDisabled is false a disabled instance ends as "DISABLED" whatever its state.
      if(stat.isOnline())
        runningStatus[j] = "UP";
      else  
        runningStatus[j] = "DOWN";

      if(stat.isUnknown())
        runningStatus[j] = "UNKNOWN";

      if(!displayDisabled && !instsEnabled[j])
        runningStatus[j] = "DISABLED";

      Trace.out("running status j=" + j + " inst=" + resourceNames[j] + " is " + runningStatus[j]);
    }
    return runningStatus;
  }

  /**
   * Convenience overload with no spfile, address, db name, role or start option; like the two
   * below, it ends in the seven-argument create with policy "AUTOMATIC".
   */
  public void create(String oracleHome)
    throws ConfigurationException, DatabaseException
  {
    create(oracleHome, null, null, null, null, null);
  }

  /**
   * Passes only the spfile through; every other optional value is null.
   */
  public void create(String oracleHome, String spfileName)
    throws DatabaseException,
           ConfigurationException 
  {
    create(oracleHome, spfileName, null, null, null, null);
  }

  /**
   * Passes only the VIP address through, so the cluster alias step in the full create can run.
   */
  public void create(String oracleHome, VIPAddress addr)
    throws DatabaseException 
  {
    create(oracleHome, null, addr, null, null, null);
  }


  /**
   * Supplies the default management policy "AUTOMATIC" to the full form.
   */
  public void create(String oracleHome, String spfileName, 
                     VIPAddress addr, String dbName, 
                     String role, String startOpt)
    throws DatabaseException
  {
    create(oracleHome, spfileName, addr, dbName, role, startOpt,
           "AUTOMATIC");
  }

  /**
   * Registers the database as an HA resource, optionally adds a cluster alias, and then records
   * the configuration in OCR through the superclass. The order is fixed: the conflict check and
   * policy validation come before anything changes, then the profile and register of
   * "ora.<m_spName>.db", then the alias, then OCR. A profile or register failure throws at once.
   * An alias or OCR failure unregisters the resource again and rethrows the first error.
   */
  public void create(String oracleHome, String spfileName, 
                     VIPAddress addr, String dbName, 
                     String role, String startOpt, String policy)
    throws DatabaseException
  {
    // Runs first, so a name already in OCR, compared ignoring case, stops creation before any HA
    // resource exists.
    checkExistsAll();
    if(!validatePolicy(policy))
    {
      Object[] args = {policy, "create"};
      throw new DatabaseException(s_rawMsgBundle.getMessage("1077",
                                                            true,
                                                            args));
    }
    // A null config makes the name "ora.<m_spName>.db"; the same name is reused for the profile,
    // the registration and the rollback unregister.
    String resourceName= getDBResourceName(m_spName, null);
    HAProfileOperation profileOp = null;
    try
    {
      profileOp = new HAProfileOperation(resourceName, oracleHome, "db",
                                         m_version);
      profileOp.setManagementPolicy(policy);
    }
    catch(HAOperationException haoe)
    {
      throw new DatabaseException(haoe.getMessage(), haoe);
    }
    LocalCommand localCommand = new LocalCommand(profileOp);
    localCommand.execute();
    HAOperationResult result =
      (HAOperationResult)localCommand.getOperationResult();
    if (result.getStatus() != 0)
    {
      Trace.out("ps.create(): profile operation failed");
      Object[] args = {m_spName};
      String msg = s_opsMsgBundle.getMessage("1037", true, args);
      throw new DatabaseException(msg);
    }

    HARegisterOperation regOp = null;
    try
    {
      regOp = new HARegisterOperation(resourceName, m_version);
    }
    catch(HAOperationException haoe)
    {
      throw new DatabaseException(haoe.getMessage(), haoe);
    }
    localCommand = new LocalCommand(regOp);
    localCommand.execute();
    result =
      (HAOperationResult)localCommand.getOperationResult();
    if (result.getStatus() != 0)
    {
      Trace.out("ps.create(): register operation failed");
      Object[] args = {m_spName};
      String msg = s_opsMsgBundle.getMessage("1037", true, args);
      throw new DatabaseException(msg);
    }

    // Create clua after registering the resource.
    DatabaseException dException = null;
    // The alias is attempted only when a VIP address was given and ClusterAlias reports support.
    // It takes the VIP name when there is one, otherwise m_spName, and uses the address's host
    // string and netmask. Its failures are held in dException rather than thrown, so the rollback
    // below still runs.
    if (addr != null)
    {
      ClusterAlias clua = null;
      try
      {
        clua = new ClusterAlias();
        if (clua.isSupported())
        {
          Trace.out("creating clua");
          // use VIP name for creating CLUA.
          String cluaName = m_spName;
          if (addr.getVIPName() != null) 
          {
            cluaName = addr.getVIPName();
          }
          clua.create(cluaName, addr.getIPAddress().getHostAddress(),
                addr.getNetmask());
        }
        else
        {
          Trace.out("clua is not supported");
        }
      }
      catch(ClusterAliasException e)
      {
        dException = new DatabaseException(e.getMessage(), e);
      }
      catch(AlreadyExistsException e)
      {
        dException = new DatabaseException(e.getMessage(), e);
      }
      finally
      {
        // destroy runs whenever the ClusterAlias object was built, whether creation succeeded or
        // not; an exception from destroy is dropped so it cannot replace dException.
        if (clua != null)
        {
          try
          {
            clua.destroy();
          }
          catch(ClusterAliasException e)
          {
          }
        }
      }
    }

    // OCR is written only after the HA resource and the alias succeeded; a DatabaseException here
    // joins the same rollback path.
    if (dException == null)
    {
      try
      {
        Trace.out("updating ocr with policy information");
        super.create(oracleHome, spfileName, addr, dbName, role, 
                     startOpt, policy);
      }
      catch(DatabaseException e)
      {
        dException = e;
      }
    }
    
    // Rollback unregisters the resource registered above. If the unregister operation cannot be
    // built, or its command fails, the caller still receives the original error rather than the
    // rollback's.
    if (dException != null)
    {
      HAUnregisterOperation unregOp = null;
      try
      {
        unregOp = new HAUnregisterOperation(resourceName, m_version);
      }
      catch(HAOperationException e)
      {
        // throw the original exception
        throw dException;
      }
      localCommand = new LocalCommand(unregOp);
      localCommand.execute();
      result =
        (HAOperationResult)localCommand.getOperationResult();
      if (result.getStatus() != 0)
      {
        Trace.out("ps.create(): rollback unregister operation failed, but that's ok");
      }
      throw dException;
    }
    
    
  }

  // checks the existence of any db which may conflict with the current 
  // one which is being created. Throws if such a db exists.
  private void checkExistsAll()
    throws DatabaseException
  {
    String[] dbNameArray = null;
    try
    {
      dbNameArray = m_ocrTree.listDatabases();
    }
    catch (OCRException e)
    {
      throw new DatabaseException(e.getMessage(), e);
    }
    // A null list from OCR means there are no databases and passes. Matching compares m_spName
    // with each name ignoring case, so "SALES" conflicts with "sales".
    if (dbNameArray != null)
    {
      for(int i=0; i < dbNameArray.length; i++)
      {
        if (m_spName.equalsIgnoreCase(dbNameArray[i]))
        {
          Object[] args = {m_spName, dbNameArray[i]};
          throw new DatabaseException(s_opsMsgBundle.getMessage("1073",
                                                                true,
                                                                args));
        }
      }
    }
  }

  /**
   * Starts every instance listed in the configuration. A disabled database is refused before any
   * instance is touched. Instance failures arrive as InstanceException and are rewrapped with
   * their cause, and instances already running are skipped inside startInstance.
   */
  public void start(String startupOptions)
    throws DatabaseException
  {
    ParallelServerConfig config = null;
    try
    {
      Trace.out("getting configuration for the db");
      config = getConfiguration();
    }
    catch(ConfigurationException e)
    {
      throw new DatabaseException(e.getMessage(), e);
    }

    if (config.isEnabled() == false)
    {
      Object[] args = {m_spName};
      throw new DatabaseException(s_opsMsgBundle.getMessage("1019",
                                                            true,
                                                            args));
    }

    String[] instanceNames = config.enumerateInstances();
    try 
    {
      startInstance(instanceNames, startupOptions, config);
    }
    catch(InstanceException ie)
    {
      throw new DatabaseException(ie.getMessage(), ie);
    }
  }

  /**
   * Stops every configured instance through stopInstance with the given mode. The method returns
   * true whenever it returns at all; any failure is thrown instead.
   */
  public boolean stop(String mode)
    throws DatabaseException
  {
    ParallelServerConfig config = null;
    try
    {
      config = getConfiguration();
    }
    catch(ConfigurationException e)
    {
      throw new DatabaseException(e.getMessage(), e);
    }
    String[] instanceNames = config.enumerateInstances();
    try
    {
      stopInstance(instanceNames, mode, config);
    }
    catch(InstanceException ie)
    {
      throw new DatabaseException(ie.getMessage(), ie);
    }
    return true;
  }

  /**
   * Reads the configuration once and passes it on, so a configuration failure reaches the caller
   * as InstanceException, like a start failure.
   */
  public void startInstance(String[] instances, String startupOptions)
    throws InstanceException
  {
    ParallelServerConfig config = null;
    try
    {
      Trace.out("getting configuration for the db");
      config = getConfiguration();
    }
    catch(ConfigurationException e)
    {
      // throw this as an instance exception too
      throw new InstanceException(e.getMessage(), e);
    }
    Trace.out("got configuration");
    startInstance(instances, startupOptions, config);
  }

  /**
   * Starts the named instances in three groups. A later instance whose node already has a queued
   * start runs alone after a ClusterCmd batch of the rest. Instances found stopping are held until
   * seen stopped and are started last. Disabled instances, and instances online and not stopping,
   * are skipped with a trace only. Every result is checked afterwards, and one InstanceException
   * with all failure messages is thrown at the end, so some instances may have started even when
   * the call throws.
   */
  public void startInstance(String[] instances,
                            String startupOptions,
                            ParallelServerConfig config)
    throws InstanceException
  {
    LocalCommand instCmd;
    Vector instOperationToStart = new Vector(instances.length);
    Vector nodeNames = new Vector(instances.length);
    HAStartOperation startOp = null;
    String node = null;
    Vector transitionalInstances=new Vector(instances.length);
    Vector transitionalInstancesOperation =
           new Vector(instances.length);
    int transitionTimeOut = 0;
    // The poll interval comes from the INSTANCE_CHECK_INTERVAL system property, in seconds,
    // defaulting to 30; each use multiplies it by 1000.
    int sleepTime = Integer.getInteger(INSTANCE_CHECK_INTERVAL,
                                  DEFAULT_INSTANCE_CHECK_INTERVAL).intValue();

    Vector toNotify = new Vector(instances.length);
    String openMode = null;
    String pFileName = null;

    // Splits the options on whitespace. A token starting with PFILE=, in any case, gives the
    // parameter file name with its own case kept, and the last such token wins. The remaining
    // tokens are rejoined with single spaces as the open mode. E.g. "mount pfile=init1.ora" gives
    // pFileName "init1.ora" and openMode "mount"; with no other tokens openMode stays null.
    if (startupOptions != null)
    {
      StringTokenizer tokens = new StringTokenizer(startupOptions);
      StringBuffer buffer = new StringBuffer();
      while (tokens.hasMoreTokens())
      {
        String thisToken = tokens.nextToken();
        if (thisToken.toUpperCase().startsWith("PFILE="))
        {
          pFileName = thisToken.substring("PFILE=".length());
        }
        else
        {
          buffer.append(thisToken + " ");
        }
      }
      if (buffer.length() > 0)
      {
        openMode = buffer.toString().trim();
      }
    }

    Trace.out("open mode = " + openMode + ", pfile = " + pFileName);

    isForceWithYou(startupOptions);


    // For each instance the loop resolves the node, skips a disabled instance, classifies by
    // status, records the node, fires a start event and builds a start operation bound to that
    // node. A configuration error, or an operation that cannot be built, fails the whole call
    // after passing the nodes recorded so far to notifyEventAll.
    for (int i = 0; i < instances.length; i++)
    {
      boolean isInTransition = false;

      try
      {
        if (instanceExists(config, instances[i]))
          node = config.getNode(instances[i]);
      }
      catch(ConfigurationException ce)
      {
        notifyEventAll(toNotify, 2007, 4);
        throw new InstanceException(ce.getMessage(), ce);
      }

      // A disabled instance is not an error: the message is only traced, and the instance leaves
      // no command, node entry or event.
      if (isEnabled(instances[i]) == false)
      {
        Trace.out("skipping disabled instance " + instances[i]);
        Object[] args = {instances[i]};
        String msg = s_opsMsgBundle.getMessage("1020",
                                               true,
                                               args);
        Trace.out(msg);
        continue;
      }

      try
      {
        // One plain status query decides the path. Online and not stopping means already running,
        // and the instance is skipped. Online and stopping means it is waited for, and anything
        // not online goes to a normal start. For a stopping instance a second query with the p
        // flag gives its stop timeout in seconds. The largest timeout seen, in milliseconds,
        // becomes the shared wait budget; e.g. timeouts of 60 and 120 give 120000 ms.
        HAResourceStatus stat = getInstanceStatus(instances[i], false);
        if(isRunning(stat))
        {
          if(isStopping(stat))
          {
            Trace.out("instance " + instances[i] + "is stopping");
            isInTransition = true;
            HAResourceStatus timeOutStat = getInstanceStatus(instances[i], true);
            if(transitionTimeOut < (timeOutStat.getStopTimeOut()*1000))
            {
              transitionTimeOut = (timeOutStat.getStopTimeOut()*1000);
            }
          }else
          {
            Trace.out("skipping already running instance "
									+ instances[i]);
            continue;
          }
        }
      }
      catch(DatabaseException de)
      {
        throw new InstanceException(de.getMessage(), de);
      }
      // The node is recorded before the operation is built, so a failure from here on includes it
      // in the notifyEventAll call.
      toNotify.addElement(node);
      notifyEvent(new ActionEvent(this, 2003, node, i));

      // Passing config lets the resource name use the configured spelling of the instance name,
      // matched ignoring case.
      String resName = getInstResourceName(m_spName, instances[i], config);
      try
      {
        startOp = new HAStartOperation(resName, openMode, pFileName,
                                     m_credentials, m_version);
      }
      catch(HAOperationException haoe)
      {
        notifyEventAll(toNotify, 2007, 4);
        throw new InstanceException(haoe.getMessage(), haoe);
      }
      startOp.setNode(node);

      // A stopping instance's command is parked with its name in two vectors kept index-aligned,
      // so the wait loop can drop both entries together.
      if(isInTransition)
      {
        transitionalInstances.add(instances[i]);
        transitionalInstancesOperation.add(new LocalCommand(startOp));
      }else
      {
        instOperationToStart.addElement( new LocalCommand(startOp));
        nodeNames.addElement(node);
      }
    }

    // nothing to start, neither directly nor after a transition
    if(instOperationToStart.size() == 0 && transitionalInstances.size() == 0)
    {
	Trace.out("there is nothing to start");
	return;
    }

    Vector serialInsts = new Vector();
    // Each queued start is compared with every later one. When two instances sit on the same node,
    // ignoring case, the later command is moved from the parallel batch to a serial list that runs
    // after the batch, once. With nodes [n1, n2, n1], the third command runs serially. A null node
    // never matches, so such instances stay in the parallel batch.
    for(int i = 0; i < (nodeNames.size()-1); i++)
    {
     for(int j=i+1; j < nodeNames.size(); j++)
     {
      String nodeI = (String)nodeNames.elementAt(i);
      String nodeJ = (String)nodeNames.elementAt(j);
      if(nodeI != null && nodeI.equalsIgnoreCase(nodeJ)
         && !serialInsts.contains(instOperationToStart.elementAt(j)))
      {
       Trace.out("find multiple instances on same node");
       serialInsts.addElement((LocalCommand)instOperationToStart.elementAt(j));
      }
     }
    }
    // Each command moved to the serial list is taken out of the batch, so it is not submitted
    // twice; the combined result loop below relies on the two lists not overlapping.
    for(int i = 0; i < serialInsts.size(); i++)
    {
      if(instOperationToStart.contains(serialInsts.elementAt(i)))
      {
        instOperationToStart.remove(serialInsts.elementAt(i));
      }
    }


    Trace.out("parallel execution");
    ClusterCmd clusterCmd = new ClusterCmd();
    try
    {
      Trace.out("submitting startinstance command");
      // The batch is submitted even when it is empty, which happens when every queued start moved
      // to the serial list or only stopping instances remain.
      clusterCmd.submit(instOperationToStart);
    }
    catch(ClusterException ce)
    {
      Trace.out("Could not submit" + ce.getMessage());
      notifyEventAll(toNotify, 2007, 4);
      throw new InstanceException(ce.getMessage(), ce);
    }

    Trace.out("serialized execution");
    // Serial commands run one at a time in queue order through execute; their results are not
    // inspected until the combined loop below.
    for(int i = 0; i < serialInsts.size(); i++)
    {
      instCmd = (LocalCommand)serialInsts.elementAt(i);
      instCmd.execute();
    }

    // default the wait for stopping instances to 10 minutes
    if(transitionTimeOut == 0)
    {
      transitionTimeOut = MAX_INSTANCE_CHECK_INTERVAL * 1000;
    }
    // wait for the instances that are still stopping
    if(transitionalInstances.size() > 0)
    {
      for(int i=0; i < transitionalInstances.size(); i++)
      {
        String instanceToCheck = (String)transitionalInstances.elementAt(i);

        // Each parked instance is polled until it leaves the stopping state or the shared budget
        // runs out. remove starts true and is cleared only when the instance is seen neither
        // stopping nor running, so only those instances keep their parked start. An instance that
        // came back online, whose status query failed, or that was still stopping when the budget
        // ran out is dropped with no start and no failure message.
        boolean remove = true;
        //Take the default timeout and loop 
        do
        {
          HAResourceStatus stat = null;
          try
          {
             stat = getInstanceStatus(instanceToCheck, false);
          }catch(DatabaseException dbEx)
          {
             Trace.out(dbEx.toString()); 
             break;
          }
          //Something is wrong, as the status should be non null
          if(stat == null)
            break;
          //Check if the instance is still in transition, if 
          //no, then break and see if it is running or not
          if(!isStopping(stat))
          {
            if(!isRunning(stat))
              remove = false;
            break;
          }
          //The instance is still in a transitioning state
          if(transitionTimeOut > 0)
          {
            try
            {
              Thread.sleep((sleepTime)*1000);
            }catch(InterruptedException ex)
            {
              Trace.out("sleep interrupted " + ex.toString());
            }
          }
          // The budget is shared across parked instances and never reset, so a later instance gets
          // whatever the earlier ones left. Once it is zero or below, the do-while still makes one
          // status check without sleeping. E.g. a 120000 ms budget with 30 s polls allows 4 sleeps
          // in total.
          transitionTimeOut -=(sleepTime*1000);
        } while(transitionTimeOut > 0);
        if(remove)
        {
          transitionalInstancesOperation.remove(i);
          transitionalInstances.remove(i);
          i--; // the next instance has moved into slot i
        }
      }
    }
    // Parked starts that survived the wait run one by one, after the batch and the serial
    // commands.
    for(int i=0; i < transitionalInstancesOperation.size(); i++)
    {
     instCmd = (LocalCommand)transitionalInstancesOperation.elementAt(i);
     instCmd.execute();
    }

    StringBuffer exceptionMesg = new StringBuffer();
    LocalCommand lCommand;
    HAOperationResult result;
    // Results are read across the three lists as one index range: batch first, then serial, then
    // parked. With 2 batch, 1 serial and 1 parked command, i = 0 and 1 read the batch, i = 2 reads
    // serial[0] and i = 3 reads parked[3 - 2 - 1] = parked[0]. The same i is passed in the result
    // event.
    for(int i = 0; i < (instOperationToStart.size() + serialInsts.size() +
                        transitionalInstancesOperation.size() );
        i++)
    {
      if ( i < instOperationToStart.size() )
      {
        lCommand = (LocalCommand)instOperationToStart.elementAt(i);
      }
      else if ( i < (instOperationToStart.size() + serialInsts.size()) )
      {
        lCommand = (LocalCommand)serialInsts.elementAt(i-instOperationToStart.size());
      }
      else
      {
        lCommand = (LocalCommand)transitionalInstancesOperation.elementAt(i-instOperationToStart.size()-serialInsts.size());
      }
      result = (HAOperationResult)lCommand.getOperationResult();
      startOp = (HAStartOperation)lCommand.getOperation();
      node = startOp.getNode();
      String resourceName = startOp.getResourceName();
      // get the instance name
      StringTokenizer st = new StringTokenizer(resourceName, ".");
      st.nextToken(); // skip "ora"
      st.nextToken(); // skip db name
      String instanceName = st.nextToken(); // get inst name
      toNotify.removeElement(node);

      // A failure fires a failure event and appends a message with the instance, the node and all
      // command output. The loop continues, so every result is reported before the single
      // exception.
      if (result.getStatus() != 0) // start failed
      {
        Trace.out("Failed to start " + instanceName + " on " + node 
                  + " error=" + result.getOutputAll());
        notifyEvent(new ActionEvent(this, 2005, node, i, 2007,
                                    4)); 

        Object[] args = {instanceName, node};
        String msg = s_opsMsgBundle.getMessage("1001", true, args);
        exceptionMesg.append(msg + s_newline + result.getOutputAll()
                             + s_newline);
      }
      else
      {
        notifyEvent(new ActionEvent(this, 2005, node, i, 2006,
                                    1)); 
      }
    }
    if (exceptionMesg.length() > 0)
    {
      throw new InstanceException(exceptionMesg.toString().trim());
    }
  }

  /**
   * Reads the configuration once, so a configuration failure is reported as InstanceException,
   * like a stop failure.
   */
  public void stopInstance(String[] instances, String stopOptions)
    throws InstanceException
  {
    ParallelServerConfig config = null;
    try
    {
      Trace.out("getting configuration for the db");
      config = getConfiguration();
    }
    catch(ConfigurationException e)
    {
      // throw this as an instance exception too
      throw new InstanceException(e.getMessage(), e);
    }
    stopInstance(instances, stopOptions, config);
  }

  /**
   * Stops the named instances as one ClusterCmd batch and skips those already stopped. For a
   * physical or logical standby role, one instance in the critical standby group is left running
   * and reported. Instance failures are gathered into one InstanceException after all results are
   * read.
   */
  public void stopInstance(String[] instances, String stopOptions, 
                           ParallelServerConfig config)
    throws InstanceException
  {
    Vector instOperationToStop = new Vector(instances.length);
    HAStopOperation stopOp = null;
    String node = null;
    Vector toNotify = new Vector(instances.length);
    
    String criticalInstName = null;

    // generate the critical standby group name
    String role = config.getRole();
    // The group name is "DM" plus the upper-cased database name, e.g. "sales" gives "DMSALES".
    // Only the first listed instance that GetActiveNodes.checkInstance accepts for that group is
    // chosen; any others in the group are stopped normally.
    if(role != null &&  (role.equalsIgnoreCase("PHYSICAL_STANDBY") ||
                         role.equalsIgnoreCase("LOGICAL_STANDBY")))
    {
      String criticalStandbyGroupName = "DM" + m_spName.toUpperCase();
      Trace.out("criticalStandbyGroup=" + criticalStandbyGroupName);
      try
      {
         GetActiveNodes activeNodes = GetActiveNodes.create();
         
         for (int i=0; i < instances.length; i++)
         {
           if(activeNodes.checkInstance(criticalStandbyGroupName, instances[i]))
           {
             criticalInstName = instances[i];
             break;
           }
         }
      }
      catch(ClusterException ce)
      {
        throw new InstanceException(ce.getMessage(), ce);
      }
    }
    Trace.out("critical instance name = " + criticalInstName);
    for (int i = 0; i < instances.length; i++)
    {
      // The spared instance is matched with case-sensitive equals against the same array it was
      // picked from, so it always meets its own entry.
      if(role != null && 
           ( role.equalsIgnoreCase("PHYSICAL_STANDBY") || role.equalsIgnoreCase("LOGICAL_STANDBY")) && 
            criticalInstName !=null && criticalInstName.equals(instances[i]))
      {
        // the critical standby instance is not stopped
      }
      else
      {
        try
        {
          if (instanceExists(config, instances[i]))
            node = config.getNode(instances[i]);
        }
        catch(ConfigurationException ce)
        {
          notifyEventAll(toNotify, 2007, 4);
          throw new InstanceException(ce.getMessage(), ce);
        }

        try
        {
          // An instance already stopped by its plain online state is skipped. An unknown state
          // does not skip it, so a stop is attempted. Any other query failure aborts the whole
          // call before the batch is submitted.
          if (isRunningInternal(instances[i], false) == false)
          {
            Trace.out("skipping already stopped instance " + instances[i]);
            continue;
          }
        }
        catch(HAResourceStateUnknownException hre)
        {
          Trace.out("resource state unknown, will try to stop it");
        }
        catch(DatabaseException de)
        {
          throw new InstanceException(de.getMessage(), de);
        }

        // The node joins toNotify before the operation is built, so a failure while building it
        // passes that node, with the others recorded so far, to notifyEventAll.
        toNotify.addElement(node);
        notifyEvent(new ActionEvent(this, 2004, node, i));

        String resName = getInstResourceName(m_spName, instances[i], config);
        try
        {
          stopOp = new HAStopOperation(resName,stopOptions, 
                                     m_credentials,
                                     m_version);
        }
        catch(HAOperationException haoe)
        {
          notifyEventAll(toNotify, 2007, 4);
          throw new InstanceException(haoe.getMessage(), haoe);
        }
        stopOp.setNode(node);
        instOperationToStop.addElement( (Object)new LocalCommand(stopOp));
      }
    }
    // With nothing to stop no batch is submitted, but the spared-instance message below can still
    // make the call throw.
    if (instOperationToStop.size() > 0)
    {
      ClusterCmd clusterCmd = new ClusterCmd();
      try
      {
        clusterCmd.submit(instOperationToStop);
      }
      catch(ClusterException ce)
      {
        Trace.out("Could not submit" + ce.getMessage());
        notifyEventAll(toNotify, 2007, 4);
        throw new InstanceException(ce.getMessage(), ce);
      }
    }
    else
    {
     Trace.out("there is nothing to stop");
    }

    StringBuffer exceptionMesg = new StringBuffer();
    // Each result is checked: a failure fires a failure event and appends a message with the
    // instance, node and full output, and a success fires a success event whose last argument is
    // 3, where startInstance passes 1.
    for (int i = 0; i < instOperationToStop.size(); i++)
    {
      LocalCommand lCommand = (LocalCommand)instOperationToStop.elementAt(i);
      HAOperationResult result =
        (HAOperationResult)lCommand.getOperationResult();
      stopOp = (HAStopOperation)lCommand.getOperation();
      node = stopOp.getNode();
      String resourceName = stopOp.getResourceName();
      // get the instance name
      StringTokenizer st = new StringTokenizer(resourceName, ".");
      st.nextToken(); // skip "ora"
      st.nextToken(); // skip db name
      String instanceName = st.nextToken(); // get inst name
      toNotify.removeElement(node);

      if (result.getStatus() != 0) // stop failed
      {
        Trace.out("Failed to stop " + instanceName + " on " + node 
                  + " error=" + result.getOutputAll());
        notifyEvent(new ActionEvent(this, 2005, node, i, 2007,
                                    4)); 

        Object[] args = {instanceName, node};
        String msg = s_opsMsgBundle.getMessage("1002", true, args);
        exceptionMesg.append(msg + s_newline + result.getOutputAll()
                             + s_newline);
      }
      else
      {
        notifyEvent(new ActionEvent(this, 2005, node, i, 2006,
                                    3)); 
      }
    }
    // When an instance was spared, its message is always appended, so the call ends in an
    // InstanceException even if every other stop succeeded.
    if (criticalInstName != null)
    {
      Object[] args = {criticalInstName, m_spName};
      String mesg = s_opsMsgBundle.getMessage("1068", true, args);
      exceptionMesg.append(mesg);
    }
    if (exceptionMesg.length() > 0)
    {
      throw new InstanceException(exceptionMesg.toString().trim());
    }
  }

  /**
   * Adds an instance. It validates the name and node and runs checkOracleUser on the database's
   * home from OCR. It then profiles and registers "ora.<m_spName>.<inst>.inst" for that node, and
   * only then lets the superclass record the instance. Because HA registration comes first, a
   * profile or register failure throws before the superclass call is made.
   */
  public void createInstance(String instName, String nodeName)
    throws InstanceException
  {
    try
    {
      validateName(instName, true);
    }
    catch(ConfigurationException ce)
    {
      throw new InstanceException(ce.getMessage(), ce);
    }

    // A null, empty or blank node name is refused; trim makes "  " count as empty.
    if (nodeName == null || nodeName.trim().length() == 0)
    {
      throw new InstanceException(MessageBundle.getMessageBundle("Prkc").getMessage("1045", true));
    }

    String oracleHome = null;
    try
    {
      oracleHome = m_ocrTree.getKeyValue(m_ocrTree.getTreeDefinition().getDBOHomeKey(m_spName));
      Util u = new Util();
      // The home read from OCR goes to checkOracleUser; its UtilException and any OCR error become
      // InstanceException.
      u.checkOracleUser(oracleHome);
    }
    catch(OCRException e)
    {
      throw new InstanceException(e.getMessage(), e);
    }
    catch(UtilException e)
    {
      throw new InstanceException(e.getMessage(), e);
    }

    String resourceName = getInstResourceName(m_spName, instName, null);
    //
    // get policy info from OCR
    //
    String policy = "AUTOMATIC";
    // The profile gets an explicit policy only when OCR holds MANUAL, in any case. A missing value
    // defaults to AUTOMATIC, and an AUTOMATIC or any other value sets no policy on the profile.
    try
    {
      policy = m_ocrTree.getKeyValue(m_ocrTree.getTreeDefinition().getDBPolicyKey(m_spName));
    }
    catch(OCRException e)
    {
      throw new InstanceException(e.getMessage(), e);
    }
    if(policy == null)
      policy = "AUTOMATIC";

    HAProfileOperation profileOp = null;
    try
    {
      profileOp = new HAProfileOperation(resourceName, oracleHome, "inst",
                                         nodeName, m_version);
      if(policy.equalsIgnoreCase("MANUAL"))
      {
        profileOp.setManagementPolicy(policy);
      }
    }
    catch(HAOperationException haoe)
    {
      throw new InstanceException(haoe.getMessage(), haoe);
    }
    LocalCommand localCommand = new LocalCommand(profileOp);
    localCommand.execute();
    HAOperationResult result =
      (HAOperationResult)localCommand.getOperationResult();
    // Profile and register failures both append the command's full output after the message naming
    // the instance, node and database.
    if (result.getStatus() != 0)
    {
      Trace.out("ps.createInstance(): profile operation failed");
      Object[] args = {instName, nodeName, m_spName};
      String msg = s_rawMsgBundle.getMessage("1008", true, args)
                   + s_newline + result.getOutputAll();
      throw new InstanceException(msg);
    }

    HARegisterOperation regOp = null;
    try
    {
      regOp = new HARegisterOperation(resourceName, m_version);
    }
    catch(HAOperationException haoe)
    {
      throw new InstanceException(haoe.getMessage(), haoe);
    }
    localCommand = new LocalCommand(regOp);
    localCommand.execute();
    result =
      (HAOperationResult)localCommand.getOperationResult();
    if (result.getStatus() != 0)
    {
      Trace.out("ps.createInstance(): register operation failed");
      Object[] args = {instName, nodeName, m_spName};
      String msg = s_rawMsgBundle.getMessage("1008", true, args)
                   + s_newline + result.getOutputAll();
      throw new InstanceException(msg);
    }
    super.createInstance(instName, nodeName);
  }

  public void removeInstance(String instName)
    throws ConfigurationException, InstanceException
  {
    removeInstance(instName, false);
  }

  /**
   * Removes one instance from its services, from HA and from OCR. An enabled instance must be
   * neither running nor target-online, and even force does not lift that. An unknown state blocks
   * removal unless force is set, and disabled instances skip the check. With force, a failed
   * status query and any service, unregister or OCR error are collected and thrown together after
   * every step has run; without force the first one is thrown.
   */
  public void removeInstance(String instName, boolean force)
    throws ConfigurationException, InstanceException
  {
    validateName(instName, true);
    // Following variable is for staging all the exception messages
    // obtained by running commands so that those messages can be used
    // in the InstanceException to be thrown.
    StringBuffer stagedExceptionMesgs = new StringBuffer();

    if(isEnabled(instName))
    {
      boolean running = false;
      try
      {
        // Passing true makes an instance whose target is online count as running.
        running = isRunningInternal(instName, true);
      }
      catch(HAResourceStateUnknownException e)
      {
        if (force)
        {
          running = false;
        }
        else
        {
          Trace.out("resource state unknown. not removed");
          running = true;
        }
      }
      catch (DatabaseException e)
      {
        Trace.out("isRunning(" + instName + ") throws InstanceException");
        if (force)
        {
          stagedExceptionMesgs.append(e.getMessage());
        }
        else
        {
          throw new InstanceException(e.getMessage(), e);
        }
      }
      Trace.out("isRunning(" + instName + ") returned " + running);
      // Reached with running still false when force swallowed a failed status query.
      if (running)
      {
        throw new InstanceException( s_opsMsgBundle.getMessage("1023",
                                                               true)
                                     + m_spName);
      }
    }
    ParallelServerConfig config = null;
    try
    {
      config = getConfiguration();
    }
    catch(ConfigurationException e)
    {
      Trace.out(e);
      throw new InstanceException(e.getMessage(), e);
    }

    try
    {
      Util u = new Util();
      u.checkOracleUser(config.getOracleHome());
    }
    catch(UtilException e)
    {
      throw new InstanceException(e.getMessage(), e);
    }

    // Each service that lists the instance is adjusted before the resource goes. A preferred
    // member is removed with removeMember. An available member is removed with removeAvailable
    // when at least two available instances exist. When it is the only one, the service is
    // modified to keep its preferred list and TAF policy with a null available list; e.g.
    // available [a] with a removed leads to modify.
    Vector services = config.getServices();
    Trace.out("ParallelServerHA.removeInstance: removing services");
    Service serv = null;
    for (int i = 0; i < services.size(); i++)
    {
      ServiceComposite sc = (ServiceComposite)services.elementAt(i);
      try
      {
        serv = new Service(sc.getName(), this, config);
        if (sc.isPreferred(instName))
        {
          Trace.out("remove preferred instance from service " + sc.getName()); 
          serv.removeMember(instName, force);
        }
        else if (sc.isAvailable(instName))
        {
          if (sc.getAvailableInstances() != null 
                && sc.getAvailableInstances().length > 1)
          {
            Trace.out("remove available instance from service " + 
                      sc.getName()); 
            serv.removeAvailable(instName);
          }
          else // this is the last instance
          {
            Trace.out("remove last available instance from service " + 
                      sc.getName()); 
            serv.modify(sc.getPreferredInstances(), null, sc.getTAFPolicy());
          }
        }
        else
        {
          Trace.out("nothing to remove for service " + sc.getName()); 
        }
      }
      catch(ServiceException se)
      {
        if (force)
        {
          stagedExceptionMesgs.append(s_newline + se.getMessage());
        }
        else
        {
          throw new InstanceException(se.getMessage(), se);
        }
      }
    }

    // The resource name uses the configured spelling from config, matched ignoring case, so the
    // unregister uses the same name startInstance and stopInstance build.
    String resName = getInstResourceName(m_spName, instName, config);
    LocalCommand localCommand = null;
    try
    {
      HAUnregisterOperation unregisterOp = new HAUnregisterOperation(resName, m_version);
      localCommand = new LocalCommand(unregisterOp);
    }
    catch(HAOperationException haoe)
    {
      throw new InstanceException(haoe.getMessage(), haoe);
    }
    localCommand.execute();
    HAOperationResult result =
      (HAOperationResult)localCommand.getOperationResult();
    if (result.getStatus() != 0)
    {
      if (force)
      {
        stagedExceptionMesgs.append(s_newline + result.getOutputAll());
      }
      else
      {
        throw new InstanceException(result.getOutputAll());
      }
    }
    // The OCR entry goes last; without force its failure becomes a ConfigurationException carrying
    // the instance, database and OCR message.
    try
    {
      m_ocrTree.removeInstance(m_spName, instName);
    }
    catch(OCRException oe)
    {
      Object[] args = {instName, m_spName, oe.getMessage()};
      String msg = s_rawMsgBundle.getMessage("1009", true, args);
      if (force)
      {
        stagedExceptionMesgs.append(s_newline + msg);
      }
      else
      {
        throw new ConfigurationException(msg);
      }
    }

    // If exception message has been created anywhere in this method,
    // throw an exception with that message.
    if (stagedExceptionMesgs.length() > 0)
    {
        throw new InstanceException(stagedExceptionMesgs.toString());
    }
  }


  /**
   * Moves an instance to another node. OCR is updated first, then the instance profile is rebuilt
   * for newNode, then the resource is registered again with the true flag. The instance must have
   * a stored name in OCR, and that stored name, not instName, builds the resource name.
   */
  public void moveInstance(String instName, String newNode)
    throws ConfigurationException
  {
    String oracleHome = null;
    validateName(instName, true);
    if (newNode == null || newNode.trim().length() == 0)
    {
      throw new ConfigurationException(MessageBundle.getMessageBundle("Prkc").getMessage("1045", true));
    }
    String cpInstName=null;

    try
    {
      oracleHome = m_ocrTree.getKeyValue(m_ocrTree.getTreeDefinition().getDBOHomeKey(m_spName));
      cpInstName = m_ocrTree.getKeyValue(m_ocrTree.getTreeDefinition().getDBInstanceNameKey(m_spName, instName));
      Util u = new Util();
      u.checkOracleUser(oracleHome);
    }
    catch(OCRException e)
    {
      throw new ConfigurationException(e.getMessage(), e);
    }
    catch(UtilException e)
    {
      throw new ConfigurationException(e.getMessage(), e);
    }

    // A missing stored name stops the move before OCR is touched.
    if(cpInstName == null)
    {
       String[] args = {instName, m_spName};
       throw new ConfigurationException(s_opsMsgBundle.getMessage("1082",
	                                                          true,
                                                                  args));
    }

    try
    {
      m_ocrTree.moveInstance(m_spName, instName, newNode);
    }
    catch(OCRException oe)
    {
      Object[] args = {instName, newNode, m_spName, oe.getMessage()};
      String msg = s_rawMsgBundle.getMessage("1010", true, args);
      throw new ConfigurationException(msg, oe);
    }

    String resName = getInstResourceName(m_spName, cpInstName, null);
    // update the instance profile
    HAProfileOperation profileOp = null;
    try
    {
      profileOp = new HAProfileOperation(resName, oracleHome, "inst",
                                         newNode, m_version);
    }
    catch(HAOperationException haoe)
    {
      throw new ConfigurationException(haoe.getMessage(), haoe);
    }
    // The profile is rebuilt with the "-update" option, and the failure message adds the command
    // output only when there is some.
    profileOp.setProfileOption("-update");
    LocalCommand localCommand = new LocalCommand(profileOp);
    localCommand.execute();
    HAOperationResult haResult =
      (HAOperationResult)localCommand.getOperationResult();
    if (haResult.getStatus() != 0)
    {
      Trace.out("profile update operation failed");
      Object args[] = {instName, newNode, m_spName};
      String msg = null;
      if(haResult.getOutputAll() != null)
      {
        msg = s_rawMsgBundle.getMessage("1010", true, args)
                 + s_newline + haResult.getOutputAll();
      }
      else
      {
        msg = s_rawMsgBundle.getMessage("1010", true, args);
      }
      throw new ConfigurationException(msg);
    }

    // register with the cluster
    HARegisterOperation regOp = null;
    try
    {
      regOp = new HARegisterOperation(resName, true, m_version);
    }
    catch(HAOperationException haoe)
    {
      throw new ConfigurationException(haoe.getMessage(), haoe);
    }
    localCommand = new LocalCommand(regOp);
    localCommand.execute();
    haResult =
      (HAOperationResult)localCommand.getOperationResult();
    if (haResult.getStatus() != 0)
    {
      Trace.out("register update operation failed");
      Object[] args = {instName, newNode, m_spName};
      String msg = s_rawMsgBundle.getMessage("1010", true, args)
                   + s_newline + haResult.getOutputAll();
      throw new ConfigurationException(msg);
    }

  }


  /**
   * Always passes AUTOMATIC, so calling this overload on a database whose policy is MANUAL counts
   * as a policy change and re-registers every resource.
   */
  public void modifyDatabase(String dbName, String ohome,
				String domain, String spfile, String role,
                                String startOpt)
    throws DatabaseException
  {
     modifyDatabase(dbName, ohome, domain, spfile, role,
                    startOpt, "AUTOMATIC");
  }

  /**
   * Updates the database's OCR settings. When the home or the policy changes, it first updates
   * every related HA resource. ohome is required, and a new domain is refused when an existing
   * service name ends with it. checkOracleUser runs against the currently configured home, not
   * ohome. Resource updates run one at a time and stop at the first failure, leaving earlier ones
   * applied and OCR unchanged.
   */
  public void modifyDatabase(String dbName, String ohome,
	                     String domain, String spfile, String role,
                             String startOpt, String policy)
    throws DatabaseException
  {
    Trace.out("Modifying the database " + m_spName);
    if (dbName != null)
    {
      try 
      {
        validateName(dbName, false);
      } 
      catch (ConfigurationException ce) 
      {
        throw new DatabaseException(ce.getMessage(), ce);
      }
    }
    // check Ohome validity
    if (ohome == null)
    {
        Object[] args = {m_spName};
        String msg = s_opsMsgBundle.getMessage("1061", true, args)
                     +  s_newline
                     + s_opsMsgBundle.getMessage("1077", false, args); 
        throw new DatabaseException(msg);
    }
    ParallelServerConfig config = null;
    
    try
    {
      config = getConfiguration();
    }
    catch(ConfigurationException ce)
    {
      Object[] args = {m_spName};
      throw new DatabaseException(s_rawMsgBundle.getMessage("1007",
                                                            true,
                                                            args), ce);
    }

    try
    {
      Util u = new Util();
      u.checkOracleUser(config.getOracleHome());
    }
    catch(UtilException e)
    {
      throw new DatabaseException(e.getMessage(), e);
    }

    // check for services with duplicate domain name
    if (domain != null) {
      // The check runs only when the domain actually changes, ignoring case. Matching is by suffix
      // after upper-casing both, e.g. new domain "dom1" conflicts with a service named "svc.dom1".
      // config.setDomain below stores the value even when it is null.
      if (!domain.equalsIgnoreCase(config.getDomain()))
      {
        String[] servNames = config.enumerateServices();
        if (servNames != null)
        {
          String upNewDomain = domain.toUpperCase();
          for(int i=0; i < servNames.length; i++)
          {
            String upServName = servNames[i].toUpperCase();
            if (upServName.endsWith(upNewDomain))
            {
              Object[] args = {m_spName, domain, servNames[i]};
              String msg = s_opsMsgBundle.getMessage("1069", true, args);
              throw new DatabaseException(msg);
            }
          }
        }
      }
    }

    config.setDomain(domain);
    // ohome is non-null here because of the check above, and only a case-insensitive difference
    // from the stored home counts. A null policy never counts as a change.
    boolean oracleHomeChanged = !(config.getOracleHome().equalsIgnoreCase(ohome));
    String configPolicy = config.getManagementPolicy();
    boolean policyChanged = (policy != null && !policy.equalsIgnoreCase(configPolicy));


    if (oracleHomeChanged || policyChanged)
    {
      Trace.out("Re-registering all resources for " + m_spName +
                " since its ORACLE_HOME and/or POLICY is being" + 
                " modified");
      HAPolicyOperation policyOp = null;
      LocalCommand[] localCommands = null;
      int numServResources = 0;
      Vector instances = config.getInstances();
      Vector services = config.getServices();
      ServiceComposite sc;
      for (int i=0; i < services.size(); i++)
      {
        sc = (ServiceComposite)services.elementAt(i);
        numServResources += (sc.getSMResourceNames().size() + 1);
      }
      // One slot per resource: the database, each instance, and for each service its composite
      // plus its member resources. E.g. 4 instances and two services with 3 and 1 members give 1 +
      // 4 + (1 + 3) + (1 + 1) = 11 commands, filled in that order through count.
      localCommands = new LocalCommand[numServResources + 
				       instances.size() + 1 ];
      Trace.out("Number of resources =" + localCommands.length);
      int count = 0;
      String resourceName = getDBResourceName(m_spName, null);
      try
      {
        // Each policy operation carries only what changed: the new home if it differs, the policy
        // if it differs.
        policyOp = new HAPolicyOperation(resourceName, "db",
                                         s_version);
        if(oracleHomeChanged)
          policyOp.setOracleHome(ohome);
        if(policyChanged)
          policyOp.setManagementPolicy(policy);
      }
      catch(HAOperationException haoe)
      {
        throw new DatabaseException(haoe.getMessage(), haoe);
      }
      localCommands[count++] = new LocalCommand(policyOp);
      
      for (int i = 0; i < instances.size(); i++)
      {
        String instName = ((Instance)instances.elementAt(i)).getName();
        resourceName = getInstResourceName(m_spName, instName, config);
        try
        {
          policyOp = new HAPolicyOperation(resourceName, "inst",
                                           s_version );
          if(oracleHomeChanged)
            policyOp.setOracleHome(ohome);
          if(policyChanged)
            policyOp.setManagementPolicy(policy);
        }
        catch(HAOperationException haoe)
        {
          throw new DatabaseException(haoe.getMessage(), haoe);
        }
        localCommands[count++] = new LocalCommand(policyOp);
      }
            
      for (int i = 0; i < services.size(); i++)
      {
        sc = (ServiceComposite)services.elementAt(i);
        resourceName = sc.getSCResourceName();
        try
        {
          policyOp = new HAPolicyOperation(resourceName, "cs", s_version);
          if(oracleHomeChanged)
           policyOp.setOracleHome(ohome);
          if(policyChanged)
           policyOp.setManagementPolicy(policy);
        }
        catch(HAOperationException haoe)
        {
          throw new DatabaseException(haoe.getMessage(), haoe);
        }
        localCommands[count++] = new LocalCommand(policyOp);

        Enumeration smResources = sc.getSMResourceNames().elements();
        while (smResources.hasMoreElements())
        {
          resourceName = (String)smResources.nextElement();
          try
          {
            policyOp = new HAPolicyOperation(resourceName, "srv",
                                             s_version);
            if(oracleHomeChanged)
              policyOp.setOracleHome(ohome);
            if(policyChanged)
              policyOp.setManagementPolicy(policy);
          }
          catch(HAOperationException haoe)
          {
            throw new DatabaseException(haoe.getMessage(), haoe);
          }
          localCommands[count++] = new LocalCommand(policyOp);
        } // while
      } // for servicecomposite
  
      // Commands run in order; the first nonzero status throws with the full output, so later
      // resources keep their old settings and nothing below is written to OCR.
      for (int i = 0; i < localCommands.length; i++)
      {
        HAOperation operation = (HAOperation)localCommands[i].getOperation();
        resourceName = operation.getResourceName();
        Trace.out("Registering resource " + resourceName);
        localCommands[i].execute();
        HAOperationResult  result =
          (HAOperationResult)localCommands[i].getOperationResult();
        if (result.getStatus() != 0)
        {
          Object[] args = {m_spName};
          throw new DatabaseException(s_opsMsgBundle.getMessage("1061",
                                                                true,
                                                                args)
                                      + s_newline + result.getOutputAll());
        }
      }
    }
    // The remaining fields are stored as given, even when null; the policy is stored only when it
    // changed. setConfiguration then writes everything in one call.
    config.setDBName(dbName);

    //Set the new oracle home for the config
    config.setOracleHome(ohome);

    config.setSPFile(spfile);
    config.setRole(role);
    config.setStartOpt(startOpt);

    if(policy != null && policyChanged)
    {
       config.setManagementPolicy(policy);
    }

    try
    {
      setConfiguration(config);
    }
    catch(ConfigurationException e)
    {
      Object[] args = {m_spName};
      throw new DatabaseException(s_rawMsgBundle.getMessage("1005",
                                                            true,
                                                            args), e);
    }
  }

  // re-registers all resources of the database with the given policy
  private void updateStartValues(ParallelServerConfig config,
                                 String ohome, String policy)
    throws DatabaseException
  {
    // Does nothing unless policy is non-null and differs, ignoring case, from the configured one.
    // It builds the same command list as modifyDatabase (database, instances, then each service's
    // composite and members) with only the policy set, and runs the commands in order. On the
    // first failure, commands 0 through i, the failing one included, get their policy flipped
    // (AUTOMATIC to MANUAL, anything else to AUTOMATIC) and are run again before the exception is
    // thrown.
    if ( policy != null 
         && policy.compareToIgnoreCase(config.getManagementPolicy()) != 0 )
    {
      Trace.out("Re-registering all resources for " + m_spName +
                " since its POLICY is being modified");
      HAPolicyOperation policyOp = null;
      LocalCommand[] localCommands = null;
      int numServResources = 0;
      Vector instances = config.getInstances();
      Vector services = config.getServices();
      ServiceComposite sc;
      for (int i=0; i < services.size(); i++)
      {
        sc = (ServiceComposite)services.elementAt(i);
        numServResources += (sc.getSMResourceNames().size() + 1);
      }
      localCommands = new LocalCommand[numServResources + 
                                       instances.size() + 1];
      Trace.out("Number of resources =" + localCommands.length);

      int count = 0;
      String resourceName = getDBResourceName(m_spName, null);
      try
      {
        policyOp = new HAPolicyOperation(resourceName, "db", s_version);
        policyOp.setManagementPolicy(policy);
      }
      catch(HAOperationException haoe)
      {
        throw new DatabaseException(haoe.getMessage(), haoe);
      }
      localCommands[count++] = new LocalCommand(policyOp);
      
      for (int i = 0; i < instances.size(); i++)
      {
        String instName = ((Instance)instances.elementAt(i)).getName();
        resourceName = getInstResourceName(m_spName, instName, config);
        try
        {
          policyOp = new HAPolicyOperation(resourceName, "inst", s_version);
          policyOp.setManagementPolicy(policy);
        }
        catch(HAOperationException haoe)
        {
          throw new DatabaseException(haoe.getMessage(), haoe); 
        }
        localCommands[count++] = new LocalCommand(policyOp);
      }
            
      for (int i = 0; i < services.size(); i++)
      {
        sc = (ServiceComposite)services.elementAt(i);
        resourceName = sc.getSCResourceName();
        try
        {
          policyOp = new HAPolicyOperation(resourceName, "cs", s_version);
          policyOp.setManagementPolicy(policy);
        }
        catch(HAOperationException haoe)
        {
          throw new DatabaseException(haoe.getMessage(), haoe);
        }
        localCommands[count++] = new LocalCommand(policyOp);

        Enumeration smResources = sc.getSMResourceNames().elements();
        while (smResources.hasMoreElements())
        {
          resourceName = (String)smResources.nextElement();
          try
          {
            policyOp = new HAPolicyOperation(resourceName, "srv", s_version);
            policyOp.setManagementPolicy(policy);
          }
          catch(HAOperationException haoe)
          {
            throw new DatabaseException(haoe.getMessage(), haoe);
          }
          localCommands[count++] = new LocalCommand(policyOp);
        } // while
      } // for servicecomposite
  
      for (int i = 0; i < localCommands.length; i++)
      {
        HAOperation operation = (HAOperation)localCommands[i].getOperation();
        resourceName = operation.getResourceName();
        Trace.out("Registering resource " + resourceName);
        localCommands[i].execute();
        HAOperationResult  result =
          (HAOperationResult)localCommands[i].getOperationResult();
        if (result.getStatus() != 0)
        {
          // rollback
          for (int k = 0; k <= i; k++)
          {
            HAPolicyOperation op = (HAPolicyOperation)localCommands[k].getOperation();
            resourceName = operation.getResourceName();
            if(op.getManagementPolicy().equalsIgnoreCase("AUTOMATIC"))
            {
               op.setManagementPolicy("MANUAL");
            }
            else
            { 
              op.setManagementPolicy("AUTOMATIC");
            }
            localCommands[k].execute();
          }
          Object[] args = {m_spName};
          throw new DatabaseException(s_opsMsgBundle.getMessage("1061",
                                                                true,
                                                                args)
                                      + s_newline + result.getOutputAll()); 
        }
      }
    }
    else
    {
      Trace.out("Not registering resources " 
                 + " since its POLICY is NOT being modified");
    }

  }


  /**
   * Non-forced removal: every error is thrown at once.
   */
  public void remove()
    throws DatabaseException
  {
    remove( false );
  }

  /**
   * Removes the database's HA resources and then its OCR data. With a readable configuration it
   * refuses a running enabled database, stops services and instances, and unregisters services and
   * then the instances and database resource. It then deletes the cluster alias and calls the
   * superclass. With force and no readable configuration, it finds this database's resources by
   * name pattern in the full status listing and stops and unregisters those instead.
   */
  public void remove(boolean force)
    throws DatabaseException
  {
    String oracleHome = null;
    ParallelServerConfig config = null;
    Vector resourcesToStop = null;
    Vector resourcesToGo = null;
    String resName;
    Vector instances = null;

    // Following variable is for staging all the exception messages
    // obtained by running commands so that those messages can be used
    // in the DatabaseException to be thrown.
    StringBuffer stagedExceptionMesgs = new StringBuffer();
    try
    {
      config = getConfiguration();
      oracleHome = config.getOracleHome();
    }
    catch(ConfigurationException e)
    {
      // ignore this if force is true
      if (!force)
      {
        // Without force a missing configuration is fatal. With force the home is looked up through
        // NodeApps.getOracleHome by the database resource name, so the user check below can still
        // run.
        throw new DatabaseException(e.getMessage(), e);
      }
      else
      {
        config = null;
        resName = getDBResourceName(m_spName, config);
        try
        {
          oracleHome = (new NodeApps(null, m_version)).getOracleHome(resName);
        }
        catch(NodeException e2)
        {
          throw new DatabaseException(e2.getMessage(), e2);
        }
      }
    }

    try
    {
      Util u = new Util();
      u.checkOracleUser(oracleHome);
    }
    catch(UtilException e)
    {
      throw new DatabaseException(e.getMessage(), e);
    }
    // config is null here only because of the forced fallback above; this branch reads nothing
    // from the configuration.
    if (force && config == null)
    {
      // configuration does not exist.
      try
      {
        // get all resources in the cluster
        HAStatusOperation stat = new HAStatusOperation(m_version);
        LocalCommand localCommand = new LocalCommand(stat);
        localCommand.execute();
        HAOperationResult result =
          (HAOperationResult)localCommand.getOperationResult();
        // A failed listing is staged, but parsing still runs on whatever output came back.
        if (result.getStatus() != 0)
        {
          Trace.out("Stat operation failed");
          String msg = result.getOutputSingle() + s_newline
                       + result.getError();
          stagedExceptionMesgs.append(msg);
        }
        Vector vResourceStats =
               HAResourceStatus.parseHAStatusOutput(result.getOutput()); 

        //  resource -> ora.<dbname>.<service>.<svc>.srv. Use the following
        //  pattern "ora.<dbname>.<part>.<part>.srv"
        //  resource -> ora.<dbname>.<service>.cs. Use the following
        //  pattern "ora.<dbname>.<part>.cs"
        //  resource -> ora.<dbname>.<instname>.inst;
        //  use the following pattern - "ora.<dbname>.<part>.inst"
        //  resource -> ora.<dbname>.db  - "ora.<dbname>.db"
        //  The name is quoted and a part holds no ".", so no other database's resource matches.

        String sigPrefix = Pattern.quote("ora." + m_spName + ".");
        Pattern serviceMemberPattern =
            Pattern.compile(sigPrefix + "[^.]+\\.[^.]+\\." + "srv");
        Pattern serviceCompositePattern =
            Pattern.compile(sigPrefix + "[^.]+\\." + "cs");
        Pattern instancePattern =
            Pattern.compile(sigPrefix + "[^.]+\\." + "inst");
        Pattern databasePattern =
            Pattern.compile(sigPrefix + "db");
                                                                                
        // get the names of the resources of this database
        ArrayList list = new ArrayList(vResourceStats.size());
        for(int i = 0; i < vResourceStats.size(); i++)
        {
          resName =
            ((HAResourceStatus)vResourceStats.elementAt(i)).getResourceName();
          // With m_spName "sales", the names "ora.sales.hr.cs", "ora.sales.hr.sales1.srv",
          // "ora.sales.sales1.inst" and "ora.sales.db" are kept, while "ora.sales2.db" and
          // "ora.sales.a.b.cs" are not.
          if (serviceMemberPattern.matcher(resName).matches()
              || serviceCompositePattern.matcher(resName).matches()
              || instancePattern.matcher(resName).matches()
              || databasePattern.matcher(resName).matches())
          {
            list.add(resName);
          }
        }
        // All matches go into one stop operation and one unregister operation. The unregister runs
        // even when the stop failed, and both failures are only staged.
        if (list.size () > 0)
        {
          String[] resourceNames = new String[list.size()];
          list.toArray(resourceNames);
          // stop all of them
          localCommand = new LocalCommand(new HAStopOperation(resourceNames,
                                                              m_version));
          localCommand.execute();
          result = (HAOperationResult)localCommand.getOperationResult();
          if (result.getStatus() != 0)
          {
            Trace.out("Stop operation failed");
            String msg = result.getOutputSingle() + s_newline + result.getError();
            stagedExceptionMesgs.append(msg);
          } 
          // unregister all of them
          localCommand = new LocalCommand(new HAUnregisterOperation(resourceNames,
                                                                    m_version));
          localCommand.execute();
          result = (HAOperationResult)localCommand.getOperationResult();
          if (result.getStatus() != 0)
          {
            Trace.out("Unregister operation failed");
            String msg = result.getOutputSingle() + s_newline + result.getError();
            stagedExceptionMesgs.append(msg);
          }
        }
        // The alias is deleted under m_spName here, because no VIP name is known without a
        // configuration.
        ClusterAlias clua = null;
        try
        {
          clua = new ClusterAlias();
          if (clua.isSupported())
          {
           Trace.out("deleting clua");
           clua.delete(m_spName);
          }
        }
        catch(ClusterAliasException ce)
        {
          // keep going; the message is reported at the end
          stagedExceptionMesgs.append(s_newline + ce.getMessage());
        }
        finally
        {
          if (clua != null)
          {
            try
            {
              clua.destroy();
            }
            catch(ClusterAliasException ce)
            {
            }
          }
        }
      }
      catch(HAOperationException haoe)
      {
        throw new DatabaseException(haoe.getMessage(), haoe);
      }
    }
    else
    {
      // Passing true makes a target-online database count as running. An unknown state counts as
      // running unless force is set. A failed query is fatal unless force is set, in which case
      // running stays false.
      boolean running = false;
      try
      {
        running = isRunningInternal(true);
      }
      catch(HAResourceStateUnknownException re)
      {
        if (force)
        {
          running = false;
        }
        else
        {
          Trace.out("resource state unknown. not removed");
          running = true;
        }
      }
      catch (DatabaseException e)
      {
        if (force)
        {
          stagedExceptionMesgs.append(e.getMessage());
        }
        else
        {
          throw new DatabaseException(e.getMessage(), e);
        }
        
      }

      // Only an enabled database is guarded: a disabled one is removed even while running, and
      // force does not bypass this check.
      if (config.isEnabled() && (running == true))
      {
        Object[] args = {m_spName};
        throw new DatabaseException(s_opsMsgBundle.getMessage("1022", true, args));
      }

      HAStopOperation stopOp = null;
      HAUnregisterOperation unregisterOp = null;

      resourcesToStop = new Vector();
      resourcesToGo = new Vector();
      instances = config.getInstances();
      Vector services = config.getServices();

      // service resources are stopped first, then the instances
      boolean is101Version = (Version.get101Version().equals(m_version));
      // Each service adds its composite resource and members to both lists. When m_version equals
      // Version.get101Version(), its SA resources are added too. Instances go only to the stop
      // list, because they are unregistered later together with the database resource.
      for (int i = 0; i < services.size(); i++)
      {
        ServiceComposite sc = (ServiceComposite)services.elementAt(i);
        resName = sc.getSCResourceName();
        resourcesToStop.addElement(resName);
        resourcesToGo.addElement(resName);

        Hashtable sms = sc.getSMResourceNames();

        for (Enumeration e = sms.elements(); e.hasMoreElements(); ) 
        { 
           resName = (String)e.nextElement();
           resourcesToStop.addElement(resName);
           resourcesToGo.addElement(resName);
        } 

        // compatible stub for 10.1
        if(is101Version)
        {
          Hashtable sas = sc.getSAResourceNames();
          for(Enumeration e = sas.elements(); e.hasMoreElements();)
          {
            resName = (String) e.nextElement();
            resourcesToStop.addElement(resName);
            resourcesToGo.addElement(resName);
          }
        }

      }
      // Instance names use the configured spelling, so they match the names the start and stop
      // paths build.
      for (int i = 0; i < instances.size(); i++)
      {
        Instance inst = (Instance)instances.elementAt(i);

        resName = getInstResourceName(m_spName, inst.getName(), config);
        resourcesToStop.addElement(resName);
      }

      // All stops go into one ClusterCmd submission; a ClusterException from it is traced and
      // ignored even without force.
      LocalCommand[] localCommands =
	new LocalCommand[resourcesToStop.size()];
      try
      {
        for (int i = 0; i < resourcesToStop.size(); i++)
        {
          resName = (String) resourcesToStop.elementAt(i);
          stopOp = new HAStopOperation(resName, m_version);
          localCommands[i] = new LocalCommand(stopOp);
        }
      }
      catch(HAOperationException haoe)
      {
        throw new DatabaseException(haoe.getMessage(), haoe);
      }
      ClusterCmd clusterCmd = new ClusterCmd();
      try
      {
        clusterCmd.submit(localCommands);
      }
      catch(ClusterException ce)
      {
        Trace.out("stop a service resource failed. which is fine");
      }


      // get the resource names to remove
      localCommands = new LocalCommand[resourcesToGo.size()];
      // Service resources are unregistered in a second submission, before the instance and
      // database resources, whose unregister is the third.
      try
      {
        for (int i = 0; i < resourcesToGo.size(); i++)
        {
          resName = (String)resourcesToGo.elementAt(i);
          unregisterOp = new HAUnregisterOperation(resName, m_version);
          localCommands[i] = new LocalCommand(unregisterOp);
        }
      }
      catch(HAOperationException haoe)
      {
        throw new DatabaseException(haoe.getMessage(), haoe);
      }
      try
      {
        clusterCmd.submit(localCommands);
      }
      catch(ClusterException ce)
      {
        Trace.out("Could not submit" + ce.getMessage());
        if (force)
        {
          stagedExceptionMesgs.append(s_newline + ce.getMessage());
        }
        else
        {
          throw new DatabaseException(ce.getMessage(), ce);
        }
      }

      // get the instance names
      resourcesToGo = new Vector();
      // The third submission covers every instance resource followed by the database resource
      // built from config.getName().
      for (int i = 0; i < instances.size(); i++)
      {
        Instance inst = (Instance)instances.elementAt(i);
        resName = getInstResourceName(m_spName, inst.getName(), config);
        resourcesToGo.addElement(resName);
      }
      // get the database name
      resName = getDBResourceName(m_spName, config);
      resourcesToGo.addElement(resName);

      // unregister those resource
      localCommands = new LocalCommand[resourcesToGo.size()];
      try
      {
        for (int i = 0; i < resourcesToGo.size(); i++)
        {
          resName = (String)resourcesToGo.elementAt(i);
          unregisterOp = new HAUnregisterOperation(resName, m_version);
          localCommands[i] = new LocalCommand(unregisterOp);
        }
      }
      catch(HAOperationException haoe)
      {
        throw new DatabaseException(haoe.getMessage(), haoe);
      }
      try
      {
        clusterCmd.submit(localCommands);
      }
      catch(ClusterException ce)
      {
        Trace.out("Could not submit" + ce.getMessage());
        if (force)
        {
          stagedExceptionMesgs.append(s_newline + ce.getMessage());
        }
        else
        {
          throw new DatabaseException(ce.getMessage(), ce);
        }
      }

      // delete the clua
      VIPAddress addr = config.getVIPAddress();
      // The alias is deleted only when the configuration holds a VIP address; its name is the VIP
      // name when non-empty, else m_spName.
      if (addr != null)
      {
        ClusterAlias clua = null;
        try
        {
          clua = new ClusterAlias();
          if (clua.isSupported())
          {
            Trace.out("deleting clua");
            String cluaName;

            // delete cluster alias 
            if (addr.getVIPName() != null 
                && addr.getVIPName().length() > 0)
            {
              cluaName = addr.getVIPName();
            } else {
              cluaName = m_spName;
            } 
            clua.delete(cluaName);
          }
          else
          {
            Trace.out("clua is not supported");
          }
        }
        catch(ClusterAliasException ce)
        {
          if (force)
          {
            stagedExceptionMesgs.append(s_newline + ce.getMessage());
          }
          else
          {
            throw new DatabaseException(ce.getMessage());
          }
        }
        finally
        {
          if (clua != null)
          {
            try
            {
              clua.destroy();
            }
            catch(ClusterAliasException ce)
            {
            }
          }
        }
      }

      // finally let ParallelServer remove the rest
      try
      {
        // The superclass removal comes last, after the HA resources are gone; with force its error
        // is staged like the others.
        super.remove(force);
      }
      catch(DatabaseException e)
      {
        if (force)
        {
          stagedExceptionMesgs.append(s_newline + e.getMessage());
        }
        else
        {
          throw e;
        }
      }
    }
    // If exception message has been created anywhere in this method,
    // throw an exception with that message.
    if (stagedExceptionMesgs.length() > 0)
    {
      throw new DatabaseException(stagedExceptionMesgs.toString());
    }
  }

  /**
   *  Removes all the service attractors pertaining to this 
   *  database.
   */
  public void removeServiceAttractors()
    throws DatabaseException
  {
    /*
     * 1. update the profiles of the smons with "-update -l"
     * 2. re-register all of the SM's
     * 3. stop all of the service attractors
     * 4. unregister all of them 
     */
    ParallelServerConfig config = null;
    // Reads the configuration, returns at once when m_version equals a default-constructed
    // Version, and runs checkOracleUser on the configured home before the four steps listed above.
    try
    {
      config = getConfiguration();
    }
    catch(ConfigurationException e)
    {
      throw new DatabaseException(e.getMessage(), e);
    }
 
    if ( (new Version()).equals(m_version) )
    {
      return;
    }
    String oh = config.getOracleHome();
    try
    {
      Util u = new Util();
      u.checkOracleUser(oh);
    }
    catch(UtilException e)
    {
      throw new DatabaseException(e.getMessage(), e);
    }

    Vector toUpdate = new Vector(); 
    Vector toReg = new Vector(); 
    Vector resourcesToGo = new Vector();
    String resName = null;
    Vector services = config.getServices();

    for (int i = 0; i < services.size(); i++)
    {
      ServiceComposite sc = (ServiceComposite)services.elementAt(i);
      
      // Only services with available instances get their member resources updated: for each
      // member, a profile operation with "-update -l" and a register operation built with the true
      // flag are queued.
      if ( sc.getAvailableInstances() != null 
           && sc.getAvailableInstances().length > 0 )
      {
        // for each of the smons, set so that they cannot restart
        Hashtable sms = sc.getSMResourceNames();
        for (Enumeration e = sms.elements(); e.hasMoreElements(); ) 
        { 
          resName = (String)e.nextElement();
          try
          {
            HAProfileOperation profileOp = 
                   new HAProfileOperation(resName, oh, m_version);
            profileOp.setProfileOption("-update -l");
            toUpdate.addElement(new LocalCommand(profileOp));
          
            HARegisterOperation regOp = new HARegisterOperation(resName, true, m_version);
            toReg.addElement(new LocalCommand(regOp));
          }
          catch(HAOperationException hoe)
          {
            Trace.out("cannot create operation " + hoe.getMessage());
            throw new DatabaseException(hoe.getMessage(), hoe);
          }
        }
      }
    }

    // there is nothing to do if toUpdate vector is empty
    if (toUpdate.size() == 0)
    {
       // Returning here comes before the SA resources are gathered, so they are stopped and
       // unregistered only when at least one member profile was queued.
       return;
    }
    ClusterCmd clusterCmd = new ClusterCmd();
    try
    {
      // Profile updates are submitted as one batch before the register batch; a submission failure
      // in either aborts before any SA resource is stopped.
      clusterCmd.submit(toUpdate);
    }
    catch(ClusterException ce)
    {
      Trace.out("Could not submit" + ce.getMessage());
      throw new DatabaseException(ce.getMessage(), ce);
    }

    try
    {
      clusterCmd.submit(toReg); // parallelize
    }
    catch(ClusterException ce)
    {
      Trace.out("Could not submit" + ce.getMessage());
      throw new DatabaseException(ce.getMessage(), ce);
    }

    // now stop all of the service attractors
    // get the names
    for (int i = 0; i < services.size(); i++)
    {
      // SA names are taken from every service, including services without available instances.
      ServiceComposite sc = (ServiceComposite)services.elementAt(i);  
      Hashtable sas = sc.getSAResourceNames();
      for (Enumeration e = sas.elements(); e.hasMoreElements(); ) 
      { 
        resName = (String)e.nextElement();
        resourcesToGo.addElement(resName);
      }
    }

    // stop the service attractors -- notifications not required
    LocalCommand[] localCommands = 
                        new LocalCommand[resourcesToGo.size()];
    try
    {
      for (int i = 0; i < resourcesToGo.size(); i++)
      {
        resName = (String)resourcesToGo.elementAt(i);
        HAStopOperation stopOp =
              new HAStopOperation(resName, m_version);
        localCommands[i] = new LocalCommand(stopOp);
      }
    }
    catch(HAOperationException haoe)
    {
      throw new DatabaseException(haoe.getMessage(), haoe);
    }
    try
    {
      // A failed stop batch is only traced, so unregistering still goes ahead; a failed unregister
      // batch throws.
      clusterCmd.submit(localCommands);
    }
    catch(ClusterException ce)
    {
      Trace.out("stop a service attractor failed. which is fine");
    }  

    // now unregister them
    localCommands = 
           new LocalCommand[resourcesToGo.size()];
    try
    {
      for (int i = 0; i < resourcesToGo.size(); i++)
      {
        resName = (String)resourcesToGo.elementAt(i);
        HAUnregisterOperation unregisterOp =
           new HAUnregisterOperation(resName, m_version);
        localCommands[i] = new LocalCommand(unregisterOp);
      }
    }
    catch(HAOperationException haoe)
    {
      throw new DatabaseException(haoe.getMessage(), haoe);
    }

    try
    {
      clusterCmd.submit(localCommands);
    }
    catch(ClusterException ce)
    {
      Trace.out("Could not submit" + ce.getMessage());
      throw new DatabaseException(ce.getMessage(), ce);
    }
  }
  /**
   * Runs CreateOracleServiceOperation for the SID on nodeName using the database's home from OCR.
   * It returns false on Unix systems without doing anything, and returns true only when the
   * operation's status is 0. A blank node or SID, or a home missing from OCR, throws
   * OracleServiceException.
   */
  public boolean createOracleService(String sid,String nodeName)
    throws OracleServiceException
  {
    if(new SystemFactory().CreateSystem().isUnixSystem())
    {
      return false;
    }

    if (nodeName == null || nodeName.trim().length() == 0)
    {
     Trace.out("ParallelServerHA.createOracleService: Null passed for nodename");
     throw new OracleServiceException(
     MessageBundle.getMessageBundle(
     "Prkc").getMessage("1045",
                                                 true));
    }
    if (sid == null || sid.trim().length() == 0 )
    {
      Trace.out("ParallelServerHA.createOracleService: Null passed for sid");
      throw new OracleServiceException(s_opsMsgBundle.getMessage("1076", true));
    }

    String oracleHome = null;
    CreateOracleServiceOperation createOperation = null;
    try
    {
      oracleHome = m_ocrTree.getKeyValue(m_ocrTree.getTreeDefinition().getDBOHomeKey(m_spName));
    }
    catch(OCRException oce)
    {
      throw new OracleServiceException(oce.getMessage(),oce);
    }
    if(oracleHome == null)
    {
      Trace.out("ParallelServerHA.createOracleService: oracleHome is null for the cluster database " + m_spName);
      Object[] args = {m_spName};
      throw new OracleServiceException(s_opsMsgBundle.getMessage("1077", true, args));
    }
    createOperation = new CreateOracleServiceOperation(oracleHome, sid, nodeName, m_version);
    LocalCommand localCommand = new LocalCommand(createOperation);
    localCommand.execute();
    OperationResult result =
      localCommand.getOperationResult();
    Trace.out("ParallelServerHA.createOracleService status: " + result.getStatus());
    return (result.getStatus() == 0);
  }
  /**
   * Mirror of createOracleService with DeleteOracleServiceOperation: false on Unix systems, true
   * only for status 0, and the same checks on node, SID and home.
   */
  public boolean deleteOracleService(String sid, String nodeName)
    throws OracleServiceException
  {
    if(new SystemFactory().CreateSystem().isUnixSystem())
    {
      return false;
    }

    if (nodeName == null || nodeName.trim().length() == 0)
    {
     Trace.out("ParallelServer.deleteOracleService: Null passed for nodename");
     throw new OracleServiceException(
     MessageBundle.getMessageBundle(
     "Prkc").getMessage("1045",
                                                 true));
    }
    if (sid == null || sid.trim().length() == 0 )
    {
      Trace.out("ParallelServerHA.deleteOracleService: Null passed for sid");
      throw new OracleServiceException(s_opsMsgBundle.getMessage("1076", true));
    }
    String oracleHome = null;
    DeleteOracleServiceOperation deleteOperation = null;
    try
    {
      oracleHome = m_ocrTree.getKeyValue(m_ocrTree.getTreeDefinition().getDBOHomeKey(m_spName));
    }
    catch(OCRException oce)
    {
      throw new OracleServiceException(oce.getMessage(),oce);
    }
    if(oracleHome == null)
    {
      Trace.out("ParallelServerHA.deleteOracleService: oracleHome is null for the cluster database " + m_spName);
      Object[] args = {m_spName};
      throw new OracleServiceException(s_opsMsgBundle.getMessage("1077", true, args));
    }
    deleteOperation = new DeleteOracleServiceOperation(oracleHome, sid, nodeName, m_version);
    LocalCommand localCommand = new LocalCommand(deleteOperation);
    localCommand.execute();
    OperationResult result = localCommand.getOperationResult();
    Trace.out("ParallelServerHA.deleteOracleService status: " + result.getStatus());
    return (result.getStatus() == 0);
  }
    
  /**
   * Enables the database. An already enabled one is refused. Otherwise every resource gets the
   * prior management policy through updateStartValues, with AUTOMATIC when none was kept, and only
   * then does setDBEnableDisable write true, that policy and "AUTOMATIC" to OCR.
   */
  public void enable()
    throws DatabaseException
  {
    ParallelServerConfig config = null;
    String ohome = null;
    try
    {
      config = getConfiguration();
      ohome = config.getOracleHome();
    }
    catch(ConfigurationException ce)
    {
      Object[] args = {m_spName};
      throw new DatabaseException(s_rawMsgBundle.getMessage("1007",
                                                            true,
                                                            args), ce);
    }
    if ( config.isEnabled() )
    {
      Trace.out("Database already enabled; returning without doing any work");
      Object[] args = {m_spName};
      throw new DatabaseException(s_opsMsgBundle.getMessage("1016", true, args));
    }
    String policy = config.getPriorManagementPolicy();
    // the prior policy may be null; use the default policy then
    if(policy == null)
    {
      policy = "AUTOMATIC";
    }
    updateStartValues(config, ohome, policy);

    try
    {
      m_ocrTree.setDBEnableDisable(m_spName, new Boolean(true), policy, 
                                   "AUTOMATIC");
    }
    catch(OCRException e)
    {
      Trace.out(e);
      Object[] args = {m_spName};
      throw new DatabaseException(s_rawMsgBundle.getMessage("1005",
                                                            true,
                                                            args), e);
    } 
  }

  /**
   * Disables the database. An already disabled one is refused. updateStartValues switches every
   * resource to MANUAL, since config still holds the old policy and so sees a change unless it was
   * already MANUAL. setDBEnableDisable then receives false, "MANUAL" and the current policy.
   */
  public void disable()
    throws DatabaseException
  {
    ParallelServerConfig config = null;
    String ohome = null;
    try
    {
      config = getConfiguration();
      ohome = config.getOracleHome();
    }
    catch(ConfigurationException ce)
    {
      Object[] args = {m_spName};
      throw new DatabaseException(s_rawMsgBundle.getMessage("1007",
                                                            true,
                                                            args), ce);
    }
    if ( !config.isEnabled() )
    {
      Trace.out("Database already disabled; returning without doing any work");
      Object[] args = {m_spName};
      throw new DatabaseException(s_opsMsgBundle.getMessage("1019",
                                                            true,
                                                            args));
    }
    updateStartValues(config, ohome, "MANUAL");
    try
    {
      m_ocrTree.setDBEnableDisable(m_spName, new Boolean(false), "MANUAL",
                                   config.getManagementPolicy());
    }
    catch(OCRException e)
    {
      Object[] args = {m_spName};
      throw new DatabaseException(s_rawMsgBundle.getMessage("1005",
                                                            true,
                                                            args), e);
    }
  }

  /**
   * Toggles only the database enabled flag in OCR. It rejects a call that would not change the
   * state, runs checkOracleUser on the home from OCR, and calls the two-argument
   * setDBEnableDisable without touching any HA resource.
   */
  private void enableDisable(boolean bEnable)
    throws DatabaseException
  {
    boolean isEnabled = this.isEnabled();

    if (bEnable == true && isEnabled == true)
    {
      Object[] args = {m_spName};
      throw new DatabaseException(s_opsMsgBundle.getMessage("1016", true, args));
    }
    else if (bEnable == false && isEnabled == false)
    {
      Object[] args = {m_spName};
      throw new DatabaseException(s_opsMsgBundle.getMessage("1019", true, args));
    }

    try
    {
      String oracleHome =
        m_ocrTree.getKeyValue(m_ocrTree.getTreeDefinition().getDBOHomeKey(m_spName));
      Util u = new Util();
      u.checkOracleUser(oracleHome);
    }
    catch(OCRException e)
    {
      throw new DatabaseException(e.getMessage(), e);
    }
    catch(UtilException e)
    {
      throw new DatabaseException(e.getMessage(), e);
    }
    Boolean enableDisable = new Boolean(bEnable);
    try
    {
       m_ocrTree.setDBEnableDisable(m_spName, enableDisable);
    }
    catch(OCRException e)
    {
      throw new DatabaseException(e.getMessage(), e);
    }
  }

  /**
   * The single-name forms wrap the name in a one-element array; all four public forms share the
   * checks in enableDisable(String[], boolean).
   */
  public void enable(String instanceName)
    throws InstanceException
  {
    String[] instances = { instanceName };
    enableDisable(instances, true);
  }

  public void enable(String[] instanceNames)
    throws InstanceException
  {
    enableDisable(instanceNames, true);
  }

  public void disable(String instanceName)
    throws InstanceException
  {
    String[] instances = { instanceName };
    enableDisable(instances, false);
  }

  public void disable(String[] instanceNames)
    throws InstanceException
  {
    enableDisable(instanceNames, false);
  }

  /**
   * Reads the enabled flag from OCR. Boolean.valueOf gives true only for "true" in any case, so a
   * missing value reads as disabled. A database without its OCR key raises DatabaseException
   * rather than returning false.
   */
  public boolean isEnabled()
    throws DatabaseException
  {
    try
    {
      if (m_ocrTree.keyExists(m_ocrTree.getTreeDefinition().getDBKey(m_spName)))
      {
         String enabled = m_ocrTree.getKeyValue(m_ocrTree.getTreeDefinition().getDBEnabledKey(m_spName));
         Trace.out("isEnabled=" +enabled); 
         return Boolean.valueOf(enabled).booleanValue();
      }
      else
      {
        String[] args = {m_spName};
        throw new DatabaseException(s_rawMsgBundle.getMessage("1001",
                                                              true,
                                                              args));
      }
    }
    catch(OCRException e) 
    {  
      throw new DatabaseException(e.getMessage(), e);
    }
  }

  /**
   * Same rule per instance: existence is checked on the instance-name key and the flag is read
   * from the instance-enabled key; an unknown instance throws InstanceException.
   */
  public boolean isEnabled(String instanceName)
    throws InstanceException
  {
    try 
    { 
      validateName(instanceName, true);
      if (m_ocrTree.keyExists(m_ocrTree.getTreeDefinition().getDBInstanceNameKey(m_spName, instanceName))) 
      {  
         String enabled = m_ocrTree.getKeyValue(m_ocrTree.getTreeDefinition().getInstanceEnabledKey(m_spName, instanceName));
          Trace.out("isEnabled=" + enabled);
          return Boolean.valueOf(enabled).booleanValue(); 
      } 
      else
      {  
        String[] args = {instanceName, m_spName};
        throw new InstanceException(s_opsMsgBundle.getMessage("1082",
                                                              true,
                                                              args));
      }
    }
    catch(ConfigurationException e)
    {
      throw new InstanceException(e.getMessage(), e);
    }
    catch(OCRException e)
    {
      throw new InstanceException(e.getMessage(), e);
    }
  }
   

  /**
   * Enables or disables a set of instances, and the database too when that changes its overall
   * state. Every name is checked first, and all names already in the requested state are reported
   * together, e.g. "inst1, inst3", so a partly invalid request changes nothing. The database is
   * enabled when none of its instances was enabled before. It is disabled when the already
   * disabled instances plus the requested ones make up the whole set. In those cases resource
   * policies and the configuration are updated before any instance flag is written.
   */
  private void enableDisable(String[] instanceNames, boolean bEnable)
    throws InstanceException
  {
    Boolean enableDisable;
    StringBuffer sb = null;
    if (instanceNames == null || instanceNames.length == 0)
    {
      throw new InstanceException(s_opsMsgBundle.getMessage("1076", true));
    }

    /* if enabling, then check to see if they are not already enabled
     * if disabling, then check to see if they are not already disabled
     * collect all such instances like that in to one sb and throw an exception
     * with that sb.
     */

    // go through all of the instance names to check to see if the operation
    // can succeed
    for (int i = 0; i < instanceNames.length; i++)
    {

      if (bEnable == true)
      {
        if (isEnabled(instanceNames[i]))
        {
          if (sb != null)
          {
            sb.append(", " + instanceNames[i]);
          }
          else
          {
            sb = new StringBuffer(instanceNames[i]);
          }
        }
      }
      else
      {
        if (isEnabled(instanceNames[i]) == false )
        {
          if (sb != null)
          {
            sb.append(", " + instanceNames[i]);
          }
          else
          {
            sb = new StringBuffer(instanceNames[i]);
          }
        }
      }
    }
    if (sb != null)
    {
      Object[] args = {sb.toString()};
      throw new InstanceException(s_opsMsgBundle.getMessage((bEnable)?"1017":"1020", true, args));
    }

    // check the oracle user against the database's oracle home
    String oracleHome = null;
    try
    {
      oracleHome =
        m_ocrTree.getKeyValue(m_ocrTree.getTreeDefinition().getDBOHomeKey(m_spName));
      Util u = new Util();
      u.checkOracleUser(oracleHome);
    }
    catch(OCRException e)
    {
      throw new InstanceException(e.getMessage(), e);
    }
    catch(UtilException e)
    {
      throw new InstanceException(e.getMessage(), e);
    }

    ParallelServerConfig config = null;
    String ohome = null;
    try
    {
      config = getConfiguration();
      ohome = config.getOracleHome();
    }
    catch(ConfigurationException ce)
    {
      Object[] args = {m_spName};
      throw new InstanceException(s_rawMsgBundle.getMessage("1007",
                                                            true,
                                                            args), ce);
    }
    // count the instances that are already in the requested state
    Vector instances = config.getInstances();
    // count is the number of configured instances already in the requested state. E.g. disabling 3
    // of 4 instances where 1 is already disabled gives 1 + 3 = 4, the full size, so the database
    // is disabled too; the sum assumes each requested name is distinct and configured.
    int count = 0;
    for (int i = 0; i < instances.size(); i++)
    {
        String instName = ((Instance)instances.elementAt(i)).getName();
        if (bEnable)
        {
           if(isEnabled(instName)) count++;
        }
	else
        {
           if(!isEnabled(instName)) count++;
        }
    }
   Trace.out("INFO:" + "bEnable: " + bEnable + " count: " + count + " instanceNames.length " + instanceNames.length + "instances.size " + instances.size());
   if((bEnable && count == 0) || (!bEnable && ((count + instanceNames.length) == instances.size())))
   {
     // the database is enabled when no instance was enabled yet, and
     // disabled when all of its instances end up disabled

     String policy = null;
     boolean dbEnableDisable = false;
     if (bEnable) 
     {
       Trace.out("enabling database");

       // enabling db
       policy = config.getPriorManagementPolicy();
       // the prior policy may be null; use the default policy then
       if (policy == null)
         policy = "AUTOMATIC";
        dbEnableDisable = true;
     } 
     else 
     {
        // disabling db
        Trace.out("disabling database");
        // Disabling saves the current policy as the prior one before forcing MANUAL; the enable
        // branch reads it back and defaults to AUTOMATIC.
        config.setPriorManagementPolicy(config.getManagementPolicy());
        policy = "MANUAL";
        dbEnableDisable = false;
     } 

    try
    {
      updateStartValues(config, ohome, policy);
    }
    catch(DatabaseException ex)
    {
      throw new InstanceException(ex.getMessage(), ex);
    }
    // The policy and enabled flag go into config only after updateStartValues succeeded, and
    // setConfiguration writes them before any instance flag is set.
    config.setManagementPolicy(policy);
    config.setEnabled(dbEnableDisable);

    try
    {
       setConfiguration(config);
    }
    catch (ConfigurationException e)
    {
       throw new InstanceException(e.getMessage(), e);
    }
      
   }
    // for all instances
    enableDisable = new Boolean(bEnable);
    // Instance flags are written one name at a time; an OCR failure stops the loop, leaving the
    // earlier names already changed.
    for (int i = 0; i < instanceNames.length; i++)
    {
      try
      {
        m_ocrTree.setInstanceEnableDisable(m_spName, instanceNames[i], enableDisable);
      }
      catch(OCRException e)
      {
        throw new InstanceException(e.getMessage(), e);
      }
    }// for
  }

  /**
   * Builds "ora.<name>.db", taking the name from config when one is given and from dbName
   * otherwise; create and the forced remove path pass a null config.
   */
  private String getDBResourceName(String dbName, ParallelServerConfig config)
  {
    if (config == null)
    {
      return "ora" + "." + dbName + "." + "db";
    }
    else
    {
      return "ora" + "." + config.getName() + "." + "db";
    }
  }

  /**
   * Builds "ora.<db>.<inst>.inst". Without config the arguments are used as given. With config,
   * the database part is config.getName(), and the instance part is the configured spelling of
   * instName found ignoring case, or instName itself when there is no match or no list. E.g.
   * "SALES1" with configured "sales1" gives "ora.<name>.sales1.inst". Being public and static, it
   * needs no ParallelServerHA object.
   */
  public static String getInstResourceName(String dbName,
                                            String instName,
                                            ParallelServerConfig config)
  {
    Trace.out("dbName=" + dbName + " instName=" + instName + 
              " config=" + config); 
    if (config == null)
    {
      String rName ="ora" + "." + dbName + "." + instName + "." + "inst";
      Trace.out("resname is " + rName);
      return rName;
    }
    else
    {
      // get the real instName from config
      String[] instNames = config.enumerateInstances();
      if (instNames != null)
      {
        String realInstname = instName;
        for (int i = 0; i < instNames.length; i++)
        {
          if (instName.equalsIgnoreCase(instNames[i]))
          {
            Trace.out("found this instName in config");
            realInstname = instNames[i];
            break;
          } 
        } 
        String rName = "ora" + "." + config.getName() + "." + realInstname + "." + "inst";
        Trace.out("resname is " + rName);
        return rName;
      }
      else
      {
        String rName = "ora" + "." + config.getName() + "." + instName + "." + "inst";
        Trace.out("resname is " + rName);
        return rName;
      }   
    }
  }
}
