/*
 * Holds process-wide settings in public static fields. initConfig resolves the cloud server
 * address from the app's properties, falling back to a constant. initASResources stores a
 * resources helper, and initLog4j points log4j at a size-capped file on external storage. The
 * fields stay mutable, so other code can replace them after initConfig has run; MainActivity, for
 * example, overwrites IAUTO_SERVER_URL with the server reported by the linked service.
 */
package com.zaldemex.accountsync;

import android.os.Environment;

import com.zaldemex.accountsync.util.ASLogger;
import com.zaldemex.accountsync.util.ASResources;
import com.zaldemex.accountsync.util.AndroidAppUtil;

import de.mindpipe.android.logging.log4j.LogConfigurator;

import java.io.File;
import java.io.IOException;
import java.util.Properties;

import org.apache.log4j.Level;

/**
 * 读取应用程序配置信息.
 * 
 */
public final class AppConfig {
    /**访问外网时，云中心服务器地址 */
    public static String IAUTO_SERVER_URL = AppConstant.IAUTO_SRV;
    
    /**资源工具 */
    public static ASResources aSResources = null;
    
    /**
     * 读取系统配置默认值.
     * 
     * @category initConfig
     */
    public static void initConfig() {
        ASLogger.info("start initConfig ......... ");
        Properties props = null;
        try {
            // An IOException is only logged as a warning. props then stays null, and
            // IAUTO_SERVER_URL keeps whatever value it already had.
            props = AndroidAppUtil.getAppConfig();
        } catch (IOException e) {
            ASLogger.warn("initConfig error: " + e.getMessage());
        }
        if (null != props) {
            ASLogger.debug("SERVER_URL read from properties ");
            if (props.containsKey(AppConstant.IAUTO_SRV_KEY)) {
                // Only a present key overrides the current address. A key with an empty value is
                // still copied here and is then undone by the check below.
                IAUTO_SERVER_URL = props.getProperty(AppConstant.IAUTO_SRV_KEY);
            }
        }
        
        // Guarantees a non-empty address. For example, a properties line iauto_server_url= with
        // nothing after it yields "", which is swapped back to AppConstant.IAUTO_SRV.
        if (IAUTO_SERVER_URL == null || "".equals(IAUTO_SERVER_URL)) {
            ASLogger.debug("SERVER_URL read from Constant ");
            IAUTO_SERVER_URL = AppConstant.IAUTO_SRV;
        }
        
        ASLogger.info("initConfig success ......... , SERVER_URL is " + IAUTO_SERVER_URL);
    }
    
    /**
     * 初始化资源文件 aSResources
     * 
     * @category initASResources
     */
    public static void initASResources(ASResources aSResources) {
        // A null argument is replaced by a new default ASResources, so the static field is never
        // null after this call.
        AppConfig.aSResources = aSResources == null ? new ASResources() : aSResources;
    }
    
    /**
     * 初始化log4j日志系统.
     * 
     * @category initLog4j
     */
    public static void initLog4j() {
        final LogConfigurator logConfigurator = new LogConfigurator();
        // Log file path is external storage + /iauto/accountsync/logs/log4j.txt.
        logConfigurator.setFileName(//
                Environment.getExternalStorageDirectory() + File.separator + "iauto/accountsync" + File.separator + "logs"
                        + File.separator + "log4j.txt");
        logConfigurator.setImmediateFlush(true);
        logConfigurator.setFilePattern("%d %-5p [%c{2}]-[%L] %m%n");
        // 1024 * 1024 * 5 = 5,242,880 bytes allowed per log file.
        logConfigurator.setMaxFileSize(1024 * 1024 * 5);
        // Applies the file settings. The root level and the org.apache level set afterwards take
        // effect only through the second configure() call.
        logConfigurator.configure();
        logConfigurator.setRootLevel(AppConstant.LOG_LEVEL);
        logConfigurator.setLevel("org.apache", Level.ERROR);
        logConfigurator.configure();
    }
}
