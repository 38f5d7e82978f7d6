/*
 * Classifies the device into a brand code and an optional model code kept in static fields.
 * getBrandCode and getModelCode return the result of the latest identify call, or 0 before any
 * call. Brand codes are multiples of 0x10000, and each model code adds a small index to its
 * brand's code.
 */
package com.telmerex.flocker.common;

import android.annotation.SuppressLint;
import android.text.TextUtils;

@SuppressLint("DefaultLocale")
public final class DeviceProfile {

    private static String manufacturer = null;
    private static int modelCode = 0;

    public static int getModelCode() {
        return modelCode;
    }

    private static String model = null;
    private static int brandCode = 0;

    /**
     * Lowercases both names and tests brands in a fixed order, and the first matching branch wins,
     * so a name containing both oppo and htc counts as oppo. Example: manufacturer HTC with model
     * HTC Desire S gives brandCode 0x30000 and modelCode 0x30002.
     */
    public static void identify(String manufacturerName, String modelName) {
        model = modelName == null ? null : modelName.toLowerCase();
        manufacturer = manufacturerName == null ? null : manufacturerName.toLowerCase();

        // Resets first, so an empty or unmatched call leaves both codes at 0 rather than the
        // previous values.
        modelCode = 0;
        brandCode = 0;

        // A null or empty value in either name stops here with both codes at 0.
        if (TextUtils.isEmpty(model) || TextUtils.isEmpty(manufacturer)) {
            return;
        }

        if (model.contains("oppo") || manufacturer.contains("oppo")) {
            brandCode = 0x10000;
            if (model.contains("r811")) {
                modelCode = 0x10001;
            }
        } else if (model.contains("lenovo") || manufacturer.contains("lenovo")) {
            brandCode = 0x20000;
            if (model.contains("k860")) {
                modelCode = 0x20001;
            }
        } else if (model.contains("htc") || manufacturer.contains("htc")) {
            brandCode = 0x30000;
            if (model.contains("c510e")) {
                modelCode = 0x30001;
            } else if (model.contains("htc desire s")) {
                modelCode = 0x30002;
            }
        } else if (model.contains("desire hd")
                && manufacturer.contains("hkcsl_cht")) {
            brandCode = 0x30000;
            modelCode = 0x30003;
        } else if (model.contains("samsung") || manufacturer.contains("samsung")) {
            brandCode = 0x40000;
        } else if (model.contains("sharp") || manufacturer.contains("sharp")) {
            brandCode = 0x50000;
            if (model.contains("sh8188u")) {
                modelCode = 0x50001;
            }
        } else if (model.contains("huawei") || manufacturer.contains("huawei")) {
            brandCode = 0x70000;
            if (model.contains("p6-u06")) {
                modelCode = 0x70001;
            }
        } else if (model.contains("a300t") || manufacturer.contains("a300t")) {
            brandCode = 0x60000;
        } else if(model.contains("xiaomi") || manufacturer.contains("xiaomi")) {
        	brandCode = 0x80000;
        } else if(model.contains("meizu") || manufacturer.contains("meizu")) {
        	brandCode = 0x90000;
        }else if(model.contains("sony") || manufacturer.contains("sony")) {
        	brandCode = 0xA0000;
        	if(model.contains("c660")) {
        		modelCode = 0xA0001;
        	}
        }else if(model.contains("zte") || manufacturer.contains("zte")) {
        	brandCode = 0xB0000;
        }
    }

    public static int getBrandCode() {
        return brandCode;
    }
}
