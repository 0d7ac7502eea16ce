package com.sylalin.sspos.core.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the database with a null cursor factory. The name and version come from the caller, and a
 * version higher than the stored one makes SQLiteOpenHelper call onUpgrade.
 */
public class DbDaoOpenHelper extends SQLiteOpenHelper
{
    /**
     * Package-private, so only classes in this package can construct the helper.
     */
    DbDaoOpenHelper(Context context, String name, int version)
    {
        super(context, name, null, version);
    }

    /**
     * Runs when the database file has no schema yet; all the work is in createTable.
     */
    @Override
    public void onCreate(SQLiteDatabase db)
    {
        createTable(db);
    }

    /**
     * Upgrades re-run the whole creation path instead of per-version migration steps. Existing
     * tables are skipped by "if not exists", and the column checks inside createTable add listed
     * columns the stored tables lack. Dropped, renamed or retyped columns are not handled by this
     * path. Example: an older database whose t_rm_payflow lacks platform_flag gets that column
     * from checkString1 during this call, and its existing rows hold NULL in it.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        onCreate(db);
    }

    /**
     * Public and synchronized on this helper, so it can be called directly with an open database
     * as well as from onCreate and onUpgrade, and two callers on the same helper do not
     * interleave. No transaction is opened here; when reached from onCreate or onUpgrade,
     * SQLiteOpenHelper already holds one. Inside each createTable method, create statements must
     * come before column checks. checkColumnExist reports false for a table that does not exist,
     * and the alter table would then fail. An uncaught exception in any step stops the steps after
     * it.
     */
    public synchronized void createTable(SQLiteDatabase db)
    {
        //系统参数表(存放从服务器获取的参数)
        createTableSysParam(db);

        //支付方式表
        createTablePayment(db);

        //電子付款表
        createTableMobilePayParam(db);

        //销售流水表
        createTableSaleFlow(db);

        //支付流水表
        createTablePayFlow(db);

        //跟踪使用的商品信息表
        createTableItemInfo(db);

        //离线单据结算主表
        createTableCheckoutMaster(db);

        //催款异常单
        createTableExceptionBill(db);

        //离线赠品流水表
        createTableGift(db);

        //离线赠品流水表(网上催款)
        createTableGiftException(db);

        //离线赠品流水表(抽奖)
        createTablePRandInfo(db, "t_rm_promrn_info");

        //离线赠品流水表(抽奖)(网上催款)
        createTablePRandInfo(db, "t_rm_promrn_info_exception");

        //资料组别表
        create_t_bd_item_class(db);
    }

    /**
     * Shared by the draw-gift table and its exception copy, so both are created with the same
     * columns. The table name is joined into the SQL text rather than bound, so it must be a fixed
     * identifier chosen by code, as the two calls in createTable are.
     */
    private void createTablePRandInfo(SQLiteDatabase db, String tableName)
    {
        // Has no primary key, so repeated rows for the same flow_no and row_id are accepted.
        // SQLite gives the decimal column NUMERIC affinity and does not enforce the declared
        // precision.
        db.execSQL("create table if not exists " + tableName + "(" +
                "flow_no         varchar(64), " +//销售单号
                "plan_no         varchar(64), " +//赠送计划号
                "row_id          integer, " +//赠品行号
                "range_flag      varchar(64), " +//赠送范围
                "item_no         varchar(64), " +//商品内码
                "specAmt         decimal(12,4) " +//赠品满足金额
                ")");
    }

    /**
     * Item-group table keyed by item_clsno. A plain insert of an existing code fails on the
     * primary key, unless the insert uses a conflict clause such as "or replace".
     */
    private void create_t_bd_item_class(SQLiteDatabase db)
    {
        db.execSQL("create table if not exists t_bd_item_class(" +
                "item_clsno  varchar(20), " +//组别代码
                "item_clsname varchar(32), " +//组别名称
                "cls_parent varchar(20), " +//上级组别编号
                "item_clspic varchar(50), " +//组别图片，服务器图片名称
                "primary key(item_clsno)" +
                ")");
        // A table created before item_clspic was in the create statement is kept unchanged by "if
        // not exists", so the column is added here. On a new database the create already includes
        // it, and this check finds it and skips the alter.
        if (!checkColumnExist(db, "t_bd_item_class", "item_clspic"))
        {
            // The added column goes at the end of the table, and rows already present hold NULL in
            // it.
            db.execSQL("alter table t_bd_item_class add column item_clspic varchar(50)");
        }
    }

    /**
     * Uses the same column list as t_rm_gift. Neither gift table has a column check, so a column
     * added to one of these create statements reaches existing databases only through a matching
     * alter table.
     */
    private void createTableGiftException(SQLiteDatabase db)
    {
        db.execSQL("create table if not exists t_rm_gift_exception(" +
                "flow_no         varchar(64), " +//销售单号
                "plan_no         varchar(64), " +//赠送计划号
                "Type            varchar(20), " +//赠品类型<赠饮，积分>
                "TypeName        varchar(64), " +//赠品类型
                "Value           decimal(12,4), " +//赠品价值
                "begin_date      varchar(32), " +//开始日期
                "end_date        varchar(32), " +//结束日期
                "Qty             decimal(12,4), " +//赠送数量
                "Base_Qty        decimal(12,4), " +//基准数量
                "RuleNo          varchar(64), " +//赠品码
                "Giftcert_no     varchar(64), " +//电子券代码
                "ConsumeRange    varchar(64), " +//适用范围
                "Rule            varchar(64) " +//赠品规则
                ")");
    }

