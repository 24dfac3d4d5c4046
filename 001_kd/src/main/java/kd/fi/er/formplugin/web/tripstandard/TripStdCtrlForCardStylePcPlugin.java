/*
 * PC card-style plugin for trip standard control that adds no behaviour of its own.
 * setTripStdShowInfo delegates to the parent, and propertyChanged runs the parent's handling and
 * then returns for every property name, highseasondaycount included.
 */
package kd.fi.er.formplugin.web.tripstandard;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;

/**
 * 差旅标准控制卡片样式PC端插件
 */
public class TripStdCtrlForCardStylePcPlugin extends AbstractTripStdCtrlForCardStylePlugin {


    /**
     * 设置差旅标准控制界面的显示值
     */
    @Override
    protected void setTripStdShowInfo(DynamicObject entry, String attribute, int parentEntryIndex, int curEntryIndex) {
        super.setTripStdShowInfo(entry, attribute, parentEntryIndex, curEntryIndex);
    }


    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String propName = e.getProperty().getName();
        e.getChangeSet()[0].getNewValue();
        e.getChangeSet()[0].getRowIndex();
        e.getChangeSet()[0].getParentRowIndex();
        switch (propName) {
            case "highseasondaycount":
            default:
                return;
        }
    }
}
