package oracle.ops.verification.util;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Reads values out of text: "KEY=value" lines, "<tag>value</tag>" blocks and "marker=value"
 * tokens.
 */
public class GenericUtil
{
    /** The value of the line "key=value", trimmed, or null when there is none. */
    public static String getValueByKey(String text, String key)
    {
        StringTokenizer lines = new StringTokenizer(text, "\n");
        while (lines.hasMoreTokens())
        {
            String line = lines.nextToken().trim();
            if (line.startsWith(key + "="))
                return line.substring(key.length() + 1).trim();
        }
        return null;
    }

    /** The contents of every <tag>...</tag> block, in order. */
    public static Vector getAllStrByTags(String text, String tag) throws ParsingException
    {
        Vector found = new Vector();
        String open = "<" + tag + ">";
        String close = "</" + tag + ">";
        int from = 0;
        int start;
        while ((start = text.indexOf(open, from)) >= 0)
        {
            int end = text.indexOf(close, start);
            if (end < 0)
                throw new ParsingException("No " + close + " after " + open + " at " + start);
            found.add(text.substring(start + open.length(), end));
            from = end + close.length();
        }
        return found;
    }

    /** The contents of the first <tag>...</tag> block, the tag in any case. */
    public static String getMidStrNoCase(String text, String tag) throws ParsingException
    {
        String lower = text.toLowerCase();
        String open = "<" + tag.toLowerCase() + ">";
        int start = lower.indexOf(open);
        int end = lower.indexOf("</" + tag.toLowerCase() + ">", start + 1);
        if (start < 0 || end < 0)
            throw new ParsingException("No <" + tag + "> value in " + text);
        return text.substring(start + open.length(), end);
    }

    /** The value of each tag, in the order of the tags. */
    public static String[] getFieldsByTags(String text, String[] tags) throws ParsingException
    {
        String[] fields = new String[tags.length];
        for (int i = 0; i < tags.length; i++)
            fields[i] = getMidStrNoCase(text, tags[i]).trim();
        return fields;
    }

    /**
     * The token that follows the marker, the marker in any case; delims null means white
     * space. Null when the marker is not there.
     */
    public static String getNextStrNoCase(String text, String marker, String delims)
    {
        int at = text.toLowerCase().indexOf(marker.toLowerCase());
        if (at < 0)
            return null;
        StringTokenizer st = new StringTokenizer(text.substring(at + marker.length()),
                                                 delims == null ? " \t\n\r" : delims);
        return st.hasMoreTokens() ? st.nextToken() : null;
    }
}
