package com.quamedex.mobile.net.converter;

import java.io.IOException;

import okhttp3.ResponseBody;
import retrofit2.Converter;

/** Reads a response body as it is, without decrypting or parsing it. */
public final class StringConverter implements Converter<ResponseBody, String> {
    public static final StringConverter INSTANCE = new StringConverter();

    private StringConverter() {
    }

    @Override
    public String convert(ResponseBody value) throws IOException {
        try (ResponseBody body = value) {
            return body.string();
        }
    }
}
