/*
 * Keeps each trip row's base-currency price total in step with the cost-sharing rows nested under
 * it. When a nested row's amount, deductible tax, offset or approved tax changes, propertyChanged
 * recomputes that row's price as the amount minus one tax, chosen by the configured formula type.
 * It then moves the parent total by the price change times the row's exchange rate. After a nested
 * row is deleted, afterDeleteRow rebuilds the total instead, summing price times rate over the
 * rows that remain under the current trip row.
 */
package kd.fi.er.formplugin.web.projectcostshare;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.AfterDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.fi.er.business.utils.ErStdConfig;

import org.apache.commons.lang.StringUtils;

/**
 * 项目成本分摊编辑
 */
public class ProjectCostShareForTripReimbursePlugin extends AbstractFormPlugin {

    private static final String ORIENTRYAPPAMOUNT = "orientryappamount";
    private static final String DEDUCTIBLETAX = "deductibletax";
    private static final String OFFSET = "offset";
    private static final String PRICE = "price";
    private static final String PRICETOTAL = "pricetotal";
    private static final String EXCHANGERATE = "exchangerate";
    private static final String APPROVETAX = "approvetax";

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String name = e.getProperty().getName();
        switch (name) {
            case ORIENTRYAPPAMOUNT:
            case DEDUCTIBLETAX:
            case OFFSET:
            case APPROVETAX:
                // The changed field lives in the nested entry, so the parent row index locates the
                // trip row and getRowIndex locates the sharing row inside it; only the first
                // change in the set is handled.
                final int changeRowIndex = e.getChangeSet()[0].getParentRowIndex();
                //分摊分录行索引
                final int entryapproveamount = e.getChangeSet()[0].getRowIndex();
                final IDataModel model = this.getModel();
                final DynamicObject tripEntry = model.getEntryRowEntity("tripentry", changeRowIndex);
                BigDecimal pricetotal = tripEntry.getBigDecimal(PRICETOTAL);
                final DynamicObject entryEntity = tripEntry.getDynamicObjectCollection("entryentity").get(entryapproveamount);
                final BigDecimal orientryappamount = entryEntity.getBigDecimal(ORIENTRYAPPAMOUNT);
                entryEntity.getBigDecimal(DEDUCTIBLETAX);
                // The price is read before it is overwritten below, so the total can be adjusted
                // by the difference rather than summed again over every row.
                final BigDecimal oldPrice = entryEntity.getBigDecimal(PRICE);
                final BigDecimal exchangerate = entryEntity.getBigDecimal(EXCHANGERATE);
                final String formulaType = ErStdConfig.getApproveTaxFormulaType();
                //获取金额
                BigDecimal price;
                // Formula type "1" subtracts the deductible tax and any other value subtracts the
                // approved tax; for example, amount 110 with deductible tax 10 gives price 100.
                if (StringUtils.equals(formulaType, "1")) {
                    final BigDecimal deductibleTax = entryEntity.getBigDecimal(DEDUCTIBLETAX);
                    price = orientryappamount.subtract(deductibleTax);
                } else {
                    final BigDecimal approveTax = entryEntity.getBigDecimal(APPROVETAX);
                    price = orientryappamount.subtract(approveTax);
                }
                //计算出最终价格
                model.setValue(PRICE, price, entryapproveamount, changeRowIndex);
                // The absolute difference is added or subtracted by sign, which nets to (price -
                // oldPrice) * exchangerate; for example, old 100, new 80 and rate 7 give differ
                // 140, and the total drops by 140.
                final BigDecimal differ = ((price.subtract(oldPrice)).abs()).multiply(exchangerate);
                if (price.compareTo(oldPrice) > 0) {
                    pricetotal = pricetotal.add(differ);
                } else {
                    pricetotal = pricetotal.subtract(differ);
                }

                model.setValue(PRICETOTAL, pricetotal, changeRowIndex);
                break;
            default:
        }
    }

    @Override
    public void afterDeleteRow(AfterDeleteRowEventArgs e) {
        final IDataModel model = this.getModel();
        final String name = e.getEntryProp().getName();
        if ("entryentity".equals(name)) {
            BigDecimal pricetotal = BigDecimal.ZERO;
            // The total is rebuilt for the trip row that is current, so the deleted nested row is
            // taken to belong to that row.
            final int tripEntryIndex = model.getEntryCurrentRowIndex("tripentry");
            final DynamicObject tripentry = model.getEntryRowEntity("tripentry", tripEntryIndex);
            final DynamicObjectCollection entryentitys = tripentry.getDynamicObjectCollection("entryentity");
            for (final DynamicObject entryentity : entryentitys) {
                final BigDecimal price = entryentity.getBigDecimal(PRICE);
                final BigDecimal exchangerate = entryentity.getBigDecimal(EXCHANGERATE);
                final BigDecimal baseCurrencyprice = price.multiply(exchangerate);
                pricetotal = pricetotal.add(baseCurrencyprice);
            }
            model.setValue(PRICETOTAL, pricetotal, tripEntryIndex);
        }
    }
}
