package com.quamedex.autologin.func.tool.vo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class OrderSuccessBean implements Serializable {

    public int status;
    public String message;
    @SerializedName("auto_login")
    public int autoLogin;
    @SerializedName("categoryid")
    public String categoryid;
    @SerializedName("hid")
    public int hid;        //游戏区
    @SerializedName("gid")
    public String gid;     //游戏区服id
    @SerializedName("order_no")
    public String order_no;
    @SerializedName("orderId")
    public String orderId;
    @SerializedName("account")
    public int payAccount;
    @SerializedName("is_new")
    public int isNew; //0为旧版 1为新版
    @SerializedName("is_back")
    public int is_back;
    @SerializedName("etimer")
    public String etimer;
    @SerializedName("is_guard")
    public int isGuard; //是否有断线保护0为无1为有
    @SerializedName("stimer")
    public String stimer;

    //登陆方式
    @SerializedName("client_flag")
    public int clientFlag;

    //密码
    @SerializedName("mm")
    public String mm;
    //游戏账号
    @SerializedName("yx")
    public String yx;
    //游戏区
    @SerializedName("zh")
    public String zh;
    //转租时间时间戳
    @SerializedName("type_change")
    public String typeChange;

    //DNF人气 (0或者不显示不显示, 1显示)
    @SerializedName("shfs")
    public int shfs;


    //DNF二次密码
    @SerializedName("dnf_second_pwd")
    public String dnf_second_pwd;


    //收藏店铺状态 -1未收藏 2已收藏
    @SerializedName("isCollect")
    public int isCollect;

    //截止时间(换绑类型)
    @SerializedName("rent_way")
    public int rent_way = 0;

    //小秘书消息提示开关
    @SerializedName("switch")
    public int appealSwitch;

    //小秘书新版:  是否有待申诉的订单(1:有, 其他{0 或 -1}:没有)
    @SerializedName("appeal")
    public int appealStatus;


    @SerializedName("HuabeiType")
    private String huabeiType;
    //微信支付类型 0支付宝 3微信
    private String wxpayType;
    private String game_name;//游戏名字
    @SerializedName("alipay_remind_text")
    public String alipayRemindText;
    @SerializedName("wxpay_remind_text")
    public String wxpayRemindText;
    @SerializedName("alipay_text")
    public String alipayActivityText;
    @SerializedName("jsm")
    public String jsm;
    private int hao_ready_wait_ms;
    @SerializedName("scene_id")
    public String sceneId;
    private String server_name;
    @SerializedName("ysf_remind_text")
    public String ysfRemindText;
    private String img_url;
    private String need_pay_money;
    private String add_message;
    private String id;
    private String pn;
    private String alipayType;
    private String ysfType;
    @SerializedName("tips")
    public String tips;
    private String zone_name;
    private String pay_source;        //支付宝
    @SerializedName("dead_line")
    public int dead_line;
    private double pmoney;//金额
    private int helper_pre_wait_ms; //助手开始做号前的预期等待时间
    @SerializedName("wxpay_text")
    public String wxpayActivityText;

    public String mOrderBzMoney;//保证金
    public String mOrderRentMoney;//租金


    @SerializedName("unlockCode")
    public String unlockCode;//轮到我入口解锁码

    @SerializedName("total_order_amt")
    public String total_order_amt;

    //获赠广播
    @SerializedName("getHongBaoMoney")
    public String getHongBaoMoney;
    @SerializedName("getHongBaoNum")
    public int getHongBaoNum = 0;

    //是否转区(0表示不转区1表示转区)
    @SerializedName("")
    public String is_zhuanzu;

    @SerializedName("isLuckyTaste")
    public int isLuckyTaste;

    @SerializedName("allowRefund")
    public int allowRefund;

    @SerializedName("helper_tips")
    public int assistSwitch;

    public int wxpay_scene;
    public String dingdanRentGive;

    public int getJump_pcenter_recharge() {
        return jump_pcenter_recharge;
    }

    public void setJump_pcenter_recharge(int jump_pcenter_recharge) {
        this.jump_pcenter_recharge = jump_pcenter_recharge;
    }

    private int jump_pcenter_recharge;         //是否需要跳转个人中心充值界面 0不需要跳转 1需要跳转

    //调用阿里修改凭证
    public int modify_authname;

    public String getPn() {
        return pn;
    }

    public void setPn(String pn) {
        this.pn = pn;
    }

    public String getHuabeiType() {
        return huabeiType;
    }

    public void setHuabeiType(String huabeiType) {
        this.huabeiType = huabeiType;
    }

    public String getGame_name() {
        return game_name;
    }

    public void setGame_name(String game_name) {
        this.game_name = game_name;
    }

    public String getZone_name() {
        return zone_name;
    }

    public void setZone_name(String zone_name) {
        this.zone_name = zone_name;
    }

    public String getNeed_pay_money() {
        return need_pay_money;
    }

    public void setNeed_pay_money(String need_pay_money) {
        this.need_pay_money = need_pay_money;
    }

    public String getImg_url() {
        return img_url;
    }

    public void setImg_url(String img_url) {
        this.img_url = img_url;
    }

    public String getAdd_message() {
        return add_message;
    }

    public void setAdd_message(String add_message) {
        this.add_message = add_message;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getHao_ready_wait_ms() {
        return hao_ready_wait_ms;
    }

    public void setHao_ready_wait_ms(int hao_ready_wait_ms) {
        this.hao_ready_wait_ms = hao_ready_wait_ms;
    }

    public String getServer_name() {
        return server_name;
    }

    public void setServer_name(String server_name) {
        this.server_name = server_name;
    }

    public String getPay_source() {
        return pay_source;
    }

    public void setPay_source(String pay_source) {
        this.pay_source = pay_source;
    }

    public double getPmoney() {
        return pmoney;
    }

    public void setPmoney(double pmoney) {
        this.pmoney = pmoney;
    }

    public double getMin_money() {
        return min_money;
    }

    public void setMin_money(int min_money) {
        this.min_money = min_money;
    }

    public int getHelper_pre_wait_ms() {
        return helper_pre_wait_ms;
    }

    public void setHelper_pre_wait_ms(int helper_pre_wait_ms) {
        this.helper_pre_wait_ms = helper_pre_wait_ms;
    }

    private double min_money;  //最低充值
    @SerializedName("rentHours")
    public int rentHours;      //订单总时间

    public String getAlipayType() {
        return alipayType;
    }

    public void setAlipayType(String alipayType) {
        this.alipayType = alipayType;
    }

    public String getYsfType() {
        return ysfType;
    }

    public void setYsfType(String ysfType) {
        this.ysfType = ysfType;
    }

    public String getWxpayType() {
        return wxpayType;
    }

    public void setWxpayType(String wxpayType) {
        this.wxpayType = wxpayType;
    }

    @SerializedName("ysf_text")
    public String ysfActivityText;


    //开启快速登陆
    @SerializedName("quick_login_cloud")
    public int quick_login_cloud = 0;


    @SerializedName("pay_line")
    public double pay_line = 0.0;    //新冲即享

    @SerializedName("remote_qq")
    public String remote_qq; //远程协助qq

    @SerializedName("prepare_id")
    public String prepare_id;    //极速匹配 匹配订单id

    @SerializedName("pay_method")
    public String payMethod;
}
