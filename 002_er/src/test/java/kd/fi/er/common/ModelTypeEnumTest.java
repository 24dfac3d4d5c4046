package kd.fi.er.common;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** The model types as a caller shows them: each constant's label and type. */
class ModelTypeEnumTest {

    @Test
    void eachModelTypeShowsItsLabel() {
        assertEquals("PC端单据", ModelTypeEnum.PC_BIll.getName());
        assertEquals("移动端表单", ModelTypeEnum.PC_BIll.getValue("mobileform").getName());
    }
}
