/*
 * Declares the Retrofit calls that leave the main server: two form-encoded POSTs to the Retrofit
 * base URL and one POST to a URL the caller supplies. Each method returns an unexecuted Call,
 * which is run once through execute or enqueue.
 */
package com.ixrinia.liberty.online.webAPI.interfaces;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

/**
 * External service interface
 */
public interface IExternalApi {

    /**
     * The ./ path resolves to the base URL's own directory, so the Retrofit base URL alone picks
     * the target; Void discards any response body.
     */
    @FormUrlEncoded
    @POST("./")
    Call<Void> notifyBillDesk(@Field("msg") String msg);

    /**
     * Each argument becomes one form field under its annotated key, including the mixed-case ones;
     * Retrofit omits a field whose value is null.
     */
    @FormUrlEncoded
    @POST("./")
    Call<Void> notifyPayU(@Field("udf1") String udf1, @Field("udf2") String udf2,
                          @Field("udf3") String udf3, @Field("udf4") String udf4,
                          @Field("udf5") String udf5, @Field("txnid") String txnId,
                          @Field("amount") String amount, @Field("mihpayid") String mihpayId,
                          @Field("bank_ref_num") String bankRefNum,
                          @Field("firstname") String firstname, @Field("lastName") String lastName,
                          @Field("error") String error, @Field("email") String email,
                          @Field("error_Message") String errorMessage, @Field("hash") String hash,
                          @Field("mode") String mode, @Field("addedon") String addedOn,
                          @Field("additionalCharges") String additionalCharges,
                          @Field("net_amount_debit") String netAmountDebit,
                          @Field("status") String status);

    /**
     * Gets the user card hash.
     *
     * @param url        the gateway URL the request is posted to
     * @param detailsMap query parameters of the request
     */
    @POST
    Call<String> getUserCardHash(@Url String url, @QueryMap Map<String, String> detailsMap);
}
