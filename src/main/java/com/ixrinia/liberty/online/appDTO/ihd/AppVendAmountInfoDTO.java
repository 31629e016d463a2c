/*
 * Describes the limits of a vend amount entry: minimum, maximum, step resolution, a caption and a
 * list of allowed ranges.
 */
package com.ixrinia.liberty.online.appDTO.ihd;

import com.ixrinia.liberty.online.appDTO.AppVendAmountRangeDTO;

import java.util.List;

public class AppVendAmountInfoDTO {

    public Double minLimit;
    public Double maxLimit;
    public Double resolution;
    public String caption;
    public List<AppVendAmountRangeDTO> appVendAmountRangeDTOList;
}