    /**
     * Gift lines per sale bill and gift plan. With no primary key, one bill can hold several gift
     * rows, including identical ones.
     */
    private void createTableGift(SQLiteDatabase db)
    {
        db.execSQL("create table if not exists t_rm_gift(" +
                "flow_no         varchar(64), " +//销售单号
                "plan_no         varchar(64), " +//赠送计划号
                "Type            varchar(20), " +//赠品类型<赠饮，积分>
                "TypeName        varchar(64), " +//赠品类型
                "Value           decimal(12,4), " +//赠品价值
                "begin_date      varchar(32), " +//开始日期
                "end_date        varchar(32), " +//结束日期
                "Qty             decimal(12,4), " +//赠送数量
                "Base_Qty        decimal(12,4), " +//基准数量
                "RuleNo          varchar(64), " +//赠品码
                "Giftcert_no     varchar(64), " +//电子券代码
                "ConsumeRange    varchar(64), " +//适用范围
                "Rule            varchar(64) " +//赠品规则
                ")");
    }

    /**
     * Key-value store for system parameters, with one row per key.
     */
    private void createTableSysParam(SQLiteDatabase db)
    {
        // key is bracket-quoted because KEY is an SQL keyword. The primary key makes a second
        // plain insert for the same key fail, so changing a value needs an update or
        // insert-or-replace.
        db.execSQL("create table if not exists t_sys_system " +
                "([key] varchar(64), " +
                "value varchar(255), " +
                "primary key([key])" +
                ")");
    }

    private void createTablePayment(SQLiteDatabase db)
    {
        // Brackets quote identifiers in SQLite, so [pay_way] here and pay_way in the primary key
        // clause name the same column. Rows are unique per pay_way.
        db.execSQL("create table if not exists t_bd_payment(" +
                "[pay_way] [varchar](8)," +
                "[pay_flag] [char](1)," +
                "[pay_name] [varchar](20)," +
                "[rate] [numeric](10, 4)," +
                "[default_amt] [numeric](10, 4)," +
                "[pay_memo] [varchar](255)," +
                "[is_shc] [integer]," +
                "[other_flag] [varchar](3), " +
                "primary key(pay_way)" +
                ")");
    }

    /**
     * One row per Code. P1 to P9 are generic value slots, and nothing in this class fixes their
     * meaning. P2 to P9 are declared text, so values of any length fit.
     */
    private void createTableMobilePayParam(SQLiteDatabase db)
    {
        db.execSQL("create table if not exists t_bd_payment_param(" +
                "Code        varchar(16), " +
                "P1        varchar(16), " +
                "P2        text, " +
                "P3        text, " +
                "P4        text, " +
                "P5        text, " +
                "P6        text, " +
                "P7        text, " +
                "P8        text, " +
                "P9        text, " +
                "primary key(Code)" +
                ")");
    }

