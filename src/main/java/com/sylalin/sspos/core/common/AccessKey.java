package com.sylalin.sspos.core.common;

/**
 * 数据访问密钥，对应系统参数表对应“键名称”
 * 也可以理解为一个对象的属性值
 */
public class AccessKey {
    // MARK: - DB_Pos_Track_Param

    public static final String kVipInfo = "vipInfo";

    // 自助-供应商名称
    public static final String SelfPosPrint = "SelfPosPrint";
    // 自助-条码类型
    public static final String SelfPosType = "SelfPosType";
    // 自助-品牌或供应商名称
    public static final String kCompanyName = "companyName";
    // 自助-门店或分店名称
    public static final String kBranchName = "branchName";
    // 自助-门店或分店编号
    public static final String kBranchNo = "branchNo";
    // 自助-是否在小票上打印门店或分店名称
    public static final String kPrintBranchName = "printBranchName";
     // 是否显示商品货号
    public static final String kShowGoodNo = "selfPos_DisplayItemNo";

    // 自助-孕婴-主标题
    public static final String kSelfPosIPMainTitle = "SelfPosIPMainTitle";
    // 自助-孕婴-副标题
    public static final String kSelfPosIPSubTitle = "SelfPosIPSubTitle";
    // 自助-孕婴-自助POS名称
    public static final String kSelfPosIPSelfPos = "SelfPosIPSelfPos";

    // 自助-便利店-主标题
    public static final String kSelfPosZCMainTitle = "SelfPosZCMainTitle";
    // 自助-便利店-副标题
    public static final String kSelfPosZCSubTitle = "SelfPosZCSubTitle";
    // 自助-便利店-自助POS名称
    public static final String kSelfPosZCSelfPos = "SelfPosZCSelfPos";

    // 自助-鲜品-主标题
    public static final String kSelfPosXPMainTitle = "SelfPosXPMainTitle";
    // 自助-鲜品-副标题
    public static final String kSelfPosXPSubTitle = "SelfPosXPSubTitle";
    // 自助-鲜品-自助POS名称
    public static final String kSelfPosXPSelfPos = "SelfPosXPSelfPos";

    // 自助-服装-主标题
    public static final String kSelfPosVCMainTitle = "SelfPosVCMainTitle";
    // 自助-服装-副标题
    public static final String kSelfPosVCSubTitle = "SelfPosVCSubTitle";
    // 自助-服装-自助POS名称
    public static final String kSelfPosVCSelfPos = "SelfPosVCSelfPos";

    // 自助-零钱-主标题
    public static final String kSelfVipLqMainTitle = "SelfPosLQMainTitle";
    // 自助-零钱-副标题
    public static final String kSelfVipLqSubTitle = "SelfPosLQSubTitle";
    // 自助-零钱-自助POS名称
    public static final String kSelfVipLqSelfPos = "SelfPosLQSelfPos";

    // 自助-积分会员-主标题
    public static final String kSelfPosJFMainTitle = "SelfPosJFMainTitle";
    // 自助-积分会员-副标题
    public static final String kSelfPosJFSubTitle = "SelfPosJFSubTitle";
    // 自助-积分会员-自助POS名称
    public static final String kSelfPosJFSelfPos = "SelfPosJFSelfPos";

    // 自助-总部会员-主标题
    public static final String kSelfJfHqMainTitle = "SelfPosHQMainTitle";
    // 自助-总部会员-副标题
    public static final String kSelfJfHqSubTitle = "SelfPosHQSubTitle";
    // 自助-总部会员-自助POS名称
    public static final String kSelfJfHqSelfPos = "SelfPosHQSelfPos";

    // 退货
    public static final String kSelfPosReturnGoods = "SelfPosReturnGoods";

    // 营业员-用户订单上传带营业员, 针对营业员用户订单
    public static final String kSelfPosUpFlowSaleMan = "SelfPosUpFlowSaleMan";
    // 营业员
    public static final String kSelfPosSaleMan = "SelfPosSaleMan";
    // 营业员签到需要的用户
    public static final String kSaleMan = "SaleMan";

