/*
 * Declares the app's REST endpoints as a Retrofit interface, which ApiClient turns into an
 * implementation. Nearly every method returns a cold RxJava Observable of BaseResponse, so no
 * request is sent until a subscriber attaches. Most write calls wrap their payload in PostData
 * before Gson serializes it. Relative paths resolve against the base URL, while the two @Url
 * methods take an absolute address from the caller. List endpoints accept a @QueryMap whose
 * entries are sent alongside the named @Query values.
 */
package com.common.app.api;

import com.common.app.network.base.BaseResponse;
import com.common.app.network.body.AddressBody;
import com.common.app.network.body.CommentBody;
import com.common.app.network.body.EditAvatarBody;
import com.common.app.network.body.EditGenderBody;
import com.common.app.network.body.EditInfoBody;
import com.common.app.network.body.EditUsernameBody;
import com.common.app.network.body.FeedbackBody;
import com.common.app.network.body.LikeBody;
import com.common.app.network.body.LoginBody;
import com.common.app.network.body.LureActivityBody;
import com.common.app.network.body.LureBaseBody;
import com.common.app.network.body.OssVideoBody;
import com.common.app.network.body.PhoneBody;
import com.common.app.network.body.PostBody;
import com.common.app.network.body.PostData;
import com.common.app.network.body.PutFishSpotBody;
import com.common.app.network.body.ReportBody;
import com.common.app.network.body.ShareBody;
import com.common.app.network.body.UnLikeBody;
import com.common.app.network.body.UserBody;
import com.common.app.network.response.BlackResult;
import com.common.app.network.response.Comment;
import com.common.app.network.response.FollowUser;
import com.common.app.network.response.Label;
import com.common.app.network.response.Like;
import com.common.app.network.response.LikeResult;
import com.common.app.network.response.ListResponse;
import com.common.app.network.response.Login;
import com.common.app.network.response.LureUser;
import com.common.app.network.response.Post;
import com.common.app.network.response.PostMessage;
import com.common.app.network.response.Share;
import com.common.app.network.response.Sms;
import com.common.app.network.response.UpdateInfo;
import com.common.app.network.response.UploadVideo;
import com.common.app.network.response.UserData;
import com.common.app.network.response.WeChatLogin;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

public interface ApiService {
    /**
     * The phone number travels in the query string of a GET, not in a body.
     */
    @GET("sms/code")
    Observable<BaseResponse<Sms>> getSmsCode(@Query("phone") String phone);

    /**
     * Login and the four profile updates share the Login response type.
     */
    @POST("login")
    Observable<BaseResponse<Login>> login(@Body PostData<LoginBody> loginPostData);

    /**
     * The full URL comes from the caller and replaces the base URL, and appId, secret and code
     * travel as query parameters. The reply is parsed straight into WeChatLogin rather than a
     * BaseResponse.
     */
    @GET
    Observable<WeChatLogin> wechatLogin(@Url String url, @Query("appid") String appId,
                                        @Query("secret") String secretId, @Query("code") String code,
                                        @Query("grant_type") String grant_type);

    @POST("sms/valid")
    Observable<BaseResponse<Object>> validateSms(@Body PostData<PhoneBody> phoneBodyPostData);

    /**
     * The four PATCH me methods hit the same endpoint and differ only in the body type serialized.
     * Each is parsed as BaseResponse<Login>.
     */
    @PATCH("me")
    Observable<BaseResponse<Login>> updateInfo(@Body PostData<EditInfoBody> editInfoPostData);

    @PATCH("me")
    Observable<BaseResponse<Login>> updateAvatar(@Body PostData<EditAvatarBody> editAvatarPostData);

    @PATCH("me")
    Observable<BaseResponse<Login>> updateGender(@Body PostData<EditGenderBody> editGenderPostData);

    @PATCH("me")
    Observable<BaseResponse<Login>> updateUsername(@Body PostData<EditUsernameBody> editUsernamePostData);

