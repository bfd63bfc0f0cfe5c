/*
 * Declares the app's HTTP calls as one Retrofit interface in which every method is a POST to a
 * fixed backend path. Callers pass request data in one of two ways. Most pass a string or object
 * map, which the configured converter serializes into the request body. Uploads pass RequestBody
 * parts and file parts instead, and some methods also take an Authorization or If-Modified-Since
 * header value or a path segment. Each reply is converted into BaseEntity typed with the method's
 * payload class, so the declared generic type decides how the body is read. Most methods return an
 * RxJava Observable, while loginUserCall and openIdLoginCall return a Call that can be executed or
 * enqueued directly.
 */
package com.syrevan.xianka.config;

import com.google.gson.JsonElement;
import com.syrevan.xianka.bean.BaseEntity;
import com.syrevan.xianka.bean.HomePage;
import com.syrevan.xianka.bean.response.AliResponse;
import com.syrevan.xianka.bean.response.BillDetailResponse;
import com.syrevan.xianka.bean.response.BillListResponse;
import com.syrevan.xianka.bean.response.BlacklistResponse;
import com.syrevan.xianka.bean.response.ClassifySkillResponse;
import com.syrevan.xianka.bean.response.DynamicBeanResponse;
import com.syrevan.xianka.bean.response.EvaluateDetailResponse;
import com.syrevan.xianka.bean.response.EvaluateResponse;
import com.syrevan.xianka.bean.response.FastMatchBannerResponse;
import com.syrevan.xianka.bean.response.FastMatchResponse;
import com.syrevan.xianka.bean.response.FindRecommendResponse;
import com.syrevan.xianka.bean.response.FollowListResponse;
import com.syrevan.xianka.bean.response.FooterResponse;
import com.syrevan.xianka.bean.response.GameDetailResponse;
import com.syrevan.xianka.bean.response.GameTagResponse;
import com.syrevan.xianka.bean.response.GetGiftResponse;
import com.syrevan.xianka.bean.response.GiftListResponse;
import com.syrevan.xianka.bean.response.LetterResponse;
import com.syrevan.xianka.bean.response.LoginResponse;
import com.syrevan.xianka.bean.response.PersonLikeResponse;
import com.syrevan.xianka.bean.response.PersonMatchResponse;
import com.syrevan.xianka.bean.response.PhotosResponse;
import com.syrevan.xianka.bean.response.RechargeListResponse;
import com.syrevan.xianka.bean.response.RecommendResponse;
import com.syrevan.xianka.bean.response.RecordResponse;
import com.syrevan.xianka.bean.response.RedPackAliResponse;
import com.syrevan.xianka.bean.response.RedPackWalletResponse;
import com.syrevan.xianka.bean.response.RedPackWeChatResponse;
import com.syrevan.xianka.bean.response.SearchResponse;
import com.syrevan.xianka.bean.response.ShareResponse;
import com.syrevan.xianka.bean.response.SkillResponse;
import com.syrevan.xianka.bean.response.StatisticResponse;
import com.syrevan.xianka.bean.response.TopicResponse;
import com.syrevan.xianka.bean.response.UpdateResponse;
import com.syrevan.xianka.bean.response.UploadPhotoResponse;
import com.syrevan.xianka.bean.response.UploadVideoResponse;
import com.syrevan.xianka.bean.response.UserinfoResponse;
import com.syrevan.xianka.bean.response.VipResponse;
import com.syrevan.xianka.bean.response.WalletResponse;
import com.syrevan.xianka.bean.response.WechatResponse;
import com.syrevan.xianka.bean.response.WishInfoResponse;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Path;

/**
 * Retrofit generates the implementation at runtime, so the Observable methods need an RxJava 2
 * call adapter registered on the Retrofit instance. With that adapter, the request goes out on
 * each subscription, not when the method is called. Several paths are declared more than once with
 * different payload types. For example, /pay/gameorder/ is read as AliResponse, WechatResponse or
 * String, so the caller must pick the method whose type matches what the server returns for the
 * map it sent. Every path begins with a slash, so it resolves from the host root and ignores any
 * path part of the base URL.
 */
