/*
 * Holds SDK endpoint settings as public static fields that init fills from parallel four-entry
 * tables, all picked by one environment index. Callers get the single instance through
 * getInstance, call init with an index such as ONLINE_INDEX, and then read the static fields
 * directly or through getAppKeyIndex. Until init runs, most fields keep their Java defaults (null
 * or 0); only the constants and the two override URLs given initial values are set earlier.
 * Calling init again overwrites every field it sets, so the last call decides what all readers
 * see.
 */
package com.taobao.tae.sdk;

/**
 * 配置管理器
 * 
 * 
 */
public class ConfigManager {
    private static final String  TAG                              = ConfigManager.class.getSimpleName();

    /**
     * Stays 0 until init, which sets it to 1 or 0 from appKeyIndexs.
     */
    public static int            APP_KEY_INDEX;
    public static String      RPC_KEY_OF_RPC_HTTP_GATEWAY;
    public static String      RPC_KEY_OF_SID_FETCH_URL;
    public static String      RPC_KEY_OF_CONFIG_FETCH_URL;
    public static String      HSF_SERVICE_VERSION;

    public static String      TOP_GATEWAY_URL;

    public static String      REFRESH_TOKEN_URL;
    public static String      TB_CER_FETCH_URL;
    public static String      LOGOUT_URL;
    public static String      UPDATE_URL;

    public static String      LOGIN_OVERRIDE_URL;
    public static String      LOGOUT_OVERRIDE_URL;
    /**
     * init never reassigns this, so the same value holds in every environment.
     */
    public static String      DOUBLE_CHECK_OVERRIDE_URL           = "https://www.alipay.com/webviewbridge";
    /**
     * Like DOUBLE_CHECK_OVERRIDE_URL, this keeps its initial value whatever index init receives.
     */
    public static String      SESSION_EXCEPTION_OVERRIDE_URL      = "http://login.m.taobao.com/sdk/signfail.htm"; // taobao.com
    public static String      AUTHORIZE_URL;
    public static String      TMALL_ORDER_URL;
    public static String      TB_ORDER_URL;
    public static String      TB_ITEM_DETAIL_URL;
    public static String      TMALL_ITEM_DETAIL_URL;
    public static String      ETICKET_URL;
    public static String      PURE_TB_ITEM_DETAIL_URL;
    public static String      PURE_TMALL_ITEM_DETAIL_URL;
    public static String      SHARE_ORDER_URL;
    public static String      SHOW_CART_URL;
    public static String      PROMOTION_URL;

    /**
     * Host suffixes for the chosen environment: three entries for indexes 0 to 2, one for index 3,
     * and null before init.
     */
    public static String[] domains;

    /**
     * Each constant is an enum ordinal, which is exactly the position init reads from every table,
     * so each table's order must follow the enum's constant order.
     */
    public static final int			   SANDBOX_INDEX	= TaeSdkEnvironment.SANDBOX.ordinal();
    public static final int			   PRE_INDEX		= TaeSdkEnvironment.PRE.ordinal();
    public static final int			   ONLINE_INDEX		= TaeSdkEnvironment.ONLINE.ordinal();
    public static final int			   TEST_INDEX		= TaeSdkEnvironment.TEST.ordinal();


    /**
     * Host put in place of %s by the four String.format calls in init; it is assigned before those
     * calls run.
     */
    private static String      INIT_SERVER_HOST;

    public static final Version   TAE_SDK_VERSION         = new Version(1,3,0);
    public static final Integer   TAE_SDK_SEQUENCE_VERSION = 1;
    /**
     * Null until init, which sets it before anything else.
     */
    private TaeSdkEnvironment env;

    /**
     * Built once at class load by prefixing "a_" to the string form of TAE_SDK_VERSION.
     */
    public static final String    SDK_INTERNAL_VERSION    = "a_" + TAE_SDK_VERSION.toString(); //
                                                                                               // 内部版本号