    @GET("lure/tags")
    Observable<BaseResponse<ListResponse<Label>>> getTags();

    /**
     * Argument order is lat then lng, the same as getLureFish and getFishers but the reverse of
     * getLureActivities.
     */
    @GET("lure/points")
    Observable<BaseResponse<ListResponse<Post>>> getLurePoints(@Query("lat") double lat, @Query("lng") double lng, @Query("range") float range);

    @POST("point")
    Observable<BaseResponse<Post>> createPoint(@Body PostData<PostBody> postBodyPostData);

    /**
     * DELETE with the id passed as a query parameter rather than a body; deletePost follows the
     * same form.
     */
    @DELETE("user/destroy-point")
    Observable<BaseResponse<Object>> deletePoint(@Query("id") String id);

    /**
     * Retrofit rejects a query map holding null keys or values, so callers filter them out before
     * passing the map.
     */
    @GET("lure/flows")
    Observable<BaseResponse<ListResponse<Post>>> getFlows(@Query("tag") String tag, @QueryMap Map<String, String> queryMap);

    /**
     * Returns a raw Call instead of an Observable, so the caller executes it and reads the
     * ResponseBody stream itself. The address is absolute.
     */
    @GET
    Call<ResponseBody> downloadFile(@Url String url);

    @POST("post")
    Observable<BaseResponse<Object>> createPost(@Body PostData<PostBody> postBodyPostData);

    @DELETE("logout")
    Observable<BaseResponse<Object>> logout();

    @POST("comment")
    Observable<BaseResponse<Comment>> postComment(@Body PostData<CommentBody> commentPostData);

    @GET("commit")
    Observable<BaseResponse<ListResponse<Comment>>> getComments(@Query("type") int type, @Query("id") String id, @Query("commit_id") String commentId, @QueryMap Map<String, String> queryMap);

    @PATCH("me/location")
    Observable<BaseResponse<Object>> updateLocation(@Body PostData<AddressBody> addressPostData);

    @GET("follow/letters")
    Observable<BaseResponse<ListResponse<FollowUser>>> getFollowLetters();

    /**
     * The blocks path is read with GET here and written with POST by block, which sends a UserBody
     * and returns a BlackResult.
     */
    @GET("blocks")
    Observable<BaseResponse<ListResponse<UserData>>> getBlocks(@QueryMap Map<String, String> queryMap);

    @POST("blocks")
    Observable<BaseResponse<BlackResult>> block(@Body PostData<UserBody> userBodyPostData);

    @GET("follow/all")
    Observable<BaseResponse<ListResponse<LureUser>>> getAllFollows();

    @GET("label")
    @Headers("cache:86400")
    Observable<BaseResponse<ListResponse<Label>>> getLabels(@Query("type") int labelType);

    @POST("feedback")
    Observable<BaseResponse<Object>> sendFeedback(@Body PostData<FeedbackBody> feedbackBodyPostData);

    @GET("version")
    Observable<BaseResponse<UpdateInfo>> getVersion();

    @GET("lure/fish")
    Observable<BaseResponse<ListResponse<Post>>> getLureFish(@Query("lat") double lat, @Query("lng") double lng, @QueryMap Map<String, String> queryMap);

    /**
     * Takes lng before lat, unlike getLurePoints, getLureFish and getFishers; swapping the
     * arguments sends the wrong coordinates without any error.
     */
    @GET("lure/activities")
    Observable<BaseResponse<ListResponse<Post>>> getLureActivities(@Query("lng") double lng, @Query("lat") double lat, @QueryMap Map<String, String> queryMap);

    @POST("lure/fork")
    Observable<BaseResponse<Object>> forkLure(@Body PostData<UnLikeBody> unLikePostData);

    @POST("star")
    Observable<BaseResponse<LikeResult>> like(@Body PostData<LikeBody> likePostData);

