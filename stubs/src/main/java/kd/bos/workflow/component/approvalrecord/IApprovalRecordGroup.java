// Stand-in for the platform's IApprovalRecordGroup: one group (node) of a bill's approval records.
package kd.bos.workflow.component.approvalrecord;

public interface IApprovalRecordGroup {
}
