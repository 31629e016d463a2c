/*
 * Pairs a secondary consumer's server response with its database row, and flags whether the
 * operation deletes that secondary account.
 */
package com.ixrinia.liberty.online.appDTO;

import com.ixrinia.liberty.online.webAPI.dto.ViewConsumerSlaveResponse;
import com.ixrinia.sahajdatabase.DBModel.Consumer.SecondaryConsumerInfoTable;

public class SecondaryUserOperationDTO {
    public ViewConsumerSlaveResponse viewConsumerSlaveResponse;
    public SecondaryConsumerInfoTable secondaryConsumerInfoTable;
    public boolean isDeleteSlaveOperation;
}
