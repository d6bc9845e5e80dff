/*
 * Sends HTTP requests through RetrofitManager.defaultService, and getHeaders builds a fresh header
 * map for every request. The callback methods take the service's RxJava Single, map the raw
 * response through ResultObserver.convert, apply SingleSchedulerTransformer and subscribe the
 * caller's observer. The suspend methods read the response text, using the error body when the
 * body is null, and parse it with gDefault into BaseResult, SimpleResult, PageResult or a caller
 * type. doDelete, doGetJsonResult and the two postJsonResult methods add a uid parameter from
 * LocalInfo when the caller left it out. State is only read, from UserConfig, LocalInfo,
 * PublicInfo, Constants and Contexts.
 */
package com.obvavex.base.model

import android.os.Build
import com.google.gson.reflect.TypeToken
import com.obvavex.base.library.Contexts
import com.obvavex.base.library.rxjava.SingleSchedulerTransformer
import com.obvavex.base.model.collection.DataCollection
import com.obvavex.base.model.entity.BaseResult
import com.obvavex.base.model.entity.PageResult
import com.obvavex.base.model.entity.SimpleResult
import com.obvavex.base.util.gDefault
import com.obvavex.base.util.toJson
import com.obvavex.base.util.KeyProvider
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * 项目请求基类
 */
open class BaseApi {

    /**
     * The map is rebuilt on every call, so a login or logout takes effect on the next request.
     * Identity headers are added only while UserConfig.isLogin() is true. App and device headers
     * are always added. Values mix Int and String, which is why the value type is Any.
     */
    private fun getHeaders(): MutableMap<String, Any> {
        val headers = mutableMapOf<String, Any>()
        // A logged-out user sends none of uid, user-token, open-id, accredit-id or sub-user-id.
        if (UserConfig.isLogin()) {
            //已经登录，携带当前用户ID及token等信息
            if (LocalInfo.userId > 0) {
                // Added only for a positive id, so 0 or a negative id leaves the header out.
                headers["uid"] = LocalInfo.userId
            }
            // An empty or whitespace-only token leaves the header out.
            if (LocalInfo.accessToken.isNotBlank()) {
                headers["user-token"] = LocalInfo.accessToken
            }
            // The == true comparison is false for a null authUserDTO, a null openId or a blank
            // openId. The !! on the next line relies on this check having seen a non-null
            // authUserDTO.
            if (UserConfig.userInfo.authUserDTO?.openId?.isNotBlank() == true) {
                headers["open-id"] = UserConfig.userInfo.authUserDTO!!.openId
            }
            // Unlike the headers above, these two are sent for any logged-in user, with no zero or
            // blank check.
            headers["accredit-id"] = UserConfig.userInfo.authUserId
            headers["sub-user-id"] = UserConfig.userInfo.subAccountId
        }
        //app版本号
        headers["version-num"] = 2023083100
        //app版本名
        headers["version-str"] = "1.4.0"
        //OS类型，1Android
        headers["os-type"] = 1
        //小程序类型
        headers["c-type"] = 3
        //设备oaid
        headers["oaid"] = PublicInfo.deviceUUID
        //设备型号
        headers["model"] = Build.MODEL
        // This is Build.DEVICE, a separate value from the Build.MODEL sent above.
        headers["device"] = Build.DEVICE
        //手机品牌
        headers["brand"] = Build.BRAND
        //当前网络
        headers["network_type"] = Contexts.networkType
        //手机Android SDK版本
        headers["release"] = Build.VERSION.SDK_INT
        //当前环境
        headers["client-id"] = if (Constants.isDevEnv) "50" else "805"
        //租户ID
        headers["tree-id"] = if (Constants.isDevEnv) "13" else "20"
        //应用ID
        headers["app-id"] = KeyProvider.getWeChatAppId() + "-MID-ANDROID"
        //渠道号
        headers["channel"] = DataCollection.getChannel()
        // Each caller gets its own mutable map and passes it straight to the service call.
        return headers
    }

    /**
     * 发送一个POST请求，参数封装在Body中
     *
     * @param url url
     * @param params 请求参数
     * @param observer 请求回调
     */
    fun <T : BaseResult> post(
        url: String,
        params: Map<String, String>? = null,
        observer: ResultObserver<T>,
    ) {
        // Only narrows the params type to String values. The request itself is the JSON-body POST
        // of postWithBody.
        postWithBody(url, params, observer)
    }

