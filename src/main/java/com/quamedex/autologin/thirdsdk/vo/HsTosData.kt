/*
 * Holds eight values that Gson maps from the snake_case keys named in each @SerializedName; all
 * are nullable, so a missing key yields null, and Serializable lets an instance go through Java
 * serialization.
 */
package com.quamedex.autologin.thirdsdk.vo

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class HsTosData(
    @SerializedName("access_key") val accessKey: String?,
    @SerializedName("secret_access_key")val secretAccessKey: String?,
    @SerializedName("session_token")val sessionToken: String?,
    @SerializedName("expired_time")val expiredTime: String?,
    @SerializedName("region")val region: String?,
    @SerializedName("endpoint")val endpoint: String?,
    @SerializedName("bucket_name") val bucketName: String?,
    @SerializedName("upload_path") val uploadPath: String?
) : Serializable
