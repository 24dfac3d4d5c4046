/*
 * Rewrites stored invoice data in three header tables on the "er" route: T_ER_INVOICEINFO,
 * T_ER_PUBREIMINVOICEINFO and T_ER_INVOICEINFOCP. Each table gets two passes, run one after the
 * other. The first pass reads every row, computes the amount without tax, derives a transport flag
 * from the invoice type and marks the row as converted. The second pass sets the transport flag
 * for type '1' invoices whose item lines name a transport service. Because it runs later, its '1'
 * overwrites the '0' the first pass wrote for those invoices, and every pass buffers its updates
 * while reading and sends them as one batch after the loop.
 */
package kd.fi.er.mservice.upgrade;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.fi.er.business.invoicecloud.kingdee.InvoiceTypeEnum;

/**
 * Upgrade service whose single method runs all six passes in sequence and returns one shared
 * result.
 */
public class InvoiceInfoHistoryUp implements IUpgradeService {

    /**
     * ver, iteration, dbKey and sqlFileName are not read; every query and update uses the fixed
     * "er" route. The anonymous handlers capture result and add per-row log messages to it.
     */
    @Override
    public UpgradeResult afterExecuteSqlWithResult(final String ver, final String iteration, final String dbKey, final String sqlFileName) {
        UpgradeResult result = new UpgradeResult();
        result.setEl("warning");
        result.setLog(ResManager.loadKDString("开始数据升级-->","InvoiceInfoHistoryUp_0","fi-er-mservice"));
        //不含税金额及是否运输服务填充
        String erSelectSql = "SELECT FENTRYID,FINVOICEISCHANGE,FINVOICETYPE,FTOTALAMOUNT,FTAXAMOUNT,FAIRPORTCONSTRUCTIONFEE FROM T_ER_INVOICEINFO";
        DB.query(DBRoute.of("er"), erSelectSql, new ResultSetHandler<Object>() {
            @Override
            public Object handle(ResultSet resultSet) throws Exception {
                // Invoice types whose rows get FTRANSPORTNOTE '1' in this pass; every other type
                // gets '0'.
                List<String> transTypes = Arrays.asList(InvoiceTypeEnum.key_10.getValue(),
                        InvoiceTypeEnum.key_9.getValue(),
                        InvoiceTypeEnum.key_20.getValue(),
                        InvoiceTypeEnum.key_16.getValue());
                // 更新语句
                String updateSql = "UPDATE T_ER_INVOICEINFO SET FINVOICENOTAXAMOUNT = ? ,FTRANSPORTNOTE = ? ,FINVOICEISCHANGE='1' WHERE FENTRYID = ? ";
                // Updates are collected here and executed only after the loop has read the last
                // row of the scan.
                List<Object[]> args = new LinkedList();

                //遍历查询所有票据
                int i=1;
                // The query has no WHERE clause, so every row is visited, including rows whose
                // FINVOICEISCHANGE is already '1'.
                while (resultSet.next()) {

                    //发票类型
                    String invoiceType = resultSet.getString("FINVOICETYPE");
                    

                    //如果是运输类型，则设置是否是运输服务
                    boolean isTranNote = transTypes.contains(invoiceType);



                    //设置不含税金额
                    BigDecimal invoicenotaxamount = resultSet.getBigDecimal("ftotalamount")
                            .subtract(resultSet.getBigDecimal("ftaxamount"))
                            .subtract(resultSet.getBigDecimal("fairportconstructionfee"));

                    if (invoicenotaxamount == null) {
                        invoicenotaxamount = BigDecimal.ZERO;
                    }
                    // The entry id is the key of the UPDATE and the last placeholder value.
                    Long fentryid = resultSet.getLong("FENTRYID");

                    // Each queued row holds amount, transport flag and entry id, in the order of
                    // the UPDATE placeholders. The amount is total minus tax minus airport
                    // construction fee, e.g. 109 − 9 − 0 = 100. A result equal to zero at any
                    // scale, such as 50 − 0 − 50 or 0.00, is written as the string "0".
                    if (StringUtils.isNotBlank(fentryid)) {
                        //重置数据
                         args.add(new Object[] {
                                 invoicenotaxamount.compareTo(BigDecimal.ZERO)==0?"0":invoicenotaxamount,
                                 isTranNote?"1":"0",
                                fentryid });

                        // i counts only queued rows, starting at 1, so the messages number rows in
                        // queue order.
                        result.setLog(String.format(ResManager.loadKDString("开始插入 第  %d 条数据 ： fentryid：%s","InvoiceInfoHistoryUp_1","fi-er-mservice"), i++, fentryid));

                    }


                }
                // No batch is sent when the table returned no rows.
                if (!args.isEmpty()) {
                    DB.executeBatch(DBRoute.of("er"), updateSql,  args);
                }

                return null;

            }
        });



        //是否运输服务
        String selectSql = ResManager.loadKDString("SELECT A.FENTRYID, A.FINVOICETYPE,B.FGOODSNAME FROM T_ER_INVOICEINFO A LEFT JOIN T_ER_INVOICEITEM B ON A.FENTRYID=B.FINVOICEHEADENTRYID WHERE A.FINVOICETYPE = '1' AND B.FGOODSNAME LIKE '%运输服务%'","InvoiceInfoHistoryUp_2","fi-er-mservice");
        //执行批量重置是否运输服务


        DB.query(DBRoute.of("er"), selectSql, new ResultSetHandler<Object>() {
            // Second pass for the same table. The WHERE condition on B.FGOODSNAME drops invoices
            // without a matching item line, so only type '1' invoices that have at least one item
            // whose name contains 运输服务 come back.
            @Override
            public Object handle(ResultSet resultSet) throws Exception {
                // 更新语句
                String updateSql = "UPDATE T_ER_INVOICEINFO SET FTRANSPORTNOTE='1' WHERE FENTRYID=?";
                int i=1;
                List<Object[]> args = new LinkedList();
                // An invoice with several matching item lines comes back once per line, so its id
                // can be queued more than once; each repeat sets the same '1'.
                while (resultSet.next()) {

                    Long fentryid = resultSet.getLong("FENTRYID");

                    // The update has one placeholder, so each argument array holds only the entry
                    // id.
                    args.add(new Object[]{fentryid});

                    result.setLog(String.format(ResManager.loadKDString("开始插入 第  %d 条数据 ：fentryid ：%s ","InvoiceInfoHistoryUp_3","fi-er-mservice"), i++, fentryid));

                }
                if (!args.isEmpty()) {
                    DB.executeBatch(DBRoute.of("er"), updateSql,  args);
                }

                return null;
            }
        });


        //对公报销发票
        //不含税金额及是否运输服务填充
        erSelectSql = "SELECT FENTRYID,FINVOICEISCHANGE,FINVOICETYPE,FTOTALAMOUNT,FTAXAMOUNT,FAIRPORTCONSTRUCTIONFEE FROM T_ER_PUBREIMINVOICEINFO";
        // Same amount and type-flag computation as the first pass, applied to the
        // public-reimbursement invoice table with its own update statement.
        DB.query(DBRoute.of("er"), erSelectSql, new ResultSetHandler<Object>() {
            @Override
            public Object handle(ResultSet resultSet) throws Exception {
                List<String> transTypes = Arrays.asList(InvoiceTypeEnum.key_10.getValue(),
                        InvoiceTypeEnum.key_9.getValue(),
                        InvoiceTypeEnum.key_20.getValue(),
                        InvoiceTypeEnum.key_16.getValue());
                // 更新语句
                String updateSql = "UPDATE T_ER_PUBREIMINVOICEINFO SET FINVOICENOTAXAMOUNT = ? ,FTRANSPORTNOTE = ? ,FINVOICEISCHANGE='1' WHERE FENTRYID = ? ";
                List<Object[]> args = new LinkedList();

                //遍历查询所有票据
                int i=1;
                while (resultSet.next()) {

                    //发票类型
                    String invoiceType = resultSet.getString("FINVOICETYPE");


                    //如果是运输类型，则设置是否是运输服务
                    boolean isTranNote = transTypes.contains(invoiceType);



                    //设置不含税金额
                    BigDecimal invoicenotaxamount = resultSet.getBigDecimal("ftotalamount")
                            .subtract(resultSet.getBigDecimal("ftaxamount"))
                            .subtract(resultSet.getBigDecimal("fairportconstructionfee"));

                    if (invoicenotaxamount == null) {
                        invoicenotaxamount = BigDecimal.ZERO;
                    }
                    Long fentryid = resultSet.getLong("FENTRYID");

                    if (StringUtils.isNotBlank(fentryid)) {
                        //重置数据
                        args.add(new Object[] {
                                invoicenotaxamount.compareTo(BigDecimal.ZERO)==0?"0":invoicenotaxamount,
                                isTranNote?"1":"0",
                                fentryid });

                        result.setLog(String.format(ResManager.loadKDString("开始插入 第  %d 条数据 ： fentryid：%s","InvoiceInfoHistoryUp_1","fi-er-mservice"), i++, fentryid));

                    }


                }
                if (!args.isEmpty()) {
                    DB.executeBatch(DBRoute.of("er"), updateSql,  args);
                }

                return null;

            }
        });



        //是否运输服务
        selectSql = ResManager.loadKDString("SELECT A.FENTRYID, A.FINVOICETYPE,B.FGOODSNAME FROM T_ER_PUBREIMINVOICEINFO A LEFT JOIN T_ER_PUBREIMINVOICEITEM B ON A.FENTRYID=B.FINVOICEHEADENTRYID WHERE A.FINVOICETYPE = '1' AND B.FGOODSNAME LIKE '%运输服务%'","InvoiceInfoHistoryUp_4","fi-er-mservice");
        //执行批量重置是否运输服务


        DB.query(DBRoute.of("er"), selectSql, new ResultSetHandler<Object>() {
            // Public-reimbursement counterpart of the transport pass, matching item lines from
            // T_ER_PUBREIMINVOICEITEM.
            @Override
            public Object handle(ResultSet resultSet) throws Exception {
                // 更新语句
                String updateSql = "UPDATE T_ER_PUBREIMINVOICEINFO SET FTRANSPORTNOTE='1' WHERE FENTRYID=?";
                int i=1;
                List<Object[]> args = new LinkedList();
                while (resultSet.next()) {

                    Long fentryid = resultSet.getLong("FENTRYID");

                    args.add(new Object[]{fentryid});

                    result.setLog(String.format(ResManager.loadKDString("开始插入 第  %d 条数据 ：fentryid ：%s ","InvoiceInfoHistoryUp_3","fi-er-mservice"), i++, fentryid));

                }
                if (!args.isEmpty()) {
                    DB.executeBatch(DBRoute.of("er"), updateSql,  args);
                }

                return null;
            }
        });



        //不含税金额及是否运输服务填充
        erSelectSql = "SELECT FENTRYID,FINVOICEISCHANGE,FINVOICETYPE,FTOTALAMOUNT,FTAXAMOUNT,FAIRPORTCONSTRUCTIONFEE FROM T_ER_INVOICEINFOCP";
        // T_ER_INVOICEINFOCP gets the same amount and type-flag pass as the other two tables.
        DB.query(DBRoute.of("er"), erSelectSql, new ResultSetHandler<Object>() {
            @Override
            public Object handle(ResultSet resultSet) throws Exception {
                List<String> transTypes = Arrays.asList(InvoiceTypeEnum.key_10.getValue(),
                        InvoiceTypeEnum.key_9.getValue(),
                        InvoiceTypeEnum.key_20.getValue(),
                        InvoiceTypeEnum.key_16.getValue());
                // 更新语句
                String updateSql = "UPDATE T_ER_INVOICEINFOCP SET FINVOICENOTAXAMOUNT = ? ,FTRANSPORTNOTE = ? ,FINVOICEISCHANGE='1' WHERE FENTRYID = ? ";
                List<Object[]> args = new LinkedList();

                //遍历查询所有票据
                int i=1;
                while (resultSet.next()) {

                    //发票类型
                    String invoiceType = resultSet.getString("FINVOICETYPE");


                    //如果是运输类型，则设置是否是运输服务
                    boolean isTranNote = transTypes.contains(invoiceType);



                    //设置不含税金额
                    BigDecimal invoicenotaxamount = resultSet.getBigDecimal("ftotalamount")
                            .subtract(resultSet.getBigDecimal("ftaxamount"))
                            .subtract(resultSet.getBigDecimal("fairportconstructionfee"));

                    if (invoicenotaxamount == null) {
                        invoicenotaxamount = BigDecimal.ZERO;
                    }
                    Long fentryid = resultSet.getLong("FENTRYID");

                    if (StringUtils.isNotBlank(fentryid)) {
                        //重置数据
                        args.add(new Object[] {
                                invoicenotaxamount.compareTo(BigDecimal.ZERO)==0?"0":invoicenotaxamount,
                                isTranNote?"1":"0",
                                fentryid });

                        result.setLog(String.format(ResManager.loadKDString("开始插入 第  %d 条数据 ： fentryid：%s","InvoiceInfoHistoryUp_1","fi-er-mservice"), i++, fentryid));

                    }


                }
                if (!args.isEmpty()) {
                    DB.executeBatch(DBRoute.of("er"), updateSql,  args);
                }

                return null;

            }
        });



        //是否运输服务
        selectSql = ResManager.loadKDString("SELECT A.FENTRYID, A.FINVOICETYPE,B.FGOODSNAME FROM T_ER_INVOICEINFOCP A LEFT JOIN T_ER_INVOICEITEM B ON A.FENTRYID=B.FINVOICEHEADENTRYID WHERE A.FINVOICETYPE = '1' AND B.FGOODSNAME LIKE '%运输服务%'","InvoiceInfoHistoryUp_5","fi-er-mservice");
        //执行批量重置是否运输服务


        DB.query(DBRoute.of("er"), selectSql, new ResultSetHandler<Object>() {
            // Unlike the public-reimbursement pass, this one matches item lines from
            // T_ER_INVOICEITEM, the same item table joined for T_ER_INVOICEINFO, linked through
            // FINVOICEHEADENTRYID.
            @Override
            public Object handle(ResultSet resultSet) throws Exception {
                // 更新语句
                String updateSql = "UPDATE T_ER_INVOICEINFOCP SET FTRANSPORTNOTE='1' WHERE FENTRYID=?";
                int i=1;
                List<Object[]> args = new LinkedList();
                while (resultSet.next()) {

                    Long fentryid = resultSet.getLong("FENTRYID");

                    args.add(new Object[]{fentryid});

                    result.setLog(String.format(ResManager.loadKDString("开始插入 第  %d 条数据 ：fentryid ：%s ","InvoiceInfoHistoryUp_3","fi-er-mservice"), i++, fentryid));

                }
                if (!args.isEmpty()) {
                    DB.executeBatch(DBRoute.of("er"), updateSql,  args);
                }

                return null;
            }
        });



        // Reached after all six passes; the success message is the last log call made on the
        // result.
        result.setLog(ResManager.loadKDString("开始数据升级 --> 成功","InvoiceInfoHistoryUp_6","fi-er-mservice"));
        // The level stays "warning", as set at the start, on this path as well.
        return result;
    }
}
