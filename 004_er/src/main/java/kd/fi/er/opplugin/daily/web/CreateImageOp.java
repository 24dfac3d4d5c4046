/*
 * Assigns each bill an image number from the image platform and stores it in the "imageno" field.
 * On "submit" the numbers are set on the bills being submitted, inside the operation transaction;
 * this branch calls no save of its own. On "save" the saved bills are reloaded by id after the
 * transaction, numbered, and saved again only if at least one got a number. getImageNo skips bills
 * without a company, and any failure from the platform becomes a business exception that stops the
 * operation.
 */
package kd.fi.er.opplugin.daily.web;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.exception.KDBizException;
import kd.bos.image.pojo.ImageInfo;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.image.ImageServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.fi.er.business.invoicecloud.util.HeadInvoiceStatusUtil;
import kd.fi.er.business.utils.ErEntityTypeUtils;

/**
* 生成影像编码
*/
public class CreateImageOp extends AbstractOperationServicePlugIn  {
	private static final Log logger = LogFactory.getLog(CreateImageOp.class);

	@Override
	public void onPreparePropertys(PreparePropertysEventArgs e) {
		super.onPreparePropertys(e);
		// These keys are loaded for getImageNo and for HeadInvoiceStatusUtil.needScanSetting,
		// which reads the expense, trip, invoice and expense-item data to decide whether the bill
		// needs an image scan.
		List<String> fieldKeys = e.getFieldKeys();
		fieldKeys.add("imageno");
		fieldKeys.add("creator");
		fieldKeys.add("createtime");
		fieldKeys.add("modifier");
		fieldKeys.add("modifytime");
		fieldKeys.add("company");
		fieldKeys.add("billno");
		fieldKeys.add("is_all_einvoice");
		fieldKeys.add("noinvoice");
		fieldKeys.add("needimagescan");

		// ------加载业务属性，为是否需要影像上传赋值
		fieldKeys.add("expenseentryentity");
		// 行程分录
		fieldKeys.add("tripentry");
		fieldKeys.add("entryentity");
		// 发票信息
		fieldKeys.add("invoiceentry");
		fieldKeys.add("invoicetype");
		// 加载费用项目,赋值不需要影像上传
		fieldKeys.add("expenseitem");
		// 费用项目的不需要影像上传
		fieldKeys.add("expenseitem.noinvoice");
		fieldKeys.add("needimagescan");

		fieldKeys.add("itemfrom");
		fieldKeys.add("invoicefrom");

		fieldKeys.add("expenseitem.noinvoice");

		fieldKeys.add("settlementtype");

	}

	@Override
	public void beginOperationTransaction(BeginOperationTransactionArgs e) {
		super.beginOperationTransaction(e);
		// Only the "submit" key assigns numbers here, and the numbers are written onto the
		// entities that the submit operation is already handling.
		if ("submit".equals(e.getOperationKey())) {
			DynamicObject[] dataEntities = e.getDataEntities();

			// 生成影像编码
			getImageNo(dataEntities);
		}
	}

	@Override
	public void afterExecuteOperationTransaction(AfterOperationArgs e) {
		super.afterExecuteOperationTransaction(e);
		// On "save", numbering runs after the transaction, so the image numbers are written by the
		// separate SaveServiceHelper.save call below.
		if ("save".equals(e.getOperationKey())) {

			DynamicObject[] preDynamicObject = e.getDataEntities();
			List<Long> ids = new ArrayList<>(preDynamicObject.length);

			for (DynamicObject dynamicObject : preDynamicObject) {
				ids.add((Long) dynamicObject.getLong("id"));
			}

			// 重新加载数据
			DynamicObject[] dataEntities = BusinessDataServiceHelper.load(ids.toArray(), billEntityType);
			boolean flag = getImageNo(dataEntities);

			// A second save is skipped when no bill got a number, for example when every bill in
			// the batch has an empty company.
			if (flag) {
				// 保存影像编号
				SaveServiceHelper.save(dataEntities);
			}
		}

	}

	/**
	 * 获取影像编码并赋值到单据上
	 */
	private boolean getImageNo(DynamicObject[] dataEntities) {
		// Becomes true once any bill is numbered. With three bills where only the second has a
		// company, only that bill gets an image number and the method returns true.
		boolean flag = false;
		for (DynamicObject dataEntity : dataEntities) {
			DynamicObject company = dataEntity.getDynamicObject("company");

			// A bill with no company gets no image info, keeps its current imageno and does not
			// affect the flag.
			if (company != null) {
				Long companyId = (Long) company.getPkValue();
				DynamicObject creator = dataEntity.getDynamicObject("creator");

				// 创建影像编码，生成影像流水实体
				ImageInfo imageInfo = new ImageInfo();

				imageInfo.setBillId(dataEntity.getPkValue().toString());
				imageInfo.setBillNo(dataEntity.getString("billno"));
				imageInfo.setCreator(creator.getPkValue().toString());
				imageInfo.setBilltype(dataEntity.getDynamicObjectType().getName());

				// 企业id
				imageInfo.setOrgId(companyId.toString());

				String entityName = dataEntity.getDataEntityType().getName();
				// 差旅报销单、日常费用报销单、对公报销单按单据设置是否需要影像上传
				if (ErEntityTypeUtils.isTripReimburseBill(entityName)
						|| ErEntityTypeUtils.isDailyReimburseBill(entityName)
						|| ErEntityTypeUtils.isPublicReimburseBill(entityName)) {
					HeadInvoiceStatusUtil.needScanSetting(dataEntity);

					// 在业务单据需要影像上传
					imageInfo.setImageScan(dataEntity.getString("needimagescan"));
				}
				try {

					// 推送影像时，调影像平台服务进行创建影像编码失败，要中止提交。
					// 创建影像编码
					String imageNum = ImageServiceHelper.createImageInfo(imageInfo);

					dataEntity.set("imageno", imageNum);

					logger.info("推送发票影像数据前创建影像编码成功：" + imageNum);
					flag = true;
				} catch (Exception e) {
					// The cause is only logged, and the user sees a generic configuration message.
					// Because the exception ends the loop, bills earlier in the array keep the
					// imageno already set on them in memory.
					logger.info("推送发票影像数据前创建影像编码失败,异常类型:" + e + "，堆栈最上层:" + e.getStackTrace()[0]);
					throw new KDBizException(
							ResManager.loadKDString("创建影像编码失败，请检查影像系统配置。", "CreateImageOp_0", "fi-er-opplugin"));
				}
			}
		}
		return flag;
	}
}
