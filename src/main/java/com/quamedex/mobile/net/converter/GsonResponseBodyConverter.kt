/*
 * Turns a response body into an object with a Gson TypeAdapter. With a callback, the whole body is
 * read as text, passed through doResponseDecrypt, and then parsed. Without one, the body is
 * streamed straight into the JSON reader. Either way, parsing must consume the whole document, and
 * the body is closed afterwards.
 */
package com.quamedex.mobile.net.converter

import com.quamedex.mobile.net.callback.EncryptionCallback
import com.quamedex.mobile.net.exception.EncryptionException
import com.google.gson.Gson
import com.google.gson.JsonIOException
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import java.io.IOException
import java.io.StringReader
import java.nio.charset.Charset
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import java.security.spec.InvalidKeySpecException
import javax.crypto.BadPaddingException
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException
import okhttp3.ResponseBody
import retrofit2.Converter

class GsonResponseBodyConverter(private val gson: Gson, private val adapter: TypeAdapter<*>,private val callback: EncryptionCallback?) : Converter<ResponseBody, Any?> {
    @Throws(IOException::class) override
    fun convert(value: ResponseBody): Any? {
        val jsonReader: JsonReader
        if (callback != null){
            try {
                val source = value.source()
                // Asks the source to buffer the entire body, so that the buffer holds all of its
                // bytes before they are read.
                source.request(java.lang.Long.MAX_VALUE)
                val buffer = source.buffer()
                var charset: Charset? = null
                val contentType = value.contentType()
                if (contentType != null) {
                    // The header's charset is used if it has one; for example, `text/plain;
                    // charset=ISO-8859-1` selects ISO-8859-1, and no charset falls back to UTF_8.
                    charset = contentType.charset(UTF_8)
                }
                // Reads a clone, so the source's own buffer is left unconsumed.
                var response =buffer.clone().readString(charset ?: UTF_8)
                // The text is read, so the body closes before a decryption that may fail.
                value.close()
                response = callback.doResponseDecrypt(response)
                jsonReader = gson.newJsonReader(StringReader(response))
            } catch (e: NoSuchAlgorithmException) {
                throw EncryptionException(e.message)
            } catch (e: InvalidKeySpecException) {
                throw EncryptionException(e.message)
            } catch (e: NoSuchPaddingException) {
                throw EncryptionException(e.message)
            } catch (e: InvalidAlgorithmParameterException) {
                throw EncryptionException(e.message)
            } catch (e: InvalidKeyException) {
                throw EncryptionException(e.message)
            } catch (e: BadPaddingException) {
                throw EncryptionException(e.message)
            } catch (e: IllegalBlockSizeException) {
                throw EncryptionException(e.message)
            }
        }else{
            // No callback means no decryption, and the character stream is read directly.
            jsonReader = gson.newJsonReader(value.charStream())
        }
        try {
            val result = adapter.read(jsonReader)
            // Trailing data fails here; for example, `{"a":1}{"b":2}` peeks BEGIN_OBJECT rather
            // than END_DOCUMENT.
            if (jsonReader.peek() !== JsonToken.END_DOCUMENT) {
                throw JsonIOException("JSON document was not fully consumed.")
            }
            return result
        } finally {
            // Closes the body on the streaming path, and also when reading throws.
            value.close()
        }
    }

    companion object {
        /**
         * Fallback charset when the response declares none.
         */
        private val UTF_8: Charset = Charset.forName("UTF-8")
    }

}
