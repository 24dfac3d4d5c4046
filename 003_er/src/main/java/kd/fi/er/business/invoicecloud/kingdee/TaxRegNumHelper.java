/*
 * Finds an organisation's taxpayer registration number from the bos_org record. When the
 * organisation has none, it walks up the ancestors named in its bos_org_structure long number,
 * nearest first. Empty values and the literal text "null" are treated as missing, and the result,
 * or its absence, is logged before being returned.
 */
package kd.fi.er.business.invoicecloud.kingdee;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 获取组织纳税识别号的帮助类，组织未维护时沿上级组织向上查找。
 * 改用 KingdeeInvoiceCloudConfig.getTaxRegNum(orgId)
 */
@Deprecated
public class TaxRegNumHelper {
	private static Log logger = LogFactory.getLog(TaxRegNumHelper.class);

	public static String getTaxRegNum(Object orgPk) {
		long orgId_ofTaxRegNum = 0;
		String taxRegNum = null;
		DynamicObject org = QueryServiceHelper.queryOne("bos_org", "id,ftaxregnum",
				new QFilter[] { new QFilter("id", "=", orgPk) });
		taxRegNum = org.getString("ftaxregnum");
		// A blank number (after trimming) triggers the ancestor search; otherwise the
		// organisation's own id is recorded for the log.
		if (taxRegNum == null || taxRegNum.trim().equals("")) {
			DynamicObject orgStructure = QueryServiceHelper.queryOne("bos_org_structure", "longnumber",
					new QFilter[] { new QFilter("org.id", "=", orgPk) });
			String longNumber = orgStructure.getString("longnumber");
			// The long number lists ancestor numbers separated by "!", ending with the
			// organisation itself. For example, "A!B!C" gives parents [A, B], and the loop below
			// checks B first, then A.
			String[] numbers = longNumber.split("!");
			List<String> parentNumbers = new ArrayList<>(numbers.length);
			int len = numbers.length;
			for (int i = 0; i < len - 1; i++) {
				parentNumbers.add(numbers[i]);
			}
			// All ancestors are fetched in one query, then matched by number in memory.
			DynamicObjectCollection parentOrgs = QueryServiceHelper.query("bos_org", "id,number,ftaxregnum",
					new QFilter[] { new QFilter("number", "in", parentNumbers) });

			// 从最近的上级组织开始查找
			for (int i = parentNumbers.size() - 1; i >= 0; i--) {
				String parentNumber = parentNumbers.get(i);
				DynamicObject parentOrg = parentOrgs.stream()
						.filter(v -> v.getString("number").equals(parentNumber))
						.findFirst()
						.get();
				taxRegNum = parentOrg.getString("ftaxregnum");
				// The first ancestor with a non-blank number wins. If none has one, taxRegNum
				// keeps the last ancestor's blank value and is cleared below.
				if (taxRegNum != null && !taxRegNum.trim().equals("")) {
					orgId_ofTaxRegNum = parentOrg.getLong("id");
					break;
				}
			}
		} else {
			orgId_ofTaxRegNum = org.getLong("id");
		}

		// The literal string "null" is normalised to a real null along with blank values.
		if (taxRegNum != null && (taxRegNum.trim().equals("") || taxRegNum.trim().equals("null"))) {
			taxRegNum = null;
		}

		if (taxRegNum == null) {
			logger.info("【获取纳税识别号】纳税识别号为空");
		} else {
			String logfmt = ResManager.loadKDString("【获取纳税识别号】识别号: %1$s, 组织id: %2$s", "TaxRegNumHelper_3",
					"fi-er-business", new Object[0]);
			logger.info(String.format(logfmt, taxRegNum, orgId_ofTaxRegNum));
		}
		return taxRegNum;
	}
}
