package com.landenix;

/**
 * Every method below except ReadIDCardSamA is native and has no Java body. Calling one before the
 * library that provides it is loaded throws UnsatisfiedLinkError. They are instance methods, not
 * static, so each call needs a Reader object, and the native side receives that object as its
 * first argument.
 */
public class Reader {
    /**
     * This is the only public way shown to get a device handle. It returns a long, and every long
     * dwDeviceHandle parameter below takes that value. Keep it as a long from end to end:
     * narrowing it to int would drop the upper 32 bits.
     */
    public native long mwDevOpen(String szCOM, String szReserve);
    /**
     * The handle goes in by value. A Java long cannot be written back through this parameter, so
     * the caller's variable stays unchanged whatever the native code does.
     */
    private native int mwOpenDev(int nOpenMode, long lpdwDeviceHandle);
    private native int mwOpenCard(long dwDeviceHandle, int nDataLen);
    /**
     * This method, mwMifareBlockAbs and mwGetCardInfo take no device handle. Whatever they return
     * therefore comes from the native side or from the arguments alone, not from any particular
     * open device.
     */
    private native int mwGetReadMode();
    private native int mwSetReadMode(int nMode, int nReadMode);
    private native int mwOpenCardTypeB(long dwDeviceHandle, int nType);
    private native int mwGetStatus(long dwDeviceHandle);
    private native int mwGetCardStatus(long dwDeviceHandle, int nReadMode);
    private native int mwHalt(long dwDeviceHandle);
    /**
     * The private natives from here on can only be reached from code inside Reader. Changing a
     * parameter type or order changes the JNI signature the native side must match.
     */
    private native int mwMifareAuth(long dwDeviceHandle, int nKeyMode, int nBlock, String sKey);
    private native int mwMifareBlockAbs(int nBlockNo);
    private native int mwMifareInitVal(long dwDeviceHandle, int nBlockNo, long lValue);
    /**
     * This returns long while the other Mifare calls return int. Store the result in a long so no
     * part of it is cut off.
     */
    private native long mwMifareReadVal(long dwDeviceHandle, int nBlockNo);
    private native int mwMifareIncrement(long dwDeviceHandle, int nBlockNo, long lValue);
    private native int mwMifareDecrement(long dwDeviceHandle, int nBlockNo, long lValue);
    private native int mwMifareTransfer(long dwDeviceHandle, int nBlockNo);
    private native int mwMifareRestore(long dwDeviceHandle, int nBlockNo);
    private native int mwMifareRead(long dwDeviceHandle, int nBlockNo);
    private native int mwMifareWrite(long dwDeviceHandle, int nBlockNo, String hexData);
    private native int mwRequest(long dwDeviceHandle, int nReadMode);
    private native int mwSelect(long dwDeviceHandle, String sSel);
    private native int mwReadFuse153(long dwDeviceHandle);
    private native int mwPersonalization102(long dwDeviceHandle);
    private native int mwSimulationPersonalization102(long dwDeviceHandle, int nSector);
    private native int mwRead102(long dwDeviceHandle, int nOffset, int nCount);
    private native int mwWrite102(long dwDeviceHandle, int nStart, String hexData);
    private native int mwReadPartition102(long dwDeviceHandle, int nPartition, int nOffset, int nCount);
    private native int mwWritePartition102(long dwDeviceHandle, int nPartition, int nStart, String hexData);
    private native int mwReadEraseCount102(long dwDeviceHandle);
    private native int mwReadErrorCount102(long dwDeviceHandle);
    private native int mwVerifyPassword102(long dwDeviceHandle, int nGroup, String sPassword);
    private native int mwReadPassword102(long dwDeviceHandle, int nGroup);
    private native int mwInitReadControl102(long dwDeviceHandle, int nContact);
    private native int mwInitWriteControl102(long dwDeviceHandle, int nContact);
    private native int mwErase102(long dwDeviceHandle, int nCount, int nStart);
    private native int mwRead153(long dwDeviceHandle, int nOffset, int nCount, int nType);
    private native int mwWrite153(long dwDeviceHandle, int nStart, int nType, String hexData);
    private native int mwReset153(long dwDeviceHandle);
    private native int mwReadPAC153(long dwDeviceHandle, int nGroup, int nLength);
    private native int mwModifyPwd153(long dwDeviceHandle, int nGroup, int nLength, String sPassword);
    private native int mwReadFuse1608(long dwDeviceHandle);
    private native int mwWriteFuse1608(long dwDeviceHandle);
    private native int mwSelectMemoryCard(long dwDeviceHandle, int nMemory);
    private native int mwPersonalization1604(long dwDeviceHandle);
    private native int mwSimulationPersonalization1604(long dwDeviceHandle, int nSector);
    private native int mwRead1604(long dwDeviceHandle, int nOffset, int nCount);
    private native int mwWrite1604(long dwDeviceHandle, int nStart, String hexData);
    private native int mwReadPartition1604(long dwDeviceHandle, int nPartition, int nOffset, int nCount);
    private native int mwWritePartition1604(long dwDeviceHandle, int nPartition, int nStart, String hexData);
    private native int mwReadCount1604(long dwDeviceHandle, int nPacCount, int nBase);
    private native int mwInitReadControl1604(long dwDeviceHandle, int nContact);
    private native int mwInitWriteControl1604(long dwDeviceHandle, int nContact);
    private native int mwErase1604(long dwDeviceHandle, int nCount, int nBase);
    private native int mwVerifyPassword1604(long dwDeviceHandle, int nPartition, int nBase, String sPassword);
    private native int mwReadPassword1604(long dwDeviceHandle, int nKeyType, int nBase);
    private native int mwSelectZone1608(long dwDeviceHandle, int nZone);
    private native int mwReadUserZone1608(long dwDeviceHandle, int nOffset, int nCount);
    private native int mwWriteUserZone1608(long dwDeviceHandle, int nStart, String hexData);
    private native int mwReadConfigZone1608(long dwDeviceHandle, int nOffset, int nCount);
    private native int mwWriteConfigZone1608(long dwDeviceHandle, int nStart, String hexData);
    private native int mwReadAccess153(long dwDeviceHandle, int nGroup);
    private native int mwWriteAccess153(long dwDeviceHandle, int nStart, int nLength);
    private native int mwWriteFuse153(long dwDeviceHandle, int nState);
    private native int mwReadAccess1608(long dwDeviceHandle, int nGroup);
    private native int mwWriteAccess1608(long dwDeviceHandle, int nStart, int nLength);
    private native int mwReset1608(long dwDeviceHandle);
    private native int mwReadPAC1608(long dwDeviceHandle, int nOffset, int nLength);
    private native int mwModifyPwd1608(long dwDeviceHandle, int nGroup, int nLength, String sPassword);
    private native int mwRats(long dwDeviceHandle);