    /**
     * Creates the sale-line table and its _backup and _exception copies with one column list, then
     * runs the column checks that bring existing copies of all three up to that list. The three
     * create statements and the check calls must change together, or the tables end up with
     * different shapes.
     */
    private void createTableSaleFlow(SQLiteDatabase db)
    {
        // com_no is an INTEGER PRIMARY KEY AUTOINCREMENT, which SQLite makes an alias for the
        // rowid. It is assigned when an insert omits it and is not reused after deletes. SQLite
        // does not enforce the varchar and decimal sizes declared for the other columns.
        db.execSQL("create table if not exists t_rm_saleflow (" +
                "com_no                integer primary key autoincrement, " +
                " flow_id                integer, " +//流水号
                "flow_no                varchar(64), " +//销售单号
                "branch_no              varchar(16), " +//机构编号
                "item_no                varchar(64), " +//商品代码
                "item_name              varchar(100), " +//商品名称
                "source_price           decimal(12, 4), " +//商品原始单价
                "sale_price             decimal(12, 4), " +//商品实际单价
                "sale_qnty              decimal(12, 4), " +//商品数量
                "re_qty                 decimal(12, 4), " +//已退数量
                "already_re_qty         decimal(12, 4), " +//本次退货数量
                "sale_money             decimal(12, 4), " +//商品实际金额
                "sell_way               varchar(8), " +//销售方式
                "oper_id                varchar(8), " +//销售员工工号
                "sale_man               varchar(16), " +//促销员工工号
                "counter_no             varchar(16), " +//收银机号
                "oper_date              varchar(32), " +//销售时间
                "posid                  varchar(8), " +//机号
                "shift_no               varchar(16), " +//班次
                "spec_flag              varchar(8), " +//特价标志
                "isFreshCodeFrag        varchar(8), " +//是否为根据插入鲜食称码拆分出的一码
                "is_saleprice           varchar(8), " +//是否标价
                "spec_sheet_no          varchar(64), " +//商品特价单号
                "pref_amt               decimal(12, 4), " +//特价优惠金额
                "voucher_no             varchar(64), " +//会员卡号/购物券号码整单时的金额和电子券号码整单时要保存
                "pr_spec_sheet_no       varchar(64), " +//促销特价编号
                "pr_spec_pref_amt       decimal(12, 4), " +//促销特价优惠金额
                "ot_spec_sheet_no       varchar(64), " +//其他促销特价单号
                "ot_spec_pref_amt       decimal(12, 4), " +//其他促销特价优惠金额
                "item_no_Fresh          varchar(64), " +//插入鲜食称码对应商品代码
                "memo                   varchar(255), " +//备注：赠品或其他说明
                "combine_sta            varchar(8), " +//组合或搭配商的属性("0"-正常商品,"1"-组合商品,"2"-组合商品明细,"3"-搭配商品,"4"-搭配商品明细,)
                "unit_no                varchar(8), " +//商品单位
                "sup_no                 varchar(8), " +//供应商
                "sale_min_price         decimal(12, 4), " +//最小售价
                "change_price           char(1), " +//是否可以改价 0否 1是
                "enable_discount        char(1), " +//是否享受会员折扣 0否 1是
                "item_pricetype         integer, " +//是否有限价证
                "item_clsno             varchar(16), " +//拍卖类型为2时代表纸品二维码的类型
                "item_brand             varchar(16), " +//拍卖类型为2时代表纸品二维码的类型
                "flowno_rand            varchar(64) ,  " +//随机数
                "vip_acc_flag           varchar(8), " +//vip是否可以享受积分
                "item_sup_flag          varchar(8), " +//积分累计标志
                "sup_ly_rate            decimal(12, 4), " +//积分累计标志
                "item_sale_price        decimal(12, 4), " +//实际售价
                "item_price             decimal(12, 4), " +//原售价
                "input_price            decimal(12, 4), " +//商品执行价
                "vip_acc_num            decimal(12, 4), " +//累积比例
                "item_ys_flag           varchar(8),  " +//压计数标志
                "item_subno           varchar(64),  " +//捡货商品ID
                "stock_qty              decimal(12, 4), " +//库存数量 添加字段用于重量秤连续销售导致库存不足时保存商品当前库存数量
                "item_stock             integer, " +//保存商品当前是否控制库存
                "item_spec_num1         decimal(12, 4)" +//商品特殊属性1
                ")");
        // Same columns as t_rm_saleflow. A new column needs adding here, in
        // t_rm_saleflow_exception and as a check call below.
        db.execSQL("create table if not exists t_rm_saleflow_backup (" +
                "com_no                integer primary key autoincrement, " +
                " flow_id                integer, " +//流水号
                "flow_no                varchar(64), " +//销售单号
                "branch_no              varchar(16), " +//机构编号
                "item_no                varchar(64), " +//商品代码
                "item_name              varchar(100), " +//商品名称
                "source_price           decimal(12, 4), " +//商品原始单价
                "sale_price             decimal(12, 4), " +//商品实际单价
                "sale_qnty              decimal(12, 4), " +//商品数量
                "re_qty                 decimal(12, 4), " +//已退数量
                "already_re_qty         decimal(12, 4), " +//本次退货数量
                "sale_money             decimal(12, 4), " +//商品实际金额
                "sell_way               varchar(8), " +//销售方式
                "oper_id                varchar(8), " +//销售员工工号
                "sale_man               varchar(16), " +//促销员工工号
                "counter_no             varchar(16), " +//收银机号
                "oper_date              varchar(32), " +//销售时间
                "posid                  varchar(8), " +//机号
                "shift_no               varchar(16), " +//班次
                "spec_flag              varchar(8), " +//特价标志
                "isFreshCodeFrag        varchar(8), " +//是否为根据插入鲜食称码拆分出的一码
                "is_saleprice           varchar(8), " +//是否标价
                "spec_sheet_no          varchar(64), " +//商品特价单号
                "pref_amt               decimal(12, 4), " +//特价优惠金额
                "voucher_no             varchar(64), " +//会员卡号/购物券号码整单时的金额和电子券号码整单时要保存
                "pr_spec_sheet_no       varchar(64), " +//促销特价编号
                "pr_spec_pref_amt       decimal(12, 4), " +//促销特价优惠金额
                "ot_spec_sheet_no       varchar(64), " +//其他促销特价单号
                "ot_spec_pref_amt       decimal(12, 4), " +//其他促销特价优惠金额
                "item_no_Fresh          varchar(64), " +//插入鲜食称码对应商品代码
                "memo                   varchar(255), " +//备注：赠品或其他说明
                "combine_sta            varchar(8), " +//组合或搭配商的属性("0"-正常商品,"1"-组合商品,"2"-组合商品明细,"3"-搭配商品,"4"-搭配商品明细,)
                "unit_no                varchar(8), " +//商品单位
                "sup_no                 varchar(8), " +//供应商
                "sale_min_price         decimal(12, 4), " +//最小售价
                "change_price           char(1), " +//是否可以改价 0否 1是
                "enable_discount        char(1), " +//是否享受会员折扣 0否 1是
                "item_pricetype         integer, " +//是否有限价证
                "item_clsno             varchar(16), " +//拍卖类型为2时代表纸品二维码的类型
                "item_brand             varchar(16), " +//拍卖类型为2时代表纸品二维码的类型
                "flowno_rand            varchar(64) ,  " +//随机数
                "vip_acc_flag           varchar(8), " +//vip是否可以享受积分
                "item_sup_flag          varchar(8), " +//积分累计标志
                "sup_ly_rate            decimal(12, 4), " +//积分累计标志
                "item_sale_price        decimal(12, 4), " +//实际售价
                "item_price             decimal(12, 4), " +//原售价
                "input_price            decimal(12, 4), " +//商品执行价
                "vip_acc_num            decimal(12, 4), " +//累积比例
                "item_ys_flag           varchar(8),  " +//压计数标志
                "item_subno           varchar(64),  " +//捡货商品ID
                "stock_qty              decimal(12, 4), " +//库存数量 添加字段用于重量秤连续销售导致库存不足时保存商品当前库存数量
                "item_stock             integer, " +//保存商品当前是否控制库存
                "item_spec_num1         decimal(12, 4)" +//商品特殊属性1
                ")");

        // Third copy of the sale-line layout. Each of the three tables keeps its own com_no
        // sequence, so equal com_no values in two tables need not refer to the same line.
        db.execSQL("create table if not exists t_rm_saleflow_exception (" +
                "com_no                integer primary key autoincrement, " +
                " flow_id                integer, " +//流水号
                "flow_no                varchar(64), " +//销售单号
                "branch_no              varchar(16), " +//机构编号
                "item_no                varchar(64), " +//商品代码
                "item_name              varchar(100), " +//商品名称
                "source_price           decimal(12, 4), " +//商品原始单价
                "sale_price             decimal(12, 4), " +//商品实际单价
                "sale_qnty              decimal(12, 4), " +//商品数量
                "re_qty                 decimal(12, 4), " +//已退数量
                "already_re_qty         decimal(12, 4), " +//本次退货数量
                "sale_money             decimal(12, 4), " +//商品实际金额
                "sell_way               varchar(8), " +//销售方式
                "oper_id                varchar(8), " +//销售员工工号
                "sale_man               varchar(16), " +//促销员工工号
                "counter_no             varchar(16), " +//收银机号
                "oper_date              varchar(32), " +//销售时间
                "posid                  varchar(8), " +//机号
                "shift_no               varchar(16), " +//班次
                "spec_flag              varchar(8), " +//特价标志
                "isFreshCodeFrag        varchar(8), " +//是否为根据插入鲜食称码拆分出的一码
                "is_saleprice           varchar(8), " +//是否标价
                "spec_sheet_no          varchar(64), " +//商品特价单号
                "pref_amt               decimal(12, 4), " +//特价优惠金额
                "voucher_no             varchar(64), " +//会员卡号/购物券号码整单时的金额和电子券号码整单时要保存
                "pr_spec_sheet_no       varchar(64), " +//促销特价编号
                "pr_spec_pref_amt       decimal(12, 4), " +//促销特价优惠金额
                "ot_spec_sheet_no       varchar(64), " +//其他促销特价单号
                "ot_spec_pref_amt       decimal(12, 4), " +//其他促销特价优惠金额
                "item_no_Fresh          varchar(64), " +//插入鲜食称码对应商品代码
                "memo                   varchar(255), " +//备注：赠品或其他说明
                "combine_sta            varchar(8), " +//组合或搭配商的属性("0"-正常商品,"1"-组合商品,"2"-组合商品明细,"3"-搭配商品,"4"-搭配商品明细,)
                "unit_no                varchar(8), " +//商品单位
                "sup_no                 varchar(8), " +//供应商
                "sale_min_price         decimal(12, 4), " +//最小售价
                "change_price           char(1), " +//是否可以改价 0否 1是
                "enable_discount        char(1), " +//是否享受会员折扣 0否 1是
                "item_pricetype         integer, " +//是否有限价证
                "item_clsno             varchar(16), " +//拍卖类型为2时代表纸品二维码的类型
                "item_brand             varchar(16), " +//拍卖类型为2时代表纸品二维码的类型
                "flowno_rand            varchar(64) ,  " +//随机数
                "vip_acc_flag           varchar(8), " +//vip是否可以享受积分
                "item_sup_flag          varchar(8), " +//积分累计标志
                "sup_ly_rate            decimal(12, 4), " +//积分累计标志
                "item_sale_price        decimal(12, 4), " +//实际售价
                "item_price             decimal(12, 4), " +//原售价
                "input_price            decimal(12, 4), " +//商品执行价
                "vip_acc_num            decimal(12, 4), " +//累积比例
                "item_ys_flag           varchar(8),  " +//压计数标志
                "item_subno           varchar(64),  " +//捡货商品ID
                "stock_qty              decimal(12, 4), " +//库存数量 添加字段用于重量秤连续销售导致库存不足时保存商品当前库存数量
                "item_stock             integer, " +//保存商品当前是否控制库存
                "item_spec_num1         decimal(12, 4)" +//商品特殊属性1
                ")");

        // Each call adds one column to whichever of the three sale-line tables lacks it. The
        // helper used must match the declared type: checkString for varchar(n), checkDouble for
        // decimal(12, 4), checkInt for integer. A column that is in the create statements but not
        // in this list is never added to a table that already exists.
        checkInt(db, "item_pricetype");//是否有限价证
        checkString(db, "item_clsno", 16);//拍卖类型为2时代表纸品二维码的类型
        checkString(db, "item_brand", 16);//拍卖类型为2时代表纸品二维码的类型
        checkString(db, "vip_acc_flag", 8);//vip是否可以享受积分
        checkString(db, "item_sup_flag", 8);//积分累计标志
        checkString(db, "item_ys_flag", 8);//压计数标志
        checkString(db, "item_subno", 64);//捡货商品ID
        checkString(db, "flowno_rand", 64);//随机数
        checkString(db, "sup_no", 8);//供应商
        checkDouble(db, "sup_ly_rate");//积分累计标志
        checkDouble(db, "item_sale_price");//实际售价
        checkDouble(db, "item_price");//原售价
        checkDouble(db, "vip_acc_num");//累积比例
        checkDouble(db, "input_price");//商品执行价
        checkDouble(db, "stock_qty");//库存数量
        checkInt(db, "item_stock");//保存商品当前是否控制库存
        checkDouble(db, "item_spec_num1");//商品特殊属性1
    }

