package com.ixrinia.liberty.online.appDTO;

import com.ixrinia.sahajdatabase.DBModel.Consumer.PaymentTransactionTable;
import com.ixrinia.sahajdatabase.DBModel.TokenInfoTable;

/**
 * One token history row, backed by a token record or, for pending payments, a payment transaction.
 */
public class ConsumerTokenHistoryDTO {

    public TokenInfoTable tokenInfoTable;
    public PaymentTransactionTable paymentTransactionTable;

    /**
     * Marks an entry that stands for a pending payment transaction in the token history list.
     */
    public boolean isPendingPaymentRecord;
}
