/*
 * Loads invoice bills and their settlement links, flags related settlements as invoiced, and saves
 * invoices, relations and settlements together. query looks up invoices by the third-party ids in
 * invoiceFilter, rewrites the filter to the loaded invoice ids, then walks invoice-settlement
 * relations. save adds the tax differences in checkingBillMapping_ to settlement tax fields and
 * writes everything that query gathered, so query must run before save.
 */
package kd.fi.er.business.trip.model;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.google.common.collect.Sets;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.fi.er.business.dao.IErDao;
import kd.fi.er.business.dao.factory.ErDaoFactory;
import kd.fi.er.business.servicehelper.invoice.Serviceitem;
import kd.fi.er.business.trip.annotation.KDTripField;
import kd.fi.er.business.trip.exception.TripException;
import kd.fi.er.common.utils.TXUtils;

public class InvoiceExistDataModel extends ExistDataModel {
	private static final Log logger = LogFactory.getLog(InvoiceExistDataModel.class);
	/**
	 * Keyed by invoice id as a string.
	 */
	private Map<String, DynamicObject> invoiceMapping = Maps.newHashMap();
	private Map<Object, DynamicObject> allcheckingBillMapping = Maps.newHashMap();
	private Map<Object, DynamicObject> checkingBillMapping = Maps.newHashMap();
	private Map<Object, Object> invoiceOrderNumMap = Maps.newHashMap();
	/**
	 * Keyed by invoice id string; holds each invoice's relation row with the largest totalamount.
	 */
	private Map<Object, DynamicObject> invoiceSettleRelMaxMapping = Maps.newHashMap();
	// key "settleformid&settleid", value: tax difference amount
	private Map<String, BigDecimal> checkingBillMapping_ = Maps.newHashMap();
	/**
	 * Settlement form id mapped to the settlements loaded by query with hasinvoice set to 1; save
	 * writes each array as is.
	 */
	protected Map<String, DynamicObject[]> needUpdateSettle = Maps.newHashMap();

	// trdinvoiceid -> invoice id
	private Map<String, String> custInvSequenceInvoiceidRelMap = Maps.newHashMap();
	/**
	 * Holds third-party invoice ids before query and invoice ids after a non-null load. The next
	 * step parses each entry with Long.valueOf, so it needs the numeric ids.
	 */
	private Set<String> invoiceFilter = Sets.newHashSet();

	private IErDao invoiceDao = ErDaoFactory.getInstance("er_invoiceorderbill");

	@Override
	public void query() {
		QFilter filter = new QFilter("trdinvoiceid", "in", invoiceFilter)
				.and(new QFilter("server", "=", getServer()));
		// Columns are the non-ignored declared fields of InvoiceModel plus a fixed list of item
		// and tax columns; serviceitem is read again by save through getSettleInvoice.
		DynamicObject[] invoicesDynamicObjects = BusinessDataServiceHelper.load("er_invoiceorderbill",
				getQueryField(InvoiceModel.class)
						+ ",batchno,serviceitem,billno,settleamounttax,difftaxamount,invoicetype,settleamountwithtax,invoicetax,diffamountwithtax,taxamount,systemtaxrate,invoiceamount",
				new QFilter[] { filter });
		// If the load returns null, the filter keeps the third-party ids; an empty array still
		// clears it, which leaves the next step with no invoices.
		if (invoicesDynamicObjects != null) {
			// the filter is refilled with the loaded invoice ids instead of the trdinvoiceids
			this.getInvoiceFilter().clear();
			Stream.of(invoicesDynamicObjects).forEach(v -> {
				custInvSequenceInvoiceidRelMap.put(v.getString("trdinvoiceid"), v.getString("id"));
				// invoiceMapping and the filter are keyed by the invoice id just stored, so every
				// later step works with invoice ids.
				invoiceMapping.put(custInvSequenceInvoiceidRelMap.get(v.getString("trdinvoiceid")), v);
				this.getInvoiceFilter().add(custInvSequenceInvoiceidRelMap.get(v.getString("trdinvoiceid")));
			});
		}

		queryCheckingbillAndRelInvoiceBill();
	}

