/*
 * Declares the card maker's REST endpoints for Retrofit, which builds an implementation whose
 * methods return unexecuted Call objects. GoPremiumActivity obtains it from
 * RetrofitClient.getService and enqueues calls, handling replies in callbacks. Each {name} in a
 * path is replaced by the argument carrying the matching @Path annotation, in order of the path,
 * and @Body objects are serialized into the request body by the client's converter. A Call runs
 * once; a repeat request needs a fresh call to the method.
 */
package org.bramerel.card_maker.network.retrofit;

import com.google.gson.JsonObject;

import org.bramerel.card_maker.models.ApiToken;
import org.bramerel.card_maker.models.CardOrderResponse;
import org.bramerel.card_maker.models.CardRequestInputModel;
import org.bramerel.card_maker.models.CardResponse;
import org.bramerel.card_maker.models.CategoriesResponse;
import org.bramerel.card_maker.models.ChargeResponseModel;
import org.bramerel.card_maker.models.CreditsDescResponse;
import org.bramerel.card_maker.models.FaqResponse;
import org.bramerel.card_maker.models.Legal;
import org.bramerel.card_maker.models.PostBase64ImageToServer;
import org.bramerel.card_maker.models.QuotesModelResponse;
import org.bramerel.card_maker.models.RewardModel;
import org.bramerel.card_maker.models.RewardUserResponse;
import org.bramerel.card_maker.models.StickersResponse;
import org.bramerel.card_maker.models.UserInfoResponse;
import org.bramerel.card_maker.models.UserLoginModel;
import org.bramerel.card_maker.models.UserPaidCardRequest;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

public interface IRetrofitRestService {

    @GET("getToken")
    Call<ApiToken> getSessionToken();

    /**
     * The category id is an int and is written into the path as its decimal text.
     */
    @GET("frames/{categoryId}")
    Call<CardResponse> getCardsByCategory(@Path("categoryId")int categoryId);

    /**
     * Three path segments in this order: user id, category id, orientation text; the uid lets the
     * server tailor the frames it returns to that user.
     */
    @GET("frames/{uid}/{categoryId}/{orientation}")
    Call<CardResponse> getCardsByCategoryOrientation(@Path("uid") String uid,@Path("categoryId") int categoryId,@Path("orientation") String orientation);

    @GET("framecategories")
    Call<CategoriesResponse> getAllCategories();

    @GET("quotesByFrameCategory/{categoryId}")
    Call<QuotesModelResponse> quotesByFrameCategory(@Path("categoryId")int categoryId);

    /**
     * The explicit header marks the serialized UserLoginModel as JSON for the server.
     */
    @Headers("Content-Type: application/json")
    @POST("user")
    Call<UserInfoResponse> createUser(@Body UserLoginModel model);

    @GET("user/{uid}")
    Call<UserInfoResponse> getUserDetails(@Path("uid") String uid);

    @Headers("Content-Type: application/json")
    @PUT("user/{id}")
    Call<UserInfoResponse> updateUser(@Path("id") String uid, @Body UserLoginModel model);        //update user

    @GET("stickers/{categoryId}")
    Call<StickersResponse> getStickersByCategory(@Path("categoryId")int categoryId);

    /**
     * The charge is requested with a GET, with the user and frame ids carried only in the path;
     * the reply is parsed as ChargeResponseModel.
     */
    @GET("chargeFrame/{uid}/{frameId}")
    Call<ChargeResponseModel> chargeForFrame(@Path("uid")String uid, @Path("frameId")String frameId);

    @GET("chargeSticker/{uid}/{stickerId}")
    Call<ChargeResponseModel> chargeForSticker(@Path("uid")String uid, @Path("stickerId")String stickerId);

    @Headers("Content-Type: application/json")
    @POST("profileimage/{uid}")
    Call<JsonObject> updateProfileImage(@Path("uid") String userID, @Body PostBase64ImageToServer postBase64ImageToServer);

    @GET("stickersByFrameCategory/{uid}/{categoryId}")
    Call<StickersResponse> stickersByFrameCategory(@Path("uid")String uid,@Path("categoryId") int categoryId);

    @Headers("Content-Type: application/json")
    @POST("userCardRequest/{uid}")
    Call<CardOrderResponse> userCardRequest(@Path("uid")String uid, @Body CardRequestInputModel input);

    @GET("docs/privacy")
    Call<Legal> getPrivacyPolicy();

    @GET("docs/terms")
    Call<Legal> getTermsOfUse();

    @GET("docs/faqs")
    Call<FaqResponse> getFaqs();

    @Headers("Content-Type: application/json")
    @PUT("rewardUser/{uid}")
    Call<RewardUserResponse> rewardUser(@Path("uid") String uid, @Body RewardModel rewardModel);

    @GET("creditsDesc/{uid}")
    Call<CreditsDescResponse> getCreditsDesc(@Path("uid")String uid);

    @Headers("Content-Type: application/json")
    @PUT("deductCredits/{uid}")
    Call<JsonObject> deductCredits(@Path("uid") String uid, @Body UserPaidCardRequest userPaidCardRequest);

    @Headers("Content-Type: application/json")
    @PUT("subscribe/{uid}/{appId}")
    Call<JsonObject> cancelSubscription(@Path("uid")String uid, @Path("appId")String appId);

    @Headers("Content-Type: application/json")
    @POST("subscribe/{uid}/{appId}")
    Call<JsonObject> subscribeUser(@Path("uid")String uid, @Path("appId")String appId);

    @Headers("Content-Type: application/json")
    @PUT("renewsubscribe/{uid}/{appId}")
    Call<JsonObject> renewSubscription(@Path("uid")String uid, @Path("appId")String appId);

    @Headers("Content-Type: application/json")
    @POST("cardRequestPayment/{uid}/{cardRequestId}")
    Call<JsonObject> cardRequestPayment(@Path("uid")String uid,@Path("cardRequestId")String cardRequestId, @Body UserPaidCardRequest userPaidCardRequest);

}
