package com.landenix;

public class Reader {
  /**
   * One output buffer is shared by every CPU-card call on this instance, and each call resets it
   * to an empty string first.
   */
  private String strpOutInfo = "";
  /**
   * Passed unchanged to every 1604 call; it starts at 0.
   */
  protected long devHandle = 0;
  ///////////////////1604卡命令
  //===================================================================
  
  /**
   * int mwErase1604( int handle, int length, int mode)
   * 擦除卡，修改过控制信息的卡擦除后可能需要对其进行初始化或个人化处理。
   * @param length
   * 擦除块数
   * @param mode
   * 擦除方式
   */
  public int erase1604(int length, int mode) throws Exception{
    // In the 1604 methods only a negative result counts as an error and throws. Zero and positive
    // values are returned as they are. The error text comes from getErrDescription rather than
    // getMessage.
    int iResult = mwErase1604(this.devHandle, length, mode);
    if(iResult < 0){
      throw new Exception("(erase1604)错误代码=" + iResult + ",错误描述:" + this.getErrDescription(iResult, 1));
    }
    return iResult;
  }

  /**
   * 读密码，成功后通过 getStrPassword1604 取得读到的密码。
   * @param mode 0：水表卡密钥；1：区块控制字
   * @param blockNum 块号
   */
  public String readPassword1604(int mode, int blockNum) throws Exception{
	    int iResult = mwReadPassword1604(this.devHandle, mode, blockNum);
        if(iResult < 0){
          throw new Exception("(readPassword1604)错误代码=" + iResult + ",错误描述:" + this.getErrDescription(iResult, 1));
        }
        // The password is fetched only after the native call returns a non-negative result. If the
        // call fails, the exception is thrown first and this getter is not reached.
        return this.getStrPassword1604();
  }

  /**
   * 校验密码
   * @param mode 0：水表卡密钥；1：区块控制字
   * @param blockNum 块号
   * @param strPassword 待校验的密码
   */
  public int verifyPassword1604(int mode, int blockNum, String strPassword) throws Exception{
    int iResult = mwVerifyPassword1604(this.devHandle, mode, blockNum, strPassword);
    if(iResult < 0){
      throw new Exception("(verifyPassword1604)错误代码=" + iResult + ",错误描述:" + this.getErrDescription(iResult, 1));
    }
    return iResult;
  }

  
  /**
   * 修改密码
   * @param mode 0---修改水表卡密码；1---修改水表卡区块控制字
   * @param source ---源密码
   * @param objective---目的密码
   */
  public int changePassword1604(int mode, int source, String objective) throws Exception{
    int iResult = mwChangePassword1604(this.devHandle, mode, source, objective);
    if(iResult < 0){
      throw new Exception("(changePassword1604)错误代码=" + iResult + ",错误描述:" + this.getErrDescription(iResult, 1));
    }
    return iResult;
  }

  /**
   * 读取计数，成功后返回 getiCounter1604 的值。
   * @param block
   * 需读取的块
   * @param mode
   * 读取方式
   */
  public int readCount1604(int block, int mode) throws Exception{
    int iResult = mwReadCount1604(this.devHandle, block, mode);
    if(iResult < 0){
      throw new Exception("(readCount1604)错误代码=" + iResult + ",错误描述:" + this.getErrDescription(iResult, 1));
    }
    // This returns the counter value, not the result code of the read call.
    return getiCounter1604();
  }

  /**
   * 读扇区的其中一个块的信息区
   * @param block
   *  需要读的块
   * @param mode
   *  读取方式
   * @param length
   *  读取字节数
   * @return 字符串
   */
  public String readPartition1604(int block, int mode, int length) throws Exception{
    int iResult = mwReadPartition1604(this.devHandle, block, mode, length);
    if(iResult < 0){
      throw new Exception("(readPartition1604)错误代码=" + iResult + ",错误描述:" + this.getErrDescription(iResult, 1));
    }
    // The data is fetched only after a non-negative result, so a failed read throws instead of
    // returning earlier buffer contents.
    return getStrData1604();
  }

  /**
   * 写扇区
   * @param block
   * 需要写的块
   * @param mode
   * 写入方式
   * @param str
   * 需要写的数据
   */
  public int writePartition1604(int block, int mode, String str) throws Exception{
    int iResult = mwWritePartition1604(this.devHandle, block, mode, str);
    if(iResult < 0){
      throw new Exception("(writePartition1604)错误代码=" + iResult + ",错误描述:" + this.getErrDescription(iResult, 1));
    }
    return iResult;
  }

