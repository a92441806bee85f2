/*
 * Declares the Retrofit service for the vehicle-inspection backend. Each method maps one HTTP
 * endpoint and returns an unexecuted Call<ResponseBody>, so the caller runs it and parses the raw
 * body itself. Every call except login sends the caller's token in the Authorization header.
 * RetrofitClient supplies the implementation.
 */
package com.pelnerel.dvi.network

import com.pelnerel.dvi.models.Attachments
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import okhttp3.ResponseBody

interface API {

    /**
     * This is a POST, yet vehicleId and the date travel only as query parameters, with no request
     * body.
     */
    @POST("v1/VehicleInspection/GetVehicleIssues")
    fun getInspectionlist(
        @Header("Authorization") authtoken: String, @Query("vehicleId") vehicleId: String
        , @Query("dateOn") date: String
    ): Call<ResponseBody>

    @GET("V1/VehicleInspection/GetVehicleInspectionAssessment/{vehicleId}")
    fun getInspectionByVehicleID(@Header("Authorization") authtoken: String, @Path("vehicleId") vehicleId: String, @Query("formId") formId: String): Call<ResponseBody>

    @GET("v1/VehicleInspection/ValidateVehicleMileage/{vehicleId}/{mileage}")
    fun checkVehicleMileage(
        @Header("Authorization") authtoken: String,
        @Path("vehicleId") vehicleId: String, @Path("mileage") mileage: String
    ): Call<ResponseBody>

    /**
     * Retrofit leaves out a query parameter whose value is null, so issueStatus and signatureId
     * may be omitted. The attachment list is sent as a JSON body by the Gson converter.
     */
    @POST("v1/VehicleInspection/FixVehicleIssue")
    fun postIssueFixed(@Header("Authorization") authtoken: String, @Query("eventId") eventId: String, @Query("comment") comment: String,
        @Query("issueStatus") issueStatus: Int?,@Query("signatureId") signatureId: String?, @Body attachments: ArrayList<Attachments>): Call<ResponseBody>

    /**
     * Login is the only call without an Authorization header. Gson serialises the map's entries as
     * a flat JSON object.
     */
    @POST("v1/Account/EmployeeLogin")
    fun executeEmployeeLogin(@Body hashMap: HashMap<String, String>): Call<ResponseBody>

    @POST("v1/Account/SetEmployeePassword")
    fun setEmployeePassword(@Header("Authorization") authtoken: String,@Body hashMap: HashMap<String, String>): Call<ResponseBody>

    /**
     * Gson sends the division ids as a JSON array body.
     */
    @POST("v1/VehicleInspection/GetMasterData")
    fun getMasterData(@Header("Authorization") authtoken: String, @Body divisionIds: Array<String>): Call<ResponseBody>

    @GET("v1/VehicleInspection/GetInspectionFormXml/{formId}")
    fun getInspectionForm(@Header("Authorization") authtoken: String, @Path("formId") formId: String): Call<ResponseBody>

    @GET("v1/VehicleInspection/GetVehicleDivisions")
    fun getDivisonlist(@Header("Authorization") authtoken: String): Call<ResponseBody>

    @GET("v1/VehicleInspection/GetInspectionFormList")
    fun getInspectionFormsList(@Header("Authorization") authtoken: String): Call<ResponseBody>

    @GET("v1/VehicleInspection/GetUserPermission/{userId}")
    fun getUserPermission(@Header("Authorization") authtoken: String,@Path("userId") userId: String): Call<ResponseBody>

}
