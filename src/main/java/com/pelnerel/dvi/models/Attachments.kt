package com.pelnerel.dvi.models

/**
 * Defaults describe a JPEG photo; other kinds must override both type fields.
 */
class Attachments {
    var AttachmentId:String=""
    var AttachmentType:String="Photo"
    var AttachmentMimeType:String="image/jpeg"
}
