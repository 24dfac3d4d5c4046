/*
 * Shared constants for the relation forms: control and entity keys, column names, and two fixed
 * lists of relation factors, three for the invoice and three for the bill.
 */
package kd.fi.er.formplugin.invoicecloud.v2.relation;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;

public class RelationUtils {

    public final static String SELECTEDINFO = "selectedInfo";
    public final static String TREEVIEWAP = "treeviewap";
    public final static String ENTRYENTITY = "entryentity";

    public final static String ENTITY_NUMBER = "number";

    public final static String ENTITY_NAME = "name";

    public final static String ENTITY_TYPE = "type";

    public final static String ENTITY_KEY = "key";

    public final static String F7SELECTEDLISTAP = "f7selectedlistap";

    public final static String BTNOK = "btnok";


    /**
     * Invoice factors use keys 1101 to 1103 and type invoice; their labels are resolved through
     * ResManager once, when the class is initialised.
     */
    public final static List<RelationFactor> INVOICE_FACTOR = Collections.unmodifiableList(
            Arrays.asList(
                    new RelationFactor("1101", "ratetype", ResManager.loadKDString("税收分类编码", "RelationUtils_0", "fi-er-formplugin", new Object[0]), "invoice"),
                    new RelationFactor("1102", "invoicetype", ResManager.loadKDString("发票类型", "RelationUtils_1", "fi-er-formplugin", new Object[0]), "invoice"),
                    new RelationFactor("1103", "goodnames", ResManager.loadKDString("商品名称", "RelationUtils_2", "fi-er-formplugin", new Object[0]), "invoice")));

    /**
     * Bill factors follow the same layout, with keys 1201 to 1203 and type bill; wrapping them in
     * unmodifiableList means callers cannot add or remove entries.
     */
    public final static List<RelationFactor> BILL_FACTOR = Collections.unmodifiableList(
            Arrays.asList(
                    new RelationFactor("1201", "applierdept", ResManager.loadKDString("申请人部门", "RelationUtils_3", "fi-er-formplugin", new Object[0]), "bill"),
                    new RelationFactor("1202", "applier", ResManager.loadKDString("申请人", "RelationUtils_4", "fi-er-formplugin", new Object[0]), "bill"),
                    new RelationFactor("1203", "description", ResManager.loadKDString("事由", "RelationUtils_5", "fi-er-formplugin", new Object[0]), "bill")));

    public final static String RELATIONENTITY = "relationentity";
}