public interface ApiService {

    /**
     * 举报
     * @param map
     * @return
     */
    @POST("/users/report/set/")
    Observable<BaseEntity<String>> reportUser(@Body Map<String, String> map);

    /*
     * 兑换金币
     */
    @POST("/users/exchange/set/")
    Observable<BaseEntity<String>> exchangeCoins(@Body Map<String, String> map);

    /*
     * 支付宝支付
     */
    @POST("/pay/gameorder/")
    Observable<BaseEntity<AliResponse>> payGameByAli(@Body Map<String, String> map);

    /*
     * 微信支付
     */
    @POST("/pay/gameorder/")
    Observable<BaseEntity<WechatResponse>> payGameByWechat(@Body Map<String, String> map);

    /*
     * 钱包支付
     */
    @POST("/pay/gameorder/")
    Observable<BaseEntity<String>> payGameByWallet(@Body Map<String, String> map);

    /*
     * 获取陪玩预定单
     */
    @POST("/game/bookorder/list/")
    Observable<BaseEntity<BillListResponse>> listBookOrders(@Body Map<String, String> map);

    /*
     * 获取陪玩接单
     */
    @POST("/game/takeorder/list/")
    Observable<BaseEntity<BillListResponse>> listTakeOrders(@Body Map<String, String> map);

    /**
     * 陪玩操作：同意或拒绝
     * @param map
     * @return
     */
    @POST("/game/operate/info/")
    Observable<BaseEntity<String>> operateGame(@Body Map<String, String> map);

    /**
     * 陪玩操作：获得拒绝原因
     * @param map
     * @return
     */
    @POST("/game/reason/info/")
    Observable<BaseEntity<List<String>>> getGameReasons(@Body Map<String, String> map);

    /**
     * 陪玩详情
     * @param map
     * @return
     */
    @POST("/game/details/info/")
    Observable<BaseEntity<BillDetailResponse>> getGameBillDetail(@Body Map<String, String> map);

    /**
     * 陪玩评论
     * @param map
     * @return
     */
    @POST("/game/appraise/info/")
    Observable<BaseEntity<String>> appraiseGame(@Body Map<String, Object> map);

    /**
     * 获取评论详情
     * @param map
     * @return
     */
    @POST("/game/getappraise/info/")
    Observable<BaseEntity<EvaluateDetailResponse>> getAppraiseDetail(@Body Map<String, String> map);

    /*
     * 意愿函
     */
    @POST("/wish/send/info/")
    Observable<BaseEntity<String>> sendWish(@Body Map<String, String> map);

    /*
     * 获取意愿函列表
     */
    @POST("/wish/list/")
    Observable<BaseEntity<LetterResponse>> listWishes(@Body Map<String, String> map);

    /*
     * 获取意愿函详情
     */
    @POST("/wish/get/info/")
    Observable<BaseEntity<WishInfoResponse>> getWishInfo(@Body Map<String, String> map);

    /*
     * 意愿函点赞与取消点赞
     */
    @POST("/wish/like/info/")
    Observable<BaseEntity<String>> likeWish(@Body Map<String, String> map);

    /*
     * 支付宝支付
     */
    @POST("/pay/wishorder/")
    Observable<BaseEntity<AliResponse>> payWishByAli(@Body Map<String, String> map);

    /*
     * 微信支付
     */
    @POST("/pay/wishorder/")
    Observable<BaseEntity<WechatResponse>> payWishByWechat(@Body Map<String, String> map);

    /*
     * 钱包支付
     */
    @POST("/pay/wishorder/")
    Observable<BaseEntity<String>> payWishByWallet(@Body Map<String, String> map);

    /*
     * 发送礼物
     */
    @POST("/gift/send/info/")
    Observable<BaseEntity<String>> sendGift(@Body Map<String, String> map);

    /*
     * 接收礼物
     */
    @POST("/gift/get/info/")
    Observable<BaseEntity<GetGiftResponse>> getGift(@Body Map<String, String> map);

    /*
     * 数据统计
     */
    @POST("/users/statistic/set/")
    Observable<BaseEntity<StatisticResponse>> setStatistic(@Body Map<String, String> map);

