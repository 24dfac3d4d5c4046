/*
 * Asks for confirmation whenever either control-currency parameter changes, then keeps or reverts
 * the change. propertyChanged packs the property name and its new and old values into JSON and
 * passes them as the confirm's custom value. confirmCallBack matches the callback id, reads the
 * values back and writes the chosen one.
 */
package kd.fi.er.formplugin.paramsetting;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.plugin.AbstractFormPlugin;

import org.apache.commons.lang3.StringUtils;

/**
 * Description : 系统参数设置界面插件
 */
public class ErParamSettingFormPlugin extends AbstractFormPlugin {

  //切换控制币后回调callBackId
  private static final String CHANAGE_CTL_CURRENCY = "CHANAGE_CTL_CURRENCY";

  @Override
  public void propertyChanged(PropertyChangedArgs e) {
    String propertyName = e.getProperty().getName();
    Object oldValue = e.getChangeSet()[0].getOldValue();
    Object newValue = e.getChangeSet()[0].getNewValue();

    if (StringUtils.equals(propertyName, "personctlcurrency") || StringUtils.equals(propertyName, "deptctlcurrency")) {
      //额度报表将根据切换后的币种重新计算，是否切换？
      CustomValue customValue = new CustomValue(propertyName, (String) newValue, (String) oldValue);
      this.getView().showConfirm(ResManager.loadKDString("额度报表将根据切换后的币种重新计算，是否切换？", "ErParamSettingFormPlugin_0", "fi-er-formplugin", new Object[0]),
          "",
          MessageBoxOptions.YesNo,
          ConfirmTypes.Default,
          new ConfirmCallBackListener(CHANAGE_CTL_CURRENCY, this),
          null,
          JSON.toJSONString(customValue));
    }
  }

  @Override
  public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
    String callBackId = messageBoxClosedEvent.getCallBackId();
    if (StringUtils.equals(callBackId, CHANAGE_CTL_CURRENCY)) {
      MessageBoxResult result = messageBoxClosedEvent.getResult();
      String customVauleStr = messageBoxClosedEvent.getCustomVaule();
      CustomValue customValue = JSON.parseObject(customVauleStr, CustomValue.class);
      // Yes keeps the new value; No or any other close writes the old value back. For example,
      // switching from A to B and answering No restores A.
      String value = result == MessageBoxResult.Yes ? customValue.newValue : customValue.oldValue;
      IDataModel model = this.getModel();
      // The value is written in init mode and the field is refreshed by hand. This way, confirming
      // or restoring the value is not treated as a fresh change that would re-enter
      // propertyChanged and show the confirm again.
      model.beginInit();
      model.setValue(customValue.propertyName, value);
      model.endInit();
      this.getView().updateView(customValue.propertyName);
    }
  }


  /**
   * Carries the three values through the confirm as JSON. The no-argument constructor and setters
   * let fastjson rebuild the object in confirmCallBack, while the outer class reads the private
   * fields directly.
   */
  private static class CustomValue {

    private String propertyName;

    private String newValue;

    private String oldValue;

    public CustomValue(String propertyName, String newValue, String oldValue) {

      this.propertyName = propertyName;
      this.newValue = newValue;
      this.oldValue = oldValue;
    }

    public CustomValue() {
    }

    public String getNewValue() {
      return newValue;
    }

    public void setNewValue(String newValue) {
      this.newValue = newValue;
    }

    public String getOldValue() {
      return oldValue;
    }

    public void setOldValue(String oldValue) {
      this.oldValue = oldValue;
    }

    public String getPropertyName() {
      return propertyName;
    }

    public void setPropertyName(String propertyName) {
      this.propertyName = propertyName;
    }
  }
}
