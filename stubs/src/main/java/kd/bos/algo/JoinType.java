// Stand-in for the platform's JoinType: how two DataSets are joined.
package kd.bos.algo;

public enum JoinType {
    INNER, LEFT, RIGHT, FULL, CROSS
}