    /*
     * 获取陪玩公告
     */
    @POST("/game/bulletin/info/")
    Observable<BaseEntity<String>> getGameBulletin(@Body Map<String, String> map);

    /*
     * 打赏红包
     */
    @POST("/pay/question/")
    Observable<BaseEntity<RedPackWeChatResponse>> payQuestionByWechat(@Body Map<String, String> map);

    /*
     * 打赏红包
     */
    @POST("/pay/question/")
    Observable<BaseEntity<RedPackAliResponse>> payQuestionByAli(@Body Map<String, String> map);

    /*
     * 打赏红包
     */
    @POST("/pay/question/")
    Observable<BaseEntity<RedPackWalletResponse>> payQuestionByWallet(@Body Map<String, String> map);

    /**
     * 更新用户的潜在标签
     * @return
     */
    @POST("/users/plables/set/")
    Observable<BaseEntity<JsonElement>> setPlables();

    /**
     * The time string is sent unchanged as the If-Modified-Since header, and a null value leaves
     * that header out of the request. There is no body parameter, so this POST carries an empty
     * body. listRecharge, listVip, listFriends, listFootprints and listMatchLog take the same
     * header. Nothing in this interface stores, formats or compares that timestamp, so the caller
     * owns its format and decides which value to send on the next request.
     */
    @POST("/gift/list/info/")
    Observable<BaseEntity<GiftListResponse>> listGifts(@Header("If-Modified-Since") String time);

    // 有些接口没有参数body
    /*-----------------------登录注册--------------------------*/
    /*
     * 按路径访问用户接口
     */
    @POST("/users/{url}/info/")
    Observable<BaseEntity<String>> getUserInfoByPath(
            @Path("url") String getUserInfoByPath,
            @Header("Authorization") String authorization,
            @Body Map<String, String> map);

    /*
     * 注册
     */
    @POST("/users/register/")
    Observable<BaseEntity<LoginResponse>> register(@Header("Authorization") String authorization, @Body Map<String, String> map);

    /*
     * 上传身份认证资料
     */
    @Multipart
    @POST("/users/authidentiy/set/")
    Observable<BaseEntity<String>> uploadAuthIdentity(@PartMap Map<String, RequestBody> requestBodyMap, @Part List<MultipartBody.Part> files);

    /*
     * 更新用户信息 上传文件
     */
    @Multipart
    @POST("/users/update/set/")
    Observable<BaseEntity<String>> uploadUserUpdate(@PartMap Map<String, RequestBody> requestBodyMap, @Part MultipartBody.Part file);

    /*
     * 登录
     */
    @POST("/users/login/info/")
    Call<BaseEntity<LoginResponse>> loginUserCall(@Body Map<String, String> map);

    /*
     * 获取奖励
     */
    @POST("/users/getreward/set/")
    Observable<BaseEntity<String>> getReward(@Body Map<String, String> map);

    /*-----------------------搜索--------------------------*/
    @POST("/users/search/")
    Observable<BaseEntity<SearchResponse>> searchUsers(@Body Map<String, String> map);

    /*
     * 搜索提示词
     */
    @POST("/users/searchhint/info/")
    Observable<BaseEntity<JsonElement>> listSearchHints();

    /*-----------------------黑名单--------------------------*/
    @POST("/users/black/")
    Observable<BaseEntity<BlacklistResponse>> listBlacklist(@Body Map<String, String> map);

    /**
     * The path differs from addBlacklist only by the del prefix and from listBlacklist only by the
     * trailing set segment. When copying or editing one of these paths, check the exact segment,
     * or a call will reach a different blacklist action. The map is sent as the body exactly as
     * given. The reply payload is a plain String inside BaseEntity, so no structured result object
     * comes back from this call.
     */
    @POST("/users/delblack/set/")
    Observable<BaseEntity<String>> removeBlacklist(@Body Map<String, String> map);

    /**
     * Adds to the blacklist through the set form of the path that listBlacklist reads without the
     * set segment. As with the other map-bodied calls, keys and values are strings, so ids and
     * flags must be turned into text before the call. The request is not sent until the returned
     * Observable is subscribed, and each extra subscription sends the add request again.
     */
    @POST("/users/black/set/")
    Observable<BaseEntity<String>> addBlacklist(@Body Map<String, String> map);

