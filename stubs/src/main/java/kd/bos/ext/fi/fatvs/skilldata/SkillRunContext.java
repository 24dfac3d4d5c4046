// Stand-in for the platform's SkillRunContext: one run of a skill: the skill, the period and the result to fill.
package kd.bos.ext.fi.fatvs.skilldata;

import java.util.Date;

public class SkillRunContext {

    private final String skillNum;

    private final Date startTime;

    private final Date endTime;

    private final SkillRunResult skillResult = new SkillRunResult();

    public SkillRunContext(String skillNum, Date startTime, Date endTime) {
        this.skillNum = skillNum;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public String getSkillNum() {
        return skillNum;
    }

    public Date getStartTime() {
        return startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public SkillRunResult getSkillResult() {
        return skillResult;
    }
}
