/*
 * After each operation's transaction ends, asks TripCommonUtil.getEnbleServer whether a usable
 * service provider exists, stores the answer as the string true or false in the app cache under
 * trip_flag_isEnableServer, and logs it; the operation's own data entities are not read.
 */
package kd.fi.er.opplugin.trip.base;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.er.business.trip.util.TripCommonUtil;
import kd.fi.er.business.utils.ErCommonUtils;

/**
 * <p>
 * 是否有可用服务商更新到缓存
 */
public class ErBizInfoUpdateCacheOp extends AbstractOperationServicePlugIn {

    private static final Log logger = LogFactory.getLog(ErBizInfoUpdateCacheOp.class);

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        super.endOperationTransaction(e);

        Boolean isHaveEnableServer = TripCommonUtil.getEnbleServer();

        String key = "trip_flag_isEnableServer";
        ErCommonUtils.putKeyValueToAppCache(key, isHaveEnableServer.toString());

        logger.info("是否存在可用的服务商：" + isHaveEnableServer);
    }
}
