/*
 * Migrates reimbursement-control apply bills that have no rows in t_er_applydetail into new detail
 * rows. A count query first stores the number of such bills in a shared static field, which sizes
 * two blocks of pre-generated ids. A second query reads each bill's header columns. For each bill,
 * the expense item's control method decides how the control total is derived. Each bill then
 * yields one t_er_applydetail row and one t_er_reimctldetail row. Both sets are collected in
 * memory and written as two batch inserts after the last row. The result log reports how many
 * bills were migrated.
 */
package kd.fi.er.mservice.upgrade;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.LinkedList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 历史数据迁移
 */
public class UpgradeReimctlEntryHistoryServiceImpl implements IUpgradeService {


    private static Log logger = LogFactory.getLog(UpgradeReimctlEntryHistoryServiceImpl.class);
    private static final int BATCH_UPDATE_COUNT = 1000;

    /**
     * A one-element array lets the anonymous handler below store the count for the second query.
     * Being static, it is shared by every instance and every call.
     */
    private static final int[] countnum = new int[1];


    @Override
    public UpgradeResult afterExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {

        UpgradeResult result = new UpgradeResult();
        result.setEl("warning");
        Long start = System.currentTimeMillis();


        // Because only bills with no t_er_applydetail row are read, a bill migrated by an earlier
        // run is not read again.
        String sql = "select fid, famounttype, fcompanyid, femployee, fexpenseitem, fcurrency, ftotalamount, fjanuaryamount, ffebruaryamount, fmarchamount, fapplierid, forgid, ftel, fformid, fapplyamount, fapproveamount, fimagenumber, fnextauditor, fapplierpositionstr, faprilamount, fmayamount, fjuneamount, fjulyamount, faugustamount, fseptemberamount, foctoberamount, fnovemberamount, fdecemberamount, fquarter1, fquarter2, fquarter3, fquarter4," +
                "fbillno, fbillstatus, fcreatorid, fmodifierid, fauditorid, fauditdate, fmodifytime, fcreatetime, fbizdate, fdescription, feffectivedate, fduedate, freimbursecontrolcomany, fstdbilltype, funauditmsg, fbalanceamount, floanedamount, fbillcanloanamount, fwithholdingamount, fstdcostcenterid, fcostcompanyid, fcostdeptid " +
                " from t_er_reimctlapplybill t " +
                " where  t.fid  " +
                " not in (select b.fid  from t_er_applydetail b) " +
                " ";

        // Counts the same set of bills so that exactly that many ids can be generated before the
        // rows are read.
        String countSql = "select count(fid) as countnum " +
                " from t_er_reimctlapplybill t where not exists (select fid  " +
                " from t_er_applydetail b " +
                " where t.fid=b.fid) " +
                " ";

        DB.query(DBRoute.of("er"), countSql, new ResultSetHandler<Object>() {
            @Override
            public Object handle(ResultSet resultSet) throws Exception {
                // The count query returns one row; the loop keeps the last value read.
                while (resultSet.next()) {
                    countnum[0] = resultSet.getInt("countnum");
                }
                return null;
            }
        });

        DB.query(DBRoute.of("er"), sql, new ResultSetHandler<Object>() {
            @Override
            public Object handle(ResultSet resultSet) throws Exception {
                int i = 0;
                int seq = 1;
                // Row i takes ids[i] and rids[i], so the second query must return no more rows
                // than were counted.
                long[] ids = DB.genLongIds("t_er_applydetail", countnum[0]);
                long[] rids = DB.genLongIds("t_er_reimctldetail", countnum[0]);
                // All rows are held in memory and written in one batch per table after the result
                // set has been read.
                List<Object[]> insList = new LinkedList<>();
                String insertdateSql = "insert into t_er_applydetail " +
                        "(fseq,fentryid,fid,fentrycompany,fentryemployee,fentrycostcompany,fexpenseitem,fentrycurrency,fexpenseamount,fentryeffectivedate,fentryduedate,fentryremark,fquotetype,fcurrexpenseamount,fexpeapproveamount,fexpeapprovecurramount,fexchangerate) " +
                        "values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
                List<Object[]> reimctlList = new LinkedList<>();
                String reimctInsertSql = "INSERT INTO  t_er_reimctldetail " +
                        "(fid, fentryid, fseq, freimctlcompany, freimctlemployee, freimctlcostcompany, freimctlexpenseitem," +
                        "freimctlcurrency, freimctlremark,freimctldatayear, freimctltotalamount, freimctlquarter1, freimctlquarter2, freimctlquarter3, freimctlquarter4, freimctlmonth1, freimctlmonth2, freimctlmonth3, freimctlmonth4, freimctlmonth5, freimctlmonth6, freimctlmonth7, freimctlmonth8, freimctlmonth9, freimctlmonth10, freimctlmonth11," +
                        "freimctlmonth12 " +
                        ") " +
                        " values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
                while (resultSet.next()) {
                    Long billid = resultSet.getLong("fid");
                    BigDecimal ftotalamount2 = resultSet.getBigDecimal("FAPPLYAMOUNT");
                    // The default "A" applies when the expense item id is 0 or the item is not
                    // found, and it leads to the twelve-month sum below.
                    String controlMethod = "A";
                    // JDBC getLong returns 0 for SQL NULL, so a null expense item also skips the
                    // lookup.
                    if (resultSet.getLong("fexpenseitem") != 0) {
                        QFilter[] qFilters = new QFilter[]{
                                new QFilter("id", "=", resultSet.getLong("fexpenseitem")),
                        };
                        DynamicObject expenseItem = QueryServiceHelper.queryOne("er_expenseitemedit", "reimburseamountctlmethod,name,reimburseamountctlcount", qFilters);
                        // queryOne returns null if the expense item no longer exists, and the control
                        // method then stays "A".
                        if (expenseItem != null) {
                            controlMethod = expenseItem.getString("reimburseamountctlmethod");
                        }
                    }
                    BigDecimal ftotalamount = BigDecimal.ZERO;
                    // "C" takes the apply amount, "E" sums the quarters (for example, 100 + 200 +
                    // 0 + 50 = 350), and any other method sums the twelve monthly amounts.
                    if (controlMethod.equalsIgnoreCase("C")) {
                        ftotalamount = resultSet.getBigDecimal("FAPPLYAMOUNT");
                    } else if (controlMethod.equalsIgnoreCase("E")) {
                        ftotalamount = ftotalamount.add(resultSet.getBigDecimal("FQUARTER1"))
                                .add(resultSet.getBigDecimal("FQUARTER2"))
                                .add(resultSet.getBigDecimal("FQUARTER3"))
                                .add(resultSet.getBigDecimal("FQUARTER4"))
                        ;
                    } else {
                        ftotalamount = ftotalamount.add(resultSet.getBigDecimal("FJANUARYAMOUNT"))
                                .add(resultSet.getBigDecimal("FFEBRUARYAMOUNT"))
                                .add(resultSet.getBigDecimal("FMARCHAMOUNT"))
                                .add(resultSet.getBigDecimal("FAPRILAMOUNT"))
                                .add(resultSet.getBigDecimal("FMAYAMOUNT"))
                                .add(resultSet.getBigDecimal("FJUNEAMOUNT"))
                                .add(resultSet.getBigDecimal("FJULYAMOUNT"))
                                .add(resultSet.getBigDecimal("FAUGUSTAMOUNT"))
                                .add(resultSet.getBigDecimal("FSEPTEMBERAMOUNT"))
                                .add(resultSet.getBigDecimal("FOCTOBERAMOUNT"))
                                .add(resultSet.getBigDecimal("FNOVEMBERAMOUNT"))
                                .add(resultSet.getBigDecimal("FDECEMBERAMOUNT"))
                        ;
                    }

                    // Values follow the insert's column order. seq is never incremented, so every
                    // entry gets 1. The company comes from freimbursecontrolcomany and the cost
                    // company from fcompanyid. The expense, current and approved amounts all
                    // repeat the apply amount, the quote type is "0" and the exchange rate is 1.
                    insList.add(new Object[]{
                            seq,
                            ids[i],
                            billid,
                            resultSet.getLong("freimbursecontrolcomany"),
                            resultSet.getLong("femployee"),
                            resultSet.getLong("fcompanyid"),
                            resultSet.getLong("fexpenseitem"),
                            resultSet.getLong("fcurrency"),
                            resultSet.getBigDecimal("fapplyamount"),
                            resultSet.getTimestamp("feffectivedate"),
                            resultSet.getTimestamp("fduedate"),
                            resultSet.getString("fdescription"),
                            "0",
                            resultSet.getBigDecimal("fapplyamount"),
                            resultSet.getBigDecimal("fapplyamount"),
                            resultSet.getBigDecimal("fapplyamount"),
                            BigDecimal.ONE
                    });


                    // The control year is the four-digit year of the effective date, for example
                    // 2023; a null date leaves the year empty.
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy");
                    String year = resultSet.getTimestamp("feffectivedate") == null ? null : simpleDateFormat.format(resultSet.getTimestamp("feffectivedate"));
                    // The control detail uses the same bill id and seq, its own pre-generated
                    // entry id, and the total chosen above; the quarter and month amounts are
                    // copied unchanged.
                    reimctlList.add(new Object[]{
                            billid,
                            rids[i],
                            seq,
                            resultSet.getLong("freimbursecontrolcomany"),
                            resultSet.getLong("femployee"),
                            resultSet.getLong("fcompanyid"),
                            resultSet.getLong("fexpenseitem"),
                            resultSet.getLong("fcurrency"),
                            resultSet.getString("fdescription"),
                            year,
                            ftotalamount,
                            resultSet.getBigDecimal("FQUARTER1"),
                            resultSet.getBigDecimal("FQUARTER2"),
                            resultSet.getBigDecimal("FQUARTER3"),
                            resultSet.getBigDecimal("FQUARTER4"),
                            resultSet.getBigDecimal("FJANUARYAMOUNT"),
                            resultSet.getBigDecimal("FFEBRUARYAMOUNT"),
                            resultSet.getBigDecimal("FMARCHAMOUNT"),
                            resultSet.getBigDecimal("FAPRILAMOUNT"),
                            resultSet.getBigDecimal("FMAYAMOUNT"),
                            resultSet.getBigDecimal("FJUNEAMOUNT"),
                            resultSet.getBigDecimal("FJULYAMOUNT"),
                            resultSet.getBigDecimal("FAUGUSTAMOUNT"),
                            resultSet.getBigDecimal("FSEPTEMBERAMOUNT"),
                            resultSet.getBigDecimal("FOCTOBERAMOUNT"),
                            resultSet.getBigDecimal("FNOVEMBERAMOUNT"),
                            resultSet.getBigDecimal("FDECEMBERAMOUNT"),
                    });


                    // One step per bill keeps ids, rids and both lists aligned with the result
                    // rows.
                    i++;
                }

                // Apply details are inserted before control details, both on the "er" route.
                if (!insList.isEmpty()) {
                    DB.executeBatch(DBRoute.of("er"), insertdateSql, insList);
                }

                // Each bill adds one row to both lists, so checking insList also covers
                // reimctlList.
                if (!insList.isEmpty()) {
                    DB.executeBatch(DBRoute.of("er"), reimctInsertSql, reimctlList);
                }
                // The logged count is the number of bills read, taken from the list size.
                result.setLog(String.format(ResManager.loadKDString("共计更新 %1$s 条数据", "UpgradeReimctlEntryHistoryServiceImpl_0", "fi-er-mservice", new Object[0]), insList.size()));
                return null;
            }
        });
        Long endtime = System.currentTimeMillis();

        return result;

    }


}
