/*
 * Companion to the F7 test form. It opens that form modally and stores the returned field key,
 * plus an optional id and number, in the page cache. On the next listener registration, it
 * attaches a before-select listener to the named basedata field. That listener reads the field's
 * registered before-select listeners through reflection and passes their joined text, along with
 * the id and number, as custom parameters to the selection form being opened.
 */
package kd.fi.er.formplugin;

import java.lang.reflect.Field;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.fi.er.common.utils.Er;
import kd.fi.er.common.utils.ThrowableHelper;

/**
 * 配合F7工具界面，把F7字段的选择前监听器等信息传给F7界面
 *
 */
public class UIWithF7UtilFormPlugin extends AbstractFormPlugin {
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        addClickListeners(new String[] {"f7util"});
        addItemClickListeners(new String[] {"tbmain"});

        IPageCache pageCache = getPageCache();
        // The cached values are read and then removed at once, so they arm only the next
        // registration pass. Later passes find no key and return early.
        String f7Key = pageCache.get("er.f7util.f7key");
        String basedataid = pageCache.get("er.f7util.basedataid");
        String basedatano = pageCache.get("er.f7util.basedatano");
        pageCache.remove("er.f7util.f7key");
        pageCache.remove("er.f7util.basedataid");
        pageCache.remove("er.f7util.basedatano");

        if (f7Key == null) {
            return;
        }

        // The control named by the key is cast to BasedataEdit. If no control is found, nothing is
        // attached; a control of another type fails the cast.
        BasedataEdit basedataEdit = (BasedataEdit) getControl(f7Key);
        if (basedataEdit != null) {
            basedataEdit.addBeforeF7SelectListener(new BeforeF7SelectListener() {
                @Override
                public void beforeF7Select(BeforeF7SelectEvent event) {
                    Field field = null;
                    try {
                        // 通过反射读取已注册的选择前监听器
                        Class clazz = Class.forName("kd.bos.form.field.BasedataEdit");
                        field = clazz.getDeclaredField("beforeF7SelectListeners");

                        field.setAccessible(true);
                        List listeners = (List) field.get(basedataEdit);
                        String join = Er.join(listeners, ",");
                        FormShowParameter formShowParameter = event.getFormShowParameter();
                        // The joined listener text is always put into the selection form's custom
                        // parameters. The id and number are added only when they were returned
                        // from the picker.
                        formShowParameter.getCustomParams().put("er.f7util.beforeF7SelectListeners", join);

                        if (basedataid != null) {
                            formShowParameter.getCustomParams().put("er.f7util.basedataid", basedataid);
                        }

                        if (basedatano != null) {
                            formShowParameter.getCustomParams().put("er.f7util.basedatano", basedatano);
                        }
                    } catch (ClassNotFoundException | NoSuchFieldException | SecurityException
                            | IllegalArgumentException | IllegalAccessException e2) {
                        throw new KDException(ThrowableHelper.toString(e2));
                    } finally {
                        // Accessibility is reset in the finally block after both success and
                        // failure. Reflection errors are wrapped in a KDException that carries the
                        // stack text.
                        if (field != null) {
                            field.setAccessible(false);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        String itemKey = evt.getItemKey();
        // Both the "f7util" toolbar item under "tbmain" and the "f7util" button open the same
        // form; the keys are compared without regard to case.
        if ("f7util".equalsIgnoreCase(itemKey)) {
            showF7UtilForm();
        }
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control btn = (Control) evt.getSource();
        String key = btn.getKey();

        if ("f7util".equalsIgnoreCase(key)) {
            showF7UtilForm();
        }
    }

    private void showF7UtilForm() {
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId("er_f7util");
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        // The action id "er_f7util" set here is the one closedCallBack matches. A picker closed
        // without data returns null and is ignored.
        formShowParameter.setCloseCallBack(new CloseCallBack(this, "er_f7util"));

        getView().showForm(formShowParameter);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        if ("er_f7util".equals(actionId)) {
            Object returnData = closedCallBackEvent.getReturnData();
            if (returnData != null) {
                handleOKResult(closedCallBackEvent);
            }
        }
    }

    private void handleOKResult(ClosedCallBackEvent closedCallBackEvent) {
        Object returnData = closedCallBackEvent.getReturnData();
        // The return data is assumed to be the string map built by F7UtilFormPlugin. The f7key is
        // always stored, but the id and number are stored only when they are present.
        Map<String, String> ret = (Map<String, String>) returnData;
        IPageCache pageCache = getPageCache();
        pageCache.put("er.f7util.f7key", ret.get("f7key"));

        String basedataid = ret.get("basedataid");
        if (basedataid != null) {
            pageCache.put("er.f7util.basedataid", basedataid);
        }
        String basedatano = ret.get("basedatano");
        if (basedatano != null) {
            pageCache.put("er.f7util.basedatano", basedatano);
        }

        // Shows a localized confirmation that the field is armed for its next registration pass.
        getView().showTipNotification(
                ResManager.loadKDString("已埋点。", "UIWithF7UtilFormPlugin_0", "fi-er-business", new Object[0]));

    }
}
