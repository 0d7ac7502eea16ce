package com.landenix;

/**
 * Thin wrapper that passes devHandle and the arguments to one mw* call per method, with no retry
 * and no rollback. Only a negative return code counts as failure and becomes a
 * java.lang.Exception; zero and positive codes count as success. No argument is checked here, so
 * ranges, zones, lengths and null strings go to the call as given.
 */
public class Reader {
    /**
     * Every method reads this handle and none assigns it, so a subclass or caller must set it
     * before the first call.
     */
    protected long devHandle;

    public int wsc(int page, String data) throws Exception {
        int ret = wsc4442hex(devHandle, page, data);
        if (ret < 0) {
            // Every method builds its message the same way: its own name in parentheses, the
            // negative code, then getErrDescription(ret, 1). The second argument is 1 throughout
            // the class, so a search on the name in parentheses finds the failing method.
            throw new Exception("(wsc)\u9519\u8bef\u4ee3\u7801=" + ret + ",\u9519\u8bef\u63cf\u8ff0:"
                    + getErrDescription(ret, 1));
        }
        // A success code goes back to the caller, as in the 102, 1608, 153 and 1604 writers; the
        // 4428 writers drop it instead.
        return ret;
    }

    public int rsct() throws Exception {
        int ret = mwGetErrorCounter4442(devHandle);
        if (ret < 0) {
            throw new Exception("(rsct)\u9519\u8bef\u4ee3\u7801=" + ret + ",\u9519\u8bef\u63cf\u8ff0:"
                    + getErrDescription(ret, 1));
        }
        // The count comes from getiErrorCounter4442(), called only after mwGetErrorCounter4442
        // returned a non-negative code; that code itself is dropped.
        return getiErrorCounter4442();
    }

    public String read4428(int address, int len) throws Exception {
        int ret = mwRead4428(devHandle, address, len);
        if (ret < 0) {
            throw new Exception("(read4428)\u9519\u8bef\u4ee3\u7801=" + ret + ",\u9519\u8bef\u63cf\u8ff0:"
                    + getErrDescription(ret, 1));
        }
        // read4428 and pReadData4428 both return getStrData4428(); only the mw call made first
        // differs between them.
        return getStrData4428();
    }

    /**
     * The success code is dropped, so the only outcome a caller sees is whether an exception was
     * thrown. The other void 4428 methods behave the same way.
     */
    public void write4428(int address, String data) throws Exception {
        int ret = mwWrite4428(devHandle, address, data);
        if (ret < 0) {
            throw new Exception("(write4428)\u9519\u8bef\u4ee3\u7801=" + ret + ",\u9519\u8bef\u63cf\u8ff0:"
                    + getErrDescription(ret, 1));
        }
    }

    public String pReadData4428(int address, int len) throws Exception {
        int ret = mwPReadData4428(devHandle, address, len);
        if (ret < 0) {
            throw new Exception("(pReadData4428)\u9519\u8bef\u4ee3\u7801=" + ret
                    + ",\u9519\u8bef\u63cf\u8ff0:" + getErrDescription(ret, 1));
        }
        return getStrData4428();
    }

    public void pWrite4428(int address, String data) throws Exception {
        int ret = mwPWrite4428(devHandle, address, data);
        if (ret < 0) {
            throw new Exception("(pWrite4428)\u9519\u8bef\u4ee3\u7801=" + ret + ",\u9519\u8bef\u63cf\u8ff0:"
                    + getErrDescription(ret, 1));
        }
    }

    public void pWriteData4428(int address, String data) throws Exception {
        int ret = mwPWriteData4428(devHandle, address, data);
        if (ret < 0) {
            throw new Exception("(pWriteData4428)\u9519\u8bef\u4ee3\u7801=" + ret
                    + ",\u9519\u8bef\u63cf\u8ff0:" + getErrDescription(ret, 1));
        }
    }

    public void verifyPassword4428(String password) throws Exception {
        int ret = mwVerifyPassword4428(devHandle, password);
        if (ret < 0) {
            throw new Exception("(verifyPassword4428)\u9519\u8bef\u4ee3\u7801=" + ret
                    + ",\u9519\u8bef\u63cf\u8ff0:" + getErrDescription(ret, 1));
        }
    }