    /**
     * Checks the three sale-line tables one by one, so a database where only one table lacks the
     * column gets just that alter table. Example: checkString(db, "item_subno", 64) on a database
     * whose backup table alone lacks item_subno runs only "alter table t_rm_saleflow_backup add
     * column item_subno  varchar(64)". There is no catch here, so a failing alter propagates
     * through createTableSaleFlow and stops the rest of createTable.
     */
    private void checkString(SQLiteDatabase db, String field, int len)
    {
        if (!checkColumnExist(db, "t_rm_saleflow", field))
        {
            // field and len are joined into the SQL, so only fixed column names from code belong
            // here. Old rows get NULL for the new column because no default is given.
            String sql = "alter table t_rm_saleflow add column " + field + " varchar(" + len + ")";
            db.execSQL(sql);
        }

        if (!checkColumnExist(db, "t_rm_saleflow_backup", field))
        {
            String sql = "alter table t_rm_saleflow_backup add column " + field + "  varchar(" + len + ")";
            db.execSQL(sql);
        }

        if (!checkColumnExist(db, "t_rm_saleflow_exception", field))
        {
            String sql = "alter table t_rm_saleflow_exception add column " + field + "  varchar(" + len + ")";
            db.execSQL(sql);
        }
    }

    /**
     * Same three-table pattern as checkString, using decimal(12, 4), the type the create
     * statements use for amounts and quantities. Rows that already existed read NULL, not 0, for
     * the added column.
     */
    private void checkDouble(SQLiteDatabase db, String field)
    {
        if (!checkColumnExist(db, "t_rm_saleflow", field))
        {
            String sql = "alter table t_rm_saleflow add column " + field + " decimal(12, 4)";
            db.execSQL(sql);
        }

        if (!checkColumnExist(db, "t_rm_saleflow_backup", field))
        {
            String sql = "alter table t_rm_saleflow_backup add column " + field + "  decimal(12, 4)";
            db.execSQL(sql);
        }

        if (!checkColumnExist(db, "t_rm_saleflow_exception", field))
        {
            String sql = "alter table t_rm_saleflow_exception add column " + field + "  decimal(12, 4)";
            db.execSQL(sql);
        }
    }