    /*-----------------------发现--------------------------*/
    /*
     * 发现页：获取推荐的陪玩达人
     */
    @POST("/discover/masterlist/")
    Observable<BaseEntity<FindRecommendResponse>> listFindRecommend(@Body Map<String, String> map);

    /*
     * 发现页：获取符合条件的推荐者列表
     */
    @POST("/discover/heartmatch/")
    Observable<BaseEntity<PersonMatchResponse>> matchPersons(@Body Map<String, String> map);

    /*
      * 用户喜欢或者匹配成功的接口
      */
    @POST("/users/match/set/")
    Observable<BaseEntity<String>> setMatch(@Body Map<String, String> map);

    /*-----------------------评论-------------------------*/
    @POST("/users/comment/")
    Observable<BaseEntity<EvaluateResponse>> listComments(@Body Map<String, String> map);

    /*-----------------------技能-------------------------*/
    @POST("/game/gametag/info/")
    Observable<BaseEntity<List<GameTagResponse>>> listGameTags();
    /*-----------------------我的-------------------------*/
    /*
     * 登录
     */
    @POST("/users/login/info/")
    Observable<BaseEntity<LoginResponse>> login(@Header("Authorization") String authorization, @Body Map<String, String> map);

    /**
     * 发表文字、图片等动态
     * @param requestBodyMap
     * @param files
     * @return
     */
    @Multipart
    @POST("/news/send/info/")
    Observable<BaseEntity<String>> sendNews(@PartMap Map<String, RequestBody> requestBodyMap, @Part List<MultipartBody.Part> files);

    /**
     * 申请陪玩达人
     * @param requestBodyMap
     * @param file
     * @return
     */
    @Multipart
    @POST("/game/apply/info/")
    Observable<BaseEntity<String>> applyGame(
            @PartMap Map<String, RequestBody> requestBodyMap,
            @Part MultipartBody.Part file);

    /*
     * 获取分类
     */
    @POST("/game/category/info/")
    Observable<BaseEntity<JsonElement>> listGameCategories();

    /*
     * 第三方登录
     */
    @POST("/users/openidlogin/info/")
    Call<BaseEntity<LoginResponse>> openIdLoginCall(@Body Map<String, String> map);

    /*
     * 第三方登录
     */
    @POST("/users/openidlogin/info/")
    Observable<BaseEntity<LoginResponse>> openIdLogin(@Header("Authorization") String authorization, @Body Map<String, String> map);

    /*
     * 账号绑定接口
     */
    @POST("/users/binding/set/")
    Observable<BaseEntity<String>> bindAccount(@Body Map<String, String> map);

    /**
     * 申诉
     * @param requestBodyMap
     * @param file
     * @return
     */
    @Multipart
    @POST("/game/appeal/info/")
    Observable<BaseEntity<String>> appealGame(
            @PartMap Map<String, RequestBody> requestBodyMap,
            @Part List<MultipartBody.Part> file);

    /**
     * 编辑陪玩达人申请书 上传文件
     * @param requestBodyMap
     * @param file
     * @return
     */
    @Multipart
    @POST("/game/edit/info/")
    Observable<BaseEntity<String>> editGame(
            @PartMap Map<String, RequestBody> requestBodyMap,
            @Part MultipartBody.Part file);

    /*
     * 获得钱包信息
     */
    @POST("/users/wallet/set/")
    Observable<BaseEntity<WalletResponse>> getWallet();

    /**
     * 使用用户目前的access_token进行获取用户信息
     * @param accessToken
     * @param requestBodyMap
     * @return
     */
    @POST("/users/find/info/")
    Observable<BaseEntity<String>> findUserInfo(@Header("Authorization") String accessToken,
                                      @Body Map<String, String> requestBodyMap);

    /**
     * 更新用户信息
     * @param requestBodyMap
     * @return
     */
    @Multipart
    @POST("/users/update/set/")
    Observable<BaseEntity<String>> updateUser(@PartMap Map<String, RequestBody> requestBodyMap);

