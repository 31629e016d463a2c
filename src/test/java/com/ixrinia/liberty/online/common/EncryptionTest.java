/*
 * Checks that Encryption is deterministic and reversible, which is what lets a service point
 * number be stored encrypted and later found by encrypting the plain text again. It encrypts a
 * number, stores it on a consumer row, asks DBHelper whether the plain number exists, and decrypts
 * the value read back; null passes through both ways as null.
 */
package com.ixrinia.liberty.online.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ixrinia.liberty.online.SumoProgram;
import com.ixrinia.sahajdatabase.DBModel.Consumer.ConsumerInfoTable;
import com.ixrinia.sahajdatabase.DBModel.Consumer.ConsumerInfoTableDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EncryptionTest {

    @Test
    public void storedFieldRoundTripsAndLookupByFreshCiphertextFindsIt() {
        Encryption encryption = new Encryption();
        String servicePointNo = "SP0042137";

        String stored = encryption.encrypt(servicePointNo);
        assertNotEquals(servicePointNo, stored);
        // Deterministic: a later encrypt of the same text gives the same ciphertext.
        assertEquals(stored, new Encryption().encrypt(servicePointNo));
        assertNull(encryption.encrypt(null));
        assertNull(encryption.decrypt(null));

        ConsumerInfoTable consumer = new ConsumerInfoTable();
        consumer.setAppRegistrationID(5L);
        // The row holds only ciphertext, so the existence check below can succeed only because
        // encrypting the plain number again gives the same value.
        consumer.setServicePointNo(stored);
        consumer.setMeterNo("04123456789");
        SumoProgram.getInstance().getDaoSession().getConsumerInfoTableDao().insert(consumer);

        // The register screens ask this before adding a consumer; it compares ciphertexts.
        assertTrue(DBHelper.IsServicePointNumberORMeterNumberExists(true, servicePointNo));
        // A number one digit away must not match, so the check is not just seeing that some row
        // exists.
        assertFalse(DBHelper.IsServicePointNumberORMeterNumberExists(true, "SP0042138"));

        // The row is found by its meter number, which is stored here as plain text.
        ConsumerInfoTable readBack = SumoProgram.getInstance().getDaoSession().getConsumerInfoTableDao()
                .queryBuilder().where(ConsumerInfoTableDao.Properties.MeterNo.eq("04123456789")).unique();
        assertEquals(servicePointNo, encryption.decrypt(readBack.getServicePointNo()));
    }
}