    /**
     * Same pattern with INTEGER. SQLite matches type names case-insensitively, so this gives the
     * same integer affinity as the lowercase "integer" in the create statements.
     */
    private void checkInt(SQLiteDatabase db, String field)
    {
        if (!checkColumnExist(db, "t_rm_saleflow", field))
        {
            String sql = "alter table t_rm_saleflow add column " + field + " INTEGER";
            db.execSQL(sql);
        }

        if (!checkColumnExist(db, "t_rm_saleflow_backup", field))
        {
            String sql = "alter table t_rm_saleflow_backup add column " + field + "  INTEGER";
            db.execSQL(sql);
        }

        if (!checkColumnExist(db, "t_rm_saleflow_exception", field))
        {
            String sql = "alter table t_rm_saleflow_exception add column " + field + "  INTEGER";
            db.execSQL(sql);
        }
    }

    /**
     * Creates the payment-line table and its _backup and _exception copies with one column list.
     * The checkString1 and checkDouble1 calls then add any listed column that existing copies
     * lack.
     */
    private void createTablePayFlow(SQLiteDatabase db)
    {
        // com_no autoincrements separately in each of the three tables. The char(1) flag columns
        // have no default, so a row holds NULL in them unless the insert sets a value.
        db.execSQL("create table if not exists t_rm_payflow (" +
                "com_no                integer primary key autoincrement, " +//id
                " flow_no                varchar(20), " +//销售单号
                "flow_id               integer, " +//流水号
                "branch_no             varchar(10), " +//门店编号
                "sale_amount           decimal(12, 4), " +//销售金额（单据总金额）
                "pay_way               varchar(10), " +//支付编号
                "sell_way              varchar(10), " +//销售方式
                "card_no               varchar(20), " +//储值卡号
                "vip_no                varchar(20), " +//会员卡号
                "coin_no               varchar(10), " +//币别编号
                "coin_rate             decimal(12, 4), " +//币别汇率
                "pay_amount            decimal(12, 4), " +//付款金额
                "oper_date             varchar(20), " +//支付时间
                "oper_id               varchar(20), " +//操作员工编号
                "counter_no            varchar(10), " +//收银机号
                "sale_man              varchar(10), " +//销售员工编号
                "memo                  varchar(255), " +//备注：赠品或其他说明
                "voucher_no            varchar(60), " +//电子券代码
                "remote_flag           char(1), " +//远程付款 0否 1是
                "exchange_flag         char(1), " +//远程付款退货 0否 1是
                "shift_no              varchar(20), " +//班次编号
                "com_flag              char(1), " +//通讯标志 0未通讯 1已通讯
                "posid                 varchar(10), " +//机号
                "uptime                varchar(20), " +//上传时间
                "TradeTime             varchar(20), " +//微信 支付宝付款交易时间 或者 储值卡 充值交易时间
                "shopid                varchar(20), " +//门店编号；和branch_no的取值一样
                "flowno_rand           varchar(64) ,  " +//随机数
                "rechargeAmount        decimal(12, 4), " +//（少付金额）充值金额（积分兑换金额）
                "rebateAmount          decimal(12, 4) ," +//（多付金额）返利金额
                "sxp_trade_no          varchar(64) ," +//盛信普交易订单号
                "jy_trade_no           varchar(64) ," +//吉盈控交易订单号
                "sh_trade_no           varchar(64) ," +//上海银联跟踪码
                "gift_type_id          varchar(4) ," +//赠品类型
                "buyer_user_id         varchar(64) ," +//微信付款时微信生成的买家唯一标识。
                "operateOrderNo        varchar(64) ," +//微信小票交易码，商家业务侧满审单码
                "refundOrderNo        varchar(64) ," +//支付宝付款时支付宝生成的买家唯一账号
                "voucherid        varchar(64) ," +//支付宝退货时生成的退货凭证号
                "specsav_id        varchar(64) ," +//分销公司的索引
                "platform_flag        varchar(4)" +//分销公司的索引
                ")");

        // Copy of the t_rm_payflow column list. A change here must also go into the other two
        // create statements and, for existing databases, into the check list below.
        db.execSQL("create table if not exists t_rm_payflow_backup (" +
                "com_no                integer primary key autoincrement, " +//id
                " flow_no                varchar(20), " +//销售单号
                "flow_id               integer, " +//流水号
                "branch_no             varchar(10), " +//门店编号
                "sale_amount           decimal(12, 4), " +//销售金额（单据总金额）
                "pay_way               varchar(10), " +//支付编号
                "sell_way              varchar(10), " +//销售方式
                "card_no               varchar(20), " +//储值卡号
                "vip_no                varchar(20), " +//会员卡号
                "coin_no               varchar(10), " +//币别编号
                "coin_rate             decimal(12, 4), " +//币别汇率
                "pay_amount            decimal(12, 4), " +//付款金额
                "oper_date             varchar(20), " +//支付时间
                "oper_id               varchar(20), " +//操作员工编号
                "counter_no            varchar(10), " +//收银机号
                "sale_man              varchar(10), " +//销售员工编号
                "memo                  varchar(255), " +//备注：赠品或其他说明
                "voucher_no            varchar(60), " +//电子券代码
                "remote_flag           char(1), " +//远程付款 0否 1是
                "exchange_flag         char(1), " +//远程付款退货 0否 1是
                "shift_no              varchar(20), " +//班次编号
                "com_flag              char(1), " +//通讯标志 0未通讯 1已通讯
                "posid                 varchar(10), " +//机号
                "uptime                varchar(20), " +//上传时间
                "TradeTime             varchar(20), " +//微信 支付宝付款交易时间 或者 储值卡 充值交易时间
                "shopid                varchar(20), " +//门店编号；和branch_no的取值一样
                "flowno_rand           varchar(64) ,  " +//随机数
                "rechargeAmount        decimal(12, 4), " +//（少付金额）充值金额（积分兑换金额）
                "rebateAmount          decimal(12, 4) ," +//（多付金额）返利金额
                "sxp_trade_no          varchar(64) ," +//盛信普交易订单号
                "jy_trade_no           varchar(64) ," +//吉盈控交易订单号
                "sh_trade_no           varchar(64) ," +//上海银联跟踪码
                "gift_type_id          varchar(4) ," +//赠品类型
                "buyer_user_id         varchar(64) ," +//微信付款时微信生成的买家唯一标识。
                "operateOrderNo        varchar(64) ," +//微信小票交易码，商家业务侧满审单码
                "refundOrderNo        varchar(64) ," +//支付宝付款时支付宝生成的买家唯一账号
                "voucherid        varchar(64) ," +//支付宝退货时生成的退货凭证号
                "specsav_id        varchar(64) ," +//分销公司的索引
                "platform_flag        varchar(4)" +//分销公司的索引
                ")");

        // Exception copy with the same columns. Its rows get their own com_no values, independent
        // of the other two tables.
        db.execSQL("create table if not exists t_rm_payflow_exception (" +
                "com_no                integer primary key autoincrement, " +//id
                " flow_no                varchar(20), " +//销售单号
                "flow_id               integer, " +//流水号
                "branch_no             varchar(10), " +//门店编号
                "sale_amount           decimal(12, 4), " +//销售金额（单据总金额）
                "pay_way               varchar(10), " +//支付编号
                "sell_way              varchar(10), " +//销售方式
                "card_no               varchar(20), " +//储值卡号
                "vip_no                varchar(20), " +//会员卡号
                "coin_no               varchar(10), " +//币别编号
                "coin_rate             decimal(12, 4), " +//币别汇率
                "pay_amount            decimal(12, 4), " +//付款金额
                "oper_date             varchar(20), " +//支付时间
                "oper_id               varchar(20), " +//操作员工编号
                "counter_no            varchar(10), " +//收银机号
                "sale_man              varchar(10), " +//销售员工编号
                "memo                  varchar(255), " +//备注：赠品或其他说明
                "voucher_no            varchar(60), " +//电子券代码
                "remote_flag           char(1), " +//远程付款 0否 1是
                "exchange_flag         char(1), " +//远程付款退货 0否 1是
                "shift_no              varchar(20), " +//班次编号
                "com_flag              char(1), " +//通讯标志 0未通讯 1已通讯
                "posid                 varchar(10), " +//机号
                "uptime                varchar(20), " +//上传时间
                "TradeTime             varchar(20), " +//微信 支付宝付款交易时间 或者 储值卡 充值交易时间
                "shopid                varchar(20), " +//门店编号；和branch_no的取值一样
                "flowno_rand           varchar(64) ,  " +//随机数
                "rechargeAmount        decimal(12, 4), " +//（少付金额）充值金额（积分兑换金额）
                "rebateAmount          decimal(12, 4) ," +//（多付金额）返利金额
                "sxp_trade_no          varchar(64) ," +//盛信普交易订单号
                "jy_trade_no           varchar(64) ," +//吉盈控交易订单号
                "sh_trade_no           varchar(64) ," +//上海银联跟踪码
                "gift_type_id          varchar(4) ," +//赠品类型
                "buyer_user_id         varchar(64) ," +//微信付款时微信生成的买家唯一标识。
                "operateOrderNo        varchar(64) ," +//微信小票交易码，商家业务侧满审单码
                "refundOrderNo        varchar(64) ," +//支付宝付款时支付宝生成的买家唯一账号
                "voucherid        varchar(64) ," +//支付宝退货时生成的退货凭证号
                "specsav_id        varchar(64) ," +//分销公司的索引
                "platform_flag        varchar(4)" +//分销公司的索引
                ")");

        // String columns go through checkString1, which catches and prints errors, so a failing
        // column does not stop createTable. The two amount columns go through checkDouble1, which
        // lets an error propagate.
        checkString1(db, "shopid", 20);//门店编号
        checkString1(db, "flowno_rand", 64);//随机数
        checkString1(db, "sxp_trade_no", 64);//盛信普交易订单号
        checkString1(db, "jy_trade_no", 64);//吉盈控交易订单号
        checkString1(db, "sh_trade_no", 64);//上海银联跟踪码
        checkString1(db, "gift_type_id", 4);//赠品类型
        checkString1(db, "buyer_user_id", 64);//微信付款时微信生成的买家唯一标识。
        checkString1(db, "operateOrderNo", 64);//微信小票交易码，商家业务侧满审单码
        checkString1(db, "refundOrderNo", 64);//支付宝付款时支付宝生成的买家唯一账号
        checkString1(db, "voucherid", 64);//支付宝退货时生成的退货凭证号
        checkDouble1(db, "rechargeAmount");//储值卡找零转换为积分时
        checkDouble1(db, "rebateAmount");//储值卡找零
        checkString1(db, "specsav_id", 64);//分销公司的索引
        checkString1(db, "platform_flag", 4);//分销公司的索引
    }