    /**
     * The follows path is posted to by follow and read by getFollows.
     */
    @POST("follows")
    Observable<BaseResponse<LureUser>> follow(@Body PostData<UserBody> userBodyPostData);

    @PATCH("user/update-point")
    Observable<BaseResponse<Post>> updatePoint(@Body PostData<PutFishSpotBody> fishSpotBodyPostData);

    /**
     * The four user list calls share one shape: user_no selects whose items are listed, plus the
     * extra query map.
     */
    @GET("user/points")
    Observable<BaseResponse<ListResponse<Post>>> getUserPoints(@Query("user_no") String userNo, @QueryMap Map<String, String> query);

    @GET("user/posts")
    Observable<BaseResponse<ListResponse<Post>>> getUserPosts(@Query("user_no") String userNo, @QueryMap Map<String, String> query);

    @GET("user/activities")
    Observable<BaseResponse<ListResponse<Post>>> getUserActivities(@Query("user_no") String userNo, @QueryMap Map<String, String> query);

    @GET("user/hits")
    Observable<BaseResponse<ListResponse<Post>>> getUserHits(@Query("user_no") String userNo, @QueryMap Map<String, String> query);

    @GET("follows")
    Observable<BaseResponse<ListResponse<LureUser>>> getFollows(@QueryMap Map<String, String> query);

    @GET("lure/fishers")
    Observable<BaseResponse<ListResponse<UserData>>> getFishers(@Query("lat") double lat, @Query("lng") double lng, @QueryMap Map<String, String> query);

    @GET("flowers")
    Observable<BaseResponse<ListResponse<UserData>>> getFans(@QueryMap Map<String, String> query);

    @GET("messages")
    Observable<BaseResponse<ListResponse<PostMessage>>> getMessages(@Query("filter") int filter, @QueryMap Map<String, String> query);

    /**
     * The star path is posted to by like and read by getStars.
     */
    @GET("star")
    Observable<BaseResponse<ListResponse<Like>>> getStars(@QueryMap Map<String, String> query);

    @GET("user/simple")
    Observable<BaseResponse<UserData>> getUserSimple(@Query("user_no") String userNo);

    @GET("user/detail")
    Observable<BaseResponse<LureUser>> getUserDetail(@Query("user_no") String userNo);

    @GET("lure/detail")
    Observable<BaseResponse<Post>> getLureDetail(@Query("type") int lureType, @Query("id") String lureId);

    @POST("share")
    Observable<BaseResponse<Share>> share(@Body PostData<ShareBody> shareBodyPostData);

    @PATCH("me/bind")
    Observable<BaseResponse<Object>> bindPhone(@Body PostData<PhoneBody> phoneBodyPostData);

    @DELETE("user/destroy-post")
    Observable<BaseResponse<Object>> deletePost(@Query("id") String postId);

    @POST("report")
    Observable<BaseResponse<Object>> report(@Body PostData<ReportBody> reportBodyPostData);

    /**
     * PATCH with no body; the response is parsed as Login, like the profile updates.
     */
    @PATCH("rong")
    Observable<BaseResponse<Login>> updateRongToken();

    /**
     * Sends an OssVideoBody and receives an UploadVideo; no file data passes through this call.
     */
    @POST("vod/create-upload-video")
    Observable<BaseResponse<UploadVideo>> createVideoUpload(@Body PostData<OssVideoBody> ossVideoBodyPostData);

    /**
     * createMerchant and updateMerchant send the same LureBaseBody type to different paths, both
     * with POST.
     */
    @POST("merchant")
    Observable<BaseResponse<Object>> createMerchant(@Body PostData<LureBaseBody> merchantBodyPostData);

    @POST("merchant/update")
    Observable<BaseResponse<Object>> updateMerchant(@Body PostData<LureBaseBody> merchantBodyPostData);

    @POST("merchant/activity")
    Observable<BaseResponse<Object>> createMerchantActivity(@Body PostData<LureActivityBody> activityBodyPostData);
}
