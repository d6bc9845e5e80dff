/*
 * Holds the settings for one global animation request: its type code, queue, display order, the
 * pages it may show on, and gift and user details. Several values are worked out by getters rather
 * than stored: the gift count, the sender and receiver names and the drop config. Helper checks
 * sort the effect URL by file extension and decide whether a request is a gift drop or repeats
 * another request's gift. Timeouts are measured from startTimestamp, so the caller must set it
 * when queuing.
 */
package com.obvavex.base.components

import com.obvavex.base.model.entity.UserInfoEntity

class AnimationParams {

    /**
     * Type codes are negative constants from -100 to -88; queue, order and drop codes are separate
     * small groups, and droppingLove shares the value -100 with typeGift.
     */
    companion object {

        // 全局礼物
        val typeGift = -100
        // 全局掉落
        val typeDropping = -99;
        // 礼物特效
        val typeEffect = -98;
        // 会员等级
        val typeMemberUpgrade = -97;
        // 全局爱心
        val typeGlobalLove = -96;
        // 全服礼物
        val typeGlobalGift = -95;
        // 音效
        val typeTrackGift = -94;
        // 回球
        val typeMagicBall = -93;
        // 幸运礼物
        val typeLuckGift = -92;
        // 祈福礼物
        val typePrayGift = -91;
        // 全服奖励
        val typeGlobalAward = -90;
        // 接收消息
        val typeReceiveMsg = -89;
        // 开通VIP
        val typeVipOpen = -88;
        // 未定义的类型
        private var totalType = -87

        /**
         * 队列优先级
         */
        // 默认优先级
        const val queueDefault: Int = 0
        // 浮动优先级
        const val queueFloat: Int = 1
        // 无队列优先级
        const val queueNone: Int = 2

        /**
         * 显示优先级
         */
        // 默认显示优先级
        const val orderDefault = 0

        // 独占显示优先级
        const val orderSingle = 1

        // 置顶独占优先级
        const val orderSingleTop = 2
        // 插队优先级
        const val orderFirst = 3

        /**
         * 掉落类型
         */
        // 默认掉落类型
        const val droppingDefault = 0

        // 爱心掉落类型
        const val droppingLove = -100

        // 人像掉落类型
        const val droppingPerson = -101
    }

    /**
     * 动画类型
     */
    var type: Int = typeGift

    /**
     * 队列 0: 普通队列, 1: 浮动队列, 2: 无队列
     */
    var queueNo: Int = queueDefault

    /**
     * 展示顺序优先级    序号大优先级高
     */
    var order: Int = orderDefault

    /**
     * 允许显示的页面
     */
    var allowPageNames: Array<String>? = null

    /**
     * 不允许显示的页面
     */
    var disallowPageNames: Array<String>? = null

    /**
     * 状态监听
     */
    var listener: AnimStatusListener? = null

    /**
     * 插入队列时间戳
     */
    var startTimestamp: Long = 0

    /**
     * 中断当前动画
     */
    var isInterrupt: Boolean = false
    
    /**
     * 队列是否可忽略
     */
    fun isNoneQueue(): Boolean = queueNo == queueNone

    /**
     * 是否超时
     */
    fun isTimeout(): Boolean {
        // 轨迹动画不判断超时
        if (type == typeTrackGift) return false
        // The limit is 20 * 1000 = 20000 ms; if startTimestamp is left at 0, every non-track
        // request counts as timed out.
        return System.currentTimeMillis() - startTimestamp > 20 * 1000
    }

    /**
     * @ 礼物动画相关参数
     */
    var giftInfo: GiftInfo = GiftInfo()

    class GiftInfo {

        /**
         * 礼物昵称   String 是  礼物名称
         */
        var giftName: String =""

        /**
         * 礼物ID 10086 是 礼物ID

         */
        var giftId: Long = 0

        /**
         * 礼物图片 url 是 礼物图片
         */
        var imgUrl: String? = null

        /**
         * 礼物数量： Number 是 礼物数量
         */
        var giftNumber=1
        get() = field.coerceAtLeast(1)

        // Only priceType 1 gives "钻石"; every other value, including the default 0, gives "金币".
        val priceName: String
            get() = if (priceType == 1) "钻石" else "金币"

        /**
         * 礼物价格类型 （ 1：钻石，其他：金币 ）
         */
        var priceType:Int= 0

        /**
         * 礼物价格  Number 是 礼物价格
         */
        var giftPrice: Int = 0

        /**
         * 是否高值礼物  Boolean 是 是否高值礼物
         */
        val isExpensive: Boolean = true

        /**
         * 礼物标识
         */
        var identify:Int = 0

        /**
         * 礼物特效地址
         */
        var effectUrl: String? = null
    }

    /**
     * 用户动画相关参数
     */
    var userInfo: UserInfo = UserInfo()

    /**
     * fromName and toName never read as null or blank: fromUid 42 with no name reads "用户42", which
     * getShowPersonInfo then treats as hidden.
     */
    class UserInfo {

        /**
         * 	赠送用户 ID	Integer	是	123456{赠送方 ID}
         */
        var fromUid: Long = 0

        /**
         * 	赠送礼物用户	String	是	用户昵称
         */
        var fromName: String? = null
        get() = if (field.isNullOrBlank()) "用户$fromUid" else field