    /**
     * The 4442 and 4428 calls come in separate parallel sets, one per card type. Call the set that
     * matches the inserted card, because the two sets have different parameter lists.
     */
    private native int mwPWrite4442(long dwDeviceHandle, int nAddr, String hexData);
    private native int mwPWrite4428(long dwDeviceHandle, int nAddr, String hexData);
    private native int mwReadPassword4428(long dwDeviceHandle);
    private native int mwReadPassword4442(long dwDeviceHandle);
    private native int mwVerifyPassword4428(long dwDeviceHandle, String hexKey);
    private native int mwVerifyPassword4442(long dwDeviceHandle, String hexKey);
    private native int mwPWriteData4428(long dwDeviceHandle, int nAddr, String hexData);
    private native int mwPReadData4428(long dwDeviceHandle, int nAddr, int nLength);
    private native int mwRead4442(long dwDeviceHandle, int nAddr, int nLength);
    private native int mwRead4428(long dwDeviceHandle, int nAddr, int nLength);
    private native int mwWrite4442(long dwDeviceHandle, int nAddr, String hexData);
    private native int mwWrite4428(long dwDeviceHandle, int nAddr, String hexData);
    private native int mwPRead4442(long dwDeviceHandle, int nAddr, int nLength);
    /**
     * The lower-case names srd4442hex, wsc4442hex, rsc4442hex and swr4442hex must stay exactly as
     * written. Under default JNI linking the native symbol is built from the package, class and
     * method name, case included, so renaming any of them (or renaming this package or class)
     * makes the call throw UnsatisfiedLinkError.
     */
    private native int srd4442hex(long dwDeviceHandle, int nAddr, int nLength);
    private native int wsc4442hex(long dwDeviceHandle, int nAddr, String hexData);
    private native int rsc4442hex(long dwDeviceHandle, int nAddr);
    private native int swr4442hex(long dwDeviceHandle, int nAddr, int nLength, String hexPassword);
    private native int mwGetErrorCounter4442(long dwDeviceHandle);
    private native int mwGetErrorCounter4428(long dwDeviceHandle);

    /**
     * The command length is passed apart from the hex string, so the caller has to keep the two
     * consistent.
     */
    private native int mwSmartCardCommandHEX(long dwDeviceHandle, int nAPDULen, String hexCmd);
    private native int mwFelicaCardCommandHEX(long dwDeviceHandle, int nAPDULen, String hexCmd);

