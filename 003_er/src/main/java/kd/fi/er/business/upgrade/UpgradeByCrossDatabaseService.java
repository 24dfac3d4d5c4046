/*
 * Copies rows of one table from a source database route to a target route with plain SQL, as a
 * base for migration subclasses. A subclass sets the table, both route keys and a comma-separated
 * column list through the setters, then calls moveAllTableData or moveDiffTableData. Each call
 * reads whatever values were set last. updateTarDatabase checks the inputs and skips the copy when
 * both routes share one database. It then either copies every row, but only into an empty target
 * table, or copies row by row, skipping rows whose key already exists in the target. Subclasses
 * start the work through excute.
 */
package kd.fi.er.business.upgrade;

import java.sql.ResultSet;
import java.sql.SQLException;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.db.tx.DelegateConnection;
import kd.bos.db.tx.TX;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
* 功能描述： 跨库数据升级迁移基类
**/
public abstract class UpgradeByCrossDatabaseService {
	
	private static final Log logger = LogFactory.getLog(UpgradeByCrossDatabaseService.class);

	private String tableStr = null;
	private String srcDBRoutKey = null;
	private String tarDBRoutKey = null;
	private String colunmFileds = null;
	

	/**
	* 功能描述:  将源库的数据迁移至目标库
	**/
	private void updateTarDatabase(String tableStr, String srcDBRoutKey, String tarDBRoutKey, String colunmFileds, boolean isBydiff) throws Exception {
	
		// Any missing setting ends the move with only a log line and no exception, so a caller
		// cannot tell a skipped table from a copied one.
		if(StringUtils.isEmpty(tableStr) || StringUtils.isEmpty(srcDBRoutKey) || StringUtils.isEmpty(tarDBRoutKey) || StringUtils.isEmpty(colunmFileds)) {
			logger.info("跨库迁移参数错误:" + tableStr + srcDBRoutKey + tarDBRoutKey + colunmFileds);
			return;
		}
		// 查询数据
		StringBuilder selectStrBf = new StringBuilder("select ").append(colunmFileds).append(" from ").append(tableStr);
		//判断是否未分库
		if(isSingleDataBase(srcDBRoutKey, tarDBRoutKey)) {
			logger.info("未分库无需迁移:" + tableStr + srcDBRoutKey + tarDBRoutKey + colunmFileds);
			return;
		}
		
		// 将满足条件的数据迁移至目标库
		if(isBydiff) {
			String qFilterId = "FID";
			// The key column is FPKID when the list names it, for example "FPKID,FID,FNAME", and
			// FID otherwise, for example "FID,FNUMBER".
			if(colunmFileds.contains("FPKID")) {
				qFilterId = "FPKID";
			}
			final String finalQFilterId = qFilterId;
			// Rows are read from the source and each one is checked and inserted into the target
			// while the source result set is still open.
			DB.query(DBRoute.of(srcDBRoutKey), selectStrBf.toString(), new ResultSetHandler<String>(){
	
				@Override
				public String handle(ResultSet resultSet) throws Exception {
					while(resultSet.next()) {
						
						insertDataByDiff(tarDBRoutKey, tableStr, colunmFileds, resultSet, finalQFilterId);
					}
					return null;
				}
			});
		}else {
			//判断是否需要迁移
			if(!isNeedMove(tarDBRoutKey, tableStr,null)) {
				logger.info("目标库已存在该数据无需迁移:" + tableStr + srcDBRoutKey + tarDBRoutKey + colunmFileds);
				return;
			}
			DB.query(DBRoute.of(srcDBRoutKey), selectStrBf.toString(), new ResultSetHandler<String>(){
				
				@Override
				public String handle(ResultSet resultSet) throws Exception {
					while(resultSet.next()) {
						insertData(tarDBRoutKey, tableStr, colunmFileds, resultSet);
					}
					return null;
				}
			});
		}
	}
	
	/**
	* 功能描述: 插入数据。
	**/
	private void insertData(String tarDBRoutKey,String tableStr,String colunmFileds, ResultSet resultSet) throws SQLException {
		// The same column list is written into the SQL as given and split on commas to read the
		// values. For "FDATAID,FCREATEORGID,FUSEORGID" this builds "insert into T
		// (FDATAID,FCREATEORGID,FUSEORGID)  VALUES (?,?,?)", with the three values taken from the
		// current source row.
		String[] colunmFiledsStrs = colunmFileds.split(",");
		Object[] params = new Object[colunmFiledsStrs.length];
		StringBuilder insertStr = new StringBuilder("insert into ").append(tableStr).append(" (").append(colunmFileds).append(")  VALUES (");
		for(int i = 0; i < colunmFiledsStrs.length; i++) {
			if(i>0) {
				insertStr.append(",");
			}
			insertStr.append("?");
			params[i] = resultSet.getObject(colunmFiledsStrs[i]);
		}
		insertStr.append(")");
		DB.execute(DBRoute.of(tarDBRoutKey), insertStr.toString(),params);
	}
	
