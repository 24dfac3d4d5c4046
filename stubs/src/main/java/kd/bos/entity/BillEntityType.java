// Stand-in for the platform's BillEntityType: the header entity of a bill.
package kd.bos.entity;

public class BillEntityType extends MainEntityType {

    public BillEntityType() {
    }

    public BillEntityType(String name) {
        super(name);
    }

    public String getBillNo() {
        return "billno";
    }

    public String getBillStatus() {
        return "billstatus";
    }

    /** The main organisation field of the bill. */
    public kd.bos.entity.property.MainOrgProp getMainOrgProperty() {
        kd.bos.dataentity.metadata.IDataEntityProperty p = getProperty(getMainOrg());
        kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType orgType = p instanceof kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty
                ? ((kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty) p).getComplexType() : null;
        return new kd.bos.entity.property.MainOrgProp(getMainOrg(), orgType);
    }
}
