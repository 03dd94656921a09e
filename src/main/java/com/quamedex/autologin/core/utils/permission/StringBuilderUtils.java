package com.quamedex.autologin.core.utils.permission;

public abstract class StringBuilderUtils {

    /**
     *
     * @param builder 字符串buld
     * @param boolString a boolean to append
     * @param lastChar a char to append
     * @return 最终字符串
     */
    public static String appendBoolAndChar(StringBuilder builder, boolean boolString, char lastChar) {
        builder.append(boolString).append(lastChar);
        return builder.toString();
    }

}
