/*
 * Rejects a submitted expense bill when one currency appears with more than one exchange rate
 * across its rows. validate picks the rows by bill type. A trip reimbursement bill whose trip rows
 * carry nested expense rows uses those nested rows, flattened. Other trip bills use the trip rows
 * themselves, and the rest use the expense entry rows. validatorEntryCurrencyCollection groups
 * each row's rate under its currency key, the account rows' rates are merged into the same
 * grouping, and showErrorMessage compares the rates within each group.
 */
package kd.fi.er.validator;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Iterator;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.validate.AbstractValidator;
import kd.fi.er.business.utils.ErCommonUtils;
import kd.fi.er.business.utils.ErEntityTypeUtils;

public class SameCurrencySubmitValidator extends AbstractValidator {

    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        for(ExtendedDataEntity dataEntity : dataEntities){
            DynamicObject dobj = dataEntity.getDataEntity();
            DataEntityPropertyCollection properties = dobj.getDynamicObjectType().getProperties();
            // These stay null when the bill has neither a trip nor an expense entry; the
            // collection then stays empty and yields an empty grouping, so only account rows, if
            // any, are checked.
            String currenyKey = null;
            String exchangeKey = null;
            String entryKey;
            DynamicObjectCollection collection = new DynamicObjectCollection();
            if(properties.containsKey("tripentry")){
                currenyKey = "tripcurrency";
                exchangeKey = "tripexchangerate";
                entryKey = "tripentry";
                DataEntityPropertyCollection subProperties = ((EntryProp) properties.get(entryKey)).getDynamicCollectionItemPropertyType().getProperties();
                // Only trip reimbursement bills whose trip rows have a nested entryentity use the
                // nested rows and their entrycurrency/exchangerate fields; the nested rows of
                // every trip row are appended into one collection.
                if (subProperties.containsKey("entryentity") && ErEntityTypeUtils.isTripReimburseBill(dobj.getDynamicObjectType().getName())) {
                    currenyKey = "entrycurrency";
                    exchangeKey = "exchangerate";
                    for (int i = 0; i < dobj.getDynamicObjectCollection(entryKey).size(); i++) {
                        DynamicObjectCollection subCollection = dobj.getDynamicObjectCollection(entryKey).get(i).getDynamicObjectCollection("entryentity");
                        collection.addAll(subCollection);
                    }
                } else {
                    collection = dobj.getDynamicObjectCollection(entryKey);
                }
            }else if(properties.containsKey("expenseentryentity")){
                currenyKey = "entrycurrency";
                exchangeKey = "exchangerate";
                entryKey = "expenseentryentity";
                collection = dobj.getDynamicObjectCollection(entryKey);
            }
            Multimap<Object, BigDecimal> multimap = validatorEntryCurrencyCollection(currenyKey, exchangeKey, collection);
            if(properties.containsKey("accountentry")){
                currenyKey = "accountcurrency";
                exchangeKey = "accexchangerate";
                entryKey = "accountentry";
                DynamicObjectCollection accCollection = dobj.getDynamicObjectCollection(entryKey);
                Multimap<Object, BigDecimal> accMultimap = validatorEntryCurrencyCollection(currenyKey, exchangeKey, accCollection);
                // Merging means a currency used in both expense rows and account rows must also
                // share one rate; e.g. CNY at 1 in an expense row and 1.05 in an account row
                // raises the error.
                multimap.putAll(accMultimap);
            }
            showErrorMessage(dataEntity, multimap);
        }
    }

    private Multimap<Object, BigDecimal> validatorEntryCurrencyCollection(String currenyKey, String exchangeKey, DynamicObjectCollection collection){
        Iterator<DynamicObject> iterator = collection.iterator();
        ArrayListMultimap multimap = ArrayListMultimap.create();
        while(iterator.hasNext()){
            DynamicObject next = iterator.next();
            DynamicObject currency = next.getDynamicObject(currenyKey);
            BigDecimal exchangeRate = next.getBigDecimal(exchangeKey);
            // Rows without a currency are skipped; rows sharing a currency primary key collect all
            // their rates, duplicates included, in row order.
            if(currency != null){
                multimap.put(ErCommonUtils.getPk(currency), exchangeRate);
            }
        }
        return multimap;
    }

    private void showErrorMessage(ExtendedDataEntity dataEntity, Multimap<Object, BigDecimal> multimap){
        multimap.keySet().forEach(v -> {
            Collection<BigDecimal> coll = multimap.get(v);
            if(coll.size() > 1){
                Iterator<BigDecimal> it = coll.iterator();
                // The group's first rate is the reference; BigDecimal.compareTo ignores scale, so
                // 1 and 1.00 count as equal.
                BigDecimal temp = coll.stream().findFirst().get();
                while(it.hasNext()){
                    if(temp.compareTo(it.next()) != 0){
                        addErrorMessage(dataEntity, ResManager.loadKDString("同一种币别请录入相同汇率。",
                                "SameCurrencySubmitValidator_1", "fi-er-opplugin", new Object[0]));
                        // This returns only from the lambda for this currency, so the message is
                        // added once per currency with differing rates and the remaining
                        // currencies are still checked.
                        return;
                    }
                }
            }
        });
    }
}