    // 手机新会员
    public static String kSelfPosMobNewVip = "SelfPosMobNewVip";
    // 商品会自动降价提示
    public static final String kSelfPosDisQtyPrice = "SelfPosDisQtyPrice";
    // 判断商品编码是关联商品还是父码
    public static final String kSelfPosForRelaItem = "SelfPosForRelaItem";
    // 小票后的几条指令
    public static final String kPrinterInstructions = "printInstructions";
    // 打印鲜品数量计数
    public static String KSelfPosPrintFreshQtyCount = "SelfPosPrintFreshQtyCount";

    // 打印相关

    // 是否打印小票信息
    public static final String kSelfPosXpInfPrint = "SelfPos_xp_info_print";
    // 限定小票信息长度
    public static final String kSelfPosXpInfLen = "SelfPos_xp_info_len";
    // 是否打印小票项目
    public static final String kSelfPosXpItemPrint = "SelfPos_xp_item_print";
    // 限定小票项目长度
    public static final String kSelfPosXpItemLen = "SelfPos_xp_item_len";
    // 是否打印小票数量
    public static final String kSelfPosXpQtyPrint = "SelfPos_xp_qty_print";
    // 限定小票数量长度
    public static final String kSelfPosXpQtyLen = "SelfPos_xp_qty_len";
    // 是否打印小票单价
    public static final String kSelfPosXpPrcPrint = "SelfPos_xp_prc_print";
    // 限定小票单价长度
    public static final String kSelfPosXpPrcLen = "SelfPos_xp_prc_len";
    // 是否打印小票合计
    public static final String kSelfPosXpCntPrint = "SelfPos_xp_cnt_print";
    // 限定小票合计长度
    public static final String kSelfPosXpCntLen = "SelfPos_xp_cnt_len";
    // 限定小票支付长度
    public static final String kSelfPosXpPayLen = "SelfPos_xp_pay_len";
    // 是否打印小票支付
    public static final String kSelfPosXpPayPrint = "SelfPos_xp_pay_print";
    // 是否打印小票支付方式
    public static final String kSelfPosXpPaywayPrint = "SelfPos_xp_payway_print";
    // 限定小票支付方式长度
    public static final String kSelfPosXpPaywayLen = "SelfPos_xp_payway_len";
    // 限定小票打印长度
    public static final String kSelfPosXpPrtLen = "SelfPos_xp_prt_len";

    // 微信
    // 店铺号
    public static final String kWxPayShopId = "wx_pay_shopid";
    // 签名密钥
    public static final String kWxSecretKey = "wx_SecretKey";
    // 秘钥偏移
    public static final String kWxSecretOffset = "wx_SecretOffset";
    // 店铺号-测试
    public static final String kWxPayShopIdTest = "wx_pay_shopid_test";

    // MARK: - DB_Pos_Sys_Param

    public static final String kSERIAL = "SERIAL";

    // 收银员编号（登录收银员，非销售单操作的收银员）
    public static final String kOperID = "operID";
    // 当前流水号对应的收银员姓名
    public static final String kOperName = "operName";
    // 收银员密码
    public static final String kOperPassword = "operPassword";
    // 是否必须输入会员号
    public static final String kMustInputVip = "selfPos_MustInputVip";
    // 当前流水号
    public static final String kBillNo = "billNo";
    // 小票打印次数
    public static final String kPrintCount = "printCount";
    // POS编号
    public static final String kPosID = "posID";
    // 服务端日期
    public static final String kServerFlowNoDate = "serverFlowNoDate";
    // 服务端当前最大单号
    public static final String kServerFlowNoMaxNum = "serverFlowNoMaxNum";
    // 产品版本号
    public static final String kProductVersion = "productVersion";
    // 服务器IP
    public static final String kServerIp = "serverIp";
    // 计算促销标志
    public static final String kCalculatePromotion = "calculatePromotion";
    /**
     * 随机单号
     */
    public static final String kRandomBillNo = "kRandomBillNo";
    /**
     * 商户PID
     */
    public static final String kMCHPID = "kMCHPID";
    /**
     * 服务商PID
     */
    public static final String kISVPID = "kISVPID";

    /**
     * 保存当前登陆的营业员，自助显示营业员和自助输入门店默认营业员
     */
    public  static final  String kLoginSaleMan = "LoginSaleMan";

    /**
     * 记录最后检测设备出错信息
     */
    public static final String kDeviceCheckErrorMessage = "kDeviceCheckErrorMessage";
}
