package com.zaldemex.accountsync;

import org.apache.log4j.Level;

/**
 * 应用程序用到的静态化常量定义
 * 
 */
public interface AppConstant {
    
    /**读取配置文件中，云中心服务的key */
    String IAUTO_SRV_KEY = "iauto_server_url";
    /**读取配置文件中，帐号同步服务的key */
    String AS_SRV_KEY = "as_server_url";
    /**是否写日志文件 */
    boolean WRITE_LOG = true;
    
    /**网络连接超时时间 */
    Integer LOADING_NETWORK_TIMEOUT = 10000;
    
    /**日志级别 */
    Level LOG_LEVEL = Level.DEBUG;
    
    /**访问外网时，云中心服务器地址  */
    String IAUTO_SRV = "https://server.example";
    /**访问外网时，帐号同步服务器地址 */
    String ACCOUNTSYNC_SRV = "https://server.example/accountsync";
    /**网络状态：wifi */
    Integer WIFI = 1;
    /**网络状态：wap上网 */
    Integer CMWAP = 2;
    /**网络状态：cmnet */
    Integer CMNET = 3;
    /** 首页地址 */
    String MAIN_HTML = "index.html";

    /**按钮文字：OK */
    String BTN_OK = "OK";
    /**按钮文字：取消 */
    String BTN_CANCEL = "Cancel";
    /**类型编码（aswapi模块使用） */
    String MB_TYPECODE = "27002";
    /**语言代码（aswapi模块使用） */
    String LANGUAGE_CODE = "02002";
    /**安装服务接口（aswapi模块使用） */
    String INSTALL_API = "aswapi/getDownUrlByMbAppTitileMbType";
    /**主界面包名 */
    String IAUTO_PLATFORM_PKG_NAME = "com.zaldemex.iautolink";
    /**应用名称 */
    String IAUTO_LINK_APPNAME = "iAutoLink";
}
