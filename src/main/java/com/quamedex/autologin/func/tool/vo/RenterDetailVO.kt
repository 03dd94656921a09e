package com.quamedex.autologin.func.tool.vo

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * 租赁详情
 */
data class RenterDetailVO(
    @SerializedName(value = "id")
    val id: String = "",
    //游戏区
    @SerializedName(value = "yxqu")
    var yxqu: String? = null,
    //排名
    @SerializedName(value = "pn")
    val pn: String = "",
    //游戏限制
    @SerializedName(value = "yaoqiu")
    var yaoqiu: String? = null,
    //单号成本
    @SerializedName(value = "pmoney")
    val pmoney: Double = 0.0,
    @SerializedName(value = "p5")
    var p5: Float = 0f,
    @SerializedName(value = "p8")
    var p8: Float = 0f,
    @SerializedName(value = "p10")
    var p10: Float = 0f,
    @SerializedName(value = "p24")
    var p24: Float = 0f,
    @SerializedName(value = "p168")
    var p168: Float = 0f,
    @SerializedName(value = "p720")
    var p720: Float = 0f,
    //租金保证金
    @SerializedName(value = "bzmoney")
    var bzmoney: Double = 0.0,
    //信用值1
    @SerializedName(value = "szq")
    var szq: Int? = null,
    //信用值2
    @SerializedName(value = "hzq")
    var hzq: Int? = null,
    //预定最小值
    @SerializedName(value = "bespeak_min")
    var bespeak_min: String? = null,
    //预定最大值
    @SerializedName(value = "bespeak_max")
    var bespeak_max: String? = null,
    //单位
    @SerializedName(value = "dw")
    var dw: String? = null,
    //通用密码
    @SerializedName(value = "jsm")
    var jsm: String? = null,
    //游戏
    @SerializedName(value = "youxi")
    var youxi: String? = null,
    //在售状态
    @SerializedName(value = "zt")
    var zt: Int = 0,
    //账号类型
    @SerializedName(value = "yx")
    var yx: String? = null,
    //安卓苹果
    @SerializedName(value = "pf")
    var pf: String? = null,
    @SerializedName(value = "dwk")
    var dwk: String? = null,//单位数
    @SerializedName(value = "oms1")
    var oms1: String? = null,
    @SerializedName(value = "oms2")
    var oms2: String? = null,
    @SerializedName(value = "em")
    var em: Float = 0f,
    @SerializedName(value = "rent_baseline")
    var rentBaseline: Int = 0,
    @SerializedName(value = "revoke")
    var revoke: String? = null,
    @SerializedName(value = "qualifying_allow")
    var qualifyingAllow : Int = 0,
    //游戏id
    @SerializedName(value = "gid")
    val gid: String = "",
    @SerializedName(value = "c_rank")
    var cRank: Int? = null,
    @SerializedName(value = "c_recent_rank_txt")
    var cRecentRankText: String? = null,
    @SerializedName(value = "bespeak_allow")
    var bespeak_allow: Int = 0,
    //解封信息
    @SerializedName(value = "sc")
    var sc: String? = null,
    @SerializedName(value = "insure_id")
    var insureId: Int = 0,
    @SerializedName(value = "imgurl")
    var imgurl2: String? = null,
    @SerializedName(value = "game_status")
    var gameStatus: String? = null,//游戏状态
    @SerializedName(value = "game_xdzt")
    var gameXdzt: Int = 0,//游戏状态
    //是否是管家
    @SerializedName(value = "shfs")
    var shfs: String? = null,
    @SerializedName(value = "categoryid")
    var categoryid: Int = 0,//游戏分类
    @SerializedName(value = "game_name")
    var gameName: String? = null,
    @SerializedName(value = "game_zone_name")
    var gameZoneName: String? = null,
    @SerializedName(value = "game_server_name")
    var gameServerName: String? = null,
    @SerializedName(value = "jkx_userdj")
    var jkxUserdj: Int = 0,
    @SerializedName(value = "jkx_mhs")
    var jkxMhs: String? = null,
    @SerializedName(value = "rank_top")
    var rankTop: String? = null,
    @SerializedName(value = "offline")
    var offline: Int = 0,//是否支持无号下单
    @SerializedName(value = "hao_top")
    var haoTop: Int = 0,//是否是置顶号
    @SerializedName(value = "hao_top_id")
    var haoTopId: String? = null,//置顶号id
    @SerializedName(value = "login_mode")
    var loginMode: String? = null,
    @SerializedName(value = "gsid")
    val gsid: Int = 0,
    @SerializedName(value = "pid")
    val pid: Int = 0,

    //距离租赁无中断当前预定时间 不一定就是最新的
    @SerializedName(value = "bespeakLatest")
    var bespeakLatest: String? = null,
    //距离租赁无中断最晚预定时间
    @SerializedName(value = "bespeakMax")
    var bespeakMax: String? = null,

    //租赁无中断夜间开始时间
    @SerializedName(value = "rentNightStart")
    var rentNightStart: Int = 0,
    //租赁无中断夜间小时数
    @SerializedName(value = "rentNightHours")
    var rentNightHours: Int = 0,
    //租赁无中断早晨开始时间
    @SerializedName(value = "rentMorningStart")
    var rentMorningStart: Int = 0,
    //租赁无中断早晨无约租时长
    @SerializedName(value = "rentMorningStartAllow")
    var rentMorningStartAllow: Int = 0,
    //租赁无中断早晨小时数
    @SerializedName(value = "rentMorningHours")
    var rentMorningHours: Int = 0,

    //赠送的等级
    @SerializedName(value = "sale_level")
    var saleLevel: String? = null,

    //是否是黑号
    @SerializedName(value = "black")
    var black: Int = 0,
    //租赁无中断渠道类型
    @SerializedName(value = "buyer_rent_c")
    var buyerRentC: Int = 0,
    //7天纯包无退卖
    @SerializedName(value = "bespeakAllow")
    var bespeakAllow: Int = 0,
    //特权
    @SerializedName(value = "haoZtMap")
    var haoZtMap: String? = null,

    //此操作在详情使用对应行为 2 复制租号 3 申请预订 4 申请纠纷
    @SerializedName(value = "actDetailView")
    var actDetailView: String? = null,

    //是否收藏
    @SerializedName(value = "isCollect")
    var isCollect: Int = 0,
    //分享地址
    @SerializedName(value = "share_url")
    var shareUrl: String?= null,
    //下单预请求再次下单剩余间隔(时间戳格式 秒为单位)
    @SerializedName(value = "dingdanLeftTime")
    var dingdanLeftTime: String?=null,

    //账号详情图列表
    @SerializedName(value = "accountImgArr")
    var accountImgArr: List<String>? = null,

    //商品评论数
    @SerializedName(value = "markCount")
    var markCount: String?=null,

    //打包中不在租赁的时间 0 代表全天都不在租赁 例如示例返回 为 0 3601 表示从00.00 到 次日 01.00 不在租赁 当前已服务6小时
    @SerializedName(value = "notInRentTime")
    var notInRentTime : Int = 0,

    @SerializedName(value = "is_buy_insure")
    var is_buy_insure : String? =null,

    @SerializedName(value = "insure_status")
    var insure_status : String? =null,

    @SerializedName(value = "insure_end_time")
    var insure_end_time : String? =null,

    @SerializedName(value = "zhima_switch")
    var zhima_switch : Int = 0,

    @SerializedName(value = "userOffline")
    var userOffline : Int = 0,

    @SerializedName(value = "discount_type")
    var discount_type : Int = 0,

    @SerializedName(value = "user_vip_level")
    var user_vip_level : Int = 0,

    @SerializedName(value = "discount_value")
    var discount_value : String? =null,

    @SerializedName(value = "coupon_price")
    var couponPrice : Double? = null,

    @SerializedName(value = "ts_deal_type")
    var ts_deal_type : Int = 0,

    @SerializedName(value = "priceMap")
    var priceMap : List<RenderPriceMapVO>? = null,

    //百万营销（百万租 1调剂 2 百万补偿）
    @SerializedName(value = "million_tag")
    private var million_tag : Int = 0,

    @SerializedName(value = "helpActStatus")
    private var helpActStatus : Int = 0,

    @SerializedName(value = "auto_switch")
    var auto_switch : Int = 0,

    @SerializedName(value = "playShare")
    var playShare : Int = 0,

    //快速登陆类型
    @SerializedName(value = "quick_login_switch")
    var quick_login_switch : String? =null,

    //玩家 快速登陆类型 2 不需要检测 1 需要检测 0 隐藏
    @SerializedName(value = "quick_login_switch_by_user")
    var quick_login_switch_by_user : String? =null,

    @SerializedName(value = "playShareUrl")
    var playShareUrl: String? = null,

    @SerializedName(value = "playUserStatus")
    var playUserStatus : Int = 0,


    @SerializedName(value = "game_server_name_new")
    var game_server_name_new : String? =null,

    @SerializedName(value = "haoRentGiveList")
    var haoRentGiveList : ArrayList<RentGiveVO>? = null,

    @SerializedName(value = "questionImg")
    var questionImg : String? =null,

    @SerializedName(value = "app_game_banner")
    var app_game_banner : String? = null,
    //是否拒绝物品
    @SerializedName(value = "isRefuse")
    var isRefuse : Int = 0,

    //快速登陆状态
    @SerializedName(value = "quick_login_status")
    var quick_login_status : String? = null,

    //举报申诉空间字段
    @SerializedName(value = "card_account")
    var cardAccount : String? = null,

    @SerializedName(value = "card_switch")
    var cardSwitch : Int = 0,
    //小额绑卡状态 0 默认 1 待绑卡 2 待审核 3 已绑定 4 驳回
    @SerializedName(value = "card_status")
    var cardStatus : Int = 0,
    @SerializedName(value = "card_id")
    var cardId : String? = null,
    //驳回类型  1 无法登陆游戏，附属手机号码 2 手机号码不属于本人  3 信息未填写完整 4 非认证账号
    @SerializedName(value = "reason_type")
    var reasonType: Int = 0,
    //驳回理由
    @SerializedName(value = "card_reason")
    val cardReason: String = "",
    //举报空间授权成功结果
    @SerializedName(value = "card_info")
    val cardInfo : CardInfo? = null,

    @SerializedName(value = "tips")
    var tips : String? = null,

    @SerializedName(value = "zh")
    var zh : String? =  null,

    @SerializedName(value = "mm")
    var mm : String? = null,

    @SerializedName(value = "discountMoney")
    var discountMoney : Float = 0f,

    var originalPrice: String? = null,


    //快速登陆二维码
    @SerializedName(value = "game_img")
    var quickImageUrl: String? = null,
    //是否成功参与活动
    @SerializedName(value = "shop_order_hb")
    var shop_order_hb: String? = null,
    //再次下单剩余间隔
    @SerializedName(value = "dingdanLeftTime2")
    var dingdanLeftTime2: String? = null,
    //哈豆活动相关
    @SerializedName(value = "shop_hb")
    var shopHbList: ArrayList<RenderShopHbVO>? = null,
    //评论列表
    @SerializedName(value = "markInfoNew")
    var appraiseList: ArrayList<AppraiseVO>? = null,
    //租赁中的订单信息
    @SerializedName(value = "orderInRent")
    var orderInRent: ArrayList<OrderInRent>? = null,
    //评论标签
    @SerializedName(value = "markTag")
    var markTagList: ArrayList<MarkTagVO>? = null,
    //活动标签
    @SerializedName(value = "marking")
    val channelDiscount: IndexChannelDiscountVO? = null,

    var is_quick_login : Int = 0,
    //加速标记
    @SerializedName(value = "speed_flag")
    val speedFlag: Int? = null,

    //快速维护标识
    @SerializedName(value = "quick_maintain_flag")
    var quickMainTainFlag: Int? = null,

    //免费上号时长
    @SerializedName(value = "free_ticket_hour")
    val freeTicketHour:Int? = null,

    @SerializedName(value = "act_return_hb")
    var actReturnHb: ActReturnHbVO? = null,

    @SerializedName(value = "account_tag")
    val accountTag:String? = null,

    @SerializedName(value = "ss_hz_userid")
    val hzUserid:String? = null,

    @SerializedName(value = "is_auth_eq")
    val isAuthEq:Int? = null,
    //拦截订单标识
    @SerializedName(value = "ul_label")
    var ulLabel:String? = null,

    @SerializedName(value = "quick_hao_detail")
    val quickHaoDetail : RentQuickHaoVO? = null,

    //是否回归用户 true 是 false 不是
    @SerializedName(value = "is_regression")
    val isRegression : Boolean? = null,

    //是否CPA渠道 0 或 1
    @SerializedName(value = "is_cpa")
    val isCpa : Int = 0,

    @SerializedName(value = "zh_jkx_zhs")
    val zhJkxZhs : Int? = null,

    @SerializedName(value = "coupon_type")
    var couponType : Int? = 0,//优惠券类型，用于是否使用优惠券显示用  0 不使用 1 使用

    @SerializedName(value = "discount_price")
    var discountPrice : Float = -100f,//优惠价格

    @SerializedName(value = "optimal_price")
    val optimalPrice : Float = -1f,//算法后最优价格

    //追加表都用到的
    val oppt : String? = null,

    //续费卡剩余天数字段
    @SerializedName(alternate = ["remaining_days"], value = "remain_days")
    var cardRemainingDays: String? = null,

    //续费卡节省金额
    @SerializedName(value = "card_save_money")
    var saveMoney: String? = null,

    //续费比例
    @SerializedName(value = "relet_account")
    var xfDiscount : Double = 0.00,

    val hao_attribute_ext_info: HaoAttributeExtInfo? = null,

    //无押罚+大额成就排行
    val search_feedback_item_2: IndexGameFeedbackVO2? = null,
    //无押罚+全局开关置灰状态
    @SerializedName(value = "wwqy_close_zt")
    var wwqyBanZt: Int? = 0,
    //无押罚+全局开关说明文案
    @SerializedName(value = "wu_wei_qi_yue_ban_word")
    var wwqyBanWord: String? = null,
    //无押罚+上号弹窗全局开关字段 0 关闭弹窗 1 开启弹窗
    @SerializedName(value = "wu_wei_qi_yue_ban_switch")
    var wwqyBanDialogMainSwitch: Int? = 0,
    //无押罚+上号弹窗开关
    @SerializedName(value = "wu_wei_qi_yue_ban_order_switch")
    var wwqyBanDialogSwitch: Int? = 0,
    //无押罚+上号弹窗文案
    @SerializedName(value = "wu_wei_qi_yue_ban_order_msg")
    var wwqyBanDialogMsg: String? = null,

    //是否为新版租金风格，1为新版
    var new_rent_style: Int? = 0,

    //游戏信誉分标签
    @SerializedName(value = "game_credit_score_label")
    var gameCreditScoreVO: GameCreditScoreVO? = null,

    //云服游戏是否安卓、iOS账号统一展示
    @SerializedName(value = "game_android_ios_he_ping")
    var gameAndroidIOSMerge: Int? = 0,

    ) : Serializable
