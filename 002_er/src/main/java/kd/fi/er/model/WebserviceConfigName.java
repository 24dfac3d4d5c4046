/*
 * Lists the field keys of a web service configuration entity: login credentials, solution, data
 * center, language, database type and address, plus default IDs for company, user, applicant,
 * position, currency, travel type, organization, cost department and expense item. A second group
 * prefixed ISC names integration service connection settings: protocol, server IP and port, user,
 * password, data center, solution name and language.
 */
package kd.fi.er.model;

/**
 * Both password constants resolve to the same key, password, so either one reads the same field.
 */
public class WebserviceConfigName {

    /**
     * 单据实体
     */
    public static final String ENTITY_NAME = "er_config_webservice";

    /**
     * 用户名
     */
    public static final String USERNAME = "userName";

    /**
     * 登录密码
     */
    public static final String PAS_WORD = "password";

    /**
     * 方案名
     */
    public static final String SLN_NAME = "slnName";

    /**
     * 数据中心ID
     */
    public static final String DC_NAME = "dcName";

    /**
     * 语言
     */
    public static final String LANGUAGE = "language";

    /**
     * 数据库类型
     */
    public static final String DB_TYPE = "dbType";

    /**
     * IP与端口号
     */
    public static final String IP_PORT = "ip_port";

    /**
     * 公司ID
     */
    public static final String COMPANY_ID = "companyId";

    /**
     * 系统用户ID
     */
    public static final String USER_ID = "userId";

    /**
     * 申请人ID
     */
    public static final String APPLIER_ID = "applierId";

    /**
     * 岗位ID
     */
    public static final String POSITION_ID = "positionId";

    /**
     * 币种ID
     */
    public static final String CURRENCY_ID = "currencyId";

    /**
     * 出差类型ID
     */
    public static final String TRAVELTYPE_ID = "travelTypeId";

    /**
     * 行政组织ID
     */
    public static final String ORGUNIT_ID = "orgUnitId";

    /**
     * 成本部门ID
     */
    public static final String COSTEDDEPT_ID = "costedDeptId";

    /**
     * 费用项目ID
     */
    public static final String EXPENSETYPE_ID = "expenseItemId";

    /**
     * HTTP协议
     */
    public static final String ISC_HTTP_PROTOCAL = "http_protocal";

    /**
     * IP地址
     */
    public static final String ISC_SERVER_IP = "server_ip";

    /**
     * 服务端口
     */
    public static final String ISC_SERVER_PORT = "server_port";

    /**
     * 服务用户
     */
    public static final String ISC_USER = "user";

    /**
     * 服务用户密码
     */
    public static final String ISC_PASS_WORD = "password";

    /**
     * 服务数据中心
     */
    public static final String ISC_DATA_CENTER = "data_center";

    /**
     * EAS方案名称
     */
    public static final String ISC_SLN_NAME = "eas";

    /**
     * 语言地区码
     */
    public static final String ISC_LANGUAGE = "l2";

    /**
     * The private constructor keeps the class from being instantiated, leaving it a holder of
     * constants.
     */
    private WebserviceConfigName(){}

}