    public static final boolean  DEBUG                   = false;

    /**
     * Private, so the holder below creates the only instance.
     */
    private ConfigManager() {

    }

    public TaeSdkEnvironment getTaeSdkEnvironment() {
        return env;
    }

    // 本类不可被外部实例化
    public static ConfigManager getInstance() {
        // The holder class is initialized on the first call here and the JVM runs that
        // initialization once, so every call returns the same object.
        return SingletonHolder.SINGLETON_INSTANCE;
    }

    /**
     * Defers creating the instance until getInstance first touches this class, not when
     * ConfigManager itself loads.
     */
    private static class SingletonHolder {
        private static final ConfigManager SINGLETON_INSTANCE = new ConfigManager();
    }

    /**
     * 更新为指定环境的配置
     * 
     * @param index
     */
    public void init(int index) {
        // A negative index or one past the last enum constant throws
        // ArrayIndexOutOfBoundsException here, before any field changes; every table below has
        // four entries, so the index must also be below 4.
        env=TaeSdkEnvironment.values()[index];
        String[] configManagerHosts = { "10.189.224.121", "sdkinit.taobao.com", "sdkinit.taobao.com",
                "sdkinit.tbsandbox.com" };
        // Must come before the four String.format calls below, since each one puts this host in
        // place of its %s.
        INIT_SERVER_HOST = configManagerHosts[index];

        String[] refresh_token_formats = { "http://%s/rs.htm", "http://%s/rs.htm", "http://%s/rs.htm",
                "http://%s/rs.htm" };
        // Example: init(1) takes host entry 1 and substitutes it into format entry 1; all four
        // format entries here are equal, so only the host differs between environments.
        REFRESH_TOKEN_URL = String.format(refresh_token_formats[index], INIT_SERVER_HOST);

        String[] logout_url_formats = { "http://%s/logout.htm", "http://%s/logout.htm", "http://%s/logout.htm", "http://%s/logout.htm" };

        LOGOUT_URL = String.format(logout_url_formats[index], INIT_SERVER_HOST);

        String[] tb_cer_formats = { "http://%s/cert.htm", "http://%s/cert.htm", "http://%s/cert.htm", "http://%s/cert.htm" };
        TB_CER_FETCH_URL = String.format(tb_cer_formats[index], INIT_SERVER_HOST);

        String[] updateUrlFormats = { "http://%s/hotpatch.htm", "http://%s/hotpatch.htm", "http://%s/hotpatch.htm",
                "http://%s/hotpatch.htm" };
        // Last of the host-based URLs; the fields after this copy table entries directly, with no
        // formatting.
        UPDATE_URL = String.format(updateUrlFormats[index], INIT_SERVER_HOST);

        // rpc
        int[] appKeyIndexs = { 1, 0, 0,1 };
        // Indexes 0 and 3 give 1, indexes 1 and 2 give 0; getAppKeyIndex returns this value.
        APP_KEY_INDEX = appKeyIndexs[index];

        String[] loginOverrideUrls = { "http://login.waptest.taobao.com/login.htm",
                                      "http://login.m.taobao.com/login.htm",
                                      "http://login.wapa.taobao.com/login.htm",
                                      "http://login.waptest.tbsandbox.com/login.htm" };
        LOGIN_OVERRIDE_URL = loginOverrideUrls[index];

        String[] authorizeUrls = { "http://login.waptest.taobao.com/oauth_native.htm?appKey=%s",
                                  "http://login.m.taobao.com/oauth_native.htm?appKey=%s",
                                  "http://login.wapa.taobao.com/oauth_native.htm?appKey=%s",
                                  "http://login.waptest.tbsandbox.com/oauth_native.htm?appKey=%s" };
        // Keeps its %s for the app key; init does not format it, so callers must fill it in before
        // use.
        AUTHORIZE_URL = authorizeUrls[index];

        String[] tb_detailUrls = { "http://h5.waptest.taobao.com/cm/snap/index.html?id=%s",
                                  "http://h5.m.taobao.com/cm/snap/index.html?id=%s",
                                  "http://h5.wapa.taobao.com/cm/snap/index.html?id=%s",
                                  "http://h5.waptest.tbsandbox.com/cm/snap/index.html?id=%s" };
        // Also keeps an unfilled %s, here for an item id; PURE_TB_ITEM_DETAIL_URL below is the
        // same page without the query.
        TB_ITEM_DETAIL_URL = tb_detailUrls[index];

        String[] tmallDetailUrls = { "http://detail.waptest.tmall.com/item.htm?id=%s",
                                    "http://detail.m.tmall.com/item.htm?id=%s",
                                    "http://detail.wapa.tmall.com/item.htm?id=%s",
                                    "http://detail.tmall.waptest.tbsandbox.com/item.htm?id=%s" };
        // Same unfilled %s rule as TB_ITEM_DETAIL_URL.
        TMALL_ITEM_DETAIL_URL = tmallDetailUrls[index];

        // RPC
        String[] rpcNetHttpGateways = { "http://10.101.105.121:8080/g", "http://gw.channel.aliyun.com/g",
                                       "http://gw.pre.channel.aliyun.com/g","http://gw.channel.tbsandbox.com/g" };
        // Copied as is; unlike the host-based URLs above, the RPC entries do not depend on
        // INIT_SERVER_HOST.
        RPC_KEY_OF_RPC_HTTP_GATEWAY = rpcNetHttpGateways[index];

        String[] configFetchUrls = { "http://10.101.108.10/config.html",
                                    "http://manager.channel.aliyun.com/config.html",
                                    "http://203.0.113.45/config.html","http://manager.channel.tbsandbox.com/config.html" };
        RPC_KEY_OF_CONFIG_FETCH_URL = configFetchUrls[index];

        String[] sidUrls = { "http://10.101.108.10/sid.html", "http://manager.channel.aliyun.com/sid.htm",
                            "http://manager.channel.aliyun.com/sid.htm","http://manager.channel.tbsandbox.com/sid.html" };
        RPC_KEY_OF_SID_FETCH_URL = sidUrls[index];

        String[] hsfServiceVersions = { "1.0.0.daily", "1.0.0", "1.0.0","1.0.0.daily" };
        HSF_SERVICE_VERSION = hsfServiceVersions[index];

        // other
        String[] logoutUrls = { "http://login.waptest.taobao.com/logout.htm", "http://login.m.taobao.com/logout.htm",
                               "http://login.wapa.taobao.com/logout.htm","http://login.waptest.tbsandbox.com/logout.htm" };
        // Separate from LOGOUT_URL, which was built from INIT_SERVER_HOST.
        LOGOUT_OVERRIDE_URL = logoutUrls[index];
        
        String[] topGatewayUs = {"","http://gw.api.taobao.com/router/rest","","http://gw.api.tbsandbox.com/router/rest"};
        // Picked by index like the others, with no formatting or check of the chosen entry.
        TOP_GATEWAY_URL = topGatewayUs[index];

        String[][] select_url = { { ".taobao.com", ".tmall.com", ".tmall.hk" },
                                 { ".taobao.com", ".tmall.com", ".tmall.hk" },
                                 { ".taobao.com", ".tmall.com", ".tmall.hk" },
                {".tbsandbox.com"}};
        // Stores the chosen row array itself; its length differs by index (3 or 1), so loops over
        // domains must not assume a fixed count.
        domains = select_url[index];

        String[] select_tmall_order_url = { "http://buy.waptest.tmall.com/order/confirmOrderWap.htm",
                                           "http://buy.m.tmall.com/order/confirmOrderWap.htm",
                                           "http://buy.wapa.tmall.com/order/confirmOrderWap.htm",
                                           "http://buy.waptest.tmall.com/order/confirmOrderWap.htm" };

        // Entries 0 and 3 hold the same URL, so those two indexes give the same order page.
        TMALL_ORDER_URL = select_tmall_order_url[index];

        String[] select_tb_order_urls = { "http://h5.waptest.taobao.com/awp/base/buy.htm",
                                         "http://h5.m.taobao.com/awp/base/buy.htm",
                                         "http://h5.wapa.taobao.com/awp/base/buy.htm",
                                         "http://h5.waptest.taobao.com/awp/base/buy.htm" };
        // As with TMALL_ORDER_URL, entries 0 and 3 are identical.
        TB_ORDER_URL = select_tb_order_urls[index];

        String[] select_shareorder_urls = { "http://h5.waptest.taobao.com/awp/base/order.htm",
                                           "http://h5.m.taobao.com/awp/base/order.htm",
                                           "http://h5.wapa.taobao.com/awp/base/order.htm",
                                           "http://h5.waptest.taobao.com/awp/base/order.htm", };
        // The trailing comma after the last element is allowed in an array initializer and adds no
        // fifth entry.
        SHARE_ORDER_URL = select_shareorder_urls[index];

        String[] select_showcart_urls = { "http://h5.waptest.taobao.com/awp/base/bag.htm",
                                         "http://h5.m.taobao.com/awp/base/bag.htm",
                                         "http://h5.wapa.taobao.com/awp/base/bag.htm",
                                         "http://h5.waptest.taobao.com/awp/base/bag.htm" };
        // Entries 0 and 3 match here as well.
        SHOW_CART_URL = select_showcart_urls[index];

        String[] select_pure_tb_detailUrls = { "http://h5.waptest.taobao.com/cm/snap/index.html",
                                              "http://h5.m.taobao.com/cm/snap/index.html",
                                              "http://h5.wapa.taobao.com/cm/snap/index.html",
                                              "http://h5.waptest.tbsandbox.com/cm/snap/index.html" };
        // Same page as TB_ITEM_DETAIL_URL, without its id placeholder.
        PURE_TB_ITEM_DETAIL_URL = select_pure_tb_detailUrls[index];

        String[] select_pure_tmall_detailUrls = { "http://detail.waptest.tmall.com/item.htm",
                                                 "http://detail.m.tmall.com/item.htm",
                                                 "http://detail.wapa.tmall.com/item.htm",
                                                 "http://detail.tmall.waptest.tbsandbox.com/item.htm" };
        // Same page as TMALL_ITEM_DETAIL_URL, without its id placeholder.
        PURE_TMALL_ITEM_DETAIL_URL = select_pure_tmall_detailUrls[index];

        String[] select_promotion_urls = { "http://ff.win.daily.taobao.net?des=promotions&cc=tae",
                                          "http://ff.win.taobao.com?des=promotions&cc=tae", 
                                          "http://ff.win.taobao.com?des=promotions&cc=tae",
                                          "http://ff.win.daily.taobao.net?des=promotions&cc=tae"};
        // Entries 0 and 3 match, and entries 1 and 2 match, so only two distinct URLs can result.
        PROMOTION_URL = select_promotion_urls[index];

        String[] etickeUrls = {
                "http://bendi.waptest.taobao.com/coupon/q/eticket_detail.htm?isArchive=false&orderId=%s", 
                "http://bendi.m.taobao.com/coupon/q/eticket_detail.htm?isArchive=false&orderId=%s",
                "http://bendi.m.taobao.com/coupon/q/eticket_detail.htm?isArchive=false&orderId=%s",
                "http://bendi.waptest.taobao.com/coupon/q/eticket_detail.htm?isArchive=false&orderId=%s"

                };
        // Keeps an unfilled %s for the order id; entries 1 and 2 match, as do 0 and 3.
        ETICKET_URL = etickeUrls[index];

    }

    /**
     * Static read of the field set by init; returns 0 if init has not run.
     */
    public static int getAppKeyIndex() {
        return ConfigManager.APP_KEY_INDEX;
    }
}