    private native int mwRead24CXX(long dwDeviceHandle, int nType, int nAddr, int nLength);
    private native int mwWrite24CXX(long dwDeviceHandle, int nType, int nAddr, String strData);
    private native int mwVoiceControl(long dwDeviceHandle, int nState);
    private native int mwSmartCardResetHex(long dwDeviceHandle, int nVoltage, int nSlot);
    private native int mwSmartCardPowerDown(long dwDeviceHandle, int nSlot);
    private native int mwKeyBCancel(long dwDeviceHandle);
    private native int mwKeyBGet(long dwDeviceHandle);
    private native int mwKeyBGetInputExt(long dwDeviceHandle, int nMinLen, int nMaxLen, int nMaskLen);
    private native int mwKeyBGetInput(long dwDeviceHandle, int nMinLen, int nMaxLen, int nMaskLen, String strData);
    private native int mwKeyBIn(long dwDeviceHandle, int nMode, int nMaxLen, String strData);
    private native int mwKeyPadActiveKey(long dwDeviceHandle, int nTimeout, int nMode);
    private native int mwKeyPadDownLoadMasterKey(long dwDeviceHandle, int nTime, String strData);
    private native int mwKeyPadDownLoadWorkkey(long dwDeviceHandle, int nTime, String strData);
    private native int mwKeyboardInputDecode(long dwDeviceHandle, String strData, String strKey, String strDecodedData);
    private native int mwLcdCtlBackLight(long dwDeviceHandle, int nTime);
    private native int mwLcdDispFixedInfo(long dwDeviceHandle, int nParam1, int nParam2, int nParam3);
    private native int mwLcdClear(long dwDeviceHandle, int nTime);
    private native int mwLcdDispInfo(long dwDeviceHandle, int nParam1, int nParam2, String strData);
    private native int mwPassCancel(long dwDeviceHandle);
    private native int mwPassGet(long dwDeviceHandle);
    private native int mwPassGetInputExt(long dwDeviceHandle, int nMinLen, int nMaxLen, int nMaskLen);
    private native int mwPassGetInput(long dwDeviceHandle, int nMinLen, int nMaxLen, int nMaskLen, String strData);
    private native int mwPassIn(long dwDeviceHandle, int nMode, int nMaxLen, String strData);

    private native int mwNT3H1101SelectSectorNo(long dwDeviceHandle, int nAddress);
    private native int mwNT3H1101ReadPageData(long dwDeviceHandle, int nAddress);
    private native int mwNT3H1101ReadPagesData(long dwDeviceHandle, int nAddress, int nLen);
    private native int mwNT3H1101WritePageData(long dwDeviceHandle, int nAddress, String strData);
    private native int mwNT3H1101GetLableInfo(long dwDeviceHandle);
    private native int mwGetCardInfo();

    private native int mwIDCardPhysicalUid(long dwDeviceHandle);
    private native int mwIDCardInfoB(long dwDeviceHandle);
    private native int mwIDCardInfo(long dwDeviceHandle);
    private native int mwIDCardRequest(long dwDeviceHandle);
    private native int mwIDCardSelect(long dwDeviceHandle);
    private native int mwIDCardSet(long dwDeviceHandle, int nProtocol);
    private native int mwIDCardRead(long dwDeviceHandle);
    private native int mwIDCardReadAll(long dwDeviceHandle);
    private native int mwReadMagCard(long dwDeviceHandle, int nRule);
    private native int mwQRCodeSetLed(long dwDeviceHandle, int nParam);
    private native int mwQRCodeSetVoctips(long dwDeviceHandle, int nParam);
    private native int mwQRCodeOprate(long dwDeviceHandle, int nParam);
    private native int mwQRCodeShow(long dwDeviceHandle, int nParam1, int nParam2, String strData);
    private native int mwQRCodeSetDMable(long dwDeviceHandle, int nEnable);
    private native int mwQRCodeSetBarCode(long dwDeviceHandle, int nEnable);
    private native int mwQRCodeSetQRable(long dwDeviceHandle, int nEnable);
    private native int mwQRCodeSendVoctips(long dwDeviceHandle, int nMode);
    private native int mwQRCodeSendTrans(long dwDeviceHandle, int nLength, int nTimeout, String strData);
    private native int mwQRCodeEndTrans(long dwDeviceHandle);
    private native int mwReadIDCardInfo(long dwDeviceHandle, String strPath);
    private native int mwReadYCTCardInfo(long dwDeviceHandle);
    private native int mwReadSSCardInfo(long dwDeviceHandle);
    private native int mwReadSSCardInfoRF(long dwDeviceHandle);
    private native int mwReadSSCardEF08(long dwDeviceHandle);
    private native int mwReadSSCardInfo3(long dwDeviceHandle);
    private native int mwReadM1(long dwDeviceHandle);
    private native int mwReadEF05(long dwDeviceHandle);
    private native int mwReadEF06(long dwDeviceHandle);
    private native int mwReadJKCardInfo(long dwDeviceHandle);

    public String ReadIDCardSamA()
    {
        return "";
    }

    //功能：根据取得的错误代码返回错误信息
    //参数：
    //      errcode 错误代码
    //      languageid 语言选择
    //返回：
    //      返回错误信息
    public native String getErrDescription(int errcode, int languageid);
}
