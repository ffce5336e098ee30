/*
 * Boots the whole application and checks three things: the /test endpoint answers with the plain
 * body ok, the plate lookup of a user gives the plate of the latest no-plate record, and an
 * invoice title cache row can be rewritten by its unionId. Each data test makes its own random
 * unionId, so rows left by earlier runs never match its queries and no cleanup is needed.
 */
package com.ellerix.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;

import com.ellerix.web.dao.NoplateRecordDao;
import com.ellerix.web.dao.invoice.InvoiceUsercacheDao;
import com.ellerix.web.domain.InvoiceUsercache;
import com.ellerix.web.domain.NoplateRecord;

import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.web.servlet.MockMvc;

/**
 * The whole application on the real Redis, MariaDB and ZooKeeper.
 */
@SpringBootTest
@AutoConfigureMockMvc
class ApplicationStartTest {

    @Autowired
    private MockMvc mvc;
    @Autowired
    private NoplateRecordDao noplateRecordDao;
    @Autowired
    private InvoiceUsercacheDao invoiceUsercacheDao;

    @Test
    void startsAndAnswersTest() throws Exception {
        mvc.perform(get("/test")).andExpect(content().string("ok"));
    }

    @Test
    void plateOfUserIsTheLastNoplateOne() {
        // A fresh UUID keeps rows of earlier runs out of this lookup.
        String unionId = UUID.randomUUID().toString();
        // No record exists yet, so the lookup answers null; the probe record is used only for its
        // unionId and type, and its plate is null.
        assertNull(noplateRecordDao.selectPlateByUnionId(record(unionId, null)));
        noplateRecordDao.insert(record(unionId, "临A00001"));
        noplateRecordDao.insert(record(unionId, "临A00002"));
        // Of the two plates inserted, the later one, 临A00002, is returned.
        assertEquals("临A00002", noplateRecordDao.selectPlateByUnionId(record(unionId, null)));
    }

    @Test
    void userCacheUpdatedByUnionId() {
        InvoiceUsercache cache = new InvoiceUsercache();
        cache.setUnionId(UUID.randomUUID().toString());
        cache.setBuyerTitleType(0);
        cache.setBuyerTitle("张三");
        invoiceUsercacheDao.insert(cache);
        // The same object is reused, so the update finds the row by the unionId set at insert; it
        // must report exactly one changed row.
        cache.setBuyerTitleType(1);
        cache.setBuyerTitle("某某有限公司");
        cache.setBuyerTaxcode("91310000");
        assertEquals(1, invoiceUsercacheDao.update(cache));
        // Reading back by unionId proves the new title and tax code were stored, not only counted.
        InvoiceUsercache read = invoiceUsercacheDao.selectByUnionId(cache.getUnionId());
        assertEquals("某某有限公司", read.getBuyerTitle());
        assertEquals("91310000", read.getBuyerTaxcode());
    }

    /**
     * Builds a no-plate record of type 1 for a user; with a null plate it serves as a lookup
     * probe.
     */
    private static NoplateRecord record(String unionId, String plateNum) {
        NoplateRecord record = new NoplateRecord();
        record.setUnionId(unionId);
        record.setType("1");
        record.setPlateNum(plateNum);
        return record;
    }
}