    /**
     * 发送一个POST请求，参数封装在Form中
     *
     * @param url url
     * @param params 请求参数
     * @param observer 请求回调
     */
    fun <T : BaseResult> postWithForm(
        url: String,
        params: Map<String, Any>? = null,
        observer: ResultObserver<T>,
    ) {
        // A null params becomes an empty map. toMutableMap copies, so the caller's map is never
        // changed.
        val mapParams = params?.toMutableMap() ?: mutableMapOf()
        // No uid parameter is added here, unlike doDelete and the suspend variants. The uid
        // travels only as a header when logged in.
        val headers = getHeaders()
        // ResultObserver.convert runs inside map, so an exception it throws becomes a Single error
        // and reaches the observer's error path, not the caller.
        RetrofitManager.defaultService.postWithForm(url, mapParams, headers)
            .map { ResultObserver.convert(it, observer) }
            .compose(SingleSchedulerTransformer())
            .subscribe(observer)
    }

    /**
     * 发送一个POST请求，参数封装在Body中
     *
     * @param url url
     * @param params 请求参数
     * @param observer 请求回调
     */
    fun <T : BaseResult> postWithBody(
        url: String,
        params: Map<String, Any?>? = null,
        observer: ResultObserver<T>,
    ) {
        // Null values stay in the copy, and toJson decides how they are written.
        val mapParams = params?.toMutableMap() ?: mutableMapOf()
        // The whole parameter map becomes one JSON object with media type application/json.
        val body = mapParams.toJson().toRequestBody("application/json".toMediaTypeOrNull())
        val headers = getHeaders()
        // Same chain as postWithForm: convert, schedule, then deliver to the observer.
        RetrofitManager.defaultService.postWithBody(url, body, headers)
            .map { ResultObserver.convert(it, observer) }
            .compose(SingleSchedulerTransformer())
            .subscribe(observer)
    }

    /**
     * 发送一个GET请求
     *
     * @param url url
     * @param params 请求参数
     * @param observer 请求回调
     */
    fun <T : BaseResult> doGet(
        url: String,
        params: Map<String, Any?>? = null,
        observer: ResultObserver<T>,
    ) {
        // No uid is added. The map goes to the service unchanged apart from the null-to-empty
        // step.
        val mapParams = params?.toMutableMap() ?: mutableMapOf()
        val headers = getHeaders()
        // Same RxJava chain as the other callback methods.
        RetrofitManager.defaultService.doGet(url, mapParams, headers)
            .map { ResultObserver.convert(it, observer) }
            .compose(SingleSchedulerTransformer())
            .subscribe(observer)
    }

    /**
     * 发送一个GET请求，参数封装在Body中
     *
     * @param url url
     * @param params 请求参数
     * @param observer 请求回调
     */
    fun <T : BaseResult> doGetBody(
        url: String,
        params: Map<String, Any?>? = null,
        observer: ResultObserver<T>,
    ) {
        val mapParams = params?.toMutableMap() ?: mutableMapOf()
        // A GET that still carries a JSON body, serialized the same way as postWithBody.
        val body = mapParams.toJson().toRequestBody("application/json".toMediaTypeOrNull())
        val headers = getHeaders()
        // Uses the service's doGetBody endpoint, so the body goes with a GET.
        RetrofitManager.defaultService.doGetBody(url, body, headers)
            .map { ResultObserver.convert(it, observer) }
            .compose(SingleSchedulerTransformer())
            .subscribe(observer)
    }

    /**
     * 发送一个PUT请求，参数封装在Body中
     *
     * @param url url
     * @param params 请求参数
     * @param observer 请求回调
     */
    fun <T : BaseResult> putWithBody(
        url: String,
        params: Map<String, Any?>? = null,
        observer: ResultObserver<T>,
    ) {
        val mapParams = params?.toMutableMap() ?: mutableMapOf()
        // JSON-body PUT, serialized the same way as postWithBody.
        val body = mapParams.toJson().toRequestBody("application/json".toMediaTypeOrNull())
        val headers = getHeaders()
        // Same chain as the other callback methods.
        RetrofitManager.defaultService.putWithBody(url, body, headers)
            .map { ResultObserver.convert(it, observer) }
            .compose(SingleSchedulerTransformer())
            .subscribe(observer)
    }


