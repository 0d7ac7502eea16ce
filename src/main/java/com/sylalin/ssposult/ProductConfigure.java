/*
 * Reads the server promotion switch: true only when the stored calculatePromotion parameter equals
 * "Y", ignoring case.
 */
package com.sylalin.ssposult;

import com.sylalin.sspos.core.database.DbDao;

/**
 * 出品配置参数
 */
public class ProductConfigure {
    public static boolean enableRemotePromotion() {
        // 服务器促销开关
        return DbDao.getSysParam("calculatePromotion").equalsIgnoreCase("Y") ? true : false;
    }
}