    public String readPassword4428() throws Exception {
        int ret = mwReadPassword4428(devHandle);
        if (ret < 0) {
            throw new Exception("(readPassword4428)\u9519\u8bef\u4ee3\u7801=" + ret
                    + ",\u9519\u8bef\u63cf\u8ff0:" + getErrDescription(ret, 1));
        }
        // The password string comes from getStrPassword4428(), not from ret.
        return getStrPassword4428();
    }

    public void changePassword4428(String password) throws Exception {
        int ret = mwChangePassword4428(devHandle, password);
        if (ret < 0) {
            throw new Exception("(changePassword4428)\u9519\u8bef\u4ee3\u7801=" + ret
                    + ",\u9519\u8bef\u63cf\u8ff0:" + getErrDescription(ret, 1));
        }
    }

    public int getErrorCounter4428() throws Exception {
        int ret = mwGetErrorCounter4428(devHandle);
        if (ret < 0) {
            throw new Exception("(getErrorCounter4428)\u9519\u8bef\u4ee3\u7801=" + ret
                    + ",\u9519\u8bef\u63cf\u8ff0:" + getErrDescription(ret, 1));
        }
        // The result is taken from getiErrorCounter4428() after a successful call; ret is used
        // only for the failure check.
        return getiErrorCounter4428();
    }

    public String read102(int address, int len) throws Exception {
        int ret = mwRead102(devHandle, address, len);
        if (ret < 0) {
            throw new Exception("(read102)\u9519\u8bef\u4ee3\u7801=" + ret + ",\u9519\u8bef\u63cf\u8ff0:"
                    + getErrDescription(ret, 1));
        }
        // read102 and readPartition102 share getStrData102(); the partition read also passes a
        // zone.
        return getStrData102();
    }

    public int write102(int address, String data) throws Exception {
        int ret = mwWrite102(devHandle, address, data);
        if (ret < 0) {
            throw new Exception("(write102)\u9519\u8bef\u4ee3\u7801=" + ret + ",\u9519\u8bef\u63cf\u8ff0:"
                    + getErrDescription(ret, 1));
        }
        return ret;
    }

    public int erase102(int address, int len) throws Exception {
        int ret = mwErase102(devHandle, address, len);
        if (ret < 0) {
            throw new Exception("(erase102)\u9519\u8bef\u4ee3\u7801=" + ret + ",\u9519\u8bef\u63cf\u8ff0:"
                    + getErrDescription(ret, 1));
        }
        return ret;
    }

    public String readPassword102(int zone) throws Exception {
        int ret = mwReadPassword102(devHandle, zone);
        if (ret < 0) {
            throw new Exception("(readPassword102)\u9519\u8bef\u4ee3\u7801=" + ret
                    + ",\u9519\u8bef\u63cf\u8ff0:" + getErrDescription(ret, 1));
        }
        return getStrPassword102();
    }

    public int verifyPassword102(int zone, String password) throws Exception {
        int ret = mwVerifyPassword102(devHandle, zone, password);
        if (ret < 0) {
            throw new Exception("(verifyPassword102)\u9519\u8bef\u4ee3\u7801=" + ret
                    + ",\u9519\u8bef\u63cf\u8ff0:" + getErrDescription(ret, 1));
        }
        return ret;
    }

    public int changePassword102(int zone, String password) throws Exception {
        int ret = mwChangePassword102(devHandle, zone, password);
        if (ret < 0) {
            throw new Exception("(changePassword102)\u9519\u8bef\u4ee3\u7801=" + ret
                    + ",\u9519\u8bef\u63cf\u8ff0:" + getErrDescription(ret, 1));
        }
        return ret;
    }

    public int readEraseCount102() throws Exception {
        int ret = mwReadEraseCount102(devHandle);
        if (ret < 0) {
            throw new Exception("(readEraseCount102)\u9519\u8bef\u4ee3\u7801=" + ret
                    + ",\u9519\u8bef\u63cf\u8ff0:" + getErrDescription(ret, 1));
        }
        // readEraseCount102 and readErrorCount102 return the same getter, getiCounter102(); only
        // the mw call made before it differs.
        return getiCounter102();
    }

    public int readErrorCount102() throws Exception {
        int ret = mwReadErrorCount102(devHandle);
        if (ret < 0) {
            throw new Exception("(readErrorCount102)\u9519\u8bef\u4ee3\u7801=" + ret
                    + ",\u9519\u8bef\u63cf\u8ff0:" + getErrDescription(ret, 1));
        }
        // Same getter as readEraseCount102; a result read here must be kept before the next call
        // that leads to getiCounter102().
        return getiCounter102();
    }

