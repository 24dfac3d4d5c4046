/*
 * Base form plugin for expense bills that bring invoices in from an invoice cloud in three ways: a
 * PC import page, a custom event from a mobile helper, or an invoice package passed in the show
 * parameters. Each import path ends by passing an InvoiceVO list to the subclass's
 * processInvoiceVO, and most paths then pull matching attachments into the nearest attachment
 * panel. The page cache holds the shared state: the delete-mode flag, the expand flag for the
 * invoice entry, the click keys that tell which import opened a callback, and the old serial
 * number during an edit. On each call, the nested enum picks Xh or Outside handling for PC close
 * callbacks, based on configuration.
 */
package kd.fi.er.formplugin.invoicecloud.v2;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.google.common.io.ByteStreams;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.cache.CacheFactory;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.AfterDeleteRowEventArgs;
import kd.bos.entity.plugin.support.util.CollectionUtils;
import kd.bos.exception.KDException;
import kd.bos.fileservice.FileService;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Vector;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.fi.er.business.invoicecloud.cache.model.ErCacheUtils;
import kd.fi.er.business.invoicecloud.cache.model.InvoiceCloudCfgBO;
import kd.fi.er.business.invoicecloud.kingdee.APIHelper;
import kd.fi.er.business.invoicecloud.kingdee.KingdeeInvoiceCloudConfig;
import kd.fi.er.business.invoicecloud.kingdee.QueryInvoiceDetailBO;
import kd.fi.er.business.invoicecloud.kingdee.XhInvoiceServiceHelper;
import kd.fi.er.business.invoicecloud.provider.param.req.ImportInvoiceIframeUrlReqParam;
import kd.fi.er.business.invoicecloud.transf.bo.SelectedInvoiceInfoBO;
import kd.fi.er.business.invoicecloud.util.InvoicePackageUtil;
import kd.fi.er.business.invoicecloud.v2.InvoiceContext;
import kd.fi.er.business.invoicecloud.v2.service.IWebJsonParseService;
import kd.fi.er.business.invoicecloud.v2.service.impl.InvoiceCloudDeserializeServicePC;
import kd.fi.er.business.invoicecloud.v2.util.InvoiceJsonParseUtils;
import kd.fi.er.business.servicehelper.InvoiceServiceHelper;
import kd.fi.er.business.utils.AttachmentUtils;
import kd.fi.er.business.utils.ErCommonUtils;
import kd.fi.er.business.utils.ErEntityTypeUtils;
import kd.fi.er.business.utils.ErStdConfig;
import kd.fi.er.business.utils.InvoiceOffsetUtils;
import kd.fi.er.business.utils.InvoiceUtils;
import kd.fi.er.business.utils.SystemParamterUtil;
import kd.fi.er.common.exception.invoice.InvoiceCloudException;
import kd.fi.er.common.model.attachment.AttachmentData;
import kd.fi.er.common.model.invoice.InvoiceAttachmentVo;
import kd.fi.er.common.model.invoice.InvoiceConfig;
import kd.fi.er.common.model.invoice.InvoiceVO;
import kd.fi.er.common.model.invoice.xh.AttachData;
import kd.fi.er.common.model.invoice.xh.QueryInvoiceDetailParam;
import kd.fi.er.common.model.invoice.xh.SimpleXhInvoiceVO;
import kd.fi.er.common.utils.ThrowableHelper;
import kd.fi.er.formplugin.invoicecloud.usecase.ShowInvoiceCloudPageUtil;
import kd.fi.er.formplugin.util.OffsetUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * @Description 发票集成V2 发票导入插件
 */
