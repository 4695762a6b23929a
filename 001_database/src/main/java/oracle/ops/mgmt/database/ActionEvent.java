package oracle.ops.mgmt.database;

import java.util.EventObject;

/**
 * An action on a node: its type (2003 instance start begun, 2004 instance stop begun, 2005 action
 * finished), the index of the instance it concerns, and for a finished action its result (2006
 * success, 2007 failure) and the state it left (1 running, 3 stopped, 4 failed).
 */
public class ActionEvent extends EventObject
{
    private int    m_type;
    private String m_node;
    private int    m_index;
    private int    m_result;
    private int    m_state;

    public ActionEvent(Object source, int type, String node, int index)
    {
        this(source, type, node, index, 0, 0);
    }

    public ActionEvent(Object source, int type, String node, int index, int result, int state)
    {
        super(source);
        m_type = type;
        m_node = node;
        m_index = index;
        m_result = result;
        m_state = state;
    }

    public String toString()
    {
        return "ActionEvent[type=" + m_type + ", node=" + m_node + ", index=" + m_index
            + ", result=" + m_result + ", state=" + m_state + "]";
    }
}