    public String readPartition102(int zone, int address, int len) throws Exception {
        int ret = mwReadPartition102(devHandle, zone, address, len);
        if (ret < 0) {
            throw new Exception("(readPartition102)\u9519\u8bef\u4ee3\u7801=" + ret
                    + ",\u9519\u8bef\u63cf\u8ff0:" + getErrDescription(ret, 1));
        }
        return getStrData102();
    }

    public int writePartition102(int zone, int address, String data) throws Exception {
        int ret = mwWritePartition102(devHandle, zone, address, data);
        if (ret < 0) {
            throw new Exception("(writePartition102)\u9519\u8bef\u4ee3\u7801=" + ret
                    + ",\u9519\u8bef\u63cf\u8ff0:" + getErrDescription(ret, 1));
        }
        return ret;
    }

    /**
     * mode goes to the call unchanged; the result and its failure check follow the same pattern as
     * personalization102.
     */
    public int simulationPersonalization102(int mode) throws Exception {
        int ret = mwSimulationPersonalization102(devHandle, mode);
        if (ret < 0) {
            throw new Exception("(simulationPersonalization102)\u9519\u8bef\u4ee3\u7801="
                    + ret + ",\u9519\u8bef\u63cf\u8ff0:"
                    + getErrDescription(ret, 1));
        }
        return ret;
    }

    public int personalization102() throws Exception {
        int ret = mwPersonalization102(devHandle);
        if (ret < 0) {
            throw new Exception("(personalization102)\u9519\u8bef\u4ee3\u7801=" + ret
                    + ",\u9519\u8bef\u63cf\u8ff0:" + getErrDescription(ret, 1));
        }
        return ret;
    }

    public int initReadControl102(int zone) throws Exception {
        int ret = mwInitReadControl102(devHandle, zone);
        if (ret < 0) {
            throw new Exception("(initReadControl102)\u9519\u8bef\u4ee3\u7801=" + ret
                    + ",\u9519\u8bef\u63cf\u8ff0:" + getErrDescription(ret, 1));
        }
        return ret;
    }

    public int initWriteControl102(int zone) throws Exception {
        int ret = mwInitWriteControl102(devHandle, zone);
        if (ret < 0) {
            throw new Exception("(initWriteControl102)\u9519\u8bef\u4ee3\u7801=" + ret
                    + ",\u9519\u8bef\u63cf\u8ff0:" + getErrDescription(ret, 1));
        }
        return ret;
    }

    public String readUserZone1608(int address, int len) throws Exception {
        int ret = mwReadUserZone1608(devHandle, address, len);
        if (ret < 0) {
            throw new Exception("(readUserZone1608)\u9519\u8bef\u4ee3\u7801=" + ret
                    + ",\u9519\u8bef\u63cf\u8ff0:" + getErrDescription(ret, 1));
        }
        // readUserZone1608, readConfigZone1608 and reset1608 all return getStrData1608(); what the
        // string holds depends on which of the three mw calls ran.
        return getStrData1608();
    }

    public int writeUserZone1608(int address, String data) throws Exception {
        int ret = mwWriteUserZone1608(devHandle, address, data);
        if (ret < 0) {
            throw new Exception("(writeUserZone1608)\u9519\u8bef\u4ee3\u7801=" + ret
                    + ",\u9519\u8bef\u63cf\u8ff0:" + getErrDescription(ret, 1));
        }
        return ret;
    }

    public String readConfigZone1608(int address, int len) throws Exception {
        int ret = mwReadConfigZone1608(devHandle, address, len);
        if (ret < 0) {
            throw new Exception("(readConfigZone1608)\u9519\u8bef\u4ee3\u7801=" + ret
                    + ",\u9519\u8bef\u63cf\u8ff0:" + getErrDescription(ret, 1));
        }
        return getStrData1608();
    }

    public int writeConfigZone1608(int address, String data) throws Exception {
        int ret = mwWriteConfigZone1608(devHandle, address, data);
        if (ret < 0) {
            throw new Exception("(writeConfigZone1608)\u9519\u8bef\u4ee3\u7801=" + ret
                    + ",\u9519\u8bef\u63cf\u8ff0:" + getErrDescription(ret, 1));
        }
        return ret;
    }

