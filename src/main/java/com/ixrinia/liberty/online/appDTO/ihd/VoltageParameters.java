/*
 * Groups three voltage readings with their unit and scaling, and is visible only within this
 * package.
 */
package com.ixrinia.liberty.online.appDTO.ihd;

class VoltageParameters {
    public VoltageUnit voltage_unit;
    public Integer voltage_scaling;
    public Double voltageV1;
    public Double voltageV2;
    public Double voltageV3;
}
