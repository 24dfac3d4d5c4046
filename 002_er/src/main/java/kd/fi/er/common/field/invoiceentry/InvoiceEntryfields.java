/*
 * Holds the keys of the invoice entry, the invoice item entry and the invoice-expense map entry,
 * along with their field keys, in one shared instance, and exposes each key through a getter and a
 * setter. The instance is created when the class loads: field initializers set most keys, and the
 * constructor sets the four item keys. getAllFiedName reads every declared field by reflection and
 * returns their values. A setter call on the shared instance therefore changes both its getter's
 * result and that list, for every caller.
 */
package kd.fi.er.common.field.invoiceentry;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import kd.bos.exception.KDException;

public class InvoiceEntryfields {
  /**
   * Built during class initialization; the instance field initializers run before the constructor
   * body, so every key is set by the time getInstance can return the object.
   */
  private static InvoiceEntryfields instance = new InvoiceEntryfields();

  /**
   * Returns the same object on each call, with no copy made, so any change made through a setter
   * is seen by all holders.
   */
  public final static InvoiceEntryfields getInstance() {
    return instance;
  }

  /**
   * These four keys have no initializer. Without these lines their getters would return null, and
   * getAllFiedName would list the text "null" for them.
   */
  private InvoiceEntryfields() {
    invoice_item_expenseentryid = "itementryid";
    invoice_item_invoiceentryid = "invoiceheadentryid";
    invoice_item_invoiceitemtaxrate = "invoiceitemtaxrate";
    invoice_item_invoiceitemtaxamout = "invoiceitemtaxamout";
  }

  public final List<String> getAllFiedName() {
    // getDeclaredFields includes this class's private and static fields but no inherited ones.
    // Reading the private fields works because the caller is the declaring class itself. The array
    // order is not specified, so list positions should not be relied on.
    Field[] fields = this.getClass().getDeclaredFields();
    List<String> ret = new ArrayList<>(fields.length);
    try {
      for (Field field : fields) {
        // The static instance field is read as well: get on a static field ignores the object
        // argument and yields the singleton, which the check below filters out.
        Object name = field.get(this);
        // skip the singleton instance field
        if(!(name instanceof InvoiceEntryfields)) {
          // Each key is a String, so String.valueOf returns it unchanged, while a null key would
          // become the text "null". For example, with no setter calls the list holds 25 keys.
          ret.add(String.valueOf(field.get(this)));
        }
      }
      return ret;
    } catch (Exception e) {
      // Any reflection failure, such as IllegalAccessException, is wrapped in KDException.
      throw new KDException(e, null, new Object[0]);
    }
  }

  /**
   * Keys of the three entries themselves; the remaining fields hold field keys used within them.
   */
  private String entryKey = "invoiceentry";
  private String itemEntryKey = "invoiceitementry";
  private String mapEntryKey = "invoiceandexpense";
  private String invoiceType = "invoicetype";
  private String invoice_invoiceno = "invoiceno";
  private String invoice_invoicecode = "invoicecode";
  private String invoice_totalamount = "totalamount";
  private String invoice_taxrate_invoice = "taxrate_invoice";
  private String invoice_taxamount_invoice = "taxamount_invoice";
  private String invoice_offset_invoice = "offset_invoice";
  private String invoice_offsetamount = "offsetamount";
  private String invoice_ismapexpense = "ismapexpense";
  private String invoice_excludeamount = "excludeamount";
  private String invoice_invoicenotaxamount = "invoicenotaxamount";
  private String invoice_invoicefrom = "invoicefrom";
  private String invoice_invoiceairportconstfee = "invoiceairportconstfee";
  private String invoice_expense_expenseentryid = "expenseentryid";
  private String invoice_expense_invoiceentryid = "invoiceentryid";
  private String invoice_item_expenseentryid;
  private String invoice_item_invoiceentryid;
  private String invoice_item_invoiceitemtaxrate;
  private String invoice_item_invoiceitemtaxamout;

  /**
   * Declared after the others but still returned by getAllFiedName, which collects every declared
   * field wherever it sits.
   */
  private String invoice_personalinvoice = "personalinvoice";
  private String invoice_passverifybuyername = "passverifybuyername";
  private String invoice_passverifybuyertaxno = "passverifybuyertaxno";

  public String getEntryKey() {
    return entryKey;
  }

  /**
   * Setters change the shared singleton for every caller, and the new value also appears in
   * getAllFiedName. There is no null check, so passing null makes that list entry the text "null".
   */
  public void setEntryKey(String entryKey) {
    this.entryKey = entryKey;
  }

  public String getItemEntryKey() {
    return itemEntryKey;
  }

  public void setItemEntryKey(String itemEntryKey) {
    this.itemEntryKey = itemEntryKey;
  }

  public String getMapEntryKey() {
    return mapEntryKey;
  }

  public void setMapEntryKey(String mapEntryKey) {
    this.mapEntryKey = mapEntryKey;
  }

  public String getInvoiceType() {
    return invoiceType;
  }

  public void setInvoiceType(String invoiceType) {
    this.invoiceType = invoiceType;
  }

  public String getInvoice_invoiceno() {
    return invoice_invoiceno;
  }

  public void setInvoice_invoiceno(String invoice_invoiceno) {
    this.invoice_invoiceno = invoice_invoiceno;
  }

