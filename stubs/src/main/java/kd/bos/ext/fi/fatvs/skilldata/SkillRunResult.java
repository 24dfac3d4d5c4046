// Stand-in for the platform's SkillRunResult: the figures a skill run reports (counts, date, rows of data).
package kd.bos.ext.fi.fatvs.skilldata;

import java.util.Date;
import java.util.List;

public class SkillRunResult {

    private String skillNum;

    private Date date;

    private int totalCount;

    private int failCount;

    private List<?> data;

    public String getSkillNum() {
        return skillNum;
    }

    public void setSkillNum(String skillNum) {
        this.skillNum = skillNum;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public int getFailCount() {
        return failCount;
    }

    public void setFailCount(int failCount) {
        this.failCount = failCount;
    }

    public List<?> getData() {
        return data;
    }

    public void setData(List<?> data) {
        this.data = data;
    }
}
