package com.quamedex.mobile.net.exception

import java.io.IOException

/** A response body that could not be decrypted. */
class EncryptionException(message: String?) : IOException(message)
