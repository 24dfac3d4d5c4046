/*
 * Mobile page that shows trip sections passed in under the custom parameter tripentry, one entry
 * row per section. Pressing bar_confirm returns the current row index to the parent as toindex and
 * closes the page.
 */
package kd.fi.er.formplugin.web;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.bill.AbstractMobBillPlugIn;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.ClickListener;

/**
 * 行程
 */
public class TripSectionEntry extends AbstractMobBillPlugIn implements ClickListener {
	public static final String ENTRY_NAME = "entryentity";

	@Override
	public void initialize() {
		super.initialize();
		this.addClickListeners(new String[] { "bar_confirm" });
	}

	@Override
	public void afterCreateNewData(EventObject event) {
		super.afterCreateNewData(event);
		FormShowParameter parameter = this.getView().getFormShowParameter();
		// Expects a list of maps keyed by locationsection, datesection, entrycostdept,
		// entrycostcompany and travelers. A null or empty list leaves the entry empty.
		List<Map<String, Object>> sectionObjects = (List<Map<String, Object>>) parameter.getCustomParam("tripentry");
		if (sectionObjects != null && sectionObjects.size() > 0) {
			int sectionSize = sectionObjects.size();
			IDataModel thisModel = this.getModel();
			// All rows are created first, so row i matches section i in the loop.
			thisModel.batchCreateNewEntryRow(ENTRY_NAME, sectionSize);
			for (int i = 0; i < sectionSize; i++) {
				thisModel.setValue("locationsection", sectionObjects.get(i).get("locationsection"), i);
				thisModel.setValue("datesection", sectionObjects.get(i).get("datesection"), i);
				thisModel.setValue("entrycostdeptname", sectionObjects.get(i).get("entrycostdept"), i);
				thisModel.setValue("entrycostcompanyname", sectionObjects.get(i).get("entrycostcompany"), i);
				// travelers is a fastjson array of objects whose fbasedataid object holds the id.
				JSONArray travelersArrs = (JSONArray) sectionObjects.get(i).get("travelers");
				if (travelersArrs != null && travelersArrs.size() > 0) {
					int finalI = i;
					Set<Long> travelersSet = new HashSet<>(travelersArrs.size());
					travelersArrs.stream().forEach(travelersArr -> {
                        JSONObject travelersJsonObject = (JSONObject) ((JSONObject) travelersArr).get("fbasedataid");
                        travelersSet.add(travelersJsonObject.getLong("id"));
                        // The field is rewritten on each pass with the whole set so far, and the
                        // set collapses repeats. For example, ids 5, 7, 5 end as {5, 7}.
                        thisModel.setValue("travelers", travelersSet.toArray(),finalI);
                    });
				}
			}
		}
	}

	@Override
	public void click(EventObject evt) {
		super.click(evt);
		String key = ((Control) evt.getSource()).getKey();
        switch (key) {
            case "bar_confirm":
                // -1 means no current row. Nothing is returned and the page stays open.
                int index = this.getModel().getEntryCurrentRowIndex(ENTRY_NAME);
                if (index > -1) {
                    Map<String,Object> map = new HashMap<>();
                    map.put("toindex",index);
                    this.getView().returnDataToParent(map);
                    this.getView().close();
                }
                break;
        }
	}
}
