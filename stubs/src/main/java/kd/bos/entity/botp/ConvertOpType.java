// Stand-in for the platform's ConvertOpType: how a convert was started: pushed from the source bill or drawn from the
// target bill.
package kd.bos.entity.botp;

public enum ConvertOpType {
    Push, Draw
}