    /**
     * 上传照片
     * @param requestBodyMap
     * @param file
     * @return
     */
    @Multipart
    @POST("/photo/upfile/info/")
    Observable<BaseEntity<UploadPhotoResponse>> uploadPhoto(
            @PartMap Map<String, RequestBody> requestBodyMap,
            @Part MultipartBody.Part file);

    /*
     * 获取标签
     */
    @POST("/users/label/set/")
    Observable<BaseEntity<List<HomePage>>> getLabels();

    /*
     * 判断昵称是否存在的接口
     */
    @POST("/users/testnickname/info/")
    Observable<BaseEntity<String>> testNickname(
            @Header("Authorization") String authorization,
            @Body Map<String, String> map);

    /*
     * 获取陪玩详情
     */
    @POST("/game/getgame/info/")
    Observable<BaseEntity<GameDetailResponse>> getGameDetail(@Body Map<String, String> map);

    /**
     * 上传视频
     * @param requestBodyMap
     * @param file
     * @return
     */
    @Multipart
    @POST("/photo/upfile/info/")
    Observable<BaseEntity<UploadVideoResponse>> uploadVideo(
            @PartMap Map<String, RequestBody> requestBodyMap,
            @Part MultipartBody.Part file);

    /*
     * 获得所有话题
     */
    @POST("/news/topic/info/")
    Observable<BaseEntity<List<TopicResponse>>> listTopics();

    /*
     * 获得充值产品的列表
     */
    @POST("/products/list/")
    Observable<BaseEntity<RechargeListResponse>> listRecharge(@Header("If-Modified-Since") String time, @Body Map<String, String> map);

    /**
     * Posts to the same /game/edit/info/ path as editGame but with text fields only and no file
     * part, the same split as updateUser beside uploadUserUpdate. Because it is still multipart,
     * the fields arrive in the same form encoding that editGame uses. Each map key becomes a part
     * name. A null map, key or value makes Retrofit throw while building the request. An empty map
     * gives a multipart body with no parts, which OkHttp refuses to build.
     */
    @Multipart
    @POST("/game/edit/info/")
    Observable<BaseEntity<String>> editGameFields(
            @PartMap Map<String, RequestBody> requestBodyMap);

    /*
     * 获取意愿函所有话题
     */
    @POST("/wish/topic/info/")
    Observable<BaseEntity<JsonElement>> listWishTopics();

    /*     * VIP相关     */
    @POST("/products/list/")
    Observable<BaseEntity<VipResponse>> listVip(@Header("If-Modified-Since") String time, @Body Map<String, String> map);

    /**
     * 获取技能列表
     * @param map
     * @return
     */
    @POST("/game/getskill/info/")
    Observable<BaseEntity<List<SkillResponse>>> getSkills(@Body Map<String, String> map);

    /** 获得update更新的信息 */
    @POST("/users/update/info/")
    Observable<BaseEntity<UpdateResponse>> getUpdateInfo();

    /**
     * 我的页面：列出关注列表
     * @param time
     * @param map
     * @return
     */
    @POST("/users/friend/")
    Observable<BaseEntity<FollowListResponse>> listFriends(@Header("If-Modified-Since") String time, @Body Map<String, String> map);

    /**
     * 技能分类列表
     * @param map
     * @return
     */
    @POST("/game/skill/list/")
    Observable<BaseEntity<ClassifySkillResponse>> listClassifySkills(@Body Map<String, String> map);

    /*     * 获取关注推荐     */
    @POST("/users/focuspush/set/")
    Observable<BaseEntity<RecommendResponse>> setFocusPush();

    /**
     * 我的页面：获得所有访问者
     * @param time
     * @param map
     * @return
     */
    @POST("/users/footprint/")
    Observable<BaseEntity<FooterResponse>> listFootprints(@Header("If-Modified-Since") String time, @Body Map<String, String> map);

    /*
     * 陪玩切换
     */
    @POST("/game/switch/info/")
    Observable<BaseEntity<String>> switchGame(@Body Map<String, String> map);