    /**
     * 发送一个PUT请求，参数封装在Form中
     *
     * @param url url
     * @param params 请求参数
     * @param observer 请求回调
     */
    fun <T : BaseResult> putWithForm(
        url: String,
        params: Map<String, Any?>? = null,
        observer: ResultObserver<T>,
    ) {
        // Form PUT. The map is passed as fields without any uid being added.
        val mapParams = params?.toMutableMap() ?: mutableMapOf()
        val headers = getHeaders()
        // Same chain as the other callback methods.
        RetrofitManager.defaultService.putWithForm(url, mapParams, headers)
            .map { ResultObserver.convert(it, observer) }
            .compose(SingleSchedulerTransformer())
            .subscribe(observer)
    }

    /**
     * 删除操作
     *
     * @param url url
     * @param params 请求参数
     * @param observer 请求回调
     */
    fun <T : BaseResult> doDelete(
        url: String,
        params: Map<String, Any?>? = null,
        observer: ResultObserver<T>,
    ) {
        val mapParams = params?.toMutableMap() ?: mutableMapOf()
        // A caller-supplied uid always wins, even one mapped to null, because only the key is
        // checked. For example, {"id":"7"} with userId 42 becomes {"id":"7","uid":"42"}, with the
        // uid as a string.
        if (!mapParams.containsKey("uid") && LocalInfo.userId > 0) {
            mapParams["uid"] = "${LocalInfo.userId}"
        }
        val headers = getHeaders()
        // When logged in, the uid also goes as a header from getHeaders.
        RetrofitManager.defaultService.doDelete(url, mapParams, headers)
            .map { ResultObserver.convert(it, observer) }
            .compose(SingleSchedulerTransformer())
            .subscribe(observer)
    }

    /**
     * 使用Get协程请求Json字符串
     *
     * @param url url
     * @param params 请求参数
     * @return String,请求的json字符串
     */
    suspend fun doGetJsonResult(
        url: String,
        params: Map<String, Any?>? = null,
    ): String {
        val mapParams = params?.toMutableMap() ?: mutableMapOf()
        // Same uid rule as doDelete: only if the key is absent and userId is positive, added as a
        // string.
        if (!mapParams.containsKey("uid") && LocalInfo.userId > 0) {
            mapParams["uid"] = "${LocalInfo.userId}"
        }
        val headers = getHeaders()
        // The call returns a Retrofit Response, so an error HTTP status comes back as a value
        // instead of a thrown exception. Network failures still throw to the coroutine caller.
        val response = RetrofitManager.defaultService.doGetSuspend(url, mapParams, headers)
        // Uses the body, else the error body, else "". A server error page or error JSON is
        // therefore returned as if it were the result text. string() reads the whole body.
        return (response.body() ?: response.errorBody())?.string() ?: ""
    }

    /**
     * 使用Get协程请求结果对象->BaseResult
     *
     * @param url url
     * @param params 请求参数
     * @return 请求的结果对象
     *
     * @see BaseResult
     */
    suspend fun doGetBaseResult(
        url: String,
        params: Map<String, Any?>? = null,
    ): BaseResult {
        // The text is never null, so the blank check catches only an empty or whitespace reply.
        val json = doGetJsonResult(url, params)
        // For blank text the if yields null, and the trailing !! then throws NullPointerException.
        // The doGet parsers never return null.
        return if (json.isNullOrBlank()) {
            null
        } else {
            // Gson throws JsonSyntaxException on text it cannot parse, for example an HTML error
            // page taken from errorBody.
            gDefault.fromJson(json, BaseResult::class.java)
        }!!
    }

    /**
     * 使用Get协程请求结果对象->SimpleResult
     *
     * @param url url
     * @param params 请求参数
     * @return 请求的结果对象
     *
     * @see SimpleResult
     */
    suspend inline fun <reified T> doGetSimpleResult(
        url: String,
        params: Map<String, Any?>? = null,
    ): SimpleResult<T> {
        // Same text-fetch and blank handling as doGetBaseResult.
        val json = doGetJsonResult(url, params)
        return if (json.isNullOrBlank()) {
            null
        } else {
            // getParameterized builds SimpleResult<T> at runtime from the reified T, so Gson fills
            // the generic field with T instead of a plain map. Only T's raw class is used, so for
            // T = List<Item> the Item argument is lost.
            gDefault.fromJson<SimpleResult<T>>(
                json,
                TypeToken.getParameterized(SimpleResult::class.java, T::class.java).type
            )
        }!!
    }