  public String getInvoice_invoicecode() {
    return invoice_invoicecode;
  }

  public void setInvoice_invoicecode(String invoice_invoicecode) {
    this.invoice_invoicecode = invoice_invoicecode;
  }

  public String getInvoice_totalamount() {
    return invoice_totalamount;
  }

  public void setInvoice_totalamount(String invoice_totalamount) {
    this.invoice_totalamount = invoice_totalamount;
  }

  public String getInvoice_taxrate_invoice() {
    return invoice_taxrate_invoice;
  }

  public void setInvoice_taxrate_invoice(String invoice_taxrate_invoice) {
    this.invoice_taxrate_invoice = invoice_taxrate_invoice;
  }

  public String getInvoice_taxamount_invoice() {
    return invoice_taxamount_invoice;
  }

  public void setInvoice_taxamount_invoice(String invoice_taxamount_invoice) {
    this.invoice_taxamount_invoice = invoice_taxamount_invoice;
  }

  public String getInvoice_offset_invoice() {
    return invoice_offset_invoice;
  }

  public void setInvoice_offset_invoice(String invoice_offset_invoice) {
    this.invoice_offset_invoice = invoice_offset_invoice;
  }

  public String getInvoice_offsetamount() {
    return invoice_offsetamount;
  }

  public void setInvoice_offsetamount(String invoice_offsetamount) {
    this.invoice_offsetamount = invoice_offsetamount;
  }

  public String getInvoice_ismapexpense() {
    return invoice_ismapexpense;
  }

  public void setInvoice_ismapexpense(String invoice_ismapexpense) {
    this.invoice_ismapexpense = invoice_ismapexpense;
  }

  public String getInvoice_excludeamount() {
    return invoice_excludeamount;
  }

  public void setInvoice_excludeamount(String invoice_excludeamount) {
    this.invoice_excludeamount = invoice_excludeamount;
  }

  public String getInvoice_invoicenotaxamount() {
    return invoice_invoicenotaxamount;
  }

  public void setInvoice_invoicenotaxamount(String invoice_invoicenotaxamount) {
    this.invoice_invoicenotaxamount = invoice_invoicenotaxamount;
  }

  public String getInvoice_invoicefrom() {
    return invoice_invoicefrom;
  }

  public void setInvoice_invoicefrom(String invoice_invoicefrom) {
    this.invoice_invoicefrom = invoice_invoicefrom;
  }

  public String getInvoice_invoiceairportconstfee() {
    return invoice_invoiceairportconstfee;
  }

  public void setInvoice_invoiceairportconstfee(String invoice_invoiceairportconstfee) {
    this.invoice_invoiceairportconstfee = invoice_invoiceairportconstfee;
  }

  public String getInvoice_expense_expenseentryid() {
    return invoice_expense_expenseentryid;
  }

  public void setInvoice_expense_expenseentryid(String invoice_expense_expenseentryid) {
    this.invoice_expense_expenseentryid = invoice_expense_expenseentryid;
  }

  public String getInvoice_expense_invoiceentryid() {
    return invoice_expense_invoiceentryid;
  }

  public void setInvoice_expense_invoiceentryid(String invoice_expense_invoiceentryid) {
    this.invoice_expense_invoiceentryid = invoice_expense_invoiceentryid;
  }

  public String getInvoice_item_expenseentryid() {
    return invoice_item_expenseentryid;
  }

  /**
   * Replacing an item key here overrides the value the constructor set.
   */
  public void setInvoice_item_expenseentryid(String invoice_item_expenseentryid) {
    this.invoice_item_expenseentryid = invoice_item_expenseentryid;
  }

  public String getInvoice_item_invoiceentryid() {
    return invoice_item_invoiceentryid;
  }

  public void setInvoice_item_invoiceentryid(String invoice_item_invoiceentryid) {
    this.invoice_item_invoiceentryid = invoice_item_invoiceentryid;
  }

  public String getInvoice_item_invoiceitemtaxrate() {
    return invoice_item_invoiceitemtaxrate;
  }

  public void setInvoice_item_invoiceitemtaxrate(String invoice_item_invoiceitemtaxrate) {
    this.invoice_item_invoiceitemtaxrate = invoice_item_invoiceitemtaxrate;
  }

  public String getInvoice_item_invoiceitemtaxamout() {
    return invoice_item_invoiceitemtaxamout;
  }

  public void setInvoice_item_invoiceitemtaxamout(String invoice_item_invoiceitemtaxamout) {
    this.invoice_item_invoiceitemtaxamout = invoice_item_invoiceitemtaxamout;
  }

  public String getInvoice_personalinvoice() {
    return invoice_personalinvoice;
  }

  public void setInvoice_personalinvoice(String invoice_personalinvoice) {
    this.invoice_personalinvoice = invoice_personalinvoice;
  }

  public String getInvoice_passverifybuyername() {
    return invoice_passverifybuyername;
  }

  public void setInvoice_passverifybuyername(String invoice_passverifybuyername) {
    this.invoice_passverifybuyername = invoice_passverifybuyername;
  }


  public String getInvoice_passverifybuyertaxno() {
    return invoice_passverifybuyertaxno;
  }

  public void setInvoice_passverifybuyertaxno(String invoice_passverifybuyertaxno) {
    this.invoice_passverifybuyertaxno = invoice_passverifybuyertaxno;
  }
}