    /*
     * 首页：获取标签，快速匹配
     */
    @POST("/game/toptag/info/")
    Observable<BaseEntity<List<FastMatchResponse>>> listTopTags();


    /**
     * 获取”我的“点赞的用户
     * @param time
     * @param map
     * @return
     */
    @POST("/discover/matchlog/")
    Observable<BaseEntity<PersonLikeResponse>> listMatchLog(@Header("If-Modified-Since") String time, @Body Map<String, String> map);

    /**
     * Sends a photo edit as a plain map body rather than multipart data. By contrast, uploadPhoto
     * and uploadVideo both post files to /photo/upfile/info/ and differ only in whether the reply
     * is read as UploadPhotoResponse or UploadVideoResponse. No file travels with this request, so
     * every value it needs must already be a string in the map. The reply is only a String
     * payload, so a caller that needs the changed photo data has to request it again, for example
     * through listPhotos.
     */
    @POST("/photo/edit/info/")
    Observable<BaseEntity<String>> editPhoto(@Body Map<String, String> map);

    /**
     * 获取滚动提示
     * @return
     */
    @POST("/game/rolltips/info/")
    Observable<BaseEntity<List<FastMatchBannerResponse>>> listRollTips();

    /*
     * 快速匹配
     */
    @POST("/game/fastmatch/info/")
    Observable<BaseEntity<String>> matchGame(@Body Map<String, String> map);

    /**
     * 我的页面，展示我的照片
     * @param map
     * @return
     */
    @POST("/photo/list/info/")
    Observable<BaseEntity<PhotosResponse>> listPhotos(@Body Map<String, String> map);

    /*
     * 获取用户信息的接口
     */
    @POST("/users/get/set/")
    Observable<BaseEntity<UserinfoResponse>> getUserInfo(@Body Map<String, String> map);

    /*
     * 支付宝支付
     */
    @POST("/pay/alipay/")
    Observable<BaseEntity<AliResponse>> payByAli(@Body Map<String, String> map);

    /*
     * 微信支付
     */
    @POST("/pay/weixinpay/")
    Observable<BaseEntity<WechatResponse>> payByWechat(@Body Map<String, String> map);

    /*
     * 钱包支付
     */
    @POST("/pay/walletpay/")
    Observable<BaseEntity<String>> payByWallet(@Body Map<String, String> map);

    /** 分享 */
    @POST("/users/share/set/")
    Observable<BaseEntity<ShareResponse>> shareUser(@Body Map<String, String> map);

    /*-----------------------动态--------------------------*/
    /*
     * 获取所有动态
     */
    @POST("/news/list/")
    Observable<BaseEntity<DynamicBeanResponse>> listNews(@Body Map<String, String> map);

    // 获取动态
    @POST("/news/list/")
    Observable<BaseEntity<DynamicBeanResponse>> listNewsFeed(@Body Map<String, String> map);

    // 获取推荐动态
    @POST("/users/push/")
    Observable<BaseEntity<DynamicBeanResponse>> listPushes(@Body Map<String, String> map);

    /** 动态点赞 */
    @POST("/news/like/info/")
    Observable<BaseEntity<String>> likeNews(@Body Map<String, String> map);

    /** 动态删除 */
    @POST("/news/del/info/")
    Observable<BaseEntity<String>> deleteNews(@Body Map<String, String> map);

    /** 捡漏 */
    @POST("/users/decode/set/")
    Observable<BaseEntity<String>> decodeUser(@Body Map<String, String> map);

    /** 获取技能 */
    @POST("/skill/get/info/")
    Observable<BaseEntity<SkillResponse>> getSkill(@Body Map<String, String> map);

    /**
     * 收益
     * @param map
     * @return
     */
    @POST("/users/income/")
    Observable<BaseEntity<RecordResponse>> listIncome(@Body Map<String, String> map);

    /** 关注用户 */
    @POST("/users/follow/set/")
    Observable<BaseEntity<String>> followUser(@Body Map<String, String> map);

    /** 取消关注用户 */
    @POST("/users/unfollow/set/")
    Observable<BaseEntity<String>> unfollowUser(@Body Map<String, String> map);
}