	/**
	* 功能描述: 根据差异插入数据。
	**/
	private void insertDataByDiff(String tarDBRoutKey,String tableStr,String colunmFileds, ResultSet resultSet, String qFilterColunm) throws SQLException {
		//先判断是否需要迁移
		StringBuilder selectStrBf = new StringBuilder("select ").append(colunmFileds).append(" from ").append(tableStr).append(" where ").append(qFilterColunm).append("=?");
		// The target is queried by the current source row's key value. The row is inserted only
		// when that query returns nothing.
		DataSet dataSet = DB.queryDataSet("",DBRoute.of(tarDBRoutKey), selectStrBf.toString(), new Object[] {resultSet.getObject(qFilterColunm)});
		boolean isEmpty;
		try {
			isEmpty = dataSet.isEmpty();
		} finally {
			// The data set is closed in finally, so it is released even when isEmpty throws.
			dataSet.close();
		}
		if(isEmpty) {
			insertData(tarDBRoutKey, tableStr, colunmFileds, resultSet);
		}
	}
	
	/**
	* 功能描述: 判断源库与目标库是否为同一数据库
	**/
	private boolean isSingleDataBase(String srcDBRoutKey, String tarDBRoutKey) throws Exception {
		DelegateConnection con1 = (DelegateConnection) TX.getConnection(srcDBRoutKey, false);
		DelegateConnection con2 = (DelegateConnection) TX.getConnection(tarDBRoutKey, false);
		// When the two configurations can share one database, source and target are the same
		// store, and the caller skips the copy so that rows are not inserted into their own table.
		boolean sameDB = con1.getDBConfig().canSharing(con2.getDBConfig());
		con1.close();
		con2.close();
		return sameDB;
	}
	
	/**
	 * Entry point that subclasses implement by setting the fields and calling the move methods in
	 * the order they need.
	 */
	public abstract void excute();
	
	/**
	* 功能描述: 将源库表的所有数据迁移至目标库
	**/
	protected void moveAllTableData() throws Exception {
		updateTarDatabase(this.tableStr, this.srcDBRoutKey, this.tarDBRoutKey, this.colunmFileds, false);
	}
	
	/**
	* 功能描述: 将源库表的差异部分数据迁移至目标库,即无重复部分数据，根据表ID
	**/
	protected void moveDiffTableData() throws Exception {
		updateTarDatabase(this.tableStr, this.srcDBRoutKey, this.tarDBRoutKey, this.colunmFileds, true);
	}
	
	
	/**
	* 功能描述: 判断是否需要迁移
	**/
	private boolean isNeedMove(String tarDBRoutKey,String tableStr,String filterStr) {
		// Any filter text is appended directly after the table name, so it has to begin with its
		// own " where". The only caller passes null, which makes this check whether the whole
		// target table is empty.
		StringBuilder  selectStrBf = new StringBuilder("select 1 from ").append(tableStr);
		if(filterStr!=null) {
			selectStrBf.append(filterStr);
		}
		DataSet dataSet = DB.queryDataSet("upgradeData",DBRoute.of(tarDBRoutKey), selectStrBf.toString());
		return dataSet.isEmpty();
	}

	public String getTableStr() {
		return tableStr;
	}

	public void setTableStr(String tableStr) {
		this.tableStr = tableStr;
	}

	public String getSrcDBRoutKey() {
		return srcDBRoutKey;
	}

	public void setSrcDBRoutKey(String srcDBRoutKey) {
		this.srcDBRoutKey = srcDBRoutKey;
	}

	public String getTarDBRoutKey() {
		return tarDBRoutKey;
	}

	public void setTarDBRoutKey(String tarDBRoutKey) {
		this.tarDBRoutKey = tarDBRoutKey;
	}

	public String getColunmFileds() {
		return colunmFileds;
	}

	public void setColunmFileds(String colunmFileds) {
		this.colunmFileds = colunmFileds;
	}

	
	

}
