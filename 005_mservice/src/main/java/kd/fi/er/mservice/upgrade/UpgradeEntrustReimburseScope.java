/*
 * Builds the scope detail rows for entrusted reimbursement from the semicolon-separated bill type
 * names stored on each entrust record. Bill type names and ids are first loaded from the sys route
 * into a name-to-id map. Each record's scope text is then split, and every name found in the map
 * becomes one (fid, bill type id) pair. Primary keys for all pairs are generated in one call, the
 * pairs are batch-inserted into the detail table, and the inserted count is logged.
 */
package kd.fi.er.mservice.upgrade;

import com.google.common.collect.Lists;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.bos.servicehelper.DBServiceHelper;

/**
 *
 * 升级 委托报销业务单据主表的可委托业务类型列表数据T_ER_ENTRUSTREIMBURSESCOP
 * */
public class UpgradeEntrustReimburseScope implements IUpgradeService {

    @Override
    public UpgradeResult afterExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        UpgradeResult result = new UpgradeResult();
        result.setEl("warning");
        result.setLog("开始升级委托报销范围历史数据");
        // Start and end times are in milliseconds, so the logged duration is a millisecond
        // difference.
        Long start = System.currentTimeMillis();
        int count=updateScope();
        Long invoiceInfoEnd = System.currentTimeMillis();
        result.setLog("委托报销数据升级完成,共升级"+count+"条委托报销数据,升级时长为:"+(invoiceInfoEnd-start));

        return result;
    }

    //按单据类型名称解析委托范围，生成委托范围明细记录
    private int updateScope(){
        String sql = "SELECT A.FID,B.FNAME FROM T_ER_BILLTYPE A LEFT JOIN T_ER_BILLTYPE_L B ON A.FID=B.FID";
        HashMap<String, Long> billtypeMap = new HashMap<>();
        DB.query(DBRoute.of("sys"), sql, new ResultSetHandler<Object>() {
            @Override
            public Object handle(ResultSet resultSet) throws Exception {
                while (resultSet.next()) {
                    // Names are the map keys, so when two bill types share a name, the row read
                    // last wins.
                    billtypeMap.put(resultSet.getString("fname"), resultSet.getLong("fid"));
                }
                return null;
            }
        });
        // Without any bill type names no scope text can match, so the entrust records are not read
        // at all.
        if(billtypeMap.isEmpty()){
            return 0;
        }
        String selectScopesql="SELECT FID,FRENTRUSTEDSCOPE FROM T_ER_ENTRUSTREIMBURSE";
        List insertParamsList=new ArrayList();
        DB.query(DBRoute.of("er"), selectScopesql, new ResultSetHandler<Object>() {
            @Override
            public Object handle(ResultSet resultSet) throws Exception {
                List fidList=new ArrayList();
                List basedataIdList=new ArrayList();
                while (resultSet.next()) {
                    String rentrustedscope = resultSet.getString("frentrustedscope");
                    if (rentrustedscope == null) {
                        continue;
                    }
                    // Example: scope "A;B;X" where only A and B are known bill type names yields
                    // two pairs for this record, and X is dropped.
                    List<String> rentrustedscopeLst= Lists.newArrayList(rentrustedscope.split(";"));
                    for (String billtype:rentrustedscopeLst){
                        Long baseDataId = billtypeMap.get(billtype);
                        if(baseDataId!=null){
                            // fidList and basedataIdList are appended together, so index i in both
                            // lists describes the same detail row.
                            fidList.add(resultSet.getLong("fid"));
                            basedataIdList.add(baseDataId);
                        }
                    }
                }
                // One id is requested per collected pair, so PKids[i] lines up with the pair at
                // index i.
                long[] PKids = DBServiceHelper.genLongIds("t_er_entrustreimbursescop", fidList.size());
                for (int i = 0; i < fidList.size(); i++) {
                    insertParamsList.add(new Object[]{PKids[i], fidList.get(i),basedataIdList.get(i)});
                }
                return null;
            }
        });
        if(insertParamsList.size()==0){
            return 0;
        }
        String insertsql="INSERT INTO T_ER_ENTRUSTREIMBURSESCOP (FPKID,FID,FBASEDATAID) VALUES(?,?,?)";
        DB.executeBatch(DBRoute.of("er"), insertsql,insertParamsList);

        return insertParamsList.size();
    }

}
