// Stand-in for the platform's ISkillRunnable: a skill of the finance assistant that pulls its figures for a period.
package kd.bos.ext.fi.fatvs.skilldata;

public interface ISkillRunnable {

    /** Fills the context's result with the skill's figures for the context's period and returns it. */
    SkillRunResult pullData(SkillRunContext skillRunContext);
}
