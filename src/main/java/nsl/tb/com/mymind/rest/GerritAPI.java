/*
 * Declares the service calls as Retrofit methods. All of them POST a caller-built RequestBody to
 * the same /webservices path, and only the Action header differs between them. Every call also
 * sends the same auth token, version 1.0 and a JSON content type, so a new endpoint is added by
 * copying one method and changing its Action value.
 */
package nsl.tb.com.mymind.rest;

import com.google.gson.JsonElement;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface GerritAPI {

    @Headers({"Auth-Token: YOUR_AUTH_TOKEN", "Action: ticketHistory", "VER_NUM: 1.0", "Content-Type: application/json"})
    @POST("/webservices")
    Call<JsonElement> getTickets(@Body RequestBody requestBody);

    @Headers({"Auth-Token: YOUR_AUTH_TOKEN", "Action: user_info", "VER_NUM: 1.0", "Content-Type: application/json"})
    @POST("/webservices")
    Call<JsonElement> loginOrRegister(@Body RequestBody requestBody);


    @Headers({"Auth-Token: YOUR_AUTH_TOKEN", "Action: dashboard", "VER_NUM: 1.0", "Content-Type: application/json"})
    @POST("/webservices")
    Call<JsonElement> dashboard(@Body RequestBody requestBody);


    @Headers({"Auth-Token: YOUR_AUTH_TOKEN", "Action: add_points", "VER_NUM: 1.0", "Content-Type: application/json"})
    @POST("/webservices")
    Call<JsonElement> addPoints(@Body RequestBody requestBody);


    @Headers({"Auth-Token: YOUR_AUTH_TOKEN", "Action: save_lottery_number", "VER_NUM: 1.0", "Content-Type: application/json"})
    @POST("/webservices")
    Call<JsonElement> save_lottery_number(@Body RequestBody requestBody);


    @Headers({"Auth-Token: YOUR_AUTH_TOKEN", "Action: lotteryNumbers", "VER_NUM: 1.0", "Content-Type: application/json"})
    @POST("/webservices")
    Call<JsonElement> getResult(@Body RequestBody requestBody);


    @Headers({"Auth-Token: YOUR_AUTH_TOKEN", "Action: payout", "VER_NUM: 1.0", "Content-Type: application/json"})
    @POST("/webservices")
    Call<JsonElement> getPayout(@Body RequestBody requestBody);


    /**
     * Action names mix styles, such as cancelLottery and save_lottery_number, and each is sent
     * exactly as written here.
     */
    @Headers({"Auth-Token: YOUR_AUTH_TOKEN", "Action: cancelLottery", "VER_NUM: 1.0", "Content-Type: application/json"})
    @POST("/webservices")
    Call<JsonElement> cancelTicket(@Body RequestBody requestBody);
}