	private void queryCheckingbillAndRelInvoiceBill() {
		IErDao invoiceSettleRelDao = ErDaoFactory.getInstance("er_invoicesettle_rel");
		// Each filter entry is parsed with Long.valueOf, so a non-numeric entry throws
		// NumberFormatException here.
		DynamicObject[] invoiceSettleRelDyn = invoiceSettleRelDao.query(
				"invoiceid, settleid, totalamount, taxamount, settleformid",
				new QFilter("invoiceid", "in",
						invoiceFilter.stream().map(v -> Long.valueOf(v)).collect(Collectors.toSet())));
		// per invoice keep the relation with the largest total amount
		Set<Long> settleIds = new HashSet<>();
		Stream.of(invoiceSettleRelDyn).collect(Collectors.groupingBy(v -> v.getString("invoiceid"))).forEach((k, v) -> {
			if (v != null) {
				DynamicObject max = v.get(0);
				settleIds.add(v.get(0).getLong("settleid"));
				for (int i = 1; i < v.size(); i++) {
					DynamicObject temp = v.get(i);
					settleIds.add(temp.getLong("settleid"));
					// On a tie the strict comparison keeps the earlier row: totals 100, 250, 250
					// select the second row. Every settleid in the group goes into settleIds, not
					// just the max.
					if (max.getBigDecimal("totalamount").compareTo(temp.getBigDecimal("totalamount")) < 0) {
						max = temp;
					}
				}
				invoiceSettleRelMaxMapping.put(k, max);
			}
		});

		// Reads every relation of those settlements, including the loaded invoices' own rows, so
		// the check below sees each invoice sharing a settlement.
		DynamicObject[] settleRelDyn = invoiceSettleRelDao.query("settleid, invoiceid, settleformid",
				new QFilter("settleid", "in", settleIds));
		// other invoices linked to the same settlements
		Set<Long> invoiceIds = new HashSet<>();
		// The loaded invoices are dropped here, leaving per settlement only the invoices from
		// outside the current load.
		Map<Long, Set<Long>> settleInvoiceRelMapping = Stream.of(settleRelDyn)
				.filter(v -> !invoiceFilter.contains(v.getString("invoiceid")))
				.collect(Collectors.groupingBy(v -> v.getLong("settleid"),
						Collectors.mapping(v -> v.getLong("invoiceid"), Collectors.toSet())));
		settleInvoiceRelMapping.values().forEach(v -> invoiceIds.addAll(v));
		DynamicObject[] allInvoiceDyn = invoiceDao.query("id, invoicestatus", new QFilter("id", "in", invoiceIds));
		Map<Long, DynamicObject> invoiceIdMapping = Stream.of(allInvoiceDyn)
				.collect(Collectors.toMap(v -> v.getLong("id"), Function.identity()));
		// Built from all relations before that filtering, so every settlement reached starts as a
		// candidate under its form id.
		Map<String, Set<Long>> settleFormAndIdMapping = Stream.of(settleRelDyn)
				.collect(Collectors.groupingBy(v -> v.getString("settleformid"),
						Collectors.mapping(v -> v.getLong("settleid"), Collectors.toSet())));

		// a settlement with another invoice not in status 3 or 4 is not marked
		settleInvoiceRelMapping.forEach((k, v) -> {
			if (v != null) {
				v.forEach(invoiceid -> {
					DynamicObject invoiceTemp = invoiceIdMapping.get(invoiceid);
					// An invoice the lookup did not return does not block its settlement; only a
					// returned invoice whose status is neither 3 nor 4 does, and it removes the
					// settlement id from every form's set.
					if (invoiceTemp != null) {
						String status = invoiceTemp.getString("invoicestatus");
						if (!"3".equals(status) && !"4".equals(status)) {
							settleFormAndIdMapping.forEach((sk, sv) -> {
								sv.remove(k);
							});
						}
					}
				});
			}
		});

		settleFormAndIdMapping.forEach((sk, sv) -> {
			// Forms left with no candidates are skipped. For the rest, the settlements are loaded
			// through that form's DAO and hasinvoice is set to 1 in memory, to be written by save.
			if (sv != null && sv.size() > 0) {

				IErDao settleDao = ErDaoFactory.getInstance(sk);
				DynamicObject[] settleTemps = settleDao.query("id, hasinvoice", new QFilter("id", "in", sv));
				for (DynamicObject settleTemp : settleTemps) {
					settleTemp.set("hasinvoice", "1");
				}
				needUpdateSettle.put(sk, settleTemps);
			}
		});
	}

	/**
	 * Comma separated names of the declared fields, skipping those marked with
	 * KDTripField ignore = true.
	 */
	private <T> String getQueryField(Class<T> cls) {
		Field[] declaredFields = cls.getDeclaredFields();
		StringBuilder queryFields = new StringBuilder();
		for (Field field : declaredFields) {
			KDTripField fieldAnnotation = field.getAnnotation(KDTripField.class);
			if (fieldAnnotation != null && fieldAnnotation.ignore()) {
				continue;
			} else {
				queryFields.append(field.getName()).append(",");
			}
		}
		int len = queryFields.length();
		if (len > 0) {
			return queryFields.substring(0, len - 1);
		}
		return queryFields.toString();
	}

	/**
	 * Scans the max relations for one whose settleid and settleformid both match and returns the
	 * invoice loaded under that relation's invoice id, or null if none match. If several invoices'
	 * max relations point to the same settlement, the first one reached in HashMap order wins.
	 */
	private DynamicObject getSettleInvoice(String settleformid, long settleid) {
		for (Map.Entry<Object, DynamicObject> entry : invoiceSettleRelMaxMapping.entrySet()) {
			DynamicObject rel = entry.getValue();
			if (rel != null && rel.getLong("settleid") == settleid
					&& settleformid.equals(rel.getString("settleformid"))) {
				return invoiceMapping.get(String.valueOf(entry.getKey()));
			}
		}
		return null;
	}

