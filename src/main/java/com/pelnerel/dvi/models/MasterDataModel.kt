/*
 * Immutable pair holding the list of VehicleTypes alongside the list of Vehicles.
 */
package com.pelnerel.dvi.models

data class MasterDataModel(
        val vehicleTypes:List<VehicleTypes>,
        val vehicles:List<Vehicles>
)
