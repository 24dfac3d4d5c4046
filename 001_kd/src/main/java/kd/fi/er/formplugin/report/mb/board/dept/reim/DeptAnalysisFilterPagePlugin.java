/*
 * Backs a mobile filter page that edits a copy of its parent page's filter values. When the new
 * data is created, every field whose name also exists on this page is copied from the parent model
 * into this one. The user then toggles the status and bill-type check flags, or resets them and
 * clears the three value fields. The save button copies this page's fields back to the parent by
 * the same name matching and closes the page. Status flags act as a single choice and bill-type
 * flags as a multiple choice, each paired with an "all" flag that excludes the specific ones.
 */
package kd.fi.er.formplugin.report.mb.board.dept.reim;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.control.Button;
import kd.bos.form.plugin.AbstractMobFormPlugin;

public class DeptAnalysisFilterPagePlugin extends AbstractMobFormPlugin {
    private static final String SAVEBTN = "savebtn";
    private static final String RESETBTN = "resetbtn";

    @Override
    public void registerListener(EventObject e){
        // Each option has a _select and an _unselect button, and both keys reach the same handler
        // in click, so both must be registered here along with save and reset.
        super.registerListener(e);
        // 绑定单据 状态点击事件
        this.addClickListeners("allstatus_select","allstatus_unselect","inprocess_select","inprocess_unselect","done_select","done_unselect",SAVEBTN,RESETBTN);
        // 绑定单据 类型点击事件
        this.addClickListeners("allbill_select","allbill_unselect","dailyreim_select","dailyreim_unselect","tripreim_select","tripreim_unselect", "pubreim_select", "pubreim_unselect");
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        this.initFilterPage();
    }
    private void initFilterPage(){
    	IFormView parentview = getView().getParentView();
        // 从父页面复制过滤条件到当前页面
        translateData(parentview,getView());
        // updateView pushes the values just copied into the model out to the client controls.
        this.getView().updateView();
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Button btn = (Button)evt.getSource();
        String key = btn.getKey();
        // Every option key ends in "select", including the "_unselect" ones, so this branch
        // catches all toggles while save and reset fall to the later branches; both keys of an
        // option make the same call, which always leaves that option checked.
        if(key.endsWith("select")){
            switch (key){
                case "allstatus_select":
                case "allstatus_unselect":
                    // Status options pass multi=false, so picking one clears the other two; for
                    // example inprocess sets inprocess_checked true and allstatus_checked and
                    // done_checked false.
                    this.clickAssiant(false,"allstatus_checked","allstatus_checked","inprocess_checked","done_checked");
                    break;
                case "inprocess_select":
                case "inprocess_unselect":
                    this.clickAssiant(false,"inprocess_checked","allstatus_checked","inprocess_checked","done_checked");
                    break;
                case "done_select":
                case "done_unselect":
                    this.clickAssiant(false,"done_checked","allstatus_checked","inprocess_checked","done_checked");
                    break;
                case "allbill_select":
                case "allbill_unselect":
                    // Bill-type options pass multi=true, so picking dailyreim sets
                    // dailyreim_checked and clears only allbilltype_checked, leaving tripreim and
                    // pubreim as they were; picking the all option clears all three specific
                    // types.
                    this.clickAssiant(true,"allbilltype_checked","allbilltype_checked","dailyreim_checked","tripreim_checked", "pubreim_checked");
                    break;
                case "dailyreim_select":
                case "dailyreim_unselect":
                    this.clickAssiant(true,"dailyreim_checked","allbilltype_checked","dailyreim_checked","tripreim_checked", "pubreim_checked");
                    break;
                case "tripreim_select":
                case "tripreim_unselect":
                    this.clickAssiant(true,"tripreim_checked","allbilltype_checked","dailyreim_checked","tripreim_checked", "pubreim_checked");
                    break;
                case "pubreim_select":
                case "pubreim_unselect":
                    this.clickAssiant(true,"pubreim_checked", "allbilltype_checked", "dailyreim_checked", "tripreim_checked", "pubreim_checked");
                    break;
                default:
                    break;
            }
        }
        else if(SAVEBTN.equals(key)){
            // Reverse copy: this page's values go back to the parent model by field name before
            // the page closes.
            translateData(getView(),getView().getParentView());
            this.getView().close();
        } else if(RESETBTN.equals(key)){ // 重置页面
            // 状态
            this.clickAssiant(false, "allstatus_checked", "allstatus_checked", "inprocess_checked", "done_checked");
            // 单据类型
            this.clickAssiant(true, "allbilltype_checked", "allbilltype_checked", "dailyreim_checked", "tripreim_checked", "pubreim_checked");
            // 费用项目
           getModel().setValue("expenseitemval",null);
            // 差旅费用项目
            getModel().setValue("tripexpenseitemval", null);
            // 项目
            getModel().setValue("projectval", null);
        }
    }
    /**
     * The others array lists the specific flags and not the all flag. Clicking the all flag clears
     * every specific flag. Clicking a specific flag clears the all flag and, when multi is false,
     * every other specific flag too; the loop skips curClick so it stays true.
     */
    private void clickAssiant(boolean multi,String curClick,String all,String ...others){
        this.getModel().setValue(curClick,true);
        if(curClick.equals(all)){
            for(String other:others){
                this.getModel().setValue(other,false);
            }
        }else{
            this.getModel().setValue(all,false);
            if(!multi){
                for(String other:others){
                    if(!curClick.equals(other)){
                        this.getModel().setValue(other,false);
                    }
                }
            }
        }
    }

    /**
     * Copies values by property name from srcView's data entity into tarView's model, so a
     * property present on only one side is skipped. Nothing happens when either view is null, as
     * when the page has no parent. The method runs in both directions: parent to filter on
     * creation, and filter to parent on save.
     */
    private void translateData(IFormView srcView,IFormView tarView){
        if(srcView == null ||tarView ==null)
            return;
        DynamicObject dataEntity = srcView.getModel().getDataEntity();
        IDataModel pModel = tarView.getModel();
        DataEntityPropertyCollection pProperties = pModel.getDataEntity().getDataEntityType().getProperties();

        DataEntityPropertyCollection properties = dataEntity.getDataEntityType().getProperties();
        pModel.beginInit();
        for (IDataEntityProperty property:properties){

            // The lookup by name is what matches the two differently shaped entities; null means
            // the target has no field of that name.
            IDataEntityProperty pProperty = pProperties.get(property.getName());
            if(pProperty !=null){
                pModel.setValue(pProperty.getName(), property.getValueFast(dataEntity));
            }

        }
        pModel.endInit();
    }
}
