// Stand-in for the platform's JobType: the kind of a scheduled job.
package kd.bos.schedule.api;

public enum JobType {
    BIZ,
    SYSTEM,
    REALTIME
}
