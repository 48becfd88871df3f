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

import d.a.l;

import f.j0;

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
    @GET("sms/code")
    l<BaseResponse<Sms>> getSmsCode(@Query("phone") String phone);

    @POST("login")
    l<BaseResponse<Login>> login(@Body PostData<LoginBody> loginPostData);

    @GET
    l<WeChatLogin> wechatLogin(@Url String url, @Query("appid") String appId,
                                        @Query("secret") String secretId, @Query("code") String code,
                                        @Query("grant_type") String grant_type);

    @POST("sms/valid")
    l<BaseResponse<Object>> validateSms(@Body PostData<PhoneBody> phoneBodyPostData);

    @PATCH("me")
    l<BaseResponse<Login>> updateInfo(@Body PostData<EditInfoBody> editInfoPostData);

    @PATCH("me")
    l<BaseResponse<Login>> updateAvatar(@Body PostData<EditAvatarBody> editAvatarPostData);

    @PATCH("me")
    l<BaseResponse<Login>> updateGender(@Body PostData<EditGenderBody> editGenderPostData);

    @PATCH("me")
    l<BaseResponse<Login>> updateUsername(@Body PostData<EditUsernameBody> editUsernamePostData);

    @GET("lure/tags")
    l<BaseResponse<ListResponse<Label>>> getTags();

    @GET("lure/points")
    l<BaseResponse<ListResponse<Post>>> getLurePoints(@Query("lat") double lat, @Query("lng") double lng, @Query("range") float range);

    @POST("point")
    l<BaseResponse<Post>> createPoint(@Body PostData<PostBody> postBodyPostData);

    @DELETE("user/destroy-point")
    l<BaseResponse<Object>> deletePoint(@Query("id") String id);

    @GET("lure/flows")
    l<BaseResponse<ListResponse<Post>>> getFlows(@Query("tag") String tag, @QueryMap Map<String, String> queryMap);

    @GET
    Call<j0> downloadFile(@Url String url);

    @POST("post")
    l<BaseResponse<Object>> createPost(@Body PostData<PostBody> postBodyPostData);

    @DELETE("logout")
    l<BaseResponse<Object>> logout();

    @POST("comment")
    l<BaseResponse<Comment>> postComment(@Body PostData<CommentBody> commentPostData);

    @GET("commit")
    l<BaseResponse<ListResponse<Comment>>> getComments(@Query("type") int type, @Query("id") String id, @Query("commit_id") String commentId, @QueryMap Map<String, String> queryMap);

    @PATCH("me/location")
    l<BaseResponse<Object>> updateLocation(@Body PostData<AddressBody> addressPostData);

    @GET("follow/letters")
    l<BaseResponse<ListResponse<FollowUser>>> getFollowLetters();

    @GET("blocks")
    l<BaseResponse<ListResponse<UserData>>> getBlocks(@QueryMap Map<String, String> queryMap);

    @POST("blocks")
    l<BaseResponse<BlackResult>> block(@Body PostData<UserBody> userBodyPostData);

    @GET("follow/all")
    l<BaseResponse<ListResponse<LureUser>>> getAllFollows();

    @GET("label")
    @Headers("cache:86400")
    l<BaseResponse<ListResponse<Label>>> getLabels(@Query("type") int labelType);

    @POST("feedback")
    l<BaseResponse<Object>> sendFeedback(@Body PostData<FeedbackBody> feedbackBodyPostData);

    @GET("version")
    l<BaseResponse<UpdateInfo>> getVersion();

    @GET("lure/fish")
    l<BaseResponse<ListResponse<Post>>> getLureFish(@Query("lat") double lat, @Query("lng") double lng, @QueryMap Map<String, String> queryMap);

    @GET("lure/activities")
    l<BaseResponse<ListResponse<Post>>> getLureActivities(@Query("lng") double lng, @Query("lat") double lat, @QueryMap Map<String, String> queryMap);

    @POST("lure/fork")
    l<BaseResponse<Object>> forkLure(@Body PostData<UnLikeBody> unLikePostData);

    @POST("star")
    l<BaseResponse<LikeResult>> like(@Body PostData<LikeBody> likePostData);

    @POST("follows")
    l<BaseResponse<LureUser>> follow(@Body PostData<UserBody> userBodyPostData);

    @PATCH("user/update-point")
    l<BaseResponse<Post>> updatePoint(@Body PostData<PutFishSpotBody> fishSpotBodyPostData);

    @GET("user/points")
    l<BaseResponse<ListResponse<Post>>> getUserPoints(@Query("user_no") String userNo, @QueryMap Map<String, String> query);

    @GET("user/posts")
    l<BaseResponse<ListResponse<Post>>> getUserPosts(@Query("user_no") String userNo, @QueryMap Map<String, String> query);

    @GET("user/activities")
    l<BaseResponse<ListResponse<Post>>> getUserActivities(@Query("user_no") String userNo, @QueryMap Map<String, String> query);

    @GET("user/hits")
    l<BaseResponse<ListResponse<Post>>> getUserHits(@Query("user_no") String userNo, @QueryMap Map<String, String> query);

    @GET("follows")
    l<BaseResponse<ListResponse<LureUser>>> getFollows(@QueryMap Map<String, String> query);

    @GET("lure/fishers")
    l<BaseResponse<ListResponse<UserData>>> getFishers(@Query("lat") double lat, @Query("lng") double lng, @QueryMap Map<String, String> query);

    @GET("flowers")
    l<BaseResponse<ListResponse<UserData>>> getFlowers(@QueryMap Map<String, String> query);

    @GET("messages")
    l<BaseResponse<ListResponse<PostMessage>>> getMessages(@Query("filter") int filter, @QueryMap Map<String, String> query);

    @GET("star")
    l<BaseResponse<ListResponse<Like>>> getStars(@QueryMap Map<String, String> query);

    @GET("user/simple")
    l<BaseResponse<UserData>> getUserSimple(@Query("user_no") String userNo);

    @GET("user/detail")
    l<BaseResponse<LureUser>> getUserDetail(@Query("user_no") String userNo);

    @GET("lure/detail")
    l<BaseResponse<Post>> getLureDetail(@Query("type") int lureType, @Query("id") String lureId);

    @POST("share")
    l<BaseResponse<Share>> share(@Body PostData<ShareBody> shareBodyPostData);

    @PATCH("me/bind")
    l<BaseResponse<Object>> bindPhone(@Body PostData<PhoneBody> phoneBodyPostData);

    @DELETE("user/destroy-post")
    l<BaseResponse<Object>> deletePost(@Query("id") String postId);

    @POST("report")
    l<BaseResponse<Object>> report(@Body PostData<ReportBody> reportBodyPostData);

    @PATCH("rong")
    l<BaseResponse<Login>> updateRongToken();

    @POST("vod/create-upload-video")
    l<BaseResponse<UploadVideo>> createVideoUpload(@Body PostData<OssVideoBody> ossVideoBodyPostData);

    @POST("merchant")
    l<BaseResponse<Object>> createMerchant(@Body PostData<LureBaseBody> merchantBodyPostData);

    @POST("merchant/update")
    l<BaseResponse<Object>> updateMerchant(@Body PostData<LureBaseBody> merchantBodyPostData);

    @POST("merchant/activity")
    l<BaseResponse<Object>> createMerchantActivity(@Body PostData<LureActivityBody> activityBodyPostData);
}