  /**
   * 模拟个人化
   * @param mode   个人化方式
   */
  public int simulationPersonalization1604(int mode) throws Exception{
   int iResult = mwSimulationPersonalization1604(this.devHandle, mode);
   if(iResult < 0){
      throw new Exception("(simulationPersonalization1604)错误代码=" + iResult + ",错误描述:" + this.getErrDescription(iResult, 1));
    }
    return iResult;
  }

  /**
   * 个人化
   */
  public int personalization1604() throws Exception{
   int iResult = mwPersonalization1604(this.devHandle);
   if(iResult < 0){
      throw new Exception("(personalization1604)错误代码=" + iResult + ",错误描述:" + this.getErrDescription(iResult, 1));
    }
    return iResult;
  }

  /**
   * 修改读配置字
   * @param concigData
   *  配置字
   */
  public int initReadControl1604(int concigData) throws Exception{
   int iResult = mwInitReadControl1604(this.devHandle, concigData);
   if(iResult < 0){
      throw new Exception("(initReadControl1604)错误代码=" + iResult + ",错误描述:" + this.getErrDescription(iResult, 1));
    }
    return iResult;
  }

  /**
   * 可写块控制位附加值
   * @param block
   * 附加值
   */
  public int initWriteControl1604(int block) throws Exception{
   int iResult = mwInitWriteControl1604(this.devHandle, block);
   if(iResult < 0){
      throw new Exception("(initWriteControl1604)错误代码=" + iResult + ",错误描述:" + this.getErrDescription(iResult, 1));
    }
    return iResult;
  }