        /**
         * 	接收礼物用户	String	是	用户昵称
         */
        var toName: String? = null
        get() = if (field.isNullOrBlank()) "用户$targetId" else field

        /**
         * 	送礼用户头像	String	是	用户头像 url
         */
        var fromAvatar: String? = null

        /**
         * 	送礼用户性别	String	是	0 未知 1 男 2 女
         */
        var fromSex: Int = 0

        /**
         * 	收礼用户 ID	Integer	是	123456{收礼方 ID}
         */
        var targetId: Long = 0

        /**
         * 	收礼用户头像	String	是	用户头像 url
         */
        var toAvatar: String? = null

        /**
         * 	赠送用户信息  VIP啥的
         */
        var fromUser: UserInfoEntity?=null

        /**
         * 是否允许显示个人信息
         */
        fun getShowPersonInfo(): Boolean {
            // 名字为空时 getter 返回的是占位名
            return fromName != "用户$fromUid" && toName != "用户$targetId"
        }
    }


    /**
     * The positional order is animType, totalTime, period, batch, speed, speedRange; resIds and
     * imgUrl are filled in afterwards by getDroppingConfig.
     */
    data class DroppingConfig(
        var animType: Int,
        var totalTime: Long = 3000,
        val period: Long = 300,
        val batch: Int = 3,
        val speed: Int = 500,
        val speedRange: Int = 1000,
        var resIds: List<Int>? = null,
        var imgUrl: String? = null
    )

    /**
     * @desc 掉落参数，一个参数是动画类型，二个是时长，三个间隔，四个批次，五个速度，六个速度变化范围
     */
    var droppingConfig: DroppingConfig? = null
        get() {
            // An explicitly assigned config wins; the fallback is never stored, so each read
            // builds a fresh DroppingConfig.
            if (field != null) return field

            return if (giftInfo.giftId > 0) {
                // identify is not passed here, so on this path resIds stays null and only imgUrl
                // is set.
                getDroppingConfig(giftInfo.giftId.toInt(), giftInfo.imgUrl)
            } else {
                // With no positive gift id, droppingType picks the shape and identify may add one
                // resource id.
                getDroppingConfig(droppingType, giftInfo.imgUrl, giftInfo.identify)
            }
        }

    /**
     * 是否动图
     */
    fun isEffectUrl(): Boolean {
        // True for any non-blank URL, whatever its extension.
        return !giftInfo.effectUrl.isNullOrBlank()
    }

    /**
     * 是否mp4资源
     */
    fun isMp4Effect(): Boolean {
        // Case-insensitive, so "a.MP4" also matches.
        return giftInfo.effectUrl?.endsWith(".mp4", true) == true
    }

    /**
     * 是否svga资源
     */
    fun isSVGAEffect(): Boolean {
        // Both ".svga" and ".svg" match, ignoring case.
        return giftInfo.effectUrl?.endsWith(".svga", true) == true || giftInfo.effectUrl?.endsWith(".svg", true) == true
    }

    /**
     * @是否是礼物掉落
     */
    fun isGiftDrop(): Boolean {
        // With a positive gift id the built-in config has no resIds, so this needs an image URL or
        // an explicitly assigned config with resIds.
        return type == typeGift && giftInfo.giftId > 0
                && giftInfo.effectUrl.isNullOrBlank()
                && (giftInfo.imgUrl.isNullOrBlank().not() || droppingConfig?.resIds.isNullOrEmpty().not())
    }

    /**
     * 是否同一用户.同一礼物
     */
    fun isSameGift(params: AnimationParams): Boolean {

        // Names are compared through their getters, so two blank names with the same ids match as
        // equal placeholders; gift count is not compared.
        return params.userInfo.fromUid == userInfo.fromUid
                && params.userInfo.targetId == userInfo.targetId
                && params.userInfo.fromName == userInfo.fromName
                && params.userInfo.toName == userInfo.toName
                && params.giftInfo.giftId == giftInfo.giftId
    }

    // 临时参数，方便使用
    var extInfo: Map<String, Any>? = null

    var extObj: Any? = null

    /**
     * Read only when droppingConfig is unset and giftId is 0 or less.
     */
    var droppingType: Int = droppingDefault

    /**
     * 普通掉落类型
     */
    fun getDroppingConfig(
        animType: Int,
        imgUrl: String? = null,
        identify: Int = 0
    ): DroppingConfig = when (animType) {
        // The person drop ignores the image: 4000 total, period 250, batch 2, speed 300, range
        // 400.
        droppingPerson -> DroppingConfig(animType, 4000, 250, 2, 300, 400)
        else -> when {
            // With an image: total 5000, period 120, batch 4, speed and range keep defaults 500
            // and 1000; without one, all defaults 3000, 300, 3, 500, 1000 apply.
            !imgUrl.isNullOrBlank() -> DroppingConfig(animType, totalTime = 5000, period = 120, 4)			// 普通掉落
            else -> DroppingConfig(animType)
        }
    }.apply {
        // Copied in every branch, even when null.
        this.imgUrl = imgUrl
        // Only a positive identify is looked up, and only a positive drawable id replaces resIds
        // with a one-item list.
        if (identify > 0) {
            DrawableProvider.getProductDrawableId(identify).let {
                if (it > 0) this.resIds = listOf(it)
            }
        }
    }
}
