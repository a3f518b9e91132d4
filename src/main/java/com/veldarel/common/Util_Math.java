package com.veldarel.common;

/**
 * 数学工具
 */
public class Util_Math {

    /**
     * The smallest power of baseValue that is not below value: (3, 2) gives 4, (4, 2) gives 4,
     * anything up to 1 gives 1.
     */
    public static int getMinScaleValueByBaseValue(int value, int baseValue) {
        int scale = 1;
        while (scale < value) {
            scale *= baseValue;
        }
        return scale;
    }
}