  // 将返回码（状态字或错误码）转换为描述文字
  String getMessage(int iCode){
	  // A code of 0 and any unrecognised code both produce a message and never throw. Callers
	  // decide success only from the returned code.
	  String strMeesge = "执行成功";
	  int iRCode = iCode;
	  // Status-word ranges are tested before any sign change, so a positive code from 0x6100 to
	  // 0x61FF keeps its low byte as the remaining-data length: 0x6110 reports 16 bytes. The & on
	  // two booleans always evaluates both sides, with the same result as &&.
	  if((iRCode >= 0x6100) & (iRCode <= 0x61FF)){
		  
		  strMeesge = "正常处理。 可以通过后续 GET RESPONSE 命令得到的额外数据长度: " + (iRCode & 0x00FF); 
	  }else
	  if(((iRCode >= 0x63c0) & (iRCode <= 0x63CF))){
		 // The low nibble is the retry count: 0x63C3 reports 3 tries left.
		 strMeesge="PIN校验失败，剩余次数" +  (iRCode & 0x000F) + "次"; 
	  }else
	  if(((iRCode >= 0x6c00) & (iRCode <= 0x6CFF))){
		  // The low byte is the length the card expects: 0x6C08 reports 8.
		  strMeesge="长度错误,Le 错误； 实际长度:" + (iRCode & 0x00FF); 
	  }else{
		  // Any other positive code is negated, so one set of negative labels covers both forms.
		  // Status word 0x6985 (27013) and -27013 both map to the same text. Negative codes pass
		  // through unchanged.
		  if(iRCode>0) iRCode=0-iRCode;
		  switch (iRCode) {
		  	case 0:
		  		strMeesge= "执行成功";
		  		break;
		  	case -1:
		  		strMeesge= "卡片类型不对"; 
		  		break;
		  	case -2:
		  		strMeesge= "无卡";
		  		break;
		  	case -3:
		  		strMeesge= "有卡未上电";
		  		break;
		  	case -4:
		  		strMeesge= "卡无应答";
		  		break;
		  	case -5:
		  		strMeesge= "加载动态库错";
		  		break;
		  	case -11:
		  		strMeesge= "读卡器连接错"; 
		  		break;
		  	case -12:
		  		strMeesge= "未建立连接";
		  		break;
		  	case -13:
		  		strMeesge= "(动态库)不支持该命令";
		  		break;
		  	case -14:
		  		strMeesge= "(发给动态库的)命令参数错";
		  		break;
		  	case -15:
		  		strMeesge= "信息校验和出错";
		  		break;
		  	case -20:
		  		strMeesge= "卡识别码或规范版本格式错"; 
		  		break;
		  	case -21:
		  		strMeesge= "内部认证失败（用户卡不合法）";
		  		break;
		  	case -22:
		  		strMeesge= "传入数据与卡内不符";
		  		break;
		  	case -23:
		  		strMeesge= "传入数据不合法";
		  		break;
		  	case -24:
		  		strMeesge= "密钥权限不够";
		  		break;
		  	case -25:
		  		strMeesge= "此卡文件结构中无传入的文件名或数据项";
		  		break;
		  	case -31:
		  		strMeesge= "用户取消密码输入";
		  		break;
		  	case -32:
		  		strMeesge= "密码输入操作超时";
		  		break;
		  	case -33:
		  		strMeesge= "输入密码长度错误";
		  		break;
		  	case -34:
		  		strMeesge= "两次输入密码不一致";
		  		break;
		  	case -35:
		  		strMeesge= "初始密码不能交易";
		  		break;
		  	case -36:
		  		strMeesge= "不能改为初始密码";
		  		break;
		  	case -37:
		  		strMeesge= "未配置身份证读取模块";
		  		break;
		  	case -41:
		  		strMeesge= "运算数据含非法字符";
		  		break;
		  	case -42:
		  		strMeesge= "运算数据长度错";
		  		break;
		  	case -51:
		  		strMeesge= "PIN校验失败，剩余次数N次";
		  		break;
		  	case -52:
		  		strMeesge= "PIN锁定";
		  		break;
		  	// A positive 0x6700 (26368) lands here after negation.
		  	case -26368:
		  		strMeesge= "Lc/Le不正确";
		  			break;
		  	case -26881:
		  		strMeesge= "命令不接受（无效状态）";
		  		break;
		  	case -27009:
		  		strMeesge= "命令与文件结构不相符、当前文件非所需文件";
		  		break;
		  	case -27010:
		  		strMeesge= "不满足安全条件";
		  		break;
		  	case -27011:
		  		strMeesge= "密钥锁定（算法锁定）鉴别方法锁定";
		  		break;
		  	case -27012:
		  		strMeesge= "引用数据无效、随机数无效";
		  		break;
		  	case -27013:
		  		strMeesge= "不满足使用条件、应用被锁定、应用未选择、余额上溢";
		  		break;
		  	case -27016:
		  		strMeesge= "安全报文数据项不正确、MAC不正确";
		  		break;
		  	case -27264:
		  		strMeesge= "数据域参数不正确";
		  		break;
		  	case -27265:
		  		strMeesge= "不支持该功能、卡中无MF、卡被锁定、应用锁定";
		  		break;
		  	case -27266:
		  		strMeesge= "未找到文件、文件标识相重、SFI不正确";
		  		break;
		  	case -27267:
		  		strMeesge= "未找到记录";
		  		break;
		  	case -27272:
		  		strMeesge= "未找到引用数据、密钥未找到";
		  		break;
		  	case -37894:
		  		strMeesge= "所需MAC（或/和TAC）不可用";
		  		break;
		  	case -37891:
		  		strMeesge= "PSAM卡不支持消费交易";
		  		break;
		  	case -37634:
		  		strMeesge= "MAC无效";
		  		break;
		  	case -37635:
		  		strMeesge= "应用已被永久锁定、卡片锁定";
		  		break;
		  	case -2201:
		  		strMeesge= "无PSAM卡";
		  		break;
		  	case -2202:
		  		strMeesge= "PSAM卡算法不支持";
		  		break;
		  	case -2203:
		  		strMeesge= "PSAM卡内没有RKssse密钥";
		  		break;
		  	case -2204:
		  		strMeesge= "不需要加密机认证";
		  		break;
		  	// A positive 0x63C0 to 0x63C2 is caught by the range branch above, so these labels
		  	// only match a code that arrives already negative.
		  	case -25536:
		  		strMeesge= "外部认证失败，剩余可尝试次数0次";
		  		break;
		  	case -25537:
		  		strMeesge= "外部认证失败，剩余可尝试次数1次";
		  		break;
		  	case -25538:
		  		strMeesge= "外部认证失败，剩余可尝试次数2次";
		  		break;
		  	// Any code with no label, including an unlisted positive status word, gets the generic
		  	// failure text.
		  	default:
		  		strMeesge="执行失败";
		       break;
		  }
	  }
	  return strMeesge;
  }

