/*
 * Loads the verification data once, into a lazily created singleton. The constructor parses the
 * resource into an admin segment and a constraint segment. It does not throw; it records any
 * failure, and every later getDataSegment call reports that failure. parseConstraint turns one
 * constraint line into the key/value table that ConstraintDataSegment stores.
 */
package oracle.ops.verification.framework.config;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Vector;

import oracle.ops.mgmt.trace.Trace;

/**
 * The verification data, read once from the resource verification_data.txt beside this class.
 * A line "[name]" or "[name branch]" opens a segment or a branch of it; "#" starts a comment.
 * admin_data holds "key=value" lines, a constraint_data branch one constraint a line, as
 * "Key=value; Key=value", the RefData value a list split at ",".
 */
public class VerificationDataManager
{
    static final String DATA_FILE = "verification_data.txt";

    private static VerificationDataManager s_instance = null;

    private Hashtable m_segments = new Hashtable();
    /**
     * Non-null only when loading failed. From then on every getDataSegment call throws with this
     * text.
     */
    private String    m_loadError = null;

    private VerificationDataManager()
    {
        try
        {
            // A missing resource also ends in the catch, because the reader cannot be built on a
            // null stream.
            load(VerificationDataManager.class.getResourceAsStream(DATA_FILE));
        }
        catch (Exception e)
        {
            Trace.out(e);
            m_loadError = "The verification data " + DATA_FILE + " could not be read: "
                + e.getMessage();
        }
    }

    /**
     * Synchronized so that concurrent first callers load the data only once.
     */
    public static synchronized VerificationDataManager getInstance()
    {
        if (s_instance == null)
            s_instance = new VerificationDataManager();
        return s_instance;
    }

    /**
     * The named segment: an AdminDataSegment for "admin_data", a ConstraintDataSegment for
     * "constraint_data".
     */
    public Object getDataSegment(String name) throws InvalidDataSegmentException
    {
        if (m_loadError != null)
            throw new InvalidDataSegmentException(m_loadError);
        Object segment = m_segments.get(name);
        if (segment == null)
            throw new InvalidDataSegmentException("No data segment '" + name + "' in "
                                                  + DATA_FILE);
        return segment;
    }

    private void load(InputStream in) throws Exception
    {
        BufferedReader r = new BufferedReader(new InputStreamReader(in, "UTF-8"));
        AdminDataSegment admin = new AdminDataSegment();
        ConstraintDataSegment constraints = new ConstraintDataSegment();
        // Both segments are registered before reading, so a file with no entries still yields two
        // empty segments.
        m_segments.put("admin_data", admin);
        m_segments.put("constraint_data", constraints);
        String section = null;
        String line;
        int lineNo = 0;
        while ((line = r.readLine()) != null)
        {
            lineNo++;
            int hash = line.indexOf('#');
            // Everything from the first '#' onwards is dropped, so no value can contain '#'.
            line = (hash >= 0 ? line.substring(0, hash) : line).trim();
            if (line.length() == 0)
                continue;
            if (line.startsWith("[") && line.endsWith("]"))
            {
                // For example, "[constraint_data crs.10gR2]" sets the section to "constraint_data
                // crs.10gR2", and the branch "crs.10gR2" is taken from it below.
                section = line.substring(1, line.length() - 1).trim();
                continue;
            }
            int eq = line.indexOf('=');
            // eq > 0 requires a key before the '='. An admin line without '=' or starting with it
            // falls through to the error.
            if ("admin_data".equals(section) && eq > 0)
                admin.setProperty(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
            else if (section != null && section.startsWith("constraint_data "))
                constraints.add(section.substring("constraint_data ".length()).trim(),
                                parseConstraint(line, lineNo));
            else
                throw new Exception("line " + lineNo + " is not valid: " + line);
        }
        // The reader is closed only when the whole file parsed; an exception leaves it to the
        // constructor's catch.
        r.close();
    }

    /** The table of one constraint line. */
    static Hashtable parseConstraint(String line, int lineNo) throws Exception
    {
        // For example, "Type=SWAP; KeyData=x; RefData=a, b" gives Type "SWAP", KeyData "x" and
        // RefData the list [a, b]. An entry with no '=', an empty key or value, or a repeated key
        // rejects the whole line.
        Hashtable ht = new Hashtable();
        // split drops trailing empty pieces, so a trailing ";" is allowed. An empty piece in the
        // middle, as in "A=1;;B=2", has no '=' and is rejected.
        String[] entries = line.split(";");
        for (int i = 0; i < entries.length; i++)
        {
            int eq = entries[i].indexOf('=');
            String key = eq < 0 ? "" : entries[i].substring(0, eq).trim();
            String value = eq < 0 ? "" : entries[i].substring(eq + 1).trim();
            if (key.length() == 0 || value.length() == 0 || ht.containsKey(key))
                throw new Exception("line " + lineNo + " is not valid: " + line);
            if (key.equals("RefData"))
            {
                Vector values = new Vector();
                // As above, trailing commas vanish, but "a,,b" keeps an empty middle element.
                String[] parts = value.split(",");
                for (int j = 0; j < parts.length; j++)
                    values.add(parts[j].trim());
                ht.put(key, values);
            }
            else
                ht.put(key, value);
        }
        return ht;
    }
}
