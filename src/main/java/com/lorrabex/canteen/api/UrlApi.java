package com.lorrabex.canteen.api;

/**
 * Every endpoint is the same servlet, chosen by its action query parameter, so request fields go
 * in the POST body.
 */
public class UrlApi {
    /**
     * Plain-http base for every URL below, read from the canteen.server system property with this
     * host as its default; changing it moves all endpoints.
     */
    public static final String SERVER = System.getProperty("canteen.server", "http://server.example");
    public static final String ORDERSTAT_URL = SERVER + "/j2ovi/servlet/canteen/scbbServlet?action=ddtj_page"; // 订单统计
    public static final String ENTSTAT_URL = SERVER + "/j2ovi/servlet/canteen/scbbServlet?action=gys_page"; // 供应商收货验收统计
    public static final String PRODUCTBUY_URL = SERVER + "/j2ovi/servlet/canteen/scbbServlet?action=spcg_page"; // 采购量排列
    public static final String STOCKDIFF_URL = SERVER + "/j2ovi/servlet/canteen/scbbServlet?action=pccy_page"; // 盘存差异
    public static final String STOCKIN_URL = SERVER + "/j2ovi/servlet/canteen/scbbServlet?action=rk_page"; // 入库
    public static final String STOCKIN_INFO_URL = SERVER + "/j2ovi/servlet/canteen/scbbServlet?action=rk_premove_page"; // 入库详情
    public static final String STOCKOUT_URL = SERVER + "/j2ovi/servlet/canteen/scbbServlet?action=ck_page"; // 出库
    public static final String STOCKOUT_INFO_URL = SERVER + "/j2ovi/servlet/canteen/scbbServlet?action=ck_premove_page"; // 出库详情
}