 //////////////////cpu卡命令

  public int iReadCardBas(int iMode, StringBuilder strpOut) throws Exception {
    // Every CPU-card wrapper clears strpOutInfo before the call and copies it into strpOut only
    // when the call returns 0. Any other code, positive or negative, appends the getMessage text
    // and is returned without throwing. strpOut is only appended to, never cleared, so a reused
    // builder accumulates output.
    strpOutInfo = "";
    try{
      this.openReader();
      int iTemp = iReadCardBas38(iMode);
      if(iTemp == 0){
       strpOut.append(strpOutInfo.toString());
      }else{
        strpOut.append(getMessage(iTemp));
      }
      return iTemp;
    } catch(Exception e) {
      // Only the message text is kept. The caught exception is not attached as a cause, so its
      // stack trace is lost.
      throw new Exception("(iReadCardBas)"+ e.getMessage());
    }
  }

  public int iReadCardBas_HSM_Step1(int iMode, StringBuilder strpOut) throws Exception {
    strpOutInfo = "";
    try{
      this.openReader();
      int iTemp = iReadCardBasHSMStep1(iMode);
      if(iTemp == 0){
       strpOut.append(strpOutInfo.toString());
      }else{
        strpOut.append(this.getMessage(iTemp));
      }
      return iTemp;
    } catch(Exception e) {
      throw new Exception("(iReadCardBas_HSM_Step1)"+ e.getMessage());
    }
  }

  public int iReadCardBas_HSM_Step2(String strIn, StringBuilder strpOut) throws Exception {
    strpOutInfo = "";
    try{
      // Unlike Step1, this step does not call openReader, so the reader must already be open from
      // the preceding step.
      int iTemp = iReadCardBasHSMStep2(strIn);
      if(iTemp == 0){
       strpOut.append(strpOutInfo.toString());
      }else{
        strpOut.append(this.getMessage(iTemp));
      }
      return iTemp;
    } catch(Exception e) {
      throw new Exception("(iReadCardBas_HSM_Step2)"+ e.getMessage());
    }
  }  
  
  public int iReadCard(int iMode, int iLen, String strLen, String strKeyPW, StringBuilder strpOut) throws Exception{
    strpOutInfo = "";
    try{
      this.openReader();
      int iTemp = iReadCard38(iMode, iLen, strLen, strKeyPW);
      if(iTemp == 0){
       strpOut.append(strpOutInfo.toString());
      }else{
        strpOut.append(this.getMessage(iTemp));
      }
      return iTemp;
    } catch(Exception e){
      throw new Exception("(iReadCard)"+ e.getMessage());
    }
  }
  
  public int iReadCard_HSM_Step1(int iMode, String strKey, String strPppBuf, StringBuilder strpOut) throws Exception{
    strpOutInfo = "";
    try{
      this.openReader();
      int iTemp = iReadCardHSMStep1(iMode, strKey, strPppBuf);
      if(iTemp == 0){
       strpOut.append(strpOutInfo.toString());
      }else{
        strpOut.append(this.getMessage(iTemp));
      }
      return iTemp;
    } catch(Exception e){
      throw new Exception("(iReadCard_HSM_Step1)"+ e.getMessage());
    }
  }  

  public int iReadCard_HSM_Step2(String strIn, StringBuilder strpOut) throws Exception {
    strpOutInfo = "";
    try{
      // This step does not open the reader; it runs on the reader left open by the first step.
      int iTemp = iReadCardHSMStep2(strIn);
      if(iTemp == 0){
       strpOut.append(strpOutInfo.toString());
      }else{
        strpOut.append(this.getMessage(iTemp));
      }
      return iTemp;
    } catch(Exception e) {
      throw new Exception("(iReadCard_HSM_Step1)"+ e.getMessage());
    }
  }
  
  public int iWriteCard(int iMode, String strPpp, String strZip, String strKeyPW, StringBuilder strpOut) throws Exception{
    strpOutInfo = "";
    try{
      this.openReader();
      int iTemp = iWriteCard38(iMode, strPpp, strZip, strKeyPW);
      if(iTemp == 0){
       strpOut.append(strpOutInfo.toString());
      }else{
        strpOut.append(this.getMessage(iTemp));
      }
      return iTemp;
    } catch(Exception e){
      throw new Exception("(iWriteCard)"+ e.getMessage());
    }
  }
  
