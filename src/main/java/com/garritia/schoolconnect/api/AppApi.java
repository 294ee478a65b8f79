/*
 * Declares the server's HTTP endpoints as a Retrofit service interface. Retrofit builds an
 * implementation from it in which each method sends its request object as the body of a POST. Each
 * method returns an unexecuted Call typed to that endpoint's response model. Paths are relative
 * and are resolved against the base URL of whichever Retrofit instance creates the service. Two
 * path roots separate school endpoints from fee endpoints.
 */
package com.garritia.schoolconnect.api;

import com.garritia.schoolconnect.api.requestmodels.AttendanceRequest;
import com.garritia.schoolconnect.api.requestmodels.ConfirmFeesTransactionMainRequest;
import com.garritia.schoolconnect.api.requestmodels.EncryptionKeyRequest;
import com.garritia.schoolconnect.api.requestmodels.EventRequest;
import com.garritia.schoolconnect.api.requestmodels.ForgotPassword;
import com.garritia.schoolconnect.api.requestmodels.GetAcademicYearRequest;
import com.garritia.schoolconnect.api.requestmodels.GetFeesDetailRequest;
import com.garritia.schoolconnect.api.requestmodels.GetSchoolFeatures;
import com.garritia.schoolconnect.api.requestmodels.IntitateFeesTransactionMainRequest;
import com.garritia.schoolconnect.api.requestmodels.LoginRequest;
import com.garritia.schoolconnect.api.requestmodels.ReceiptsRequest;
import com.garritia.schoolconnect.api.requestmodels.ReportCardRequest;
import com.garritia.schoolconnect.api.requestmodels.UpdateDeviceKeyRequest;
import com.garritia.schoolconnect.api.responsepojos.AttendanceResponse;
import com.garritia.schoolconnect.api.responsepojos.CommonResponse;
import com.garritia.schoolconnect.api.responsepojos.EncryptionResponse;
import com.garritia.schoolconnect.api.responsepojos.EventResponse;
import com.garritia.schoolconnect.api.responsepojos.FeesDetailMainResponse;
import com.garritia.schoolconnect.api.responsepojos.ForgotPasswordResponse;
import com.garritia.schoolconnect.api.responsepojos.GetAcademicResponse;
import com.garritia.schoolconnect.api.responsepojos.GetSchoolFeatureResponse;
import com.garritia.schoolconnect.api.responsepojos.InitiateTranscationMainResponse;
import com.garritia.schoolconnect.api.responsepojos.LoginResponse;
import com.garritia.schoolconnect.api.responsepojos.ReceiptMainResponse;
import com.garritia.schoolconnect.api.responsepojos.ReportCardResponse;
import com.garritia.schoolconnect.api.responsepojos.UpdateDeviceKeyResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * No method declares headers, query or path parameters, so every request value travels in the body
 * object. Each returned Call can be run once, through execute or enqueue, and must be cloned to be
 * sent again.
 */
public interface AppApi {

    /**
     * The path has no leading slash, so Retrofit appends it to the base URL's own path instead of
     * replacing it. A base URL ending in a path segment and "/" keeps that segment in front of
     * SchoolConnect.
     */
    @POST("SchoolConnect/rest/school/v1/validateLogin")
    Call<LoginResponse> doLogin(@Body LoginRequest loginRequest);

    @POST("SchoolConnect/rest/school/v1/updateDeviceKey")
    Call<UpdateDeviceKeyResponse> updateDeviceKey(@Body UpdateDeviceKeyRequest updateDeviceKeyRequest);

    @POST("SchoolConnect/rest/school/v1/getAttendance")
    Call<AttendanceResponse> getAttendance(@Body AttendanceRequest attendanceRequest);

    @POST("SchoolConnect/rest/school/v1/getReportCards")
    Call<ReportCardResponse> getReportCards(@Body ReportCardRequest reportCardRequest);

    @POST("SchoolConnect/rest/school/v1/forgotPassword")
    Call<ForgotPasswordResponse> forgotPassword(@Body ForgotPassword forgotPassword);

    @POST("SchoolConnect/rest/school/v1/getFeatures")
    Call<GetSchoolFeatureResponse> getSchoolFeatures(@Body GetSchoolFeatures getSchoolFeatures);

    @POST("SchoolConnect/rest/school/v1/getEvents")
    Call<EventResponse> getEvents(@Body EventRequest eventRequest);

    //Fees End Point

    @POST("Fees/rest/fees/v1/getAcademicYear")
    Call<GetAcademicResponse> getAcademicYear(@Body GetAcademicYearRequest getAcademicYearRequest);

    /**
     * Fee endpoints live under a separate Fees root, so both roots must be reachable from the same
     * base URL.
     */
    @POST("Fees/rest/fees/v1/getFeesDetails")
    Call<FeesDetailMainResponse> getFeesDetails(@Body GetFeesDetailRequest getFeesDetailRequest);

    @POST("Fees/rest/fees/v1/getPaymentReceipts")
    Call<ReceiptMainResponse> getPaymentReceipts(@Body ReceiptsRequest receiptsRequest);

    /**
     * The interface sets no order between initiating and confirming a fee transaction; any
     * sequencing, and passing data from the initiate response into the confirm request, is left to
     * the caller.
     */
    @POST("Fees/rest/fees/v1/initiateFeesTransaction")
    Call<InitiateTranscationMainResponse> initiateFeesTransaction(@Body IntitateFeesTransactionMainRequest intitateFeesTransactionMainRequest);

    @POST("Fees/rest/fees/v1/confirmFeesTransaction")
    Call<CommonResponse> confirmFeesTransaction(@Body ConfirmFeesTransactionMainRequest confirmFeesTransactionMainRequest);

    /**
     * The method name differs from the last path segment. The server sees only the path, so
     * renaming the method changes nothing on the wire, but editing the path string does.
     */
    @POST("Fees/rest/fees/v1/getPaytmGenerateCheckSum")
    Call<EncryptionResponse> getEncryptionKey(@Body EncryptionKeyRequest encryptionKeyRequest);
}
