/*
 * Pairs a function number with its name. The empty constructor leaves FuncId 0 and FuncName null.
 */
package com.sylalin.sspos.core.dao;

public class FuncInfo {
    public int FuncId;              // 功能号，和主界面菜单排序一致
    public String FuncName;         // 功能名称

    public FuncInfo(){}

    public FuncInfo(int FuncId, String FuncName){
        this.FuncId = FuncId;
        this.FuncName = FuncName;
    }
}
