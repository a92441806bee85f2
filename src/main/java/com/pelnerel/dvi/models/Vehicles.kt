/*
 * Describes one vehicle record: its name, plate, VIN, issue date, type and linked ids.
 */
package com.pelnerel.dvi.models

/**
 * Only active is a Boolean; issueDate, capacity and every other field are plain Strings.
 */
data class Vehicles(
    val vehicleId: String,
    val fkAssetTypeId: String,
    val fkDivisionId: String,
    val fkPersonId: String,
    val fkAssetId: String,
    val fkParkingLotId: String,
    val vehicleName: String,
    val vehicleDescription: String,
    val active: Boolean,
    val issueDate: String,
    val vinNumber: String,
    val ezPassNumber: String,
    val plateNumber: String,
    val capacity: String,
    val licenseDescription: String,
    val vehicleType: String,
    val fkConditionId: String
)
