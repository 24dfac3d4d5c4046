/*
 * Keeps a trip bill's invoice rows in step with deleted order rows. beforeDeleteRow collects the
 * order numbers on the rows about to go, looks them up in er_planebill and parks the resulting
 * ticket-number-plus-order-type keys in a ThreadLocal. afterDeleteRow then deletes the invoice
 * rows whose invoiceno plus ordertype match and clears the ThreadLocal. The two events must run in
 * that order on the same thread, because the set is handed over only through the ThreadLocal.
 * Deleting invoice rows directly just refreshes the invoice label.
 */
package kd.fi.er.formplugin.trip.dailybiz;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.events.AfterDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.BeforeDeleteRowEventArgs;
import kd.bos.form.IMobileView;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.er.business.utils.InvoiceUtils;

import org.apache.commons.lang.StringUtils;

/**
 * <p>计划旅行时总表单的事件到此处理</p>
 */
public class TripBusinessTravelInvoicePlugin extends AbstractFormPlugin {

    /**
     * Static, so shared by all instances, but separate per thread; it holds the keys from
     * beforeDeleteRow until afterDeleteRow reads and removes them.
     */
    private static ThreadLocal<Set> invoiceNums = new ThreadLocal<>();

    @Override
    public void beforeDeleteRow(final BeforeDeleteRowEventArgs e) {
        final String entryName = e.getEntryProp().getName();
        String kind = (String)this.getModel().getValue("billkind");
        boolean isMob = getView() instanceof IMobileView;
        Set<String> orderNumAndType = null;
        DynamicObjectCollection tripCollection = this.getModel().getDataEntity(true).getDynamicObjectCollection("tripEntry");
        // Billkind 0 with the tripentry grid is the plane-ticket application case, where each
        // deleted trip row contributes the orders in its own entryentity.
        if ("0".equalsIgnoreCase(kind) && "tripentry".equalsIgnoreCase(entryName)) {
            //机票申请
            orderNumAndType = getInvoicePlaneOrders(tripCollection, e.getRowIndexs());
        } else if ("1".equalsIgnoreCase(kind) && "entryentity".equalsIgnoreCase(entryName)) {
            //出差申请
            // 订单号集合
            DynamicObjectCollection entryEntitys = tripCollection.get(0).getDynamicObjectCollection("entryentity");
            // In the billkind 1 case, the deleted row indexes refer to the entryentity of the
            // first trip row only.
            int[] rows = e.getRowIndexs();
            List orders = new ArrayList<>(rows.length);
            for (int row : rows) {
                DynamicObject m = entryEntitys.get(row);
                // Rows with a blank order number are skipped, so they add no key.
                if (StringUtils.isNotBlank(m.getString("ordernum"))) {
                    orders.add(m.getString("orderNum"));
                }
            }
            orderNumAndType = getBusinessTravelInvoiceNums(orders);
        }
        // Set even when neither case applies; it then holds null and afterDeleteRow finds nothing
        // to match.
        invoiceNums.set(orderNumAndType);
    }

    @Override
    public void afterDeleteRow(final AfterDeleteRowEventArgs e) {
        final String entryName = e.getEntryProp().getName();
        String kind = (String)this.getModel().getValue("billkind");
        // 机票/出差申请删除时，检查是否有关联的发票行，如果有则自动删除
        if (org.apache.commons.lang3.StringUtils.equals(entryName, "invoiceentry")) {
            InvoiceUtils.updateInvoiceLabel(this.getView());
        }
        // Same kind and entry pairs as in beforeDeleteRow, so only those deletions reach the
        // invoice matching.
        if ("0".equalsIgnoreCase(kind) && "tripentry".equalsIgnoreCase(entryName)
                || "1".equalsIgnoreCase(kind) && "entryentity".equalsIgnoreCase(entryName)) {
            // An empty or missing set means no orders were found, so no invoice row is touched.
            if (invoiceNums.get() == null || invoiceNums.get().size() == 0) {
                return;
            }

            DynamicObjectCollection invoiceEntry = this.getModel().getDataEntity(true).getDynamicObjectCollection("invoiceentry");
            Set<Integer> deleteInvoice = new HashSet<>(4);
            for (int i = 0; i < invoiceEntry.size(); ++i) {
                DynamicObject invoice = invoiceEntry.get(i);
                // Keys are plain concatenations: invoiceno T1 with ordertype 2 gives T12, matching
                // ticketnum plus ordertype from er_planebill.
                if (invoiceNums.get().contains(invoice.getString("invoiceno") + invoice.getString("ordertype"))) {
                    deleteInvoice.add(i);
                }
            }
            if (deleteInvoice.size() > 0) {
                // The allowdeleteinvoice flag sits in the page cache only while these invoice rows
                // are being deleted and is removed right after.
                getView().getPageCache().put("allowdeleteinvoice","true");
                getModel().deleteEntryRows("invoiceentry", deleteInvoice.stream().mapToInt(m -> m).toArray());
                getView().getPageCache().remove("allowdeleteinvoice");
            }
        }
        invoiceNums.remove();
    }

    /**
     * 从机票申请页签中获取要删除的机票对应的票号与订单类型
     * @param tripEntryIndexs 机票申请页签删除的行index
     * @return 票号与订单类型集合
     */
    private Set<String> getInvoicePlaneOrders(DynamicObjectCollection tripCollection, int[] tripEntryIndexs) {
        // 订单号集合
        List<String> list = new ArrayList<>(4);
        // Each index picks a deleted trip row. The non-blank order numbers of its entryentity are
        // pooled into one list before a single query.
        for (int index : tripEntryIndexs) {
            final DynamicObjectCollection entryCollection =
                                tripCollection.get(index).getDynamicObjectCollection("entryentity");
            List orders = (List)entryCollection.stream()
                            .filter(m -> StringUtils.isNotBlank(m.getString("ordernum")))
                            .map(n -> n.getString("orderNum"))
                            .collect(Collectors.toList());
            list.addAll(orders);
        }
        return getBusinessTravelInvoiceNums(list);
    }

    /**
     * 利用订单号集合查询票号与订单类型
     * @param list orders
     * @return Set<String>
     */
    private Set<String> getBusinessTravelInvoiceNums(List<String> list) {
        Set<String> orderNumAndTypes = new HashSet<>(2);
        // One query against er_planebill covers all the order numbers. Each returned row adds
        // ticketnum plus ordertype, and the set drops duplicates.
        DynamicObjectCollection delOrders = QueryServiceHelper.query("er_planebill", "ticketnum, ordertype",
                new QFilter[]{new QFilter("ordernum", "in", list)});
        for (DynamicObject d : delOrders) {
            orderNumAndTypes.add(d.getString("ticketnum") + d.getString("ordertype"));
        }
        return orderNumAndTypes;
    }
}
