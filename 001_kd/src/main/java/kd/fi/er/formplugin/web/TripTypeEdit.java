/*
 * Edit plugin for trip types. On Save, a record marked default is checked against other default
 * records of the same creating org, which falls back to the current user's company when empty.
 * Save is cancelled with a tip listing their numbers if any exist. After a successful save the
 * page closes.
 */
package kd.fi.er.formplugin.web;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.IOperationResult;
import kd.bos.entity.operate.Save;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.fi.er.business.servicehelper.CommonServiceHelper;
import kd.fi.er.business.utils.ErCommonUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * 出差类型维护页面的插件.
 */
public class TripTypeEdit extends AbstractBasePlugIn {
	// 是否默认
    private static final String IS_DEFAULT = "default";
    /**
     * Field holding the creating org, used both for reading the record and for filtering other
     * trip types.
     */
    private static final String CREATEORG = "createorg";

    @Override
    public void initialize() { // 初始化控件
        super.initialize();
        this.addItemClickListeners("tbmain");
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String key = afterDoOperationEventArgs.getOperateKey();
        // The key match ignores case. Closing only on success keeps a failed save's messages on
        // screen.
        if ("save".equalsIgnoreCase(key)) {
            IOperationResult result = afterDoOperationEventArgs.getOperationResult();
            if (result.isSuccess()) {
                this.getView().close();
            }
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        Object op = args.getSource();
        if (op instanceof Save) {
            DynamicObject dataEntity = this.getModel().getDataEntity(true);
            // Save proceeds only when the default-uniqueness check passes.
            if (!validateDefalutDataIsOnlyOne(dataEntity.getDynamicObject(CREATEORG), dataEntity.getPkValue())) {
                args.setCancel(true);
            }
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String propName = e.getProperty().getName();
        if ("".equalsIgnoreCase(propName)) {
            this.getView().showMessage(ResManager.loadKDString("是否保存修改项","TripTypeEdit_0","fi-er-formplugin",new Object[0]));
        }
    }

    /**
     * 校验参数设置，默认参数要唯一
     */
    protected boolean validateDefalutDataIsOnlyOne(Object org, Object currentPk) {
        boolean isALLow = true;
        DynamicObject dataEntity = this.getModel().getDataEntity(true);
        // Records not marked default skip the query and always pass.
        if (dataEntity.getBoolean(IS_DEFAULT)) {
            // 校验已经存在的默认参数
            Object creatOrgId = ErCommonUtils.getPk(org);
            // 当创建组织为空时，获取当前用户默认公司
            if (creatOrgId == null) {
                creatOrgId = CommonServiceHelper.getCompanyIdByUserId(CommonServiceHelper.getCurrentUserID());
            }
            QFilter tripTypeFilter = new QFilter(CREATEORG, "=", creatOrgId);
            tripTypeFilter = tripTypeFilter.and(IS_DEFAULT, "=", true);
            // Excluding the record's own id lets an existing default be saved again.
            tripTypeFilter = tripTypeFilter.and("id", "!=", currentPk);
            DynamicObject[] types = BusinessDataServiceHelper.load(this.getView().getEntityId(),
                "id,number,createorg,default", new QFilter[] {tripTypeFilter});
            if (types.length > 0) {
                // The org name is taken from the first match, since all matches share the filtered
                // org.
                String orgName = types[0].getDynamicObject(CREATEORG).getString("name");
                // Empty numbers are dropped before joining. For example, "001" and "002" give
                // "001,002。" in the tip.
                List<String> numberList = Arrays.asList(types).stream()
                    .filter(type -> StringUtils.isNotEmpty(type.getString("number")))
                    .map(type -> type.getString("number")).collect(Collectors.toList());
                this.getView().showTipNotification(String.format("%1$s%2$s%3$s", orgName,
                    ResManager.loadKDString("已存在默认的出差类型，其编码值为","TripTypeEdit_1","fi-er-formplugin",new Object[0]),
                    StringUtils.join(numberList, ",") + "。"));
                isALLow = false;
            }
        }
        return isALLow;
    }
}
