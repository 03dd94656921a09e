package thirdsdk;

import com.quamedex.autologin.common.utils.HashUtils;
import com.quamedex.autologin.thirdsdk.BuildConfig;

/**
 * Stand-in for the maker's native codec of third-party answers: the same sealing as the SDK API's
 * responses (HashUtils under the SDK's app id). Empty text decodes to empty text.
 */
public final class ThirdSdkCodec {
    private ThirdSdkCodec() {
    }

    public static String decode(String text) {
        return text.isEmpty() ? "" : HashUtils.decrypt(text, BuildConfig.APPID);
    }
}
