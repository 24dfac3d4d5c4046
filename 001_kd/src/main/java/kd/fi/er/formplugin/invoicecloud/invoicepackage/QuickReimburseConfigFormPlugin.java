/*
 * Keeps the imageap illustration showing the URL in menuimg: it is set once after data binding and
 * again whenever menuimg changes.
 */
package kd.fi.er.formplugin.invoicecloud.invoicepackage;

import java.util.EventObject;
import java.util.Objects;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.control.Image;
import kd.bos.form.plugin.AbstractFormPlugin;

public class QuickReimburseConfigFormPlugin extends AbstractFormPlugin {
    @Override
    public void afterBindData(EventObject event) {
        //根据菜单图片字段设置插画
        String imgUrl = Objects.toString(getModel().getValue("menuimg"), null);
        changeImg(imgUrl);
    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        IDataEntityProperty property = args.getProperty();
        String name = property.getName();
        ChangeData[] changeSet = args.getChangeSet();
        Object newValue = changeSet[0].getNewValue();
        switch (name){
            case "menuimg":
                // Clearing menuimg gives a null new value, which clears the illustration.
                changeImg((String) newValue);
                break;
            default:
                break;
        }
    }

    //菜单图片字段值变更后,需切换插画图片
    private void changeImg(String url){
        // Every call replaces the image URL, so the illustration always follows the latest value
        // passed in.
        Image img = this.getControl("imageap");
        img.setUrl(url);
    }

}
