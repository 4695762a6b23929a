package oracle.ops.verification.framework.config;

import oracle.ops.verification.framework.engine.ResultSet;

/**
 * A constraint whose values can be compared among nodes, or against a reference node.
 */
public interface PeerCompatible
{
    boolean checkCompatibility(String[] nodeList, String refNode, ResultSet resultSet)
        throws InvalidConstraintDataException;

    void reportCompatibility(ResultSet resultSet);

    void reportCompatibility(String refNode, ResultSet resultSet);
}
