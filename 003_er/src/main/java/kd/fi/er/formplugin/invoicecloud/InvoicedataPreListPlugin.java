/*
 * Rebuilds the preset invoice data table from bundled data when the list page's reset toolbar
 * button is clicked. The click handler calls reset. It first reads a tab-separated classpath
 * resource into update parameters keyed by number, and only then opens a new transaction. Inside
 * that transaction the table is emptied, insertData writes a fixed set of rows numbered 02 through
 * 35, and a batch update fills each row's invoice JSON columns by matching number. Any failure
 * rolls the transaction back and reaches the user as a KDException instead of the success
 * notification.
 */
package kd.fi.er.formplugin.invoicecloud;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.db.DB;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.KDException;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.fi.er.business.utils.ErConstants;
import kd.fi.er.common.utils.ThrowableHelper;

/**
 * Holds no state of its own; every click re-reads the resource and rewrites the table from
 * scratch, so repeated clicks with the same resource give the same table contents.
 */
public class InvoicedataPreListPlugin extends AbstractListPlugin {

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		// Subscribes this plugin to item clicks from the toolbar with key toolbarap; itemClick
		// below relies on this to see the reset button.
		addItemClickListeners("toolbarap");
	}

	@Override
	public void itemClick(ItemClickEvent evt) {
		super.itemClick(evt);
		// The superclass handler runs first, then the key is compared case-insensitively, so RESET
		// or Reset also trigger a reset; any other key is ignored here.
		String itemKey = evt.getItemKey();
		if ("reset".equalsIgnoreCase(itemKey))
			reset(evt);
	}

	/**
	 * Reads the whole resource before touching the database, so an unreadable or malformed file
	 * aborts with the table still intact. Every exception from either phase ends up in the outer
	 * catch.
	 */
	private void reset(ItemClickEvent evt) {
		try {

			// 读取resource:json, 执行sql
			List<Object[]> updateParams = new ArrayList<>();
			// The resource is looked up through the class loader at
			// resources/invoiceDataPreData.txt and decoded as UTF-8; try-with-resources closes the
			// reader and stream even when a line fails to parse.
			try (InputStream resourceAsStream = InvoicedataPreListPlugin.class.getClassLoader()
					.getResourceAsStream("resources/invoiceDataPreData.txt");
					InputStreamReader isr = new InputStreamReader(resourceAsStream, "UTF-8");
					BufferedReader br = new BufferedReader(isr)) {
				String line = null;
				while ((line = br.readLine()) != null) {
					// Each line is expected as number, tab, JSON. String.split drops trailing
					// empty fields, so a line without a tab, or with nothing after it, has no
					// element at index 1 and throws. A tab inside the JSON would cut it at that
					// point, and fields after the second are ignored.
					String[] split = line.split("\t");
					String invoiceJson = split[1];
					// tag字段最多保存255个字符, 超长时截断并以...结尾
					String invoiceJson_short = invoiceJson;
					// Worked example: a 300-character JSON keeps its first 252 characters and
					// gains three dots, giving exactly 255; a JSON of 255 characters or fewer is
					// kept unchanged.
					if (invoiceJson_short.length() > 255)
						invoiceJson_short = invoiceJson_short.substring(0, 252) + "...";

					// Element order must match the three placeholders of the update statement in
					// reset; the number from the first column goes last because it feeds the where
					// clause.
					updateParams.add(new Object[] { invoiceJson_short, invoiceJson, split[0] });
				}
			}

			// 清空并重新插入预置数据, 再更新发票json
			try (TXHandle txHandle = TX.requiresNew()) {
				try {

					String sql = "truncate table t_er_invoicedatapre;";
					// Emptying the table first is what lets insertData reuse the same fixed FID
					// and number values on every click without leaving duplicate rows.
					DB.execute(ErConstants.FI_DB_ROUTE, sql);
					// The rows must exist before the update below, since it only changes rows
					// whose fnumber matches; a file line whose number is not among 02 to 35
					// updates nothing.
					insertData();
					sql = "update t_er_invoicedatapre set FINVOICEJSON=?,FINVOICEJSON_TAG=? where fnumber=?";
					// Runs one parameter set per collected line on the same route as the truncate
					// and inserts; a number listed twice in the file is updated once per
					// occurrence.
					DB.executeBatch(ErConstants.FI_DB_ROUTE, sql, updateParams);
				} catch (Exception ex) {
					// Flags the transaction for rollback and rethrows, so the exception still
					// reaches the outer catch and the success notification is skipped.
					txHandle.markRollback();
					throw ex;
				}
			}
			// Reached only when reading the file and all three database steps finished without an
			// exception.
			this.getView().showSuccessNotification("success");
		} catch (Exception ex) {
			// Any failure, including I/O errors, a malformed line or SQL errors, is rethrown as a
			// KDException carrying the text ThrowableHelper builds from the original throwable.
			throw new KDException(ThrowableHelper.toString(ex));
		}
	}

	/**
	 * Writes the fixed preset rows one statement at a time on the same route as reset, and is
	 * called while reset's transaction is open. It has no error handling of its own, so the first
	 * failing insert propagates to reset's rollback.
	 */
	private void insertData() {
		// Each row sets FID and FMASTERID to the same value, FENABLE to '1', FSTATUS to 'A' and
		// the same creator and modifier id. FNUMBER is the key the later JSON update matches on,
		// and the timestamps use the JDBC {ts ...} escape syntax.
		String sql = "INSERT INTO t_er_invoicedatapre(FID,FCREATETIME,FMODIFIERID,FENABLE,FMODIFYTIME,FMASTERID,FSTATUS,FCREATORID,FNUMBER,FNAME) "
				+ "VALUES (1293481765750509568,{ts'2021-11-20  00:00:00'},1160063587109202944,'1',{ts'2021-11-20  00:00:00'},1293481765750509568,'A',1160063587109202944,'33','机票，金额为0'); ";
		DB.execute(ErConstants.FI_DB_ROUTE, sql);
		sql = "INSERT INTO t_er_invoicedatapre(FID,FCREATETIME,FMODIFIERID,FENABLE,FMODIFYTIME,FMASTERID,FSTATUS,FCREATORID,FNUMBER,FNAME) "
				+ "VALUES (1293555207342396416,{ts'2021-11-20  00:00:00'},1160063587109202944,'1',{ts'2021-11-22  00:00:00'},1293555207342396416,'A',1160063587109202944,'35','单元测试用的发票:增值税票+飞机票+火车票+汽车票'); ";
		DB.execute(ErConstants.FI_DB_ROUTE, sql);
		sql = "INSERT INTO t_er_invoicedatapre(FID,FCREATETIME,FMODIFIERID,FENABLE,FMODIFYTIME,FMASTERID,FSTATUS,FCREATORID,FNUMBER,FNAME) "
				+ "VALUES (1294947775938741248,{ts'2021-11-22  00:00:00'},1160063587109202944,'1',{ts'2021-11-22  00:00:00'},1294947775938741248,'A',1160063587109202944,'34','火车票-不可抵扣'); ";
		DB.execute(ErConstants.FI_DB_ROUTE, sql);
		sql = "INSERT INTO t_er_invoicedatapre(FID,FCREATETIME,FMODIFIERID,FENABLE,FMODIFYTIME,FMASTERID,FSTATUS,FCREATORID,FNUMBER,FNAME) "
				+ "VALUES (1294959640307742720,{ts'2021-11-22  00:00:00'},1160063587109202944,'1',{ts'2021-11-22  00:00:00'},1294959640307742720,'A',1160063587109202944,'30','带身份证带名字的发票'); ";
		DB.execute(ErConstants.FI_DB_ROUTE, sql);
		sql = "INSERT INTO t_er_invoicedatapre(FID,FCREATETIME,FMODIFIERID,FENABLE,FMODIFYTIME,FMASTERID,FSTATUS,FCREATORID,FNUMBER,FNAME) "
				+ "VALUES (1294960597020096512,{ts'2021-11-22  00:00:00'},1160063587109202944,'1',{ts'2021-11-22  00:00:00'},1294960597020096512,'A',1160063587109202944,'25','有金额为负数的发票明细'); ";
		DB.execute(ErConstants.FI_DB_ROUTE, sql);
		sql = "INSERT INTO t_er_invoicedatapre(FID,FCREATETIME,FMODIFIERID,FENABLE,FMODIFYTIME,FMASTERID,FSTATUS,FCREATORID,FNUMBER,FNAME) "
				+ "VALUES (1294960716440206336,{ts'2021-11-22  00:00:00'},1160063587109202944,'1',{ts'2021-11-22  00:00:00'},1294960716440206336,'A',1160063587109202944,'24','部分发票明细合并后, 金额为0'); ";
		DB.execute(ErConstants.FI_DB_ROUTE, sql);
		sql = "INSERT INTO t_er_invoicedatapre(FID,FCREATETIME,FMODIFIERID,FENABLE,FMODIFYTIME,FMASTERID,FSTATUS,FCREATORID,FNUMBER,FNAME) "
				+ "VALUES (1294960882559810560,{ts'2021-11-22  00:00:00'},1160063587109202944,'1',{ts'2021-11-22  00:00:00'},1294960882559810560,'A',1160063587109202944,'27','完税证明'); ";
		DB.execute(ErConstants.FI_DB_ROUTE, sql);
		sql = "INSERT INTO t_er_invoicedatapre(FID,FCREATETIME,FMODIFIERID,FENABLE,FMODIFYTIME,FMASTERID,FSTATUS,FCREATORID,FNUMBER,FNAME) "
				+ "VALUES (1294961025904344064,{ts'2021-11-22  00:00:00'},1160063587109202944,'1',{ts'2021-11-22  00:00:00'},1294961025904344064,'A',1160063587109202944,'31','带保险费的客运票'); ";
		DB.execute(ErConstants.FI_DB_ROUTE, sql);
		sql = "INSERT INTO t_er_invoicedatapre(FID,FCREATETIME,FMODIFIERID,FENABLE,FMODIFYTIME,FMASTERID,FSTATUS,FCREATORID,FNUMBER,FNAME) "
				+ "VALUES (1294961185858321408,{ts'2021-11-22  00:00:00'},1160063587109202944,'1',{ts'2021-11-22  00:00:00'},1294961185858321408,'A',1160063587109202944,'29','有上车时间, 下车时间, 里程的的士票'); ";
		DB.execute(ErConstants.FI_DB_ROUTE, sql);
		sql = "INSERT INTO t_er_invoicedatapre(FID,FCREATETIME,FMODIFIERID,FENABLE,FMODIFYTIME,FMASTERID,FSTATUS,FCREATORID,FNUMBER,FNAME) "
				+ "VALUES (1294961520740055040,{ts'2021-11-22  00:00:00'},1160063587109202944,'1',{ts'2021-11-22  00:00:00'},1294961520740055040,'A',1160063587109202944,'32','带仓位等级的火车票+飞机票'); ";
		DB.execute(ErConstants.FI_DB_ROUTE, sql);
		sql = "INSERT INTO t_er_invoicedatapre(FID,FCREATETIME,FMODIFIERID,FENABLE,FMODIFYTIME,FMASTERID,FSTATUS,FCREATORID,FNUMBER,FNAME) "
				+ "VALUES (1294961694677841920,{ts'2021-11-22  00:00:00'},1160063587109202944,'1',{ts'2021-11-22  00:00:00'},1294961694677841920,'A',1160063587109202944,'26','有改签的机票'); ";
		DB.execute(ErConstants.FI_DB_ROUTE, sql);
		sql = "INSERT INTO t_er_invoicedatapre(FID,FCREATETIME,FMODIFIERID,FENABLE,FMODIFYTIME,FMASTERID,FSTATUS,FCREATORID,FNUMBER,FNAME) "
				+ "VALUES (1294961837250623488,{ts'2021-11-22  00:00:00'},1160063587109202944,'1',{ts'2021-11-22  00:00:00'},1294961837250623488,'A',1160063587109202944,'28','一个发票, 多个明细, 且税率相同'); ";
		DB.execute(ErConstants.FI_DB_ROUTE, sql);
		// The block above covered numbers 24 to 35 out of order. From here the numbers run upward
		// from 02 to 23, so each value 02 through 35 is inserted exactly once, 34 rows in all.
		sql = "INSERT INTO t_er_invoicedatapre(FID,FCREATETIME,FMODIFIERID,FENABLE,FMODIFYTIME,FMASTERID,FSTATUS,FCREATORID,FNUMBER,FNAME) "
				+ "VALUES (1294962696764062720,{ts'2021-11-22  00:00:00'},1160063587109202944,'1',{ts'2021-11-22  00:00:00'},1294962696764062720,'A',1160063587109202944,'02','带名字，带地点的火车票'); ";
		DB.execute(ErConstants.FI_DB_ROUTE, sql);
		sql = "INSERT INTO t_er_invoicedatapre(FID,FCREATETIME,FMODIFIERID,FENABLE,FMODIFYTIME,FMASTERID,FSTATUS,FCREATORID,FNUMBER,FNAME) "
				+ "VALUES (1294963577341410304,{ts'2021-11-22  00:00:00'},1160063587109202944,'1',{ts'2021-11-22  00:00:00'},1294963577341410304,'A',1160063587109202944,'03','普通电子发票-普通纸质发票-专用纸质发'); ";
		DB.execute(ErConstants.FI_DB_ROUTE, sql);
		sql = "INSERT INTO t_er_invoicedatapre(FID,FCREATETIME,FMODIFIERID,FENABLE,FMODIFYTIME,FMASTERID,FSTATUS,FCREATORID,FNUMBER,FNAME) "
				+ "VALUES (1294963832103548928,{ts'2021-11-22  00:00:00'},1160063587109202944,'1',{ts'2021-11-22  00:00:00'},1294963832103548928,'A',1160063587109202944,'04','发票采集时间1'); ";
		DB.execute(ErConstants.FI_DB_ROUTE, sql);
		sql = "INSERT INTO t_er_invoicedatapre(FID,FCREATETIME,FMODIFIERID,FENABLE,FMODIFYTIME,FMASTERID,FSTATUS,FCREATORID,FNUMBER,FNAME) "
				+ "VALUES (1294964224472185856,{ts'2021-11-22  00:00:00'},1160063587109202944,'1',{ts'2021-11-22  00:00:00'},1294964224472185856,'A',1160063587109202944,'05','采集时间2'); ";
		DB.execute(ErConstants.FI_DB_ROUTE, sql);
		sql = "INSERT INTO t_er_invoicedatapre(FID,FCREATETIME,FMODIFIERID,FENABLE,FMODIFYTIME,FMASTERID,FSTATUS,FCREATORID,FNUMBER,FNAME) "
				+ "VALUES (1294964384828816384,{ts'2021-11-22  00:00:00'},1160063587109202944,'1',{ts'2021-11-22  00:00:00'},1294964384828816384,'A',1160063587109202944,'06','采集时间3'); ";
		DB.execute(ErConstants.FI_DB_ROUTE, sql);
		sql = "INSERT INTO t_er_invoicedatapre(FID,FCREATETIME,FMODIFIERID,FENABLE,FMODIFYTIME,FMASTERID,FSTATUS,FCREATORID,FNUMBER,FNAME) "
				+ "VALUES (1294964682414685184,{ts'2021-11-22  00:00:00'},1160063587109202944,'1',{ts'2021-11-22  00:00:00'},1294964682414685184,'A',1160063587109202944,'07','发票抬头及税号不一致'); ";
		DB.execute(ErConstants.FI_DB_ROUTE, sql);
		sql = "INSERT INTO t_er_invoicedatapre(FID,FCREATETIME,FMODIFIERID,FENABLE,FMODIFYTIME,FMASTERID,FSTATUS,FCREATORID,FNUMBER,FNAME) "
				+ "VALUES (1294964940800588800,{ts'2021-11-22  00:00:00'},1160063587109202944,'1',{ts'2021-11-22  00:00:00'},1294964940800588800,'A',1160063587109202944,'08','三张最新轮船票'); ";
		DB.execute(ErConstants.FI_DB_ROUTE, sql);
		sql = "INSERT INTO t_er_invoicedatapre(FID,FCREATETIME,FMODIFIERID,FENABLE,FMODIFYTIME,FMASTERID,FSTATUS,FCREATORID,FNUMBER,FNAME) "
				+ "VALUES (1294965402568293376,{ts'2021-11-22  00:00:00'},1160063587109202944,'1',{ts'2021-11-22  00:00:00'},1294965402568293376,'A',1160063587109202944,'09','专用纸质票一张'); ";
		DB.execute(ErConstants.FI_DB_ROUTE, sql);
		sql = "INSERT INTO t_er_invoicedatapre(FID,FCREATETIME,FMODIFIERID,FENABLE,FMODIFYTIME,FMASTERID,FSTATUS,FCREATORID,FNUMBER,FNAME) "
				+ "VALUES (1294965985819819008,{ts'2021-11-22  00:00:00'},1160063587109202944,'1',{ts'2021-11-22  00:00:00'},1294965985819819008,'A',1160063587109202944,'10','四张火车票'); ";
		DB.execute(ErConstants.FI_DB_ROUTE, sql);
		sql = "INSERT INTO t_er_invoicedatapre(FID,FCREATETIME,FMODIFIERID,FENABLE,FMODIFYTIME,FMASTERID,FSTATUS,FCREATORID,FNUMBER,FNAME) "
				+ "VALUES (1294966350069955584,{ts'2021-11-22  00:00:00'},1160063587109202944,'1',{ts'2021-11-22  00:00:00'},1294966350069955584,'A',1160063587109202944,'11','专用纸质不带明细'); ";
		DB.execute(ErConstants.FI_DB_ROUTE, sql);
		sql = "INSERT INTO t_er_invoicedatapre(FID,FCREATETIME,FMODIFIERID,FENABLE,FMODIFYTIME,FMASTERID,FSTATUS,FCREATORID,FNUMBER,FNAME) "
				+ "VALUES (1294966791646394368,{ts'2021-11-22  00:00:00'},1160063587109202944,'1',{ts'2021-11-22  00:00:00'},1294966791646394368,'A',1160063587109202944,'12','两张火车票'); ";
		DB.execute(ErConstants.FI_DB_ROUTE, sql);
		sql = "INSERT INTO t_er_invoicedatapre(FID,FCREATETIME,FMODIFIERID,FENABLE,FMODIFYTIME,FMASTERID,FSTATUS,FCREATORID,FNUMBER,FNAME) "
				+ "VALUES (1294967207184480256,{ts'2021-11-22  00:00:00'},1160063587109202944,'1',{ts'2021-11-22  00:00:00'},1294967207184480256,'A',1160063587109202944,'13','普通电子票（运输）'); ";
		DB.execute(ErConstants.FI_DB_ROUTE, sql);
		sql = "INSERT INTO t_er_invoicedatapre(FID,FCREATETIME,FMODIFIERID,FENABLE,FMODIFYTIME,FMASTERID,FSTATUS,FCREATORID,FNUMBER,FNAME) "
				+ "VALUES (1294967576392170496,{ts'2021-11-22  00:00:00'},1160063587109202944,'1',{ts'2021-11-22  00:00:00'},1294967576392170496,'A',1160063587109202944,'14','多行商品名称'); ";
		DB.execute(ErConstants.FI_DB_ROUTE, sql);
		sql = "INSERT INTO t_er_invoicedatapre(FID,FCREATETIME,FMODIFIERID,FENABLE,FMODIFYTIME,FMASTERID,FSTATUS,FCREATORID,FNUMBER,FNAME) "
				+ "VALUES (1294967766821960704,{ts'2021-11-22  00:00:00'},1160063587109202944,'1',{ts'2021-11-22  00:00:00'},1294967766821960704,'A',1160063587109202944,'15','机票一张'); ";
		DB.execute(ErConstants.FI_DB_ROUTE, sql);
		// Numbers 16 and 17 share the same FNAME; they stay distinct for the JSON update because
		// it matches on FNUMBER, not on the name.
		sql = "INSERT INTO t_er_invoicedatapre(FID,FCREATETIME,FMODIFIERID,FENABLE,FMODIFYTIME,FMASTERID,FSTATUS,FCREATORID,FNUMBER,FNAME) "
				+ "VALUES (1294968164257430528,{ts'2021-11-22  00:00:00'},1160063587109202944,'1',{ts'2021-11-22  00:00:00'},1294968164257430528,'A',1160063587109202944,'16','可抵扣专票'); ";
		DB.execute(ErConstants.FI_DB_ROUTE, sql);
		sql = "INSERT INTO t_er_invoicedatapre(FID,FCREATETIME,FMODIFIERID,FENABLE,FMODIFYTIME,FMASTERID,FSTATUS,FCREATORID,FNUMBER,FNAME) "
				+ "VALUES (1294968351013010432,{ts'2021-11-22  00:00:00'},1160063587109202944,'1',{ts'2021-11-22  00:00:00'},1294968351013010432,'A',1160063587109202944,'17','可抵扣专票'); ";
		DB.execute(ErConstants.FI_DB_ROUTE, sql);
		sql = "INSERT INTO t_er_invoicedatapre(FID,FCREATETIME,FMODIFIERID,FENABLE,FMODIFYTIME,FMASTERID,FSTATUS,FCREATORID,FNUMBER,FNAME) "
				+ "VALUES (1294968766299438080,{ts'2021-11-22  00:00:00'},1160063587109202944,'1',{ts'2021-11-22  00:00:00'},1294968766299438080,'A',1160063587109202944,'18','发票明细的金额精度问题'); ";
		DB.execute(ErConstants.FI_DB_ROUTE, sql);
		sql = "INSERT INTO t_er_invoicedatapre(FID,FCREATETIME,FMODIFIERID,FENABLE,FMODIFYTIME,FMASTERID,FSTATUS,FCREATORID,FNUMBER,FNAME) "
				+ "VALUES (1294969065026157568,{ts'2021-11-22  00:00:00'},1160063587109202944,'1',{ts'2021-11-22  00:00:00'},1294969065026157568,'A',1160063587109202944,'19','商品名称-专票-多明细-多税收分类编码'); ";
		DB.execute(ErConstants.FI_DB_ROUTE, sql);
		sql = "INSERT INTO t_er_invoicedatapre(FID,FCREATETIME,FMODIFIERID,FENABLE,FMODIFYTIME,FMASTERID,FSTATUS,FCREATORID,FNUMBER,FNAME) "
				+ "VALUES (1294969434032634880,{ts'2021-11-22  00:00:00'},1160063587109202944,'1',{ts'2021-11-22  00:00:00'},1294969434032634880,'A',1160063587109202944,'20','新差旅带出出差人'); ";
		DB.execute(ErConstants.FI_DB_ROUTE, sql);
		sql = "INSERT INTO t_er_invoicedatapre(FID,FCREATETIME,FMODIFIERID,FENABLE,FMODIFYTIME,FMASTERID,FSTATUS,FCREATORID,FNUMBER,FNAME) "
				+ "VALUES (1294969995079628800,{ts'2021-11-22  00:00:00'},1160063587109202944,'1',{ts'2021-11-22  00:00:00'},1294969995079628800,'A',1160063587109202944,'21','同税率合并'); ";
		DB.execute(ErConstants.FI_DB_ROUTE, sql);
		sql = "INSERT INTO t_er_invoicedatapre(FID,FCREATETIME,FMODIFIERID,FENABLE,FMODIFYTIME,FMASTERID,FSTATUS,FCREATORID,FNUMBER,FNAME) "
				+ "VALUES (1294970616683870208,{ts'2021-11-22  00:00:00'},1160063587109202944,'1',{ts'2021-11-22  00:00:00'},1294970616683870208,'A',1160063587109202944,'22','混合票'); ";
		DB.execute(ErConstants.FI_DB_ROUTE, sql);
		// Last insert. A new preset row needs its own FID and number here, and its JSON needs a
		// line in the resource file, or the update leaves that row's JSON columns untouched.
		sql = "INSERT INTO t_er_invoicedatapre(FID,FCREATETIME,FMODIFIERID,FENABLE,FMODIFYTIME,FMASTERID,FSTATUS,FCREATORID,FNUMBER,FNAME) "
				+ "VALUES (1294971189944563712,{ts'2021-11-22  00:00:00'},1160063587109202944,'1',{ts'2021-11-22  00:00:00'},1294971189944563712,'A',1160063587109202944,'23','大量定额发票'); ";
		DB.execute(ErConstants.FI_DB_ROUTE, sql);
		
	}
}
