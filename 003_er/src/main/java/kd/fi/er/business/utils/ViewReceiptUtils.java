/*
 * Finds the electronic bank receipts for a bill and shows them on the given view. viewReceipt
 * traces the bill's downstream target bills and keeps only the entity types listed in billtypes.
 * It collects their distinct bank check flags, asks the tmc service for receipt data, and passes
 * each returned JSON string to dealReceiptResult. That method opens a form or collects an error
 * message, and showErrorResult presents the collected messages together at the end.
 */
package kd.fi.er.business.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageTypes;
import kd.bos.form.ShowType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.botp.BFTrackerServiceHelper;

import org.apache.commons.lang3.StringUtils;

public class ViewReceiptUtils {
    private static Log logger = LogFactory.getLog(ViewReceiptUtils.class);

    /**
     * Only target bills with one of these entity keys are queried for bankcheckflag; targets with
     * any other key are skipped.
     */
    private static String[] billtypes = new String[]{"cas_recbill", "cas_paybill", "cas_agentpaybill"};

    /**
     * 回单查看
     * @param view
     * @param id 上游单据ID
     */
    public static void viewReceipt(IFormView view, Long id, String formId) {
        //银行流水号
        Set<String> casBankCheckFlags = new HashSet<>();
        //去掉布局标识，还原单据标识
        if (formId.indexOf("_layout") != -1) {
            // Maps a layout form id back to a bill id by dropping "_layout", removing every "bill"
            // and appending one at the end. For example, "er_billx_layout" becomes "er_x" and then
            // "er_xbill".
            formId = formId.replace("_layout","")
                .replace("bill","")+"bill";
        }
        Map<String, HashSet<Long>> finds = BFTrackerServiceHelper.findTargetBills(formId.replace("_layout",""), new Long[] {id});
        // A null or empty tracking result means the bill has no downstream bills, so the user sees
        // the same tip as when no target carries a flag.
        if(null == finds || finds.isEmpty()) {
            view.showTipNotification(ResManager.loadKDString("没有对应的电子回单。", "ViewReceiptUtils_1", "fi-er-business", new Object[0]));
            return;
        }
        for (Map.Entry<String, HashSet<Long>> entry : finds.entrySet()) {
            Optional<String> opt = Arrays.stream(billtypes).filter(s -> s.equals(entry.getKey())).findAny();
            if(!opt.isPresent()){
                continue;
            }
            HashSet<Long> ids = finds.get(entry.getKey());
            QFilter qFilter = new QFilter("id", "in", ids);
            DynamicObjectCollection billList = QueryServiceHelper.query(entry.getKey(),"bankcheckflag", new QFilter[] {qFilter});
            if(null != billList && billList.size() > 0) {
                for(DynamicObject dynamicObject : billList) {
                    // Blank flags are dropped, and the set removes duplicates, so bills that share
                    // a bank check flag lead to a single entry in the request.
                    if(StringUtils.isEmpty(dynamicObject.getString("bankcheckflag"))) {
                        continue;
                    }
                    casBankCheckFlags.add(dynamicObject.getString("bankcheckflag"));
                }
            }
        }
        //未找到回单
        if(null == casBankCheckFlags || casBankCheckFlags.size() == 0) {
            view.showTipNotification(ResManager.loadKDString("没有对应的电子回单。", "ViewReceiptUtils_1", "fi-er-business", new Object[0]));
            return;
        }

        List<String> list = new ArrayList<>();
        try {
            // The service receives the page id and the distinct flags as an array. It returns a
            // list of JSON strings, each of which is parsed below.
            list = (List<String>) DispatchServiceHelper.invokeBizService("tmc", "bei", "viewreceipt", "getElec", new Object[] {view.getPageId(),casBankCheckFlags.toArray()});
        } catch (KDBizException e) {
            logger.info(ResManager.loadKDString("出纳服务不可用,获取电子回单失败，请稍后再试。", "ViewReceiptUtils_2", "fi-er-business", new Object[0]));
        }

        if(null == list || list.size() == 0) {
            return;
        }
        // Messages from results with openType 2 accumulate here across all returned strings, so
        // they are shown once at the end.
        List<String> errResult = new ArrayList<>(list.size());

        for (String viewreceipt : list) {
            JSONObject resultRpc = JSON.parseObject(viewreceipt);
            dealReceiptResult(resultRpc, errResult, view);
        }
        if (errResult.size() == 0) {
            return;
        }
        showErrorResult(errResult, view);
    }

    private static void openFormWithFormParam(FormShowParameter param) {
    }


    /**
     * 处理回单结果
     * @param resultRpc
     * @param result
     */
    private static void dealReceiptResult(JSONObject resultRpc,List<String> result, IFormView view) {
        if(null == resultRpc) {
            return;
        }
        // openType picks the action: 0 opens the url, 1 reads a FormShowParameter from spStr, 2
        // records msg for the summary, and any other value shows a service-unavailable tip.
        int openType = resultRpc.getInteger("openType");
        switch (openType) {
            case 0:
                openForm(resultRpc.getString("url"), view);
                break;
            case 1:
                FormShowParameter param = resultRpc.getObject("spStr", FormShowParameter.class);
                openFormWithFormParam(param);
                break;
            case 2:
                result.add(resultRpc.getString("msg"));
                break;
            default:
                view.showTipNotification(ResManager.loadKDString("出纳服务不可用,获取电子回单失败，请稍后再试。", "ViewReceiptUtils_3", "fi-er-business", new Object[0]));
                break;
        }
    }

    /**
     * 打开表单
     * @param url
     * @param view
     */
    private static void openForm(String url, IFormView view){
        // Without a main view, the url is opened directly; otherwise it is shown inside the print
        // preview form on a new main tab.
        IFormView mainview = view.getMainView();
        if (mainview == null){
            view.openUrl(url);
        }else {
            view.showForm(buildParameter(url));
        }
    }

    /**
     * 构建表单参数
     * @param pdfUrl
     * @return
     */
    private static FormShowParameter buildParameter(String pdfUrl){

        FormShowParameter para = new FormShowParameter();
        para.setFormId("bos_printpreview");
        para.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        // The preview form receives the receipt url through the custom parameter src.
        para.setCustomParam("src", pdfUrl);
        para.setCaption(ResManager.loadKDString("联查回单", "ViewReceiptUtils_5", "fi-er-business", new Object[0]));
        return para;
    }

    /**
     * 提示错误信息
     * @param result
     * @param view
     */
    private static void showErrorResult(List<String> result, IFormView view) {
        // A single message appears as a tip. Two or more produce one message box whose title
        // states the count: for 3 messages, the localized prefix, then 3, then the unit text. The
        // detail lists the messages one per line.
        if(result.size() == 1) {
            view.showTipNotification(result.get(0));
        } else if(result.size() > 1) {
            StringBuilder sb = new StringBuilder();
            sb.append(ResManager.loadKDString("该凭证的上游单据联查不到的回单数据共有:", "ViewReceiptUtils_6", "fi-er-business", new Object[0]));
            sb.append(result.size());
            sb.append(ResManager.loadKDString("条", "ViewReceiptUtils_7", "fi-er-business", new Object[0]));
            StringBuilder errorSb = new StringBuilder();
            for(String msg : result) {
                errorSb.append(msg);
                errorSb.append('\n');
            }
            view.showMessage(sb.toString(), errorSb.toString(), MessageTypes.Default);
        }
    }
}
