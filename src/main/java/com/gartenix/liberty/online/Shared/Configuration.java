/*
 * Supplies fixed build settings: dev mode is always off and the build type is always Release.
 * BuildType maps integer codes to its constants the same way PaymentGatewayType does.
 */
package com.gartenix.liberty.online.Shared;

import java.util.LinkedHashMap;
import java.util.Map;

public class Configuration {
    /**
     * Constants.IS_DEV_MODE copies this value once when Constants loads, so any change here also
     * changes that constant.
     */
    public static Boolean getIsDevMode() {
        return false;
    }

    public static BuildType getBuildType() {
        return BuildType.Release;
    }

    public enum BuildType {
        Debug(0), Release(1);

        private int value;
        private static Map map = new LinkedHashMap<>();

        BuildType(int value) {
            this.value = value;
        }

        static {
            for (Configuration.BuildType pageType : Configuration.BuildType.values()) {
                map.put(pageType.value, pageType);
            }
        }

        /**
         * Looks up by code: valueOf(1) gives Release, valueOf(0) gives Debug, and any other code
         * returns null.
         */
        public static Configuration.BuildType valueOf(int BrandId) {
            return (Configuration.BuildType) map.get(BrandId);
        }

        public int getValue() {
            return value;
        }

    }
}