public abstract class AbstractImportInvoicePlugin extends AbstractBillPlugIn
		implements IInvoiceCloudWebParse, HyperLinkClickListener {

	private static final Log log = LogFactory.getLog(AbstractImportInvoicePlugin.class);

	/**
	 * Page-cache key for the click key that checkCacheClickKey compares. It differs in case from
	 * the "clickkey" key used by setMobClicKey and isCurrentClickKey, so the two are separate
	 * cache entries.
	 */
	protected static final String CLICK_KEY = "clickKey";

	protected static final String IMPORT_INVOICE_IN_MOB = "IMPORT_INVOICE_IN_MOB";

	public static final String LAB_DELETE_INVOICE = "lab_delete_invoice";
	public static final String LAB_DONE_INVOICE = "lab_done_invoice";
	public static final String DELINVOICEHEADENTRY = "delinvoiceheadentry";

	/**
	 * Callback id of the delete confirmation box, and also the page-cache key under which the
	 * pending ConfirmTransferBO is stored.
	 */
	private static final String DELETE_ENTRY_CALLBACK = "beforedeleteentry";

	/**
	 * Page-cache key holding "true" or "false". changeDeleteInvoiceStatus writes it and isDeleting
	 * reads it.
	 */
	private static final String IS_DELETING_INVOICE = "is_deleting_invoice";

	public static final String FLEX_AROW111 = "flex_arow111";

	public static final String VECTORAP111 = "vectorap111";

	/**
	 * Page-cache key used only for its presence. Any value, even the "false" written in click and
	 * setVector, means the invoice entry is expanded; no entry means it is collapsed.
	 */
	public static final String SHOW_INVOICE_ENTRY = "show_invoice_entry";

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		// The click listeners are added for every form. The hyperlink listener on the invoice
		// entry is added only when that control is a card entry, which is the layout where
		// hyperLinkClick handles the invoice number.
		this.addClickListeners(new String[] { LAB_DELETE_INVOICE, LAB_DONE_INVOICE, DELINVOICEHEADENTRY, FLEX_AROW111,
				VECTORAP111, "lbl_invoicecount", "invoiceno", "vectorapinvoice" });
		// 注册hyperlinkClick事件
		if (getControl("invoiceentry") instanceof CardEntry) {
			EntryGrid entryGrid = (EntryGrid) this.getView().getControl("invoiceentry");
			if (null != entryGrid) {
				entryGrid.addHyperClickListener(this);
			}
		}
	}

	@Override
	public void afterCreateNewData(EventObject eventObject) {
		super.afterCreateNewData(eventObject);
		// The package sign is set only when PACKAGE_IMPORT is empty. If that key is already
		// filled, whatever is already in the cache stays as it is.
		IPageCache cache = this.getPageCache();
		String sign = cache.get("PACKAGE_IMPORT");
		if (StringUtils.isEmpty(sign)) {
			// 发票包获取返回的当前参数
			InvoicePackageUtil.setPackageSign(this);
		}
	}

	@Override
	public void afterBindData(EventObject e) {
		// Delete and done icons are refreshed on every bind from the cached delete state, so a
		// re-bind keeps the current mode.
		super.afterBindData(e);
		// 初始化发票分录删除图标的显示
		this.invoiceDeletePageRule(this.isDeleting());

		FormShowParameter showParameter = this.getView().getFormShowParameter();
		// Package data is read only when a sign was set earlier, for example by
		// afterCreateNewData. The finally block clears that sign even on the early return below,
		// so a later bind does not import the same package twice.
		if (InvoicePackageUtil.checkPackageSign(this)) {
			try {
				// 发票信息
				String selectInvoiceStr = (String) showParameter.getCustomParam("selectedInvoiceInfoBo");
				if (StringUtils.isNotBlank(selectInvoiceStr)) {
					SelectedInvoiceInfoBO selectedInvoiceInfoBO = JSON.parseObject(selectInvoiceStr,
							SelectedInvoiceInfoBO.class);
					List<InvoiceVO> invoiceVOs = selectedInvoiceInfoBO.getInvoiceVOs();
					// Form data is initialised and invoices are processed only when the package
					// carries invoices. Attachments are handled separately, so a package that
					// holds only attachments still uploads them.
					if (invoiceVOs != null && !invoiceVOs.isEmpty()) {
						InvoicePackageUtil.initPackageFormData(this);
						processInvoiceVO(invoiceVOs);
					}

					List<InvoiceAttachmentVo> attachmentVOs = selectedInvoiceInfoBO.getAttachmentVOs();
					if (!CollectionUtils.isEmpty(attachmentVOs)) {
						List<Map<String, Object>> newAttachment = new ArrayList<>(attachmentVOs.size());
						for (InvoiceAttachmentVo attachment : attachmentVOs) {
							Map<String, Object> invoiceAttachmentMap = AttachmentUtils
									.buildInvoiceAttachmentMap(attachment);
							// buildInvoiceAttachmentMap can give null or an empty map. Those
							// entries are dropped, so only usable attachments reach the panel.
							if (invoiceAttachmentMap != null && !invoiceAttachmentMap.isEmpty()) {
								newAttachment.add(invoiceAttachmentMap);
							}
						}

						Map<String, Object> attachmentPanel = getAttachmentPanel();
						AttachmentPanel filePanel = (AttachmentPanel) attachmentPanel.get("panel");

						// getAttachmentPanel can return a null panel when no view in the chain has
						// one; nothing is uploaded then.
						if (filePanel == null) {
							return;
						}
						// The panel found may belong to a parent or grandparent view. This view
						// and the direct parent are refreshed next, and sendFormAction pushes the
						// parent's changes to the client.
						filePanel.upload(newAttachment);
						this.getView().updateView("attachmentpanel");
						// 明细页面附件回显
						IFormView parentView = this.getView()
								.getViewNoPlugin(this.getView().getFormShowParameter().getParentPageId());
						if (parentView != null) {
							parentView.updateView("attachmentpanel");
							//刷新列表
							this.getView().sendFormAction(parentView);
						}
					}
				}
			} finally {
				// 清除发票包缓存参数
				InvoicePackageUtil.clearPackageSign(this);
			}
		}
	}

	/**
	 * 删除分录行后刷新删除图标，并重新进行发票对应
	 */
	@Override
	public void afterDeleteRow(AfterDeleteRowEventArgs e) {
		super.afterDeleteRow(e);
		String name = e.getEntryProp().getName();
		if (StringUtils.equals(name, "invoiceentry")) {
			// The icons are recomputed when invoice rows are deleted, because an empty invoice
			// entry must hide both the delete and done icons.
			this.invoiceDeletePageRule(this.isDeleting());
		}

		// Automatic mapping is on by default and is turned off only when the bill has an
		// automapinvoice field whose value is false.
		boolean autoMapInvoice = true;
		if (this.getModel().getProperty("automapinvoice") != null) {// 界面上可能没有该属性
			autoMapInvoice = (Boolean) this.getModel().getValue("automapinvoice");
		}
		// 删除发票分录或费用分录后需重新对应
		if (Arrays.asList("invoiceentry", "expenseentryentity").contains(name)) {
			// 重新进行对应
			if (autoMapInvoice) {
				// Removing either an invoice row or an expense row can break existing
				// invoice-to-expense links, so the mapping is rebuilt from the model.
				InvoiceOffsetUtils.refreshPage(this.getModel());
			}
		}
	}

	/**
	 * 控制发票信息分录的显示与隐藏删除图标
	 */
	public void invoiceDeletePageRule(boolean delete) {

		log.info("控制发票信息分录的删除图标显示与否:{}", delete);

		// Bills whose entity has no invoiceentry property skip all icon work. Without this check,
		// the row-count and control lookups below would target an entry that does not exist.
		boolean flag = this.getModel().getDataEntity(true).getDataEntityType().getProperties()
				.containsKey("invoiceentry");
		if (!flag) {
			return;
		}

		// delete 为 true 表示处于删除状态，显示完成图标；否则显示删除图标
		if (delete) {
			this.getView().setVisible(true, new String[] { LAB_DONE_INVOICE });
			this.getView().setVisible(false, new String[] { LAB_DELETE_INVOICE });
		} else {
			this.getView().setVisible(false, new String[] { LAB_DONE_INVOICE });
			this.getView().setVisible(true, new String[] { LAB_DELETE_INVOICE });
		}

		// 日常/对公报销单存在预提分录时，隐藏删除与完成图标
		if ((ErEntityTypeUtils.isDailyReimburseBill(this.getView().getEntityId())
				|| ErEntityTypeUtils.isPublicReimburseBill(this.getView().getEntityId()))
				&& this.getModel().getEntryRowCount("withholdingentry") > 0) {
			this.getView().setVisible(Boolean.FALSE, new String[] { LAB_DONE_INVOICE });
			this.getView().setVisible(false, new String[] { LAB_DELETE_INVOICE });
			delete = Boolean.FALSE;
		}
		// 缓存是否处于删除状态
		this.changeDeleteInvoiceStatus(delete);

		// 获取界面发票信息分录中一共有多少行
		int invoiceEntrySize = this.getModel().getEntryRowCount("invoiceentry");

		log.info("控制发票信息分录的删除图标 invoiceEntrySize {}", invoiceEntrySize);

		// 当发票信息分录为空时，不显示删除与完成图标
		if (0 == invoiceEntrySize) {
			this.getView().setVisible(false, new String[] { LAB_DELETE_INVOICE });
			this.getView().setVisible(false, new String[] { LAB_DONE_INVOICE });
		}

		if (this.getControl("invoiceentry") instanceof CardEntry) {
			// 删除按钮控制
			CardEntry invoiceCard = (CardEntry) this.getControl("invoiceentry");

			log.info("控制发票信息分录的删除图标 invoiceCard {}", invoiceCard);

			if (null != invoiceCard) {
				// 根据分录行赋值单元格
				for (int rowIndex = 0; rowIndex < invoiceEntrySize; rowIndex++) {
					// 删除按钮
					invoiceCard.setChildVisible(delete, rowIndex, new String[] { DELINVOICEHEADENTRY });
				}

				Vector vector = (Vector) this.getView().getControl(VECTORAP111);

				log.info("控制发票信息分录的删除图标 SHOW_INVOICE_ENTRY {}", this.getPageCache().get(SHOW_INVOICE_ENTRY));
				// 缓存有值表示展开，为空表示收起
				if (null != this.getPageCache().get(SHOW_INVOICE_ENTRY)) {
					vector.setFontClass("kdfont kdfont-zhankai4");
				} else {
					vector.setFontClass("kdfont kdfont-shouqi7");
				}

				log.info("控制发票信息分录的删除图标 null != this.getPageCache().get(SHOW_INVOICE_ENTRY) {}",
						null != this.getPageCache().get(SHOW_INVOICE_ENTRY));

				// 根据缓存设置是否展开
				this.getView().setVisible((null != this.getPageCache().get(SHOW_INVOICE_ENTRY)), "invoiceentry");
			}
		}
	}

	/**
	 * Stores the flag as text so that isDeleting can read it back with Boolean.parseBoolean.
	 */
	private void changeDeleteInvoiceStatus(boolean status) {
		IPageCache pageCache = this.getPageCache();
		pageCache.put(IS_DELETING_INVOICE, String.valueOf(status));
	}

	@Override
	public void confirmCallBack(MessageBoxClosedEvent event) {
		String callBackId = event.getCallBackId();
		if (StringUtils.equals(callBackId, DELETE_ENTRY_CALLBACK)) {
			// Rows are deleted only when the user confirms and a pending transfer with row indexes
			// is in the cache. The cache entry is removed first, so a second confirmation cannot
			// delete the same rows again.
			if (event.getResult() == MessageBoxResult.Yes) {// 点击确定
				ConfirmTransferBO transfer = ErCacheUtils.getValueFromPageCache(this.getPageCache(),
						DELETE_ENTRY_CALLBACK, ConfirmTransferBO.class);
				if (transfer != null && transfer.getDeleteIds() != null) {
					transfer.setOK(true);
					ErCacheUtils.removeInPage(this.getPageCache(), DELETE_ENTRY_CALLBACK);
					// 删除数据
					IDataModel model = this.getModel();
					// The stored Integer list is turned into the int[] of row indexes that
					// deleteEntryRows takes. For example, [0, 2] deletes the first and third rows
					// of the named entry.
					model.deleteEntryRows(transfer.getEntryName(),
							transfer.getDeleteIds().stream().mapToInt(Integer::intValue).toArray());
				}
			}
		}
	}

	/**
	 * An absent or unreadable value parses as false, so a new page starts outside delete mode.
	 */
	public boolean isDeleting() {
		IPageCache pageCache = this.getPageCache();
		String status = pageCache.get(IS_DELETING_INVOICE);
		return Boolean.parseBoolean(status);
	}

	@Override
	public void click(EventObject evt) {
		super.click(evt);
		Object source = evt.getSource();
		if (source instanceof Control) {
			Control ctl = (Control) source;
			String key = ctl.getKey();
			// The vector control is fetched before the switch. The delete case below uses it to
			// force the expanded icon.
			Vector vector = (Vector) this.getView().getControl("vectorap111");
			switch (key) {
			// 删除按钮隐藏显示
			case LAB_DELETE_INVOICE:
				// invoiceDeletePageRule may hide the entry when the expand flag is absent. The
				// next lines run after it, setting the flag and showing the entry, so entering
				// delete mode always leaves the rows visible.
				this.invoiceDeletePageRule(true);
				vector.setFontClass("kdfont kdfont-zhankai4");
				this.getPageCache().put(SHOW_INVOICE_ENTRY, Boolean.FALSE.toString());
				this.getView().setVisible(true, "invoiceentry");
				break;
			// 完成按钮隐藏显示
			case LAB_DONE_INVOICE:
				this.invoiceDeletePageRule(false);
				break;
			case "lbl_invoicecount":
				// Opens the invoice list for every serial number on the bill, under the cost
				// company's primary key.
				List<String> serialNos = InvoiceServiceHelper.getAllSerialNos(this.getModel());
				// 跳转查看发票信息
				ShowInvoiceCloudPageUtil.showAllInvoiceList(this, ErCommonUtils.getPk(this.getCostCompanyDO()),
						serialNos);
				break;
			case "vectorapinvoice":
				// 获取选中行
				EntryGrid entryGrid = (EntryGrid) this.getView().getControl("invoiceentry");
				// Only the selected rows' serial numbers are gathered. With no selection the list
				// stays empty and no page opens.
				int[] rowIndexs = entryGrid.getSelectRows();
				List<String> selectedSerialNos = new ArrayList<>();
				if (rowIndexs != null && rowIndexs.length > 0) {
					for (int rowIndex : rowIndexs) {
						// 获取行的序列号字段
						String serialNo = (String) this.getModel().getValue("serialno", rowIndex);
						// 填充数据
						selectedSerialNos.add(serialNo);
					}
				}
				if (selectedSerialNos.size() > 0) {
					ShowInvoiceCloudPageUtil.showAllInvoiceList(this, ErCommonUtils.getPk(this.getCostCompanyDO()),
							selectedSerialNos);
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Toggles the expand state. An absent flag is set, so the entry expands with the zhankai4
	 * icon; a present flag is removed, so the entry collapses with shouqi7. The vector comes from
	 * this plugin's view, while the entry visibility is set on the view passed in.
	 */
	public void setVector(IFormView view) {
		Vector vector = (Vector) this.getView().getControl(VECTORAP111);
		if (null == this.getPageCache().get(SHOW_INVOICE_ENTRY)) {
			vector.setFontClass("kdfont kdfont-zhankai4");
			this.getPageCache().put(SHOW_INVOICE_ENTRY, Boolean.FALSE.toString());
		} else {
			vector.setFontClass("kdfont kdfont-shouqi7");
			this.getPageCache().remove(SHOW_INVOICE_ENTRY);
		}

		// 根据缓存设置是否展开
		view.setVisible((null != this.getPageCache().get(SHOW_INVOICE_ENTRY)), "invoiceentry");
	}

	@Override
	public void hyperLinkClick(HyperLinkClickEvent hlcEvent) {
		// Only the non-PC layout handles the invoice number hyperlink. The clicked row's serial
		// number is passed on as a one-element set.
		if (!this.isPc()) {
			String fieldName = hlcEvent.getFieldName();
			int rowIndex = hlcEvent.getRowIndex();
			if (StringUtils.equals(fieldName, "invoiceno")) {// 发票号码
				// 获取行的序列号字段
				String serialNo = (String) this.getModel().getValue("serialno", rowIndex);
				Set<String> serialNos = Sets.newHashSet(serialNo);
				// 跳转查看发票信息
				ShowInvoiceCloudPageUtil.showAllInvoiceList(this, ErCommonUtils.getPk(this.getCostCompanyDO()),
						serialNos);
			}
		}
	}

	protected abstract String getCloseCallBackKey();

	/**
	 * The default is empty. With an empty key, checkCacheClickKey returns false, because the
	 * cached key must be non-blank and also equal this empty value.
	 */
	protected String getAnotherCloseCallBackKey() {
		return "";
	}

	/**
	 * Returns true only when three values are the same non-blank text: the cached CLICK_KEY, the
	 * given key and getAnotherCloseCallBackKey. For example, cache "k2", argument "k2" and
	 * alternate key "k2" give true; an alternate key of "" gives false.
	 */
	protected boolean checkCacheClickKey(String clickKey) {
		String cacheClickKey = getPageCache().get(CLICK_KEY);
		if (StringUtils.isNoneBlank(cacheClickKey) && StringUtils.equals(cacheClickKey, clickKey)
				&& StringUtils.equals(getAnotherCloseCallBackKey(), clickKey)) {
			return true;
		}
		return false;
	}

	@Override
	public IWebJsonParseService getWebParaParse() {
		return new InvoiceCloudDeserializeServicePC();
	}

	/**
	 * 根据序列号查询发票详情并显示
	 * 
	 * @param serialNos 发票序列号集合
	 */
	public abstract void showInvoiceList(List<String> serialNos);

	public abstract boolean isPc();

	protected void showSelectedInvoicePage() {
		showSelectedInvoicePage(null);
	}

	protected void showSelectedInvoicePage(String serialNo) {
		// The serial number may be null, which the no-argument overload passes.
		log.info(String.format("showSelectedInvoicePage method input parameter serialNo is : %s", serialNo));
		DynamicObject costCompany = getCostCompanyDO();
		// Three checks must pass before the import page opens: a cost company exists, it has an
		// invoice-cloud configuration, and that configuration has a firm name. Each failed check
		// shows a tip and stops.
		if (costCompany == null) {
			getView().showTipNotification(ResManager.loadKDString("请先填写费用承担公司",
					"AbstractImportInvoicePlugin_0", "fi-er-formplugin", new Object[0]));
			return;
		}
		InvoiceCloudCfgBO config = KingdeeInvoiceCloudConfig.getConfig((Long) costCompany.getPkValue());
		if (config == null) {
			getView().showTipNotification(ResManager.loadKDString("当前组织未启用发票云，请先启用。",
					"AbstractImportInvoicePlugin_8", "fi-er-formplugin", new Object[0]));
			return;
		}
		String firmName = config.getFirmname();
		if (StringUtils.isBlank(firmName)) {
			getView().showTipNotification(ResManager.loadKDString(
					"当前费用承担公司的企业工商登记名称未填写，请联系管理员设置后再使用发票导入功能.",
					"AbstractImportInvoicePlugin_1", "fi-er-formplugin", new Object[0]));
			return;
		}
		// 构建request参数
		ImportInvoiceIframeUrlReqParam importRequestParam = new ImportInvoiceIframeUrlReqParam();
		// The request carries the bill number cached for the cloud, the subclass's tax
		// registration number, the cost company id and the entity id. The cloud side uses these to
		// identify the bill and company.
		importRequestParam.setBillId(APIHelper.getBillNoCachedInCloud(getModel().getDataEntity()));
		importRequestParam.setTaxRegNum(getTaxRegNum());
		importRequestParam.setInvoiceCompanyId((Long) getCostCompanyDO().getPkValue());
		importRequestParam.setEntityName(getView().getEntityId());
		importRequestParam.setSerialNo(serialNo);
		// The alternate callback key is used only when checkCacheClickKey accepts it. Otherwise
		// the subclass's main key is used. closedCallBack tests the same two conditions to route
		// the result back to import handling.
		String callBackKey = getAnotherCloseCallBackKey();
		if (!checkCacheClickKey(callBackKey)) {
			callBackKey = getCloseCallBackKey();
		}
		ShowInvoiceCloudPageUtil.showImportInvoicePageInPC(this, getModel(), new CloseCallBack(this, callBackKey),
				importRequestParam);

	}

	/**
	 * Copies two company-level settings into the context's invoice config: whether offset is
	 * decided at bill level, and whether tax amounts are imported for non-deductible invoices.
	 */
	protected void buildInvoiceConfig(InvoiceContext invoiceContext) {
		InvoiceConfig invoiceConfig = invoiceContext.getInvoiceConfig();
		invoiceConfig.setOrgOffset(isOrgOffset());
		invoiceConfig.setImportNonDeductionTaxAmout(isNonOffsetImportTaxAmout());
	}

	public abstract void processInvoiceVO(List<InvoiceVO> invoiceVOs);

	public abstract String getTaxRegNum();

	@Override
	public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
		// Only the PC layout handles close callbacks here. The mobile layout returns through
		// customEvent instead.
		if (!this.isPc()) {
			return;
		}

		Object returnData = closedCallBackEvent.getReturnData();

		// The return data is read as a map. A null result means the page returned nothing or
		// failed, and no action follows.
		Map<String, String> returnMap = (Map<String, String>) returnData;

		log.info("【发票云】发票云PC前端返回过来的数据为:" + returnMap);
		if (returnMap == null) {// 返回参数发生异常
			return;
		}

		String actionId = closedCallBackEvent.getActionId();
		// The service is chosen on each callback from configuration. Switching the Xh setting
		// therefore takes effect without reopening the form.
		InvoiceFormPluginService invoiceFormPluginService = InvoiceFormPluginService.getInstance();
		// The same two key checks used when the page was opened decide import handling. Only the
		// literal "editinvoice" action goes to edit handling; any other action is ignored.
		if (StringUtils.equals(actionId, getCloseCallBackKey())
				|| checkCacheClickKey(actionId)) {
			invoiceFormPluginService.afterImportInvoiceCloseCallback(this, closedCallBackEvent);
		} else if (StringUtils.equals(actionId, "editinvoice")) {
			invoiceFormPluginService.afterEditInvoiceCloseCallback(this, closedCallBackEvent);
		}

	}

	/**
	 * 修改发票后的处理逻辑，由子类实现
	 * @param oldSerialNo
	 * @param invoiceVO
	 */
	protected void editInvoice(String oldSerialNo, InvoiceVO invoiceVO) {
	}

	private void importInvoice(Map<String, String> returnMap) {
		if (returnMap == null) {
			return;
		}
		// A state of "0" means success. Any other state shows msg as the error text.
		if ("0".equals(returnMap.get("state"))) {
			// In development, with the PC simulator setting on, msg carries invoice JSON that is
			// parsed directly instead of holding serial numbers.
			if (ErStdConfig.isDev() && ErStdConfig.getShowImportInvoiceDataSimulatorPC()) {
				String apiReturnJson = returnMap.get("msg");
				try {
					List<InvoiceVO> invoiceVOs = InvoiceJsonParseUtils.parseInvoiceVO(apiReturnJson);
					processInvoiceVO(invoiceVOs);
				} catch (InvoiceCloudException e) {
					log.error(e);
					getView().showErrorNotification(e.getMessage());
				} catch (Exception e) {
					throw new KDException(ThrowableHelper.toString(e));
				}
				return;
			}

			String msg = returnMap.get("msg");

			String serialNosStr = returnMap.get("msg");
			serialNosStr = StringUtils.defaultIfBlank(serialNosStr, "");
			// In the normal path msg is a comma-separated list of serial numbers. For example,
			// "A,B" becomes the set {A, B}, but the query below receives the original "A,B"
			// string, not the set.
			String[] serialNoArr = serialNosStr.split(",");
			Set<String> serialNos = Arrays.stream(serialNoArr).collect(Collectors.toSet());
			try {
				if (serialNos != null && !serialNos.isEmpty()) {
					QueryInvoiceDetailBO queryInvoiceDetailBO = buildQueryInvoiceDetailBO(serialNosStr);

					List<InvoiceVO> invoiceVOs = APIHelper.queryInvoiceDetailBySerialNo(queryInvoiceDetailBO);
					processInvoiceVO(invoiceVOs);
				} else {
					getView().showErrorNotification(
							ResManager.loadKDString("未选中发票", "AbstractImportInvoicePlugin_5", "fi-er-formplugin", new Object[0]));
					log.info("未选中发票");
				}
			} catch (InvoiceCloudException e) {
				getView().showErrorNotification(e.getMessage());
				log.error(e);
			} catch (Exception e) {
				throw new KDException(ThrowableHelper.toString(e));
			}

			log.info("接收到pc端选择导入的发票数据:" + StringUtils.defaultIfBlank(msg, ""));

		} else {
			getView().showErrorNotification(returnMap.get("msg"));
		}
	}

	/**
	 * Builds the query for serial-number lookups. The serial argument is passed through unchanged,
	 * so it can be a comma-separated list.
	 */
	private QueryInvoiceDetailBO buildQueryInvoiceDetailBO(String serialNosStr) {
		QueryInvoiceDetailBO queryInvoiceDetailBO = new QueryInvoiceDetailBO();
		queryInvoiceDetailBO.setSerialNo(serialNosStr);
		DynamicObject costCompanyDO = getCostCompanyDO();
		// Tax number, firm name and cost company id are filled only when the bill has a cost
		// company. Without one, the query carries only the serial numbers, the cached bill number
		// and the view.
		if (costCompanyDO != null) {
			InvoiceCloudCfgBO config = KingdeeInvoiceCloudConfig.getConfig(ErCommonUtils.getPk(costCompanyDO));
			queryInvoiceDetailBO.setTaxNo(config.getTaxRegnum());
			queryInvoiceDetailBO.setCompanyName(config.getFirmname());
			queryInvoiceDetailBO.setCostCompany(costCompanyDO.getPkValue().toString());
		} else {
			log.info("【发票云】costCompany is Null...");
		}
		queryInvoiceDetailBO.setBxdKey(APIHelper.getBillNoCachedInCloud(getModel().getDataEntity()));
		queryInvoiceDetailBO.setView(getView());
		return queryInvoiceDetailBO;
	}

	@Override
	public void customEvent(CustomEventArgs e) {
		// Only the mobile layout handles custom events. The event name must match
		// getCustomeEventName, ignoring case, and the cached "clickkey" must match this plugin's
		// getMobClicKey. Otherwise the event is treated as belonging to another import.
		if (this.isPc())
			return;

		String eventName = e.getEventName();
		log.info("【发票云】外部 发票助手返回事件名称: " + eventName);
		if (!this.getCustomeEventName().equalsIgnoreCase(eventName)) {
			return;
		}

		if (!this.isCurrentClickKey()) {
			return;
		}

		String msg = e.getEventArgs();

		log.info("【发票云】外部 发票助手已关闭，返回: " + msg);
		// In development the helper's reply is ignored and a detail query runs with the fixed
		// serial "test". Errors become a formatted notification instead of being thrown.
		if (ErStdConfig.isDev()) {
			try {
				QueryInvoiceDetailBO buildQueryInvoiceDetailBO = buildQueryInvoiceDetailBO("test");
				List<InvoiceVO> invoiceVOs = APIHelper.queryInvoiceDetailBySerialNo(buildQueryInvoiceDetailBO);
				processInvoiceVO(invoiceVOs);
			} catch (Exception e1) {
				log.error(e1);
				getView().showErrorNotification(String.format(
						ResManager.loadKDString("【发票云】外部 导入发票异常：%1$s",
								"AbstractImportInvoicePlugin_9", "fi-er-formplugin", new Object[0]),
						e1.getMessage()));
			}
			return;
		}
		try {
			// 同步发票云附件
			getInvoiceAttachments();
			JSONObject jsonObject = JSON.parseObject(msg);
			String serialNosStr;
			// Two reply formats are accepted. A reply with a "version" key carries "serialNo"
			// directly. Otherwise data.extraData holds JSON whose "data" is either an array,
			// meaning nothing was selected, or an object with "serialNos".
			if (jsonObject.containsKey("version")) {
				serialNosStr = jsonObject.getString("serialNo");
			} else {
				try {
					JSONObject data = jsonObject.getJSONObject("data");
					// 如果有异常情况，data是null
					String extraDataStr = null;
					if (data != null) {
						extraDataStr = data.getString("extraData");
					}
					if (StringUtils.isBlank(extraDataStr)) {
						log.info("【发票云】外部 未返回发票数据:" + msg);
						return;
					}
					Object invoiceDataObj = JSON.parseObject(extraDataStr).get("data");
					// 未选中，有可能会返回空数组
					if ((invoiceDataObj instanceof JSONArray)) {
						log.info("【发票云】外部 未选中发票:" + msg);
						return;
					}
					// 选中发票
					JSONObject invoiceDataJO = (JSONObject) invoiceDataObj;
					serialNosStr = invoiceDataJO.getString("serialNos");
				} catch (Exception e1) {
					log.error(e1);
					getView().showErrorNotification(e1.getMessage());
					return;
				}
			}
			// 未选中发票
			if (StringUtils.isBlank(serialNosStr)) {
				log.info("【发票云】外部 未选中发票:" + msg);
				return;
			}
			QueryInvoiceDetailBO queryInvoiceDetailBO = buildQueryInvoiceDetailBO(serialNosStr);

			List<InvoiceVO> invoiceVOs = APIHelper.queryInvoiceDetailBySerialNo(queryInvoiceDetailBO);
			processInvoiceVO(invoiceVOs);
			// 刷新发票分录的删除按钮
			this.invoiceDeletePageRule(this.isDeleting());
		} catch (Exception e2) {
			log.error(e2);
			getView().showErrorNotification(e2.getMessage());
		}

	}

	
	public abstract String getCustomeEventName();

	/**
	 * Reads the cost company from the bill's costcompany field. It is null when the field is
	 * empty.
	 */
	protected DynamicObject getCostCompanyDO() {
		return (DynamicObject) getModel().getValue("costcompany");
	}

	/**
	 * 从发票云拉取附件数据
	 */
	protected void getInvoiceAttachments() {

		log.info("发票集成,同步附件-->开始");

		// This does nothing unless the configuration turns on syncing invoice attachments to the
		// bill.
		if (!KingdeeInvoiceCloudConfig.syncInvoiceAttachmentToBill()) {
			log.info("发票集成,AbstractImportInvoicePlugin_getInvoiceAttachments: 未开启同步附件");
			return;
		}

		try {
			IFormView view = getView();
			IFormView parentview = view.getViewNoPlugin(view.getFormShowParameter().getParentPageId());

			Map<String, Object> attachmentAndModel = getAttachmentPanel();
			IDataModel model = (IDataModel) attachmentAndModel.get("model");
			AttachmentPanel filePanel = (AttachmentPanel) attachmentAndModel.get("panel");

			// 界面没有附件面板，不处理
			if (filePanel == null) {
				return;
			}

			// Attachments are keyed to the entity of the model that owns the panel found, which
			// may be the parent's or grandparent's model.
			DynamicObject dataEntity = model.getDataEntity();
			if (dataEntity == null) {
				return;
			}

			// The cost company of this view is preferred. When it is empty, the cost company of
			// the model that owns the panel is used, which helps detail pages that lack the field.
			DynamicObject costCompany = this.getCostCompanyDO();

			if (costCompany == null) {
				costCompany = (DynamicObject) model.getValue("costcompany");
			}

			if (costCompany == null) {
				return;
			}

			// 从发票云获取附件数据
			List<InvoiceAttachmentVo> invoiceAttachments = APIHelper.getTempInoviceAttachments(dataEntity,
					ErCommonUtils.getPk(costCompany));

			if (invoiceAttachments == null || invoiceAttachments.size() < 1) {
				log.info("发票集成,同步附件-->结束,没有附件数据");
				return;
			}

			// Invoice-cloud attachments are keyed by serial number. Duplicate serial numbers make
			// Collectors.toMap throw IllegalStateException, which the outer catch turns into a tip
			// notification.
			Map<String, InvoiceAttachmentVo> invoiceAttachmentsMap = invoiceAttachments.stream()
					.filter(e -> e != null).collect(Collectors.toMap(InvoiceAttachmentVo::getSerialNo, e -> e));

			Set<String> invoiceAttachmentIdSet = new HashSet<>(invoiceAttachments.size());
			invoiceAttachments.forEach(e -> {
				if (e != null) {
					invoiceAttachmentIdSet.add(e.getSerialNo());
				}
			});

			// 单据上已有的附件
			List<Map<String, Object>> attachmentData = filePanel.getAttachmentData();
			log.info("发票集成,同步附件-->单据上原有的附件," + SerializationUtils.toJsonString(attachmentData));

			// uids collects every existing attachment uid. attachmentMap keeps only the uids
			// starting with "rc-invoice-", so attachments the user added by hand are never
			// candidates for removal.
			Set<String> uids = new HashSet<>(attachmentData.size());
			Map<String, Map<String, Object>> attachmentMap = new HashMap<>(attachmentData.size());
			attachmentData.stream().filter(e -> e != null).forEach(e -> {
				String uid = (String) e.get("uid");
				uids.add(uid);
				if (StringUtils.startsWith(uid, "rc-invoice-")) {
					attachmentMap.put(uid, e);
				}
			});
			// 去掉发票云上也有的附件
			invoiceAttachmentIdSet.forEach(e -> {
				Map<String, Object> remove = attachmentMap.remove(e);
			});

			// 把剩下单据上有的，但是发票云上没有的，删除掉
			if (attachmentMap.size() > 0) {
				log.info("发票集成,同步附件-->单据上需删除掉的附件," + SerializationUtils.toJsonString(attachmentMap));

				List<Map<String, Object>> attachmentMapList = new ArrayList<>();
				attachmentMapList.addAll(attachmentMap.values());

				for (int i = 0; i < attachmentMapList.size(); i++) {
					Map<String, Object> delAtt = attachmentMapList.get(i);
					filePanel.remove(delAtt);
				}

			}

			// 去掉单据上已有的附件，剩下的为需追加的附件
			uids.forEach(key -> {
				InvoiceAttachmentVo vo = invoiceAttachmentsMap.remove(key);
			});

			Iterator<Map.Entry<String, InvoiceAttachmentVo>> invoiceAttachmentsNew = invoiceAttachmentsMap.entrySet()
					.iterator();
			log.info("发票集成,同步附件-->本次追加的附件:" + SerializationUtils.toJsonString(invoiceAttachmentsMap));
			List<Map<String, Object>> newAttachment = new ArrayList<>(uids.size());
			while (invoiceAttachmentsNew.hasNext()) {
				Map.Entry<String, InvoiceAttachmentVo> invoiceAttachment = invoiceAttachmentsNew.next();
				InvoiceAttachmentVo attachment = invoiceAttachment.getValue();
				Map<String, Object> invoiceAttachmentMap = AttachmentUtils.buildInvoiceAttachmentMap(attachment);
				if (invoiceAttachmentMap != null && !invoiceAttachmentMap.isEmpty()) {
					newAttachment.add(invoiceAttachmentMap);
				}

			}
			filePanel.upload(newAttachment);
			view.updateView("attachmentpanel");

			// 明细页面附件回显
			if (parentview != null) {
				parentview.updateView("attachmentpanel");
				//刷新列表
				view.sendFormAction(parentview);
			}
		} catch (Exception e) {
			getView().showTipNotification(e.getMessage());
			log.error("发票集成,AbstractImportInvoicePlugin_getInvoiceAttachments: 从发票云拉取附件失败: ", e);
		}
		log.info("发票集成,同步附件-->结束");

	}

	/**
	 * Two strategies for PC close callbacks, chosen by getInstance. Xh reads a JSONObject reply
	 * and saves the attachment data included with it; Outside reads a string map and pulls
	 * attachments from the cloud afterwards.
	 */
	private enum InvoiceFormPluginService {
		/**
		 * PC端星瀚发票服务
		 */
		Xh {
			@Override
			void afterImportInvoiceCloseCallback(AbstractImportInvoicePlugin plugin,
					ClosedCallBackEvent closedCallBackEvent) {
				Object returnData = closedCallBackEvent.getReturnData();
				// Replies that are not JSONObjects are ignored. A JSONObject is converted to
				// SimpleXhInvoiceVO by serialising it and parsing it again.
				if (returnData instanceof JSONObject) {
					JSONObject importInvoiceReturnData = (JSONObject) returnData;
					SimpleXhInvoiceVO simpleXhInvoiceVO = JSONObject.parseObject(importInvoiceReturnData.toJSONString(),
							SimpleXhInvoiceVO.class);
					if (!simpleXhInvoiceVO.getInvoiceData().isEmpty()
							&& !handleInvoice(plugin, simpleXhInvoiceVO)) {
						return;
					}
					// Attachment data in the reply is saved even when the invoice list is empty,
					// so a reply with attachments only still updates the panel.
					plugin.saveAttachment(plugin.getView(), simpleXhInvoiceVO.getAttachData());
				}		
			}

			private boolean handleInvoice(AbstractImportInvoicePlugin plugin, SimpleXhInvoiceVO simpleXhInvoiceVO) {
				List<InvoiceVO> queryInvoiceDetail = simpleXhInvoiceVO.getInvoiceData();
				if (!queryInvoiceDetail.isEmpty()) {
					plugin.processInvoiceVO(queryInvoiceDetail);
					return true;
				}
				return false;
			}

			private QueryInvoiceDetailParam buildQueryInvoiceDetailParam(AbstractFormPlugin plugin, List<String> serialNos) {
				QueryInvoiceDetailParam param = new QueryInvoiceDetailParam();

				DynamicObject dataEntity = plugin.getView().getModel().getDataEntity();
				String entityName = dataEntity.getDataEntityType().getName();
				param.setBillType(entityName);
				param.setEntityId(entityName);
				param.setBillId(String.valueOf(dataEntity.getPkValue()));
				Long invoiceOrgId = 0L;
				// Checking-pay bills take the invoice organisation from "company"; all other bills
				// use "costcompany".
				if (StringUtils.equals(dataEntity.getDataEntityType().getName(), "er_checkingpaybill")) {
					DynamicObject costCompany = dataEntity.getDynamicObject("company");
					invoiceOrgId = ErCommonUtils.getPk(costCompany);
				} else {
					DynamicObject costCompany = dataEntity.getDynamicObject("costcompany");
					invoiceOrgId = ErCommonUtils.getPk(costCompany);
				}
				param.setOrgId(String.valueOf(invoiceOrgId));

				param.setSerialNos(serialNos);

				InvoiceCloudCfgBO config = KingdeeInvoiceCloudConfig.getConfig(invoiceOrgId);
				// With no invoice-cloud configuration for the organisation, a tip is shown and
				// null is returned. The caller then skips the query.
				if(config == null) {
					plugin.getView()
					.showTipNotification(
							ResManager.loadKDString("当前费用承担公司未启用发票云, 请先启用!", "AbstractImportInvoicePlugin_10",
									"fi-er-formplugin", new Object[0]));
					return null;
				}
				String taxRegnum = config.getTaxRegnum();
				String companyName = config.getFirmname();
				// Tax numbers and firm names are both '='-separated lists, paired by position, and
				// the shorter list sets the count. For example, "T1=T2" with "N1" gives one
				// CompanyInfo (T1, N1).
				List<String> taxNoList = Arrays.stream(taxRegnum.split("=")).collect(Collectors.toList());
				List<String> companyNameList = Arrays.stream(companyName.split("=")).collect(Collectors.toList());
				int companyInfoCount = taxNoList.size() < companyNameList.size() ? taxNoList.size()
						: companyNameList.size();

				List<QueryInvoiceDetailParam.CompanyInfo> companyInfos = Lists.newArrayListWithExpectedSize(companyInfoCount);
				for (int i = 0; i < companyInfoCount; i++) {
					QueryInvoiceDetailParam.CompanyInfo companyInfo = new QueryInvoiceDetailParam.CompanyInfo();
					companyInfo.setTaxNo(taxNoList.get(i));
					companyInfo.setName(companyNameList.get(i));
					companyInfos.add(companyInfo);
				}
				param.setCompanyInfo(companyInfos);
				return param;
			}

			@Override
			void afterEditInvoiceCloseCallback(AbstractImportInvoicePlugin plugin,
					ClosedCallBackEvent closedCallBackEvent) {
				IFormView view = plugin.getView();
				Object returnData = closedCallBackEvent.getReturnData();
				JSONObject returnJson = (JSONObject) returnData;
				log.info("修改发票后，发票云返回的数据-：{}", returnJson.toJSONString());
				// The new serial number is read from the nested path data.data.serialNo of the
				// reply.
				String serialNo = returnJson.getJSONObject("data").getJSONObject("data").getString("serialNo");

				IPageCache cache = view.getPageCache();
				// The pre-edit serial number was stored in the page cache before the edit page
				// opened. It is removed before validation, so a later edit cannot reuse an old
				// value.
				String oldSerialNo = cache.get("oldSerialNo");
				cache.remove("oldSerialNo");

				if (StringUtils.isBlank(serialNo)) {
					view.showErrorNotification(ResManager.loadKDString("发票云返回数据结构有异常, 请联系管理员",
							"AbstractImportInvoicePlugin_2", "fi-er-formplugin", new Object[0]));
					return;
				}
				if (StringUtils.isBlank(oldSerialNo)) {
					view.showErrorNotification(ResManager.loadKDString("修改的发票流水号为空, 请联系管理员",
							"AbstractImportInvoicePlugin_3", "fi-er-formplugin", new Object[0]));
					return;
				}
				log.info("serialNo:" + serialNo + "; oldSerialNo:" + oldSerialNo);

				DynamicObjectCollection invoiceEntryDOs = view.getModel().getEntryEntity("invoiceentry");
				// The edit is applied only when an invoice row still holds the old serial number.
				// Otherwise an error is shown and nothing changes.
				Optional<DynamicObject> invoiceEntryOp = invoiceEntryDOs.stream()
						.filter(invoice -> StringUtils.equals(invoice.getString("serialno"), oldSerialNo)).findFirst();
				if (!invoiceEntryOp.isPresent()) {
					view.showErrorNotification(
							ResManager.loadKDString("根据修改前的流水号未查询到对应的发票分录", "AbstractImportInvoicePlugin_4",
									"fi-er-formplugin", new Object[0]));
					return;
				}
				try {
					QueryInvoiceDetailParam param = buildQueryInvoiceDetailParam(plugin,
							Collections.singletonList(serialNo));
					if (param != null) {
						// Only the first returned invoice replaces the old row, through the
						// subclass hook editInvoice.
						List<InvoiceVO> invoiceVOs = XhInvoiceServiceHelper.queryInvoiceDetail(param, null);
						plugin.editInvoice(oldSerialNo, invoiceVOs.get(0));
					}
				} catch (Exception e) {
					log.error(e);
					view.showErrorNotification(ResManager.loadKDString("发票云返回数据结构有异常, 请联系管理员",
							"AbstractImportInvoicePlugin_2", "fi-er-formplugin", new Object[0]));
				}
			}
		},
		/**
		 * PC端外部版发票服务
		 */
		Outside {
			@Override
			void afterImportInvoiceCloseCallback(AbstractImportInvoicePlugin plugin,
					ClosedCallBackEvent closedCallBackEvent) {
				Object returnData = closedCallBackEvent.getReturnData();
				Map<String, String> returnMap = (Map<String, String>) returnData;
				// importInvoice handles a null map itself. Attachments are pulled only when the
				// page returned a map.
				plugin.importInvoice(returnMap);

				// 拉取附件数据
				if (returnMap != null) {
					plugin.getInvoiceAttachments();
				}
			}

			@Override
			void afterEditInvoiceCloseCallback(AbstractImportInvoicePlugin plugin,
					ClosedCallBackEvent closedCallBackEvent) {
				IFormView view = plugin.getView();
				Object returnData = closedCallBackEvent.getReturnData();
				Map<String, String> returnMap = (Map<String, String>) returnData;

				// Here both serial numbers come from the returned map, unlike Xh, which reads the
				// old one from the page cache.
				String serialNo = returnMap.get("serialNo");
				String oldSerialNo = returnMap.get("oldSerialNo");

				if (StringUtils.isBlank(serialNo)) {
					view.showErrorNotification(ResManager.loadKDString("发票云返回数据结构有异常, 请联系管理员",
							"AbstractImportInvoicePlugin_2", "fi-er-formplugin", new Object[0]));
					return;
				}
				if (StringUtils.isBlank(oldSerialNo)) {
					view.showErrorNotification(ResManager.loadKDString("修改的发票流水号为空, 请联系管理员",
							"AbstractImportInvoicePlugin_3", "fi-er-formplugin", new Object[0]));
					return;
				}
				log.info("serialNo:" + serialNo + "; oldSerialNo:" + oldSerialNo);
				DynamicObjectCollection invoiceEntryDOs = view.getModel().getEntryEntity("invoiceentry");
				Optional<DynamicObject> invoiceEntryOp = invoiceEntryDOs.stream()
						.filter(invoice -> StringUtils.equals(invoice.getString("serialno"), oldSerialNo)).findFirst();
				if (!invoiceEntryOp.isPresent()) {
					view.showErrorNotification(
							ResManager.loadKDString("根据修改前的流水号未查询到对应的发票分录", "AbstractImportInvoicePlugin_4",
									"fi-er-formplugin", new Object[0]));
					return;
				}
				try {
					// The query uses the lookup path shared with import, with the single new
					// serial number.
					QueryInvoiceDetailBO queryInvoiceDetailBO = plugin.buildQueryInvoiceDetailBO(serialNo);

					List<InvoiceVO> invoiceVOs = APIHelper.queryInvoiceDetailBySerialNo(queryInvoiceDetailBO);
					plugin.editInvoice(oldSerialNo, invoiceVOs.get(0));
				} catch (Exception e) {
					log.error(e);
					view.showErrorNotification(ResManager.loadKDString("发票云返回数据结构有异常, 请联系管理员",
							"AbstractImportInvoicePlugin_2", "fi-er-formplugin", new Object[0]));
				}
				
				// 拉取附件数据
				plugin.getInvoiceAttachments();
			}

		};

		abstract void afterImportInvoiceCloseCallback(AbstractImportInvoicePlugin plugin,
				ClosedCallBackEvent closedCallBackEvent);

		abstract void afterEditInvoiceCloseCallback(AbstractImportInvoicePlugin plugin,
				ClosedCallBackEvent closedCallBackEvent);

		private static InvoiceFormPluginService getInstance() {
			// Xh is returned when the Xh invoice cloud is enabled; otherwise Outside is returned.
			return KingdeeInvoiceCloudConfig.isEnableXhInvoiceCloud() ? Xh : Outside;
		}
	}

	/**
	 * 处理发票
	 * @param plugin
	 * @param simpleXhInvoiceVO
	 */
	protected boolean handleXhInvoice(AbstractImportInvoicePlugin plugin, SimpleXhInvoiceVO simpleXhInvoiceVO,
			IDataModel model) {
		// Passes the invoice list to processInvoiceVO when it is not empty and reports whether it
		// did so. An empty list is logged and yields false.
		List<InvoiceVO> queryInvoiceDetail = simpleXhInvoiceVO.getInvoiceData();
		if (!queryInvoiceDetail.isEmpty()) {
			plugin.processInvoiceVO(queryInvoiceDetail);
			return true;
		}
		log.info("星瀚发票云返回发票数据为空");
		return false;
	}

	protected void saveAttachment(IFormView view, List<AttachData> attachDatas) {

		log.info("发票集成,同步附件-->开始");
		// Empty or null attachment data, or a configuration with syncing off, ends the method
		// before any view lookup.
		if (attachDatas == null || attachDatas.size() < 1) {
			log.info("发票集成,同步附件-->结束,没有附件数据");
			return;
		}
		if (!KingdeeInvoiceCloudConfig.syncInvoiceAttachmentToBill()) {
			log.info("发票集成,AbstractImportInvoicePlugin_getInvoiceAttachments: 未开启同步附件");
			return;
		}

		IFormView parentview = view.getViewNoPlugin(view.getFormShowParameter().getParentPageId());
		IFormView grandParentView = null;

		IDataModel model = view.getModel();
		// The panel is searched in this view, then the parent, then the grandparent. model follows
		// the view where the panel was found, so bill ids and entity names come from the bill that
		// owns the panel.
		AttachmentPanel filePanel = (AttachmentPanel) view.getControl("attachmentpanel");			
		if (filePanel == null && parentview != null) {
			log.info("发票集成,同步附件-->当前为明细界面导入发票");
			model = parentview.getModel();
			filePanel = (AttachmentPanel) parentview.getControl("attachmentpanel");	
			grandParentView = parentview.getViewNoPlugin(parentview.getFormShowParameter().getParentPageId());
			if(filePanel == null && grandParentView != null) {
				// 三级明细页面导入发票
				log.info("发票集成,同步附件-->当前为三级明细界面导入发票");
				model = grandParentView.getModel();
				filePanel = (AttachmentPanel) grandParentView.getControl("attachmentpanel");	
			}
		}
		if (filePanel == null) {
			return;
		}
		List<Map<String, Object>> attachmentRowDataInBill = filePanel.getAttachmentData();
		List<AttachmentData> attachmentDataInBill = JSON.parseArray(JSONArray.toJSONString(attachmentRowDataInBill),
				AttachmentData.class);
		// Attachments whose attachNo already appears as a uid on the bill are skipped. Importing
		// the same invoice again therefore adds no duplicates.
		Set<String> oldUids = attachmentDataInBill.stream().map(data -> data.getUid()).collect(Collectors.toSet());
		List<AttachData> needAppendAttachDatas = attachDatas.stream()
				.filter(attachData -> !oldUids.contains(attachData.getAttachNo())).collect(Collectors.toList());
		log.info("发票集成,同步附件-->本次追加的附件:" + SerializationUtils.toJsonString(needAppendAttachDatas));

		List<Map<String, Object>> newAttachmentDatas = Lists.newArrayListWithExpectedSize(attachDatas.size());

		// All attachments in this batch share one timestamp for both last-modified and create
		// date.
		long currentTimeMillis = System.currentTimeMillis();
		for (AttachData attachDataFromInvoiceCloud : needAppendAttachDatas) {
			AttachmentData attachmentDataForUpload = new AttachmentData();
			attachmentDataForUpload.setBillPkId(String.valueOf(model.getDataEntity().getPkValue()));
			// 附件类型取自地址后缀，缺省为jpg
			String attachmentName = attachDataFromInvoiceCloud.getAttachName();
			String type = "jpg";
			// The file type is the text after the last '.' in the URL, or jpg when there is none.
			// For example, URL ".../a.pdf" with name "inv" gives type pdf and name "inv.pdf"; a
			// name already ending in ".pdf" is kept as it is.
			int lastIndexOfDot = attachDataFromInvoiceCloud.getAttachUrl().lastIndexOf('.');
			if (lastIndexOfDot >= 0) {
				type = attachDataFromInvoiceCloud.getAttachUrl().substring(lastIndexOfDot + 1);
			}
			attachmentDataForUpload.setType(type);
			if (!attachmentName.endsWith("." + type)) {
				attachmentName = attachmentName + "." + type;
			}
			attachmentDataForUpload.setName(attachmentName);
			FileService attachmentFileService = FileServiceFactory.getAttachmentFileService();
			InputStream inputStream = attachmentFileService.getInputStream(attachDataFromInvoiceCloud.getAttachUrl());
			try {
				// The file is read from the attachment file service and copied into the temp file
				// cache. The resulting URL and byte count describe the upload.
				byte[] bytes = ByteStreams.toByteArray(inputStream);
				String filePath = CacheFactory.getCommonCacheFactory().getTempFileCache()
						.saveAsFullUrl(attachmentName, new ByteArrayInputStream(bytes), 30000);
				attachmentDataForUpload.setUrl(filePath);
				attachmentDataForUpload.setSize(bytes.length);
			} catch (IOException e) {
				log.error("发票集成,", e);
				view.showErrorNotification(ResManager.loadKDString("从发票云拉取附件失败!",
						"AbstractImportInvoicePlugin_7", "fi-er-formplugin", new Object[0]));
				return;
			}

			attachmentDataForUpload.setClient("web");
			// The invoice cloud's attachNo becomes the uid. This is what the duplicate filter
			// above compares on the next import.
			attachmentDataForUpload.setUid(attachDataFromInvoiceCloud.getAttachNo());
			attachmentDataForUpload.setEntityNum(model.getDataEntityType().getName());
			attachmentDataForUpload.setStatus("success");
			attachmentDataForUpload.setLastModified(currentTimeMillis);
			attachmentDataForUpload.setCreatedate(currentTimeMillis);
			newAttachmentDatas.add((Map<String, Object>) JSON.toJSON(attachmentDataForUpload));
		}

		filePanel.upload(newAttachmentDatas);
		view.updateView("attachmentpanel");

		// 明细页面附件回显
		if (parentview != null) {
			parentview.updateView("attachmentpanel");
			//刷新列表
			view.sendFormAction(parentview);
		}

		if (grandParentView != null) {
			grandParentView.updateView("attachmentpanel");
			view.sendFormAction(grandParentView);
		}
		log.info("发票集成,同步附件-->结束");

	}

	/**
	 * Works like the Xh enum's builder but takes the model explicitly and always uses costcompany.
	 * It returns null with a tip when the organisation has no invoice-cloud configuration, and
	 * pairs '='-separated tax numbers and names up to the shorter list.
	 */
	protected QueryInvoiceDetailParam buildQueryXhInvoiceDetailParam(AbstractFormPlugin plugin, List<String> serialNos, IDataModel model) {
		QueryInvoiceDetailParam param = new QueryInvoiceDetailParam();

		DynamicObject dataEntity = model.getDataEntity();
		String entityName = dataEntity.getDataEntityType().getName();
		param.setBillType(entityName);
		param.setEntityId(entityName);
		param.setBillId(String.valueOf(dataEntity.getPkValue()));
		DynamicObject costCompany = dataEntity.getDynamicObject("costcompany");
		Long invoiceOrgId = ErCommonUtils.getPk(costCompany);
		param.setOrgId(String.valueOf(invoiceOrgId));

		param.setSerialNos(serialNos);

		InvoiceCloudCfgBO config = KingdeeInvoiceCloudConfig.getConfig(invoiceOrgId);
		if(config == null) {
			plugin.getView()
			.showTipNotification(
					ResManager.loadKDString("当前费用承担公司未启用发票云, 请先启用!", "AbstractImportInvoicePlugin_10",
							"fi-er-formplugin", new Object[0]));
			return null;
		}
		String taxRegnum = config.getTaxRegnum();
		String companyName = config.getFirmname();
		List<String> taxNoList = Arrays.stream(taxRegnum.split("=")).collect(Collectors.toList());
		List<String> companyNameList = Arrays.stream(companyName.split("=")).collect(Collectors.toList());
		int companyInfoCount = taxNoList.size() < companyNameList.size() ? taxNoList.size()
				: companyNameList.size();

		List<QueryInvoiceDetailParam.CompanyInfo> companyInfos = Lists.newArrayListWithExpectedSize(companyInfoCount);
		for (int i = 0; i < companyInfoCount; i++) {
			QueryInvoiceDetailParam.CompanyInfo companyInfo = new QueryInvoiceDetailParam.CompanyInfo();
			companyInfo.setTaxNo(taxNoList.get(i));
			companyInfo.setName(companyNameList.get(i));
			companyInfos.add(companyInfo);
		}
		param.setCompanyInfo(companyInfos);
		return param;
	}

	/**
	 * 获取单据上申请人所填公司
	 * 
	 * @param reimDO
	 * @return
	 */
	protected abstract DynamicObject getCompany(DynamicObject reimDO);

	/**
	 * Delegates to the subclass with the full data entity, loaded including lazily loaded
	 * properties.
	 */
	protected DynamicObject getCompany() {
		DynamicObject dataEntity = this.getModel().getDataEntity(true);
		return this.getCompany(dataEntity);
	}

	protected long getInvoiceCurrency() {
		// 根据公司参数获取发票分录币种
		DynamicObject company = getCompany(this.getModel().getDataEntity(true));
		// The currency comes from the system parameter of the applicant's company. A missing
		// company or id falls back to 1.
		if (company != null) {
			Long companyId = ErCommonUtils.getPk(company);
			log.info("申请人公司ID为null，companyId：" + companyId);
			if (companyId != null)
				return SystemParamterUtil.getInvoiceEntryCurrency(companyId);
		} else {
			log.info("申请人公司为空");
		}
		return 1;
	}

	/**
	 * 是否进行单据级别的抵扣
	 */
	protected boolean isOrgOffset() {
		// Decides bill-level offset from the applicant company's id and the cost company's id
		// together.
		return InvoiceOffsetUtils.deductibleOfTaxPayer(ErCommonUtils.getPk(getCompany()),
				ErCommonUtils.getPk(getCostCompanyDO()));
	}

	protected boolean isNonOffsetImportTaxAmout() {
		return KingdeeInvoiceCloudConfig.isNonOffsetImportTaxAmout(ErCommonUtils.getPk(getCostCompanyDO()));
	}

	/**
	 * Returns true only when the cached "clickkey" is non-blank and equals getMobClicKey. With the
	 * default empty getMobClicKey, this is always false.
	 */
	private boolean isCurrentClickKey() {
		String key = getPageCache().get("clickkey");
		if (StringUtils.isBlank(key)) {
			return false;
		}
		if (StringUtils.equals(this.getMobClicKey(), key)) {
			return true;
		}

		return false;
	}

	/**
	 * 根据发票分录刷新明细分录的联动标.
	 *
	 */
	protected void refreshLinkage() {
		DynamicObject dynamicObject = this.getModel().getDataEntity(true);

		DynamicObjectCollection invoiceEntry = dynamicObject.getDynamicObjectCollection("invoiceentry");

		// Collects the primary key of every invoice row, then visits each expense row linked to
		// it.
		List<Long> invoiceHeadIds = invoiceEntry.stream().map(entry -> (Long) entry.getPkValue())
				.collect(Collectors.toList());

		for (Long invoiceHeadId : invoiceHeadIds) {
			Set<Long> expenseIds = InvoiceUtils.getExpenseEntryByInvoiceEntryId(dynamicObject, invoiceHeadId);
			for (Long expenseId : expenseIds) {
				Set<Long> ids = Arrays.stream(new Long[] { expenseId }).collect(Collectors.toSet());
				// Collects all invoices linked to this one expense row. The rows of every such
				// invoice get the one-to-one flag that OffsetUtils computes for the set.
				Set<Long> invoiceIds = InvoiceUtils.getInvoiceIdsOfItems(dynamicObject, ids);
				// 关联发票集合id, 费用分录：发票 1:1 则该费用分录下 联动标为true
				boolean isOne2One = OffsetUtils.itemIsOne2One(this.getView(), this.getModel(), invoiceIds);

				// 循环判断是变更明细联动标，发票分录的第i行
				for (int i = 0; i < invoiceEntry.size(); i++) {
					// An invoice row linked to several expense rows is written once for each of
					// them, so the last expense row visited sets its final flag.
					Long invoiceObjID = (Long)invoiceEntry.get(i).getPkValue();
					if (invoiceIds.contains(invoiceObjID)) {
						this.getModel().setValue("islinkagedetail", isOne2One, i);
					}
				}
			}
		}
	}

	protected void clearClickKeyCache() {
		getPageCache().remove("clickkey");
	}

	/**
	 * The default key is empty. Subclasses that import on mobile return their own key, which
	 * setMobClicKey caches before the helper opens.
	 */
	protected String getMobClicKey() {
		return "";
	}

	protected void setMobClicKey(String key) {
		getPageCache().put("clickkey", key);
	}

	/**
	 * Development path for testing: the first selected row's primary key loads a prepared invoice
	 * record, and its invoicejson_tag is parsed and processed. Parse or processing failures become
	 * a notification.
	 */
	protected void mobTest(Object returnData) {
		if (returnData instanceof ListSelectedRowCollection) {
			ListSelectedRowCollection lsrc = (ListSelectedRowCollection) returnData;
			if (lsrc == null || lsrc.isEmpty()) {
				return;
			}
			DynamicObject invoicedata = BusinessDataServiceHelper.loadSingle(lsrc.get(0).getPrimaryKeyValue(),
					"er_invoicedata_pre");
			String invoiceJson = invoicedata.getString("invoicejson_tag");
			try {
				List<InvoiceVO> invoiceVOs = InvoiceJsonParseUtils.parseInvoiceVO(invoiceJson);
				processInvoiceVO(invoiceVOs);
			} catch (Exception e1) {
				log.error(e1);
				getView().showErrorNotification(String.format(
						ResManager.loadKDString("导入发票异常：%1$s",
								"AbstractImportInvoicePlugin_9", "fi-er-formplugin", new Object[0]),
						e1.getMessage()));
			}
		}
	}

	/**
	 * 查找附件面板及其所在的数据模型，当前界面没有时依次查找上级界面
	 *
	 * @return 包含 model 与 panel 的集合
	 */
	private Map<String, Object> getAttachmentPanel() {
		// The result always holds both keys. "panel" is null when none of the three views has an
		// attachment panel; "model" then belongs to the last view searched.
		Map<String, Object> result = new HashMap<>();
		IFormView view = getView();
		IFormView parentView = view.getViewNoPlugin(view.getFormShowParameter().getParentPageId());
		IDataModel model = getModel();
		AttachmentPanel filePanel = (AttachmentPanel) view.getControl("attachmentpanel");
		if (filePanel == null && parentView != null) {
			log.info("发票集成,同步附件-->当前为明细界面导入发票");
			model = parentView.getModel();
			filePanel = (AttachmentPanel) parentView.getControl("attachmentpanel");
			IFormView grandParentView = parentView.getViewNoPlugin(parentView.getFormShowParameter().getParentPageId());
			if (filePanel == null && grandParentView != null) {
				log.info("发票集成,同步附件-->当前为三级明细界面导入发票");
				model = grandParentView.getModel();
				filePanel = (AttachmentPanel) grandParentView.getControl("attachmentpanel");
			}
		}
		result.put("model", model);
		result.put("panel", filePanel);
		return result;
	}

	/**
	 * Pending delete request kept in the page cache between asking for confirmation and
	 * confirmCallBack. It holds the entry name and the row indexes to delete.
	 */
	private static class ConfirmTransferBO {
		private String entryName;
		private boolean isOK;
		private List<Integer> deleteIds;

		public boolean isOK() {
			return isOK;
		}

		public void setOK(boolean isOK) {
			this.isOK = isOK;
		}

		public List<Integer> getDeleteIds() {
			return deleteIds;
		}

		public void setDeleteIds(List<Integer> deleteIds) {
			this.deleteIds = deleteIds;
		}

		public String getEntryName() {
			return entryName;
		}

		public void setEntryName(String entryName) {
			this.entryName = entryName;
		}

	}
}
