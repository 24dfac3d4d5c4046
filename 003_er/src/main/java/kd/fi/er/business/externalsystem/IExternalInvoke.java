package kd.fi.er.business.externalsystem;

import java.util.Map;

/**
 * 外部系统页面的调用：由打开参数生成嵌入外部系统的地址（或页面内容）
 */
public interface IExternalInvoke {

    /**
     * @param paramMap 打开外部系统页面的参数
     * @return 外部系统的地址或嵌入的页面内容
     */
    String getUrl(Map<String, Object> paramMap);
}
