package oracle.ops.mgmt.nls;

import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.Properties;

/**
 * The message texts of one facility, loaded from the properties resource
 * oracle/ops/mgmt/nls/<facility>.properties on the class path.
 */
public class MessageBundle
{
    private static Hashtable s_bundles = new Hashtable();

    private String m_facility;
    private Properties m_texts = new Properties();

    private MessageBundle(String facility)
    {
        m_facility = facility;
        InputStream in = MessageBundle.class.getResourceAsStream(facility + ".properties");
        if (in != null)
        {
            try
            {
                m_texts.load(in);
                in.close();
            }
            catch (IOException e)
            {
                // the facility then has no texts; getMessage names the missing id
            }
        }
    }

    public static synchronized MessageBundle getMessageBundle(String facility)
    {
        MessageBundle bundle = (MessageBundle)s_bundles.get(facility);
        if (bundle == null)
        {
            bundle = new MessageBundle(facility);
            s_bundles.put(facility, bundle);
        }
        return bundle;
    }

    public String getMessage(String id, boolean withPrefix)
    {
        return getMessage(id, withPrefix, null);
    }

    /**
     * Formats the text of the id with its arguments. With withPrefix the text is preceded by
     * "<FACILITY>-<id>: ".
     */
    public String getMessage(String id, boolean withPrefix, Object[] args)
    {
        String text = m_texts.getProperty(id);
        if (text == null)
            text = "Message " + id + " not found in facility " + m_facility;
        else
            text = MessageFormat.format(text, args == null ? new Object[0] : args);
        return withPrefix ? m_facility.toUpperCase() + "-" + id + ": " + text : text;
    }
}