    /**
     * Public and synchronized on this helper. It adds field as varchar(len) to each payment-line
     * table that lacks it. Any exception from a lookup or an alter is printed and dropped, so the
     * tables after the failing one are not checked in this call, but the caller carries on.
     * Example: if the alter on t_rm_payflow throws, the backup and exception tables are skipped
     * for that field.
     */
    synchronized public void checkString1(SQLiteDatabase db, String field, int len)
    {
        try
        {
            if (!checkColumnExist(db, "t_rm_payflow", field))
            {
                String sql = "alter table t_rm_payflow add column " + field + " varchar(" + len + ")";
                db.execSQL(sql);
            }

            if (!checkColumnExist(db, "t_rm_payflow_backup", field))
            {
                String sql = "alter table t_rm_payflow_backup add column " + field + "  varchar(" + len + ")";
                db.execSQL(sql);
            }

            if (!checkColumnExist(db, "t_rm_payflow_exception", field))
            {
                String sql = "alter table t_rm_payflow_exception add column " + field + "  varchar(" + len + ")";
                db.execSQL(sql);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Same three-table pattern with decimal(12, 4) but without a catch. A failing alter propagates
     * through createTablePayFlow and createTable. When reached from onCreate or onUpgrade, it ends
     * SQLiteOpenHelper's transaction without committing, so that open fails.
     */
    synchronized private void checkDouble1(SQLiteDatabase db, String field)
    {
        if (!checkColumnExist(db, "t_rm_payflow", field))
        {
            String sql = "alter table t_rm_payflow add column " + field + " decimal(12, 4)";
            db.execSQL(sql);
        }

        if (!checkColumnExist(db, "t_rm_payflow_backup", field))
        {
            String sql = "alter table t_rm_payflow_backup add column " + field + "  decimal(12, 4)";
            db.execSQL(sql);
        }

        if (!checkColumnExist(db, "t_rm_payflow_exception", field))
        {
            String sql = "alter table t_rm_payflow_exception add column " + field + "  decimal(12, 4)";
            db.execSQL(sql);
        }
    }

    /**
     * Item records with no primary key, so the same item_no can appear in several rows.
     */
    private void createTableItemInfo(SQLiteDatabase db)
    {
        db.execSQL("create table if not exists t_bd_item_info(" +
                "item_no               varchar(64), " +//商品内码
                "item_name             varchar(100), " +//商品名称
                "sale_price            decimal(12, 4), " +//条码定义的金额
                "memo                  varchar(64) " +//备注：用来保存出生日期或保质期代码
                ")");
    }

    private void createTableCheckoutMaster(SQLiteDatabase db)
    {
        // default('N') means a row inserted with only bill_no starts in state N, and the primary
        // key rejects a second row for the same bill.
        db.execSQL("create table if not exists t_rm_checkout_master(" +
                "bill_no               varchar(64), " +//流水单号
                "state                 varchar(1) default('N'), " +//状态 'N-未上传 Y-已上传'
                "primary key(bill_no)" +
                ")");
    }

    private void createTableExceptionBill(SQLiteDatabase db)
    {
        // One row per bill_no. isOCTVip and flowno_rand are both in this create statement and in
        // the checks below, so older tables without them get them added.
        db.execSQL("create table if not exists t_rm_exception_bill(" +
                "bill_no              varchar(64), " +//销售单号
                "pay_amt              decimal(12, 4), " +//支付金额
                "trade_no             varchar(64), " +//交易流水号
                "out_trade_no         varchar(64), " +//商户订单号
                "trade_time           varchar(32), " +//交易时间
                "vip_no               varchar(32), " +//会员卡号
                "pay_way              varchar(4), " +//支付方式
                "isOCTVip             varchar(4), " +//是否开启积分
                "flowno_rand          varchar(64), " +//随机数
                "primary key(bill_no)" +
                ")");

        // The two checks run one after the other, so a table missing both columns gets both alters
        // in this call.
        if (!checkColumnExist(db, "t_rm_exception_bill", "isOCTVip"))
            db.execSQL("alter table t_rm_exception_bill add column isOCTVip varchar(4)");

        if (!checkColumnExist(db, "t_rm_exception_bill", "flowno_rand"))
            db.execSQL("alter table t_rm_exception_bill add column flowno_rand varchar(64)");
    }

    /**
     * Returns true only when the table has a column whose name matches columnName, ignoring case.
     * A missing table, a failed query and rows with a null name all lead to false. Callers treat
     * false as "column absent" and run an alter table.
     */
    private boolean checkColumnExist(SQLiteDatabase db, String tableName
            , String columnName)
    {
        // Starts false so that any exit before a match, including the catch path, reports the
        // column as absent.
        boolean result = false;
        Cursor cursor = null;

        try
        {
            cursor = db.rawQuery("PRAGMA table_info(" + tableName + ")", null);
            while (cursor.moveToNext())
            {
                String name = cursor.getString(cursor.getColumnIndex("name"));
                // Rows with no name are skipped instead of throwing on equalsIgnoreCase.
                if (name == null) continue;

                // The comparison ignores case, like SQLite column names, so a stored column
                // ISOCTVIP counts as isOCTVip and no duplicate alter is attempted.
                if (name.equalsIgnoreCase(columnName))
                {
                    result = true;
                    break;
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            // Closing in finally releases the cursor whether the loop ended, broke on a match or
            // threw.
            if (cursor != null) cursor.close();
        }
        return result;
    }
}
