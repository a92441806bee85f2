/*
 * Gson-mapped attachment record; with its fields serialized under their own names, the JSON keys
 * are AttachmentId, AttachmentType and AttachmentMimeType, and the defaults describe a JPEG photo.
 */
package com.pelnerel.dvi.models

import com.google.gson.annotations.SerializedName

class Attachments {
    @SerializedName("AttachmentId")
    var attachmentId:String=""
    var AttachmentType:String="Photo"
    var AttachmentMimeType:String="image/jpeg"
}
