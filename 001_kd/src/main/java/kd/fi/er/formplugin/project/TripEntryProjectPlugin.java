/*
 * Points the project handling at the "tripentry" entry rows.
 */
package kd.fi.er.formplugin.project;

/**
 * 行程信息分录关联更新项目
 * 
 */
public class TripEntryProjectPlugin extends AbstractEntryProjectPlugin {

	@Override
	protected String getEntryNumOfProject() {
		return "tripentry";
	}

}
