/*
 * Holds one attachment record tied to an event by eventId, all as Strings.
 */
package com.pelnerel.dvi.models

data class PreviousAttachments(
    val id : String,
    val eventId : String,
    val attachId : String,
    val attachType : String,
    val attachMimeType : String
)
