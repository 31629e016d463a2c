/*
 * Lists network quality levels without explicit codes, so each constant's ordinal follows its
 * place in the declaration.
 */
package com.ixrinia.liberty.online.appDTO.ihd;

public enum NetworkQualityIndex {
    PoorNetwork, MediumNetwork, GoodNetwork, Reserved, UnknownNetwork;;
}
