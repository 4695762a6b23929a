package oracle.ops.mgmt.rawdevice;

/**
 * The keys of the databases in the cluster registry. Names are not case sensitive: keys hold
 * them in lower case, values in their own spelling.
 */
public class OCRTreeDefinition
{
    OCRTreeDefinition()
    {
    }

    /** Its value is the database's name. */
    public String getDBKey(String db)
    {
        return "database." + db.toLowerCase();
    }

    /** Its value is the instance's name. */
    public String getDBInstanceNameKey(String db, String inst)
    {
        return getDBKey(db) + ".instance." + inst.toLowerCase();
    }

    public String getInstanceNodeKey(String db, String inst)
    {
        return getDBInstanceNameKey(db, inst) + ".node";
    }

    public String getInstanceEnabledKey(String db, String inst)
    {
        return getDBInstanceNameKey(db, inst) + ".enabled";
    }

    /** Its value is the service's name. */
    public String getServiceKey(String db, String service)
    {
        return getDBKey(db) + ".service." + service.toLowerCase();
    }

    public String getDBOHomeKey(String db)
    {
        return getDBKey(db) + ".oracle_home";
    }

    public String getDBPolicyKey(String db)
    {
        return getDBKey(db) + ".management_policy";
    }

    public String getDBPriorPolicyKey(String db)
    {
        return getDBKey(db) + ".prior_management_policy";
    }

    public String getDBEnabledKey(String db)
    {
        return getDBKey(db) + ".enabled";
    }
}
