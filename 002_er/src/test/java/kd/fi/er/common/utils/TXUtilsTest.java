/*
 * Checks TXUtils.executeWithTX against the in-memory store. Work that saves a settlement record is
 * committed and is handed exactly one transaction handle. Work that throws leaves its handle
 * marked for rollback, and the error surfaces as a KDException with code TXException and the
 * original message.
 */
package kd.fi.er.common.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.orm.MemoryStore;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * Work run in a transaction of its own (TXUtils.executeWithTX), as the invoice settlement saves its records: the work
 * gets the transaction, and a failure marks it for rollback and comes out as a TXException with its message.
 */
class TXUtilsTest {

    @Test
    void runsTheWorkInANewTransaction() {
        // The store is cleared first, so the later find can only see the record saved inside the
        // work.
        MemoryStore.get().clear();
        DynamicObject settle = new DynamicObject(EntityMetadataCache.getDataEntityType("er_checkingsettle"));
        settle.set("billno", "JS-1");
        // Collects the handle passed to the work, so the test can check afterwards how often it
        // ran and whether it rolled back.
        List<TXHandle> handles = new ArrayList<>();
        TXUtils.executeWithTX(tx -> {
            handles.add(tx);
            SaveServiceHelper.save(new DynamicObject[] {settle});
        });
        assertNotNull(MemoryStore.get().find("er_checkingsettle", settle.getPkValue()));
        assertEquals(1, handles.size());
        assertFalse(handles.get(0).isRollback());
    }

    @Test
    void aFailureRollsBackAndComesOutAsATransactionError() {
        List<TXHandle> handles = new ArrayList<>();
        KDException e = assertThrows(KDException.class, () -> TXUtils.executeWithTX(tx -> {
            handles.add(tx);
            throw new KDBizException("结算单已被占用");
        }));
        assertEquals("TXException", e.getErrorCode().getCode());
        assertEquals("结算单已被占用", e.getMessage());
        // The handle recorded before the throw shows that the rollback mark was set on the work's
        // own transaction.
        assertTrue(handles.get(0).isRollback());
    }
}