    public int readFuse1608() throws Exception {
        int ret = mwReadFuse1608(devHandle);
        if (ret < 0) {
            throw new Exception("(readFuse1608)\u9519\u8bef\u4ee3\u7801=" + ret
                    + ",\u9519\u8bef\u63cf\u8ff0:" + getErrDescription(ret, 1));
        }
        // readFuse1608 and readAccess1608 both return getiCounter1608(); the fuse read takes no
        // zone.
        return getiCounter1608();
    }

    public int writeFuse1608() throws Exception {
        int ret = mwWriteFuse1608(devHandle);
        if (ret < 0) {
            throw new Exception("(writeFuse1608)\u9519\u8bef\u4ee3\u7801=" + ret
                    + ",\u9519\u8bef\u63cf\u8ff0:" + getErrDescription(ret, 1));
        }
        return ret;
    }

    public int checkPwd1608(int pType, int index, String password) throws Exception {
        int ret = mwCheckPwd1608(devHandle, pType, index, password);
        if (ret < 0) {
            throw new Exception("(checkPwd1608)\u9519\u8bef\u4ee3\u7801=" + ret
                    + ",\u9519\u8bef\u63cf\u8ff0:" + getErrDescription(ret, 1));
        }
        return ret;
    }

    public int selectZone1608(int zone) throws Exception {
        int ret = mwSelectZone1608(devHandle, zone);
        if (ret < 0) {
            throw new Exception("(selectZone1608)\u9519\u8bef\u4ee3\u7801=" + ret
                    + ",\u9519\u8bef\u63cf\u8ff0:" + getErrDescription(ret, 1));
        }
        return ret;
    }

    public String reset1608() throws Exception {
        int ret = mwReset1608(devHandle);
        if (ret < 0) {
            throw new Exception("(reset1608)\u9519\u8bef\u4ee3\u7801=" + ret + ",\u9519\u8bef\u63cf\u8ff0:"
                    + getErrDescription(ret, 1));
        }
        // The string comes from getStrData1608(), the same getter the zone reads use, so it is
        // read straight after the reset call succeeds.
        return getStrData1608();
    }

    public String readPAC1608(int pType, int index) throws Exception {
        int ret = mwReadPAC1608(devHandle, pType, index);
        if (ret < 0) {
            throw new Exception("(readPAC1608)\u9519\u8bef\u4ee3\u7801=" + ret + ",\u9519\u8bef\u63cf\u8ff0:"
                    + getErrDescription(ret, 1));
        }
        // Returns a String from getStrPassword1608(). readPAC153 has the same arguments but
        // returns an int from getiCounter153().
        return getStrPassword1608();
    }

    public int writeAccess1608(int zone, int access) throws Exception {
        int ret = mwWriteAccess1608(devHandle, zone, access);
        if (ret < 0) {
            throw new Exception("(writeAccess1608)\u9519\u8bef\u4ee3\u7801=" + ret
                    + ",\u9519\u8bef\u63cf\u8ff0:" + getErrDescription(ret, 1));
        }
        return ret;
    }

    public int readAccess1608(int zone) throws Exception {
        int ret = mwReadAccess1608(devHandle, zone);
        if (ret < 0) {
            throw new Exception("(readAccess1608)\u9519\u8bef\u4ee3\u7801=" + ret
                    + ",\u9519\u8bef\u63cf\u8ff0:" + getErrDescription(ret, 1));
        }
        return getiCounter1608();
    }

    public int modifyPwd1608(int pType, int index, String password) throws Exception {
        int ret = mwModifyPwd1608(devHandle, pType, index, password);
        if (ret < 0) {
            throw new Exception("(modifyPwd1608)\u9519\u8bef\u4ee3\u7801=" + ret
                    + ",\u9519\u8bef\u63cf\u8ff0:" + getErrDescription(ret, 1));
        }
        return ret;
    }

    public String read153(int zone, int address, int len) throws Exception {
        int ret = mwRead153(devHandle, zone, address, len);
        if (ret < 0) {
            throw new Exception("(read153)\u9519\u8bef\u4ee3\u7801=" + ret + ",\u9519\u8bef\u63cf\u8ff0:"
                    + getErrDescription(ret, 1));
        }
        // read153 and reset153 both return getStrData153().
        return getStrData153();
    }

    public int write153(int zone, int address, String data) throws Exception {
        int ret = mwWrite153(devHandle, zone, address, data);
        if (ret < 0) {
            throw new Exception("(write153)\u9519\u8bef\u4ee3\u7801=" + ret + ",\u9519\u8bef\u63cf\u8ff0:"
                    + getErrDescription(ret, 1));
        }
        return ret;
    }