    /**
     * 使用Get协程请求结果对象->PageResult
     *
     * @param url url
     * @param params 请求参数
     * @return 请求的结果对象
     *
     * @see PageResult
     */
    suspend inline fun <reified T> doGetPageResult(
        url: String,
        params: Map<String, Any?>? = null,
    ): PageResult<T> {
        // Same text-fetch and blank handling as doGetBaseResult.
        val json = doGetJsonResult(url, params)
        return if (json.isNullOrBlank()) {
            null
        } else {
            // Builds PageResult<T> the same way, with the same raw-class limit on T.
            gDefault.fromJson<PageResult<T>>(
                json,
                TypeToken.getParameterized(PageResult::class.java, T::class.java).type
            )
        }!!
    }

    /**
     * 使用Get协程请求结果对象->自定义对象T
     *
     * @param url url
     * @param params 请求参数
     * @return 请求的结果对象
     *
     * @see T
     */
    suspend inline fun <reified T> doGetCustomResult(
        url: String,
        params: Map<String, Any?>? = null,
    ): T {
        // Same text-fetch and blank handling as doGetBaseResult.
        val json = doGetJsonResult(url, params)
        return if (json.isNullOrBlank()) {
            null
        } else {
            // Parses straight into T's raw class, so generic arguments inside T are not kept.
            gDefault.fromJson(json, T::class.java)
        }!!
    }

    /**
     * 发送一个POST协程请求,参数封装在Form中
     *
     * @param url url
     * @param params 请求参数
     * @return 请求的结果对象
     */
    suspend fun postJsonResultWithForm(
        url: String,
        params: Map<String, Any?>? = null,
    ): String? {
        val mapParams = params?.toMutableMap() ?: mutableMapOf()
        // Same uid rule as doDelete, with the uid added as a string form field.
        if (!mapParams.containsKey("uid") && LocalInfo.userId > 0) {
            mapParams["uid"] = "${LocalInfo.userId}"
        }
        val headers = getHeaders()
        // The run block yields "" instead of null, so the nullable return type is never null here.
        return RetrofitManager.defaultService.postSuspendWithForm(url, mapParams, headers)
            .run {
                (body() ?: errorBody())?.string() ?: ""
            }
    }

    /**
     * 发送一个POST协程请求,参数封装在Form中
     *
     * @param url url
     * @param params 请求参数
     * @return 请求的结果对象->BaseResult
     *
     * @see BaseResult
     */
    suspend fun postBaseResultWithForm(
        url: String,
        params: Map<String, Any?>? = null,
    ): BaseResult? {
        // Unlike the doGet parsers, blank text returns null instead of throwing.
        val json = postJsonResultWithForm(url, params)
        return if (json.isNullOrBlank()) {
            null
        } else {
            // A non-2xx reply is still parsed, because the error body was used as the text.
            gDefault.fromJson(json, BaseResult::class.java)
        }
    }

    /**
     * 发送一个POST协程请求,参数封装在Form中
     *
     * @param url url
     * @param params 请求参数
     * @return 请求的结果对象->SimpleResult
     *
     * @see SimpleResult
     */
    suspend inline fun <reified T> postSimpleResultWithForm(
        url: String,
        params: Map<String, Any?>? = null,
    ): SimpleResult<T>? {
        // Returns null for blank text.
        val json = postJsonResultWithForm(url, params)
        return if (json.isNullOrBlank()) {
            null
        } else {
            // Same runtime SimpleResult<T> type building as doGetSimpleResult.
            gDefault.fromJson<SimpleResult<T>>(
                json,
                TypeToken.getParameterized(SimpleResult::class.java, T::class.java).type
            )
        }
    }

    /**
     * 发送一个POST协程请求,参数封装在Form中
     *
     * @param url url
     * @param params 请求参数
     * @return 请求的结果对象->PageResult
     *
     * @see PageResult
     */
    suspend inline fun <reified T> postPageResultWithForm(
        url: String,
        params: Map<String, Any?>? = null,
    ): PageResult<T>? {
        // Returns null for blank text.
        val json = postJsonResultWithForm(url, params)
        return if (json.isNullOrBlank()) {
            null
        } else {
            // Same runtime PageResult<T> type building as doGetPageResult.
            gDefault.fromJson<PageResult<T>>(
                json,
                TypeToken.getParameterized(PageResult::class.java, T::class.java).type
            )
        }
    }

