/*
 * Checks FormModel.getFormShowParameter. The page type string picks the show parameter class, the
 * form id, a list's bill form id, and the open style's show type and target key. Caption and
 * custom parameters are carried over unchanged. A second test covers the lookup flag on a list. It
 * also checks that a dialog gets an inline size only once both width and height are set.
 */
package kd.fi.er.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.junit.jupiter.api.Test;

import kd.bos.form.FormShowParameter;
import kd.bos.list.ListShowParameter;

/**
 * The form a FormModel opens (getFormShowParameter, as ShowPageUtils hands it to the view): by the page type, the kind
 * of show parameter, the form or list template, how and where it opens.
 */
class FormModelTest {

    /**
     * Each row gives a page type and what it must produce. An empty cell reads as null, so an
     * absent bill form id, show type or target key is checked as null. List types put their
     * template form in formId and the model's own form id er_x in billFormId.
     */
    @ParameterizedTest
    @CsvSource({
        // type, parameter class, formId, billFormId, showType, targetKey
        "0, ListShowParameter, bos_list, er_x, MainNewTabPage, _submaintab_",
        "9, ListShowParameter, bos_treelist, er_x, MainNewTabPage, _submaintab_",
        "1, FormShowParameter, er_x, , MainNewTabPage, _submaintab_",
        "2, BillShowParameter, er_x, , MainNewTabPage, _submaintab_",
        "3, ReportShowParameter, er_x, , MainNewTabPage, _submaintab_",
        "7, BaseShowParameter, er_x, , MainNewTabPage, _submaintab_",
        "14, FormShowParameter, er_x, , Modal, ",
        "15, MobileFormShowParameter, er_x, , Modal, ",
        "4, MobileListShowParameter, er_billtemplate, er_x, Floating, ",
        "10, MobileListShowParameter, er_basetemplate, er_x, Floating, ",
        "12, MobileListShowParameter, er_billtemplate, er_x, NewWindow, ",
        "5, MobileFormShowParameter, er_x, , Floating, ",
        "6, MobileBillShowParameter, er_x, , Floating, ",
        "8, MobileBaseShowParameter, er_x, , Floating, ",
        "11, MobileFormShowParameter, er_x, , NewWindow, ",
        "13, MobileFormShowParameter, er_x, , , "})
    void thePageTypeChoosesHowTheFormOpens(String type, String kind, String formId, String billFormId, String showType,
                                           String targetKey) {
        Map<String, Object> params = new HashMap<>();
        params.put("source", "report");
        FormShowParameter p = new FormModel("er_x", "标题", type, true, params).getFormShowParameter();
        assertEquals(kind, p.getClass().getSimpleName());
        assertEquals(formId, p.getFormId());
        // Only list parameters carry a bill form id; for every other kind the expected column is
        // empty and thus null.
        assertEquals(billFormId, p instanceof ListShowParameter ? ((ListShowParameter) p).getBillFormId() : null);
        assertEquals(showType, p.getOpenStyle().getShowType() == null ? null : p.getOpenStyle().getShowType().name());
        assertEquals(targetKey, p.getOpenStyle().getTargetKey());
        assertEquals("标题", p.getCaption());
        assertEquals("report", p.getCustomParams().get("source"));
        // With neither width nor height set, no inline style is attached.
        assertNull(p.getOpenStyle().getInlineStyleCss());
    }

    @Test
    void aListIsLookedUpAndADialogSizedOnlyWhenAsked() {
        FormModel model = new FormModel("er_payeer", null, "0");
        model.setLookup(true);
        ListShowParameter list = (ListShowParameter) model.getFormShowParameter();
        assertTrue(list.isLookUp());
        FormModel dialog = new FormModel("er_x", null, "14");
        dialog.setWidth(800);
        // Width alone is not enough: the inline style stays null until height is set too.
        assertNull(dialog.getFormShowParameter().getOpenStyle().getInlineStyleCss());
        dialog.setHeight(600);
        dialog.setShowTitle(false);
        FormShowParameter p = dialog.getFormShowParameter();
        assertEquals("800", p.getOpenStyle().getInlineStyleCss().getWidth());
        assertEquals("600", p.getOpenStyle().getInlineStyleCss().getHeight());
        assertFalse(p.isShowTitle());
    }
}
