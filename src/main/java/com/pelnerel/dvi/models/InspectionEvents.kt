/*
 * Immutable record of one inspection event, tying group, page and assessor identifiers (pno,
 * fname, lname) to start and end times, event type, values, a mechanic comment and resolution
 * details, with flags such as isSafetyIssue kept as strings.
 */
package com.pelnerel.dvi.models

/**
 * Only inputValue, isResolved, resolvedBy, resolvedOn and attachments may be null, and data-class
 * equality compares all twenty-one fields.
 */
data class InspectionEvents(
    val groupNameId:String,
    val groupName:String,
    val pageId:String,
    val assessorId:String,
    val pno:String,
    val fname:String,
    val lname:String,
    val startTime:String,
    val endTime:String,
    val etNameId:String,
    val eventDescription:String,
    val isSafetyIssue:String,
    val eventId:String,
    val eventTypeId:String,
    val value:String,
    val inputValue:String?,
    val isResolved:String?,
    val resolvedBy:String?,
    val resolvedOn:String?,
    val mechanicComment:String,
    val attachments:String?
    )