  public int iWriteCard_HSM_Step1(int iMode, String strPpp, String strKeyPW, StringBuilder strpOut) throws Exception{
    strpOutInfo = "";
    try{
      this.openReader();
      int iTemp = iWriteCardHSMStep1(iMode, strPpp, strKeyPW);
      if(iTemp == 0){
       strpOut.append(strpOutInfo.toString());
      }else{
        strpOut.append(this.getMessage(iTemp));
      }
      return iTemp;
    } catch(Exception e){
      throw new Exception("(iWriteCard_HSM_Step1)"+ e.getMessage());
    }
  }  
  
  public int iWriteCard_HSM_Step2(String strIn, String strPppBuf, StringBuilder strpOut) throws Exception{
    strpOutInfo = "";
    try{
      // This step does not open the reader; it runs on the reader left open by the first step.
      int iTemp = iWriteCardHSMStep2(strIn, strPppBuf);
      if(iTemp == 0){
       strpOut.append(strpOutInfo.toString());
      }else{
        strpOut.append(this.getMessage(iTemp));
      }
      return iTemp;
    } catch(Exception e){
      throw new Exception("(iWriteCard_HSM_Step2)"+ e.getMessage());
    }
  }
  
  public int iVerifyPIN(int iMode, StringBuilder strpOut) throws Exception{
    strpOutInfo = "";
    try{
      this.openReader();
      int iTemp = iVerifyPIN38(iMode);
      if(iTemp == 0){
       strpOut.append(strpOutInfo.toString());
      }else{
        strpOut.append(this.getMessage(iTemp));
      }
      return iTemp;
    } catch(Exception e){
      throw new Exception("(iVerifyPIN)"+ e.getMessage());
    }
  }

  public int iVerifyPIN_zj(int iMode, String strPPP, StringBuilder strpOut) throws Exception{
    strpOutInfo = "";
    try{
      this.openReader();
      int iTemp = iVerifyPIN_zj38(iMode, strPPP);
      if(iTemp == 0){
       strpOut.append(strpOutInfo.toString());
      }else{
        strpOut.append(this.getMessage(iTemp));
      }
      return iTemp;
    } catch(Exception e){
      throw new Exception("(iVerifyPIN_zj)"+ e.getMessage());
    }
  }
  
  public int iGetPassword(int iMode, int iFlag, StringBuilder strpOut) throws Exception{
    strpOutInfo = "";
    try{
      this.openReader();
      int iTemp = iGetPassword38(iMode, iFlag);
      if(iTemp == 0){
       strpOut.append(strpOutInfo.toString());
      }else{
        strpOut.append(this.getMessage(iTemp));
      }
      return iTemp;
    } catch(Exception e){
      throw new Exception("(iGetPassword)"+ e.getMessage());
    }
  }
  
  public int iChangePIN(int lPPP, StringBuilder strpOut) throws Exception{
    strpOutInfo = "";
    try{
      this.openReader();
      int iTemp = iChangePIN38(lPPP);
      if(iTemp == 0){
       strpOut.append(strpOutInfo.toString());
      }else{
        strpOut.append(this.getMessage(iTemp));
      }
      return iTemp;
    } catch(Exception e){
      throw new Exception("(iChangePIN)"+ e.getMessage());
    }
  }
  
  public int iReloadPIN(int lPPP, String strKey, StringBuilder strpOut) throws Exception{
    strpOutInfo = "";
    try{
      this.openReader();
      int iTemp = iReloadPIN38(lPPP, strKey);
      if(iTemp == 0){
       strpOut.append(strpOutInfo.toString());
      }else{
        strpOut.append(this.getMessage(iTemp));
      }
      return iTemp;
    } catch(Exception e){
      throw new Exception("(iReloadPIN)"+ e.getMessage());
    }
  }
  
  public int iReloadPIN_HSM_Step1(int lPPP, String strKey, StringBuilder strpOut) throws Exception{
    strpOutInfo = "";
    try{
      this.openReader();
      int iTemp = iReloadPINHSMStep1(lPPP, strKey);
      if(iTemp == 0){
       strpOut.append(strpOutInfo.toString());
      }else{
        strpOut.append(this.getMessage(iTemp));
      }
      return iTemp;
    } catch(Exception e){
      throw new Exception("(iReloadPIN_HSM_Step1)"+ e.getMessage());
    }
  }
}
