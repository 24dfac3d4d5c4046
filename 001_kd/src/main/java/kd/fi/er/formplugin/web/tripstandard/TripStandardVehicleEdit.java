/*
 * Edit-form plugin for a vehicle trip standard bill whose standard type (air, train or ship)
 * decides which cabin panel is shown. Each cabin is a boolean field named type-number, and
 * checking one also checks every cabin of that type with a higher number. On save, the checked
 * fields are folded into two comma lists: cabin holds the numbers and cabinstr holds the enum
 * descriptions. afterLoadData reverses this by ticking the fields named in cabin. The
 * reimbursement-level field is limited to data of the bill's creating organization, both in the F7
 * list and on import.
 */
package kd.fi.er.formplugin.web.tripstandard;

import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.BasedataItem;
import kd.bos.entity.datamodel.IBillModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.datamodel.events.QueryImportBasedataEventArgs;
import kd.bos.entity.operate.Save;
import kd.bos.entity.property.TextProp;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.fi.er.common.type.AircraftCabinEnum;
import kd.fi.er.common.type.ShipCabinEnum;
import kd.fi.er.common.type.StandardTypeEnum;
import kd.fi.er.common.type.TrainCabinEnum;

import org.apache.commons.lang.StringUtils;

public class TripStandardVehicleEdit extends AbstractBillPlugIn {
    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // Runs before the default below is set; it copies the standard type passed in by the list
        // into the new bill and shows that type's panel.
        displayViewByStandardType();
        TextProp property =
                (TextProp) getModel().getProperty("includeperson");
        property.setDefValue(ResManager.loadKDString("未添加", "TripStandardVehicleEdit_0", "fi-er-formplugin", new Object[0]));
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        BasedataEdit reimburselevel = this.getControl("reimburselevel");
        // Before the level picker opens, its list is filtered by the creating organization's
        // base-data control filter. With no organization chosen, the filter 1 != 1 matches no row,
        // so the list is empty.
        reimburselevel.addBeforeF7SelectListener(
                listener -> {
                    DynamicObject createOrg = (DynamicObject)this.getModel().getValue("createorg");
                    ListShowParameter tripStandard = (ListShowParameter)listener.getFormShowParameter();
                    if (createOrg != null) {
                        QFilter baseDatoProFilter = BaseDataServiceHelper.getBaseDataProFilter("er_reimburselevel", createOrg.getLong("id"), "id");
                        // A null filter leaves the list unfiltered.
                        if (null != baseDatoProFilter) {
                            tripStandard.getListFilterParameter().setFilter(baseDatoProFilter);
                        }
                    } else {
                        tripStandard.getListFilterParameter().setFilter(new QFilter("1", "!=", "1"));
                    }
                }
        );
    }

    /**
     * Takes the standard type from the form's custom parameter first, which the list plugin sets
     * when it opens the bill, and falls back to the stored model value. Only the matching flex
     * panel is made visible; the others keep their designed visibility.
     */
    private void displayViewByStandardType() {
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        String standardType = (String) formShowParameter.getCustomParam("standardtype");
        if (standardType == null) {
            standardType = (String) this.getModel().getValue("standardtype");
        }
        IBillModel iBillModel = (IBillModel) this.getModel();
        // During import the standard type is not rewritten, so the imported value stands.
        if (standardType != null && !iBillModel.isFromImport()) {
            this.getModel().setValue("standardtype", standardType);
        }
        // The comparison ignores case; a type matching none of the three shows no panel.
        if (StandardTypeEnum.AIR.getName().equalsIgnoreCase(standardType)) {
            this.getView().setVisible(true, new String[]{"flex_plane"});
        } else if (StandardTypeEnum.TRAIN.getName().equalsIgnoreCase(standardType)) {
            this.getView().setVisible(true, new String[]{"flex_train"});
        } else if (StandardTypeEnum.SHIP.getName().equalsIgnoreCase(standardType)) {
            this.getView().setVisible(true, new String[]{"flex_ship"});
        }
    }

    @Override
    public void afterLoadData(EventObject e) {
        // Restores the checkboxes from the saved cabin list. Example: standardtype air with cabin
        // 1,3 sets fields air-1 and air-3 to true. An empty segment, as in 1,,3, is skipped.
        this.displayViewByStandardType();
        IDataModel model = this.getModel();
        String standardType = (String) model.getValue("standardtype");
        String cabinStr = (String) model.getValue("cabin");
        if (!StringUtils.isBlank(cabinStr)) {
            String[] cabinArray = cabinStr.split(",");
            String[] cabins = cabinArray;
            int cabinCount = cabinArray.length;

            for (int i = 0; i < cabinCount; ++i) {
                String s = cabins[i];
                if (StringUtils.isNotEmpty(s)) {
                    model.setValue(standardType + "-" + s, true);
                }
            }
        }

    }

    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        // Marks the model unchanged so that closing the form does not treat edits as unsaved data.
        this.getModel().setDataChanged(false);
    }

    /**
     * Cascades a newly checked cabin to the higher-numbered cabins of the same type; unchecking
     * cascades nothing. Property names are type-number, and the number is parsed from the text
     * after the type prefix and its dash.
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String key = e.getProperty().getName();
        ChangeData[] valueSet = e.getChangeSet();
        Object propValue = valueSet[0].getNewValue();
        IDataModel model = this.getModel();
        // Air cabins: the number starts at index 4, after air-. Example: checking air-2 sets every
        // air cabin numbered 3 or more to true.
        if (key != null && key.startsWith("air")) {
            if (!(Boolean) propValue) {
                return;
            }

            // The cascaded setValue calls run between beginInit and endInit, and updateView then
            // pushes the new values to the page.
            this.getModel().beginInit();
            int number = Integer.parseInt(key.substring(4, key.length()));
            AircraftCabinEnum[] aircraftCabinEnums = AircraftCabinEnum.values();

            for (AircraftCabinEnum aircraftCabinEnum : aircraftCabinEnums) {
                int enumNum = Integer.parseInt(aircraftCabinEnum.getName().substring(4, key.length()));
                if (enumNum > number) {
                    model.setValue(aircraftCabinEnum.getName(), propValue);
                }
            }

            this.getModel().endInit();
            this.getView().updateView();
        } else if (key != null && key.startsWith("train")) {
            // Train cabins: the number starts at index 6, after train-.
            if ((Boolean) propValue) {
                this.getModel().beginInit();
                int number = Integer.parseInt(key.substring(6, key.length()));
                TrainCabinEnum[] trainCabinEnums = TrainCabinEnum.values();

                for (TrainCabinEnum trainCabinEnum : trainCabinEnums) {
                    // When the changed field is the special seat, the business seat is left out of
                    // the cascade even if its number is higher.
                    if (TrainCabinEnum.SPECIAL_SEAT.getName().equalsIgnoreCase(key) && TrainCabinEnum.BUSINESSSEAT.getName().equals(trainCabinEnum.getName())) {
                        continue;
                    }
                    int enumNum = Integer.parseInt(trainCabinEnum.getName().substring(6, key.length()));
                    if (enumNum > number) {
                        model.setValue(trainCabinEnum.getName(), propValue);
                    }

                }

                // In the other direction, checking the business seat always checks the special
                // seat, whatever their numbers.
                if (TrainCabinEnum.BUSINESSSEAT.getName().equals(key)) {
                    model.setValue(TrainCabinEnum.SPECIAL_SEAT.getName(), propValue);
                }

                this.getModel().endInit();
                this.getView().updateView();
            }
        } else if (key != null && key.startsWith("ship") && (Boolean) propValue) {
            this.getModel().beginInit();
            int number = Integer.parseInt(key.substring(5, key.length()));
            ShipCabinEnum[] shipCabinEnums = ShipCabinEnum.values();

            for (ShipCabinEnum shipCabinEnum : shipCabinEnums) {
                int enumNum = Integer.parseInt(shipCabinEnum.getName().substring(5, key.length()));
                if (enumNum > number) {
                    model.setValue(shipCabinEnum.getName(), propValue);
                }
            }

            this.getModel().endInit();
            this.getView().updateView();
        }

    }

    /**
     * On save, collects the checked cabins of the bill's standard type into cabin and cabinstr,
     * and cancels the save when none is checked.
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        Object source = args.getSource();
        if (source instanceof Save) {
            IDataModel model = this.getModel();
            StringBuilder valueBuilder = new StringBuilder();
            StringBuilder nameBuilder = new StringBuilder();
            // Stays true until a checked cabin is found. A standard type other than air, ship or
            // train also leaves it true and so blocks the save.
            boolean choiceFlag = true;
            String standardtype = (String) this.getModel().getValue("standardtype");
            boolean isChoiced;
            if (StringUtils.equalsIgnoreCase(standardtype, "air")) {
                AircraftCabinEnum[] aircraftCabinEnums = AircraftCabinEnum.values();
                for (AircraftCabinEnum aircraftCabinEnum : aircraftCabinEnums) {
                    String airCraftName = aircraftCabinEnum.getName();
                    isChoiced = (Boolean) model.getValue(airCraftName);
                    if (isChoiced) {
                        choiceFlag = false;
                        this.getNameAndValue(valueBuilder, nameBuilder, airCraftName);
                    }
                }
            } else if (StringUtils.equalsIgnoreCase(standardtype, "ship")) {
                ShipCabinEnum[] shipCabinEnums = ShipCabinEnum.values();
                for (ShipCabinEnum shipCabinEnum : shipCabinEnums) {
                    String airName = shipCabinEnum.getName();
                    isChoiced = (Boolean) model.getValue(airName);
                    if (isChoiced) {
                        choiceFlag = false;
                        this.getNameAndValue(valueBuilder, nameBuilder, airName);
                    }
                }
            } else if (StringUtils.equalsIgnoreCase(standardtype, "train")) {
                TrainCabinEnum[] trainCabinEnums = TrainCabinEnum.values();
                for (TrainCabinEnum trainCabinEnum : trainCabinEnums) {
                    String trainName = trainCabinEnum.getName();
                    isChoiced = (Boolean) model.getValue(trainName);
                    if (isChoiced) {
                        choiceFlag = false;
                        this.getNameAndValue(valueBuilder, nameBuilder, trainName);
                    }
                }
            }
            // Each builder ends with a comma, which is cut off here. Example: with air-1 and air-3
            // checked, cabin becomes 1,3 and cabinstr holds the two cabins' descriptions joined by
            // a comma.
            if (nameBuilder.length() > 0) {
                model.setValue("cabinstr", nameBuilder.substring(0, nameBuilder.length() - 1));
            }
            if (valueBuilder.length() > 0) {
                model.setValue("cabin", valueBuilder.substring(0, valueBuilder.length() - 1));
            }
            if (choiceFlag) {
                this.getView().showMessage(ResManager.loadKDString("请选择舱位", "TripStandardVehicleEdit_1", "fi-er-formplugin", new Object[0]));
                args.setCancel(true);
            }
        }
    }

    /**
     * Splits a field name such as air-3 into the type air and the number 3. It appends the number
     * to value and the matching enum description to name, each followed by a comma.
     */
    private void getNameAndValue(StringBuilder value, StringBuilder name, String beHandleStr) {
        String[] airCraftValues = beHandleStr.split("-");
        String airCraft = airCraftValues[0];
        String airCraftValue = airCraftValues[1];
        value.append(airCraftValue).append(',');
        name.append(this.getDesc(airCraft, beHandleStr)).append(',');
    }

    /**
     * Looks up the enum constant of the given type whose name equals the full field name and
     * returns its description. An unknown type or no match yields an empty string.
     */
    private String getDesc(String type, String propName) {
        String desc = "";
        switch (type) {
            case "air": {
                AircraftCabinEnum[] values = AircraftCabinEnum.values();
                AircraftCabinEnum[] aces = values;
                int length = aces.length;

                for (int i = 0; i < length; ++i) {
                    AircraftCabinEnum aircraftCabin = aces[i];
                    if (aircraftCabin.getName().equals(propName)) {
                        desc = aircraftCabin.getValue();
                        break;
                    }
                }
                break;
            }
            case "train": {
                TrainCabinEnum[] trainCabinValues = TrainCabinEnum.values();
                TrainCabinEnum[] tces = trainCabinValues;
                int length = trainCabinValues.length;

                for (int i = 0; i < length; ++i) {
                    TrainCabinEnum cabin = tces[i];
                    if (cabin.getName().equals(propName)) {
                        desc = cabin.getValue();
                        break;
                    }
                }
                break;
            }
            case "ship": {
                ShipCabinEnum[] shipCabinValues = ShipCabinEnum.values();
                ShipCabinEnum[] sces = shipCabinValues;
                int length = shipCabinValues.length;

                for (int i = 0; i < length; ++i) {
                    ShipCabinEnum cabin = sces[i];
                    if (cabin.getName().equals(propName)) {
                        desc = cabin.getValue();
                        break;
                    }
                }
                break;
            }
            default:
                break;
        }
        return desc;
    }

    /**
     * Narrows the import candidates for the reimbursement level to the record whose creating
     * organization is this bill's.
     */
    @Override
    public void queryImportBasedata(QueryImportBasedataEventArgs eventArgs) {
        // 排除除本组织以外的基础资料
        Map<BasedataItem, List<Object>> searchResult = eventArgs.getSearchResult();
        for (Map.Entry<BasedataItem, List<Object>> entry : searchResult.entrySet()) {
            if (StringUtils.equals("er_reimburselevel", entry.getKey().getEntityNumber())
                    && StringUtils.equals("reimburselevel", entry.getKey().getFieldKey())) {
                List<Object> items = entry.getValue();
                // Candidate ids are cast to Long, and the creating organization must already be
                // set on the bill.
                long createOrgId = ((DynamicObject) getModel().getValue("createorg")).getLong("id");
                QFilter qFilter = new QFilter("id", "in", items.toArray(new Object[items.size()]));
                qFilter.and("createorg", "=", createOrgId);
                // Only one record is loaded. When none belongs to the organization, baseData is
                // null and the candidate list becomes empty, so the import finds no level.
                DynamicObject baseData = BusinessDataServiceHelper.loadSingleFromCache("er_reimburselevel", "id,createorg",
                        new QFilter[]{qFilter});
                List<Object> oneItem = items.stream().filter(item -> baseData != null && ((Long) item).equals(baseData.getLong("id"))).collect(Collectors.toList());
                entry.setValue(oneItem);
            }
        }
    }
}
