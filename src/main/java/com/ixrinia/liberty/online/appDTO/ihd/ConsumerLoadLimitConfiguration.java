/*
 * Declares a class with no members, so its instances carry no data.
 */
package com.ixrinia.liberty.online.appDTO.ihd;

public class ConsumerLoadLimitConfiguration {

}
