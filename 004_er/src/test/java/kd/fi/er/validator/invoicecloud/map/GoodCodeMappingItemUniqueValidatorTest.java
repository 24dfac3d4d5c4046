package kd.fi.er.validator.invoicecloud.map;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.launcher.Launcher;

/**
 * Saving goods-code mappings: one that repeats a stored configuration, neither with a department nor an applier, is
 * refused; one that only joins the entries of two stored ones is saved.
 */
class GoodCodeMappingItemUniqueValidatorTest {

    @Test
    void aMappingRepeatingAStoredOneWithoutDepartmentOrApplierIsRefused() throws Throwable {
        JSONObject result = JSON.parseObject(Launcher.run(GoodCodeMappingItemUniqueValidator.class.getName(),
                "er_rel_expense_ratetype", "src/test/resources/invoicecloud/goodcode-duplicate.json", "op:save"))
                .getJSONArray("results").getJSONObject(0).getJSONObject("result");
        assertEquals(List.of(911), result.getJSONArray("successPkIds"));
        JSONObject refused = result.getJSONObject("validators")
                .getJSONArray(GoodCodeMappingItemUniqueValidator.class.getName()).getJSONObject(0);
        assertEquals(912, refused.getIntValue("pk"));
        assertEquals("税收分类编码，收票公司：总公司（模糊匹配），商品名称：打印纸（完全匹配），组合维度重复，请至少修改一项。",
                refused.getString("message"));
    }

    @Test
    void aMappingWithTheEntriesOfTwoStoredOnesTogetherIsSaved() throws Throwable {
        // one stored configuration holds the goods name, the other the buyer; neither holds both
        JSONObject result = JSON.parseObject(Launcher.run(GoodCodeMappingItemUniqueValidator.class.getName(),
                "er_rel_expense_ratetype", "src/test/resources/invoicecloud/goodcode-twostored.json", "op:save"))
                .getJSONArray("results").getJSONObject(0).getJSONObject("result");
        assertEquals(List.of(912), result.getJSONArray("successPkIds"));
    }

    @Test
    void twoNewMappingsWithTheSameGoodsNameButDifferentInvoiceTypesAreBothSaved() throws Throwable {
        JSONObject result = JSON.parseObject(Launcher.run(GoodCodeMappingItemUniqueValidator.class.getName(),
                "er_rel_expense_ratetype", "src/test/resources/invoicecloud/goodcode-invoicetypes.json", "op:save"))
                .getJSONArray("results").getJSONObject(0).getJSONObject("result");
        assertEquals(List.of(921, 922), result.getJSONArray("successPkIds"));
    }
}
