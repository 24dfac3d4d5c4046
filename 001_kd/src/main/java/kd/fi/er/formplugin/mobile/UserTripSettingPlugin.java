/*
 * Keeps one trip settings record per current user and syncs this mobile form with it. On creation
 * it loads the user's record, or saves a new one with default values. It stores the record's
 * primary key in the page cache and copies six setting fields into the model. Each later property
 * change reloads that record by the cached key, writes the new value into the field of the same
 * name, stamps the current date and saves it at once.
 */
package kd.fi.er.formplugin.mobile;

import java.util.Date;
import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.fi.er.business.dao.IErDao;
import kd.fi.er.business.dao.factory.ErDaoFactory;
import kd.fi.er.business.servicehelper.CommonServiceHelper;

public class UserTripSettingPlugin extends AbstractMobFormPlugin implements ClickListener {
    private final static String ENTITY_NAME = "er_tripsettingdata";
    private final static String CACHE_ID = "cache_id";
    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterBindData(e);
        // The lookup is by current user id. When no record is found, defaults are saved
        // immediately, so every user ends up with a stored record after the first visit.
        QFilter qFilter = new QFilter("user", "=", CommonServiceHelper.getCurrentUserID());
        IErDao tripSettingDao = ErDaoFactory.getInstance(ENTITY_NAME);
        DynamicObject dos = tripSettingDao.queryOne(new QFilter[]{qFilter});
        if (dos == null) {
            dos = tripSettingDao.getEmptyDynamicObject();
            dos.set("date", new Date());
            dos.set("user", CommonServiceHelper.getCurrentUserID());
            dos.set("remaincyc", "before0");
            dos.set("remaintime", "one");
            dos.set("ispush", false);
            dos.set("iscalendar", false);
            dos.set("iscurrency", false);
            dos.set("ismultireimburser", false);
            SaveServiceHelper.save(new DynamicObject[]{dos});
        }
        // propertyChanged depends on this cached key. The primary key is stored as a string and
        // parsed back with Long.parseLong.
        getPageCache().put(CACHE_ID, "" + dos.getPkValue());
        IDataModel model = getModel();
        Object remaincyc = dos.get("remaincyc");
        Object remaintime = dos.get("remaintime");
        Object ispush = dos.get("ispush");
        Object iscalendar = dos.get("iscalendar");
        Object iscurrency = dos.get("iscurrency");
        Object ismultireimburser = dos.get("ismultireimburser");
        model.setValue("remaincyc",remaincyc);
        model.setValue("remaintime",remaintime);
        model.setValue("ispush",ispush);
        model.setValue("iscalendar",iscalendar);
        model.setValue("iscurrency",iscurrency);
        model.setValue("ismultireimburser",ismultireimburser);
    }


    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        IDataEntityProperty property = e.getProperty();
        String name = property.getName();
        IErDao tripSettingDao = ErDaoFactory.getInstance(ENTITY_NAME);
        long id = Long.parseLong(getPageCache().get(CACHE_ID));
        DynamicObject newData = tripSettingDao.queryOne(Long.valueOf(id));
        // Only the new value of the first entry in the change set is saved.
        newData.set(name, e.getChangeSet()[0].getNewValue());
        // The date is refreshed on every change, and each change is saved on its own.
        newData.set("date", new Date());
        SaveServiceHelper.save(new DynamicObject[]{newData});
    }
}
