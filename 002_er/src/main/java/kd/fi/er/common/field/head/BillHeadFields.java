/*
 * Base class for per-bill singletons that name two header amount fields: subclasses return the
 * names, and getAllFiedName collects them by reflection.
 */
package kd.fi.er.common.field.head;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import kd.bos.exception.KDException;

/**
 * 费用归集涉及的单据头字段
 */

public abstract class BillHeadFields {

  protected abstract String getPayedAmtFiledName();

  protected abstract String getEncashAmtFiledName();

  /**
   * These initializers call the overrides while BillHeadFields is still being constructed, before
   * any subclass field is set, so overrides must return constants.
   */
  public final String encashAmtField = getEncashAmtFiledName();
  public final String payedAmtFiled = getPayedAmtFiledName();

  protected BillHeadFields() {}

  public final List<String> getAllFiedName() {
    List<String> ret = new ArrayList<>(12);
    // getFields returns only public fields, which in the shown subclasses are these two names, in
    // no fixed order; any reflection failure is wrapped in KDException.
    Field[] fields = this.getClass().getFields();
    try {
      for (Field field : fields) {
        ret.add(String.valueOf(field.get(this)));
      }
      return ret;
    } catch (Exception e) {
      throw new KDException(e, null, new Object[0]);
    }
  }
}
