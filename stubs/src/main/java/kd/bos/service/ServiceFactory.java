// Stand-in for the platform's ServiceFactory: looks up the platform's services by their interface.
package kd.bos.service;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.log.api.ILogService;
import kd.bos.mservice.form.FormService;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.mservice.svc.attach.IAttachmentFieldModelProxy;

public class ServiceFactory {

    private static final Map<Class<?>, Object> SERVICES = new ConcurrentHashMap<>();

    static {
        SERVICES.put(ILogService.class, new ILogService() { });
        SERVICES.put(IAttachmentFieldModelProxy.class, new IAttachmentFieldModelProxy() { });
        // A form's application is its "bos_formmeta" record's bizappid (looked up by the form number).
        SERVICES.put(FormService.class, (FormService) formId -> {
            DynamicObject meta = QueryServiceHelper.queryOne("bos_formmeta", "bizappid",
                    new QFilter[]{new QFilter("number", "=", formId)});
            return meta == null ? null : meta.getString("bizappid");
        });
    }

    @SuppressWarnings("unchecked")
    public static <T> T getService(Class<T> type) {
        return (T) SERVICES.get(type);
    }
}
