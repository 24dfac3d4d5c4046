/*
 * Lists the expense bill types known to the reimbursement tips feature, and marks the enum
 * deprecated. Each constant pairs a form identifier with a localized display name held in a
 * multi-language bridge. The static lookup resolves a constant from a form identifier by scanning
 * the constants in declaration order.
 */
package kd.fi.er.business.tips;

import java.util.Optional;
import java.util.stream.Stream;

import kd.bos.dataentity.resource.ResManager;
import kd.fi.er.common.enums.MultiLangEnumBridge;

@Deprecated
public enum ReimburseTipsBillTypeEnum {
	er_tripreimbursebill(new MultiLangEnumBridge(ResManager.loadKDString("差旅报销单","ReimburseTipsBillTypeEnum_0","fi-er-business", new Object[0]), "ReimburseTipsBillTypeEnum_0", "fi-er-business"),"er_tripreimbursebill"),
	er_dailyreimbursebill (new MultiLangEnumBridge(ResManager.loadKDString("费用报销单","ReimburseTipsBillTypeEnum_1","fi-er-business", new Object[0]), "ReimburseTipsBillTypeEnum_1", "fi-er-business"),"er_dailyreimbursebill"),
	er_publicreimbursebill(new MultiLangEnumBridge(ResManager.loadKDString("对公报销单","ReimburseTipsBillTypeEnum_2","fi-er-business", new Object[0]), "ReimburseTipsBillTypeEnum_2", "fi-er-business"),"er_publicreimbursebill"),
	er_tripreqbill(new MultiLangEnumBridge(ResManager.loadKDString("出差申请单","ReimburseTipsBillTypeEnum_3","fi-er-business", new Object[0]), "ReimburseTipsBillTypeEnum_3", "fi-er-business"),"er_tripreqbill"),
	/**
	 * Shares the key er_tripreqbill with the constant above, so get never returns it; it can only
	 * be reached by its name.
	 */
	er_tripreqbill_loan(new MultiLangEnumBridge(ResManager.loadKDString("出差申请单（借）","ReimburseTipsBillTypeEnum_4","fi-er-business", new Object[0]), "ReimburseTipsBillTypeEnum_4", "fi-er-business"),"er_tripreqbill"),
    er_dailyapplybill(new MultiLangEnumBridge(ResManager.loadKDString("费用申请单","ReimburseTipsBillTypeEnum_5","fi-er-business", new Object[0]), "ReimburseTipsBillTypeEnum_5", "fi-er-business"),"er_dailyapplybill"),
    er_dailyloanbill(new MultiLangEnumBridge(ResManager.loadKDString("借款单","ReimburseTipsBillTypeEnum_6","fi-er-business", new Object[0]), "ReimburseTipsBillTypeEnum_6", "fi-er-business"),"er_dailyloanbill"),
    er_repaymentbill(new MultiLangEnumBridge(ResManager.loadKDString("还款单","ReimburseTipsBillTypeEnum_7","fi-er-business", new Object[0]), "ReimburseTipsBillTypeEnum_7", "fi-er-business"),"er_repaymentbill");

	// 单据标识
	private String key;
    // 单据名称
    private String name;
	private MultiLangEnumBridge bridge = null;

	/**
	 * Every constant is built through this constructor, so each display name lives only in its
	 * bridge.
	 */
	ReimburseTipsBillTypeEnum(MultiLangEnumBridge bridge, String key) {
		this.bridge = bridge;
		this.key = key;
	}

    ReimburseTipsBillTypeEnum(String name, String key) {
        this.name = name;
        this.key = key;
    }

	public String getKey() {
		return this.key;
	}

	public String getName(){
	    return this.name;
    }

	/**
	 * A linear scan in declaration order that returns the first constant whose key equals the
	 * argument, or null when none matches. For example, "er_tripreqbill" resolves to
	 * er_tripreqbill, never to er_tripreqbill_loan. A null argument matches nothing, because
	 * equals with null is false.
	 */
	public static ReimburseTipsBillTypeEnum get(String key) {
		ReimburseTipsBillTypeEnum[] values = ReimburseTipsBillTypeEnum.values();
		Optional<ReimburseTipsBillTypeEnum> findFirst = Stream.of(values).filter(v -> v.getKey().equals(key))
				.findFirst();
		if (findFirst.isPresent()) {
			return findFirst.get();
		} 
		return null;
	}
}