    public int readFuse153() throws Exception {
        int ret = mwReadFuse153(devHandle);
        if (ret < 0) {
            throw new Exception("(readFuse153)\u9519\u8bef\u4ee3\u7801=" + ret + ",\u9519\u8bef\u63cf\u8ff0:"
                    + getErrDescription(ret, 1));
        }
        // readFuse153, readPAC153 and readAccess153 all return getiCounter153(); only the mw call
        // made before it tells the values apart.
        return getiCounter153();
    }

    /**
     * Unlike writeFuse1608, this takes a fuse value and passes it through unchecked.
     */
    public int writeFuse153(int fuse) throws Exception {
        int ret = mwWriteFuse153(devHandle, fuse);
        if (ret < 0) {
            throw new Exception("(writeFuse153)\u9519\u8bef\u4ee3\u7801=" + ret
                    + ",\u9519\u8bef\u63cf\u8ff0:" + getErrDescription(ret, 1));
        }
        return ret;
    }

    public int checkPwd153(int pType, int index, String password) throws Exception {
        int ret = mwCheckPwd153(devHandle, pType, index, password);
        if (ret < 0) {
            throw new Exception("(checkPwd153)\u9519\u8bef\u4ee3\u7801=" + ret + ",\u9519\u8bef\u63cf\u8ff0:"
                    + getErrDescription(ret, 1));
        }
        return ret;
    }

    public String reset153() throws Exception {
        int ret = mwReset153(devHandle);
        if (ret < 0) {
            throw new Exception("(reset153)\u9519\u8bef\u4ee3\u7801=" + ret + ",\u9519\u8bef\u63cf\u8ff0:"
                    + getErrDescription(ret, 1));
        }
        return getStrData153();
    }

    public int readPAC153(int pType, int index) throws Exception {
        int ret = mwReadPAC153(devHandle, pType, index);
        if (ret < 0) {
            throw new Exception("(readPAC153)\u9519\u8bef\u4ee3\u7801=" + ret + ",\u9519\u8bef\u63cf\u8ff0:"
                    + getErrDescription(ret, 1));
        }
        // The result is an int read from getiCounter153(), not a password string as in
        // readPAC1608.
        return getiCounter153();
    }

    public int writeAccess153(int zone, int access) throws Exception {
        int ret = mwWriteAccess153(devHandle, zone, access);
        if (ret < 0) {
            throw new Exception("(writeAccess153)\u9519\u8bef\u4ee3\u7801=" + ret
                    + ",\u9519\u8bef\u63cf\u8ff0:" + getErrDescription(ret, 1));
        }
        return ret;
    }

    public int readAccess153(int zone) throws Exception {
        int ret = mwReadAccess153(devHandle, zone);
        if (ret < 0) {
            throw new Exception("(readAccess153)\u9519\u8bef\u4ee3\u7801=" + ret
                    + ",\u9519\u8bef\u63cf\u8ff0:" + getErrDescription(ret, 1));
        }
        // Same getter as readFuse153 and readPAC153, so a caller that mixes these calls must use
        // each result before making the next call.
        return getiCounter153();
    }

    public int modifyPwd153(int pType, int index, String password) throws Exception {
        int ret = mwModifyPwd153(devHandle, pType, index, password);
        if (ret < 0) {
            throw new Exception("(modifyPwd153)\u9519\u8bef\u4ee3\u7801=" + ret
                    + ",\u9519\u8bef\u63cf\u8ff0:" + getErrDescription(ret, 1));
        }
        return ret;
    }

    public String read1604(int address, int len) throws Exception {
        int ret = mwRead1604(devHandle, address, len);
        if (ret < 0) {
            throw new Exception("(read1604)\u9519\u8bef\u4ee3\u7801=" + ret + ",\u9519\u8bef\u63cf\u8ff0:"
                    + getErrDescription(ret, 1));
        }
        // The data string comes from getStrData1604(), called only after mwRead1604 returned a
        // non-negative code.
        return getStrData1604();
    }

    public int write1604(int address, String data) throws Exception {
        int ret = mwWrite1604(devHandle, address, data);
        if (ret < 0) {
            throw new Exception("(write1604)\u9519\u8bef\u4ee3\u7801=" + ret + ",\u9519\u8bef\u63cf\u8ff0:"
                    + getErrDescription(ret, 1));
        }
        return ret;
    }
}
