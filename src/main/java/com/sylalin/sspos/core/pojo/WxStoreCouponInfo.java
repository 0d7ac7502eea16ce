package com.sylalin.sspos.core.pojo;

/**
 * Most strings default to empty, but itemtypenames, branchtypes, branchtypesname, name, memo and
 * the rest without an initialiser start null. Check them before splitting the comma lists.
 */
public class WxStoreCouponInfo {
    public String shopid= "";	//微信商城id
    public String branchno= "";	//门店编号
    public long id;	//id
    public long voucherid;	//礼券id
    public String starttime= "";	//礼券有效期开始时间
    public String endtime= "";	//礼券有效期结束时间
    public String operdate= "";	//领取时间
    public String type= "";	//类型
    public String useflag= "";	//是否使用
    public String openid= "";	//领取openid
    public String usedate= "";	//使用时间
    public String useorderno= "";	//使用单号
    public String vouchername= "";	//礼券名称
    public String phoneno= "";	//领取顾客手机号
    public String vipname= "";	//领取顾客名
    public String getorderno= "";	//领取单号
    public String itemtypes= "";	//适用单品子类编号,多个用半角逗号分隔
    public String itemtypenames;	//适用商品子类名称;多个用半角逗号分隔
    public String nvited_openid= "";	//邀请人openid
    public String branchtypes;	//适用门店子类编号,多个用半角逗号分隔
    public String branchtypesname;	//适用门店子类名称;多个用半角逗号分隔
    public String name;        //优惠券名
    public String memo;	//使用方法
    public String itemsingletypes= "";	//保留
    /**
     * Example: fullmoney 100 and discountmoney 10 pairs a 100 threshold with a 10 deduction.
     */
    public double fullmoney;	//满多少
    public double discountmoney;	//抵多少
    public boolean isaccept;	//是否立即自动使用
    public int scorethreshold;	//扣除积分
    public String itemvoucherno;	//任务id
    public String itemselected;	//任务选中商品
    public String effectiveway= "";	//获取方式
    public String card_id= "";	//微信优惠卷ID
    public String itembrandnos;	//适用商品品牌;多个用半角逗号分隔
    public String itembrandnames;	//适用商品品牌名称;多个用半角逗号分隔
    public int limitnum; //限制发行数
    public boolean islimit; //是否限制
    public String limitget;	//限制用户
    public String usedScene;	//使用场景
    //权限分发
    public int accnum;	//权限数量
    public String voucherstarttime;	//领取有效期开始时间
    public String voucherendtime;	//	领取有效期结束时间
    public int effectivedays;	//	有效天数
    public int effectivestartdays;	//	生效开始天数
    public boolean isUsedBranch;	//	 是否限定使用门店
    public boolean isPointExchange;	//	 是否积分兑换
    public int everyDaylimitget;	//	 每天可领取数

}