    /**
     * 发送一个POST协程请求,参数封装在Form中
     *
     * @param url url
     * @param params 请求参数
     * @return 请求的结果对象->自定义对象T
     *
     * @see T
     */
    suspend inline fun <reified T> postCustomResultWithForm(
        url: String,
        params: Map<String, Any?>? = null,
    ): T? {
        // Returns null for blank text.
        val json = postJsonResultWithForm(url, params)
        return if (json.isNullOrBlank()) {
            null
        } else {
            // Parses into T's raw class only, like doGetCustomResult.
            gDefault.fromJson(json, T::class.java)
        }
    }

    /**
     * 发送一个POST协程请求,参数封装在Body中
     *
     * @param url url
     * @param params 请求参数
     * @return 请求的结果对象
     */
    suspend fun postJsonResultWithBody(
        url: String,
        params: Map<String, Any?>? = null,
    ): String? {
        val mapParams = params?.toMutableMap() ?: mutableMapOf()
        if (!mapParams.containsKey("uid") && LocalInfo.userId > 0) {
            // Here the uid is the numeric userId, not a string, so the JSON body holds a number.
            // For example, 42 is written as "uid":42.
            mapParams["uid"] = LocalInfo.userId
        }
        // The uid is added before serialization so that it lands inside the JSON body.
        val body = mapParams.toJson().toRequestBody("application/json".toMediaTypeOrNull())
        val headers = getHeaders()
        // The error body is used as a fallback, just as in postJsonResultWithForm.
        return RetrofitManager.defaultService.postSuspendWithBody(url, body, headers)
            .run {
                (body() ?: errorBody())?.string() ?: ""
            }
    }

    /**
     * 发送一个POST协程请求,参数封装在Body中
     *
     * @param url url
     * @param params 请求参数
     * @return 请求的结果对象->BaseResult
     *
     * @see BaseResult
     */
    suspend fun postBaseResultWithBody(
        url: String,
        params: Map<String, Any?>? = null,
    ): BaseResult? {
        // Returns null only for blank text. Parse errors still throw.
        val json = postJsonResultWithBody(url, params)
        return if (json.isNullOrBlank()) {
            null
        } else {
            // Parses with the same Gson instance as every other parser in the class.
            gDefault.fromJson(json, BaseResult::class.java)
        }
    }

    /**
     * 发送一个POST协程请求,参数封装在Body中
     *
     * @param url url
     * @param params 请求参数
     * @return 请求的结果对象->SimpleResult
     *
     * @see SimpleResult
     */
    suspend inline fun <reified T> postSimpleResultWithBody(
        url: String,
        params: Map<String, Any?>? = null,
    ): SimpleResult<T>? {
        // Returns null for blank text.
        val json = postJsonResultWithBody(url, params)
        return if (json.isNullOrBlank()) {
            null
        } else {
            // Runtime SimpleResult<T> type from the reified T, with T's own generic arguments
            // dropped.
            gDefault.fromJson<SimpleResult<T>>(
                json,
                TypeToken.getParameterized(SimpleResult::class.java, T::class.java).type
            )
        }
    }

    /**
     * 发送一个POST协程请求,参数封装在Body中
     *
     * @param url url
     * @param params 请求参数
     * @return 请求的结果对象->PageResult
     *
     * @see PageResult
     */
    suspend inline fun <reified T> postPageResultWithBody(
        url: String,
        params: Map<String, Any?>? = null,
    ): PageResult<T>? {
        // Returns null for blank text.
        val json = postJsonResultWithBody(url, params)
        return if (json.isNullOrBlank()) {
            null
        } else {
            // Runtime PageResult<T> type, with the same raw-class limit on T.
            gDefault.fromJson<PageResult<T>>(
                json,
                TypeToken.getParameterized(PageResult::class.java, T::class.java).type
            )
        }
    }

    /**
     * 发送一个POST协程请求,参数封装在Body中
     *
     * @param url url
     * @param params 请求参数
     * @return 请求的结果对象->自定义对象T
     *
     * @see T
     */
    suspend inline fun <reified T> postCustomResultWithBody(
        url: String,
        params: Map<String, Any?>? = null,
    ): T? {
        // Returns null for blank text.
        val json = postJsonResultWithBody(url, params)
        return if (json.isNullOrBlank()) {
            null
        } else {
            // Parses into T's raw class, so generic arguments inside T are not kept.
            gDefault.fromJson(json, T::class.java)
        }
    }
}