	@Override
	public void save() throws TripException {
		// Splits each key at the ampersand: key formA&42 puts 42 under formA. The second part goes
		// through Long.valueOf, so a key without a numeric second part throws here.
		Map<String, Set<Long>> settleDiffMapping = checkingBillMapping_.keySet().stream()
				.collect(Collectors.groupingBy(v -> v.split("&")[0],
						Collectors.mapping(v -> Long.valueOf(v.split("&")[1]), Collectors.toSet())));
		// settleformid -> settlements with adjusted tax
		Multimap<String, DynamicObject> multiMap = ArrayListMultimap.create();
		settleDiffMapping.forEach((settleformid, settleidSet) -> {
			if (settleformid != null && settleidSet != null && settleidSet.size() > 0) {
				IErDao settleDao = ErDaoFactory.getInstance(settleformid);
				DynamicObject[] settleTemps = settleDao.query("id, totaltax, serviceamounttax, orderamounttax",
						new QFilter("id", "in", settleidSet));
				for (DynamicObject settleTemp : settleTemps) {
					// The key is rebuilt from the long id, so a stored key must spell the id the
					// way Long.toString does, for example 42 and not 042, or its difference is
					// skipped.
					BigDecimal diffTaxAmount = checkingBillMapping_.get(settleformid + "&" + settleTemp.getLong("id"));
					if (diffTaxAmount != null) {
						DynamicObject settleInvoice = getSettleInvoice(settleformid, settleTemp.getLong("id"));
						// The difference goes to serviceamounttax only when the settlement's
						// invoice has serviceitem equal to the name of Serviceitem.SERVICE; a
						// missing invoice or any other item sends it to orderamounttax.
						if (null != settleInvoice
								&& null != settleInvoice.getString("serviceitem")
								&& Serviceitem.SERVICE.getName()
										.equals(settleInvoice.getString("serviceitem"))) {
							settleTemp.set("serviceamounttax",
									settleTemp.getBigDecimal("serviceamounttax").add(diffTaxAmount));
						} else {
							settleTemp.set("orderamounttax",
									settleTemp.getBigDecimal("orderamounttax").add(diffTaxAmount));
						}
						// totaltax grows by the same difference either way: a difference of 1.50
						// on totaltax 10.00 and orderamounttax 8.00 gives 11.50 and 9.50.
						settleTemp.set("totaltax", settleTemp.getBigDecimal("totaltax").add(diffTaxAmount));
						multiMap.put(settleformid, settleTemp);
					}
				}
			}
		});

		// All saves run in one TXUtils.executeWithTX callback, in this order: invoices, max
		// relations, settlements flagged by query, then tax-adjusted settlements with one save per
		// form.
		TXUtils.executeWithTX(txhandle -> {
			if (!invoiceMapping.isEmpty()) {
				SaveServiceHelper.save(invoiceMapping.values().toArray(new DynamicObject[] {}));
			}
			if (!invoiceSettleRelMaxMapping.isEmpty()) {
				SaveServiceHelper.save(invoiceSettleRelMaxMapping.values().toArray(new DynamicObject[] {}));
			}

			if (needUpdateSettle != null) {
				needUpdateSettle.values().forEach(v -> {
					SaveServiceHelper.save(v);
				});
			}
			multiMap.keySet().forEach(v -> {
				Collection<DynamicObject> settles = multiMap.get(v);
				SaveServiceHelper.save(settles.toArray(new DynamicObject[settles.size()]));
			});
		});
	}

	public Map<String, DynamicObject> getInvoiceMapping() {
		return invoiceMapping;
	}

	public Map<Object, DynamicObject> getAllcheckingBillMapping() {
		return allcheckingBillMapping;
	}

	public Map<Object, DynamicObject> getCheckingBillMapping() {
		return checkingBillMapping;
	}

	public Map<Object, Object> getInvoiceOrderNumMap() {
		return invoiceOrderNumMap;
	}

	public Map<Object, DynamicObject> getInvoiceSettleRelMaxMapping() {
		return invoiceSettleRelMaxMapping;
	}

	public Map<String, BigDecimal> getCheckingBillMapping_() {
		return checkingBillMapping_;
	}

	public Map<String, DynamicObject[]> getNeedUpdateSettle() {
		return needUpdateSettle;
	}

	public Set<String> getInvoiceFilter() {
		return invoiceFilter;
	}

	public IErDao getInvoiceDao() {
		return invoiceDao;
	}

	public InvoiceExistDataModel() {

	}

	public Map<String, String> getCustInvSequenceInvoiceidRelMap() {
		return custInvSequenceInvoiceidRelMap;
	}

	/**
	 * After the map is replaced, query writes its trdinvoiceid-to-id pairs into the caller's map.
	 */
	public void setCustInvSequenceInvoiceidRelMap(Map<String, String> custInvSequenceInvoiceidRelMap) {
		this.custInvSequenceInvoiceidRelMap = custInvSequenceInvoiceidRelMap;
	}

}
