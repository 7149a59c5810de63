/*
 * A list of recruitment processes that sends every row, add and copy action to the process
 * configuration page (tsrbd_processconfig), opened in a new main tab. A hyperlink click picks EDIT
 * or VIEW status from a permission check, the system-preset flag, lookup mode and an edit lock.
 * Successful add and copy operations open the same page in ADDNEW status. The use-organization id
 * is read from the filter container, with the page-cache key "userOrgId" as the fallback. It is
 * passed on both as the "useorgId" custom parameter and as "createOrg" in the child page's cache.
 * The list refreshes after most operations and after any child page closes.
 */
package kd.tsc.tsrbd.formplugin.web.process;

import com.google.common.collect.ImmutableList;

import java.util.EventObject;
import java.util.List;
import java.util.Objects;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.devportal.common.util.AppUtils;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.filter.FilterKeyValue;
import kd.bos.entity.filter.FilterKeyValueCollection;
import kd.bos.entity.filter.FilterKeyValueCollections;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.filter.FilterColumn;
import kd.bos.filter.FilterContainer;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BillListHyperLinkClickEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.operate.MutexHelper;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.SessionManager;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.tsc.tsrbd.business.domain.process.helper.OperationResultHelper;
import kd.tsc.tsrbd.business.domain.process.helper.ProcessServiceHelper;
import kd.tsc.tsrbd.common.utils.PageUtils;
import kd.tsc.tsrbd.formplugin.web.utils.PageElementUtils;

/**
 * 招聘流程列表插件（编辑）
 */
public class RecruitmentProcessListEdit extends HRDataBaseList {
	
	@Override
	public void beforeBindData(EventObject e)
	{
		// 隐藏默认树和包含下级节点选框
		PageElementUtils.hideElements(new String[]
				{ "flexpanel_treebtn", "iscontainlower" }, this.getView());
	}
	
	@Override
	public void billListHyperLinkClick(HyperLinkClickArgs args)
	{
		// Cancelling the event stops the list's default handling of the link, so only the
		// configuration page opened below is shown.
		args.setCancel(true);
		ListShowParameter parameter = (ListShowParameter) this.getView().getFormShowParameter();
		// 跳流程
		ListSelectedRow currentRow = ((BillListHyperLinkClickEvent) args.getHyperLinkClickEvent())
				.getCurrentRow();
		Object primaryKeyValue = currentRow.getPrimaryKeyValue();
		// The key's text form must parse as a long, because Long.valueOf is applied to
		// primaryKeyValue.toString().
		DynamicObject process = ProcessServiceHelper.getProcessById(Long.valueOf(primaryKeyValue.toString()));
		
		FormShowParameter showParameter = new FormShowParameter();
		// Status starts as EDIT and drops to VIEW in any of four cases: no page permission, a
		// system-preset process, a list opened as a lookup, or an edit lock that cannot be taken.
		// The page opens editable only when all four checks pass, and then this call holds the
		// "edit" mutex on the record.
		OperationStatus operationStatus = OperationStatus.EDIT;
		boolean modifyPerm = AppUtils.checkPagePermission("tsrbd_rqmtproc","4715a0df000000ac");
		if (!modifyPerm)
		{
			operationStatus = OperationStatus.VIEW;
		}else {
            //系统预置，不能进行编辑
            if(process.getBoolean("issyspreset")){
                operationStatus = OperationStatus.VIEW;
            }else{
                // 来源页面为已选界面则不加锁
                if (parameter.isLookUp())
                {
                    operationStatus = OperationStatus.VIEW;
                }else{
                    // 加锁
                    StringBuilder stringBuilder = new StringBuilder();
                    // When the mutex is not granted, stringBuilder holds the text that is
                    // forwarded as the "message" custom parameter below.
                    boolean require = MutexHelper.require("tsrbd_rqmtproc", primaryKeyValue, "edit",
                            stringBuilder);
                    if (!require) {
                        operationStatus = OperationStatus.VIEW;
                        showParameter.setCustomParam("message", stringBuilder.toString());
                    }
                }
            }
		}
		String pageId = PageUtils.getPageId(primaryKeyValue.toString(),"tsrbd",
				"tsrbd_processconfig", parameter.getRootPageId());
		
		showParameter.setFormId("tsrbd_processconfig");
		showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
		// The configuration page gets the record id, its preset flag and the current use
		// organization from these custom parameters.
		showParameter.getCustomParams().put("id", primaryKeyValue);
		showParameter.getCustomParams().put("issyspreset", process.getBoolean("issyspreset"));
		showParameter.setCustomParam("useorgId", getCreateOrg());
		// 返回时刷新列表
		showParameter.setCloseCallBack(new CloseCallBack(this, "modify"));
		showParameter.setStatus(operationStatus);
		showParameter.setPageId(pageId);
		this.getView().showForm(showParameter);
	}
	
	@Override
	public void afterDoOperation(AfterDoOperationEventArgs args)
	{
		OperationResult operationResult = args.getOperationResult();
		// A missing result skips the refresh as well as the add and copy handling.
		if (Objects.isNull(operationResult))
		{
			return;
		}
		String operateKey = args.getOperateKey();
		// Add and copy pages open only after a successful operation. The refresh below does not
		// check success.
		if ((operationResult.isSuccess()) && ("addprocess".equals(operateKey)))
		{
			// 新增招聘流程操作
			addProcess();
		}
		if ((operationResult.isSuccess()) && ("copyprocess".equals(operateKey)))
		{
			// 复制招聘流程操作
			copyProcess();
		}
		// Every operation key except "delete" triggers a refresh, whether or not it succeeded.
		if (!operateKey.equals("delete"))
		{
			this.getView().invokeOperation("refresh");
		}
	}
	
	@Override
	public void closedCallBack(ClosedCallBackEvent event)
	{
		super.closedCallBack(event);
		// Both the "modify" and the "tsrbd_processconfig" callbacks end here, so the list is
		// reloaded however the child page was closed.
		this.getView().invokeOperation("refresh");
	}
	
	@Override
	public void filterContainerInit(FilterContainerInitArgs args)
	{
		List<FilterColumn> commonFilterColumns = args.getCommonFilterColumns();
		for (FilterColumn commonFilterColumn : commonFilterColumns)
		{
			String fieldName = commonFilterColumn.getFieldName();
			// 查询使用组织id
			if ("useorg.id".equals(fieldName))
			{
				int size = commonFilterColumn.getDefaultValues().size();
				// A use-organization filter with no default value leaves any earlier cached id in
				// place.
				if(0==size) {
					continue;
				}
				// 缓存默认值
				String value = commonFilterColumn.getDefaultValues().get(0).toString();
				// Only the first default value is cached. getCreateOrg falls back to it when the
				// filter cache has no use-organization entry.
				this.getView().getPageCache().put("userOrgId", value);
			}
		}
	}
	
	/**
	 * 打开招聘流程配置页面，复制配置方案
	 */
	private void copyProcess()
	{
		BillList billList = this.getView().getControl("billlistap");
		// 获取选择的数据
		ListSelectedRowCollection collection = billList.getSelectedRows();
		// 未选择任何数据
		if (collection.isEmpty())
		{
			return;
		}
		// 批量复制
		if (collection.size() > 1)
		{
			String message = ResManager.loadKDString("不支持批量复制，请重新选择数据。", "ProcessConfig_1", "tsc-tsrbd-business");
			OperationResult validateResult = OperationResultHelper.getFatalErrorOperateResult(ImmutableList.of(message), null);
			// 展示提示框
			this.getView().showOperationResult(validateResult);
			return;
		}
		// 获取要复制的招聘流程ID
		Long primaryKeyValue = (Long) collection.get(0).getPrimaryKeyValue();
		// 根据招聘流程ID获取应用ID
		Long appId = ProcessServiceHelper.getAppIdByProcId(primaryKeyValue);
		// 适用应用为招聘服务直通车的流程不支持复制
		if(appId == 1030L)
		{
			this.getView().showTipNotification(ResManager.loadKDString("暂不支持对适用应用为“招聘服务直通车”的流程进行复制。", "ProcessConfig_3", "tsc-tsrbd-business"));
		}else{
			// 打开招聘流程配置页面
			FormShowParameter showParameter = new FormShowParameter();
			showParameter.setFormId("tsrbd_processconfig");
			showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
			// 设置新增状态
			showParameter.setStatus(OperationStatus.ADDNEW);
			showParameter.setCustomParam("useorgId", getCreateOrg());
			// 设置要复制的配置方案ID
			showParameter.setCustomParam("id", collection.get(0).getPrimaryKeyValue());
			// 设置回调标识
			showParameter.setCloseCallBack(new CloseCallBack(this, "tsrbd_processconfig"));
			// 是否个性化修改标识
			showParameter.setCustomParam("isPersonalizedModify", Boolean.TRUE);
			showParameter.setCaption(
			ResManager.loadKDString("招聘流程", "BizConfigMenu_0", "tsc-tsrbd-formplugin"));
			this.getView().showForm(showParameter);
			// After showForm, the child view is fetched from the session by the show parameter's
			// page id. This puts createOrg into its page cache as well as into the useorgId custom
			// parameter.
			IFormView view = SessionManager.getCurrent().getView(showParameter.getPageId());
			view.getPageCache().put("createOrg", getCreateOrg());
		}
	}
	
	/**
	 * 打开招聘流程配置页面，新增配置方案
	 */
	private void addProcess()
	{
		// 打开招聘流程配置页面
		FormShowParameter showParameter = new FormShowParameter();
		showParameter.setFormId("tsrbd_processconfig");
		showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
		showParameter.setCustomParam("group", 1030L);
		// 设置回调标识
		showParameter.setCloseCallBack(new CloseCallBack(this, "tsrbd_processconfig"));
		showParameter.setStatus(OperationStatus.ADDNEW);
		showParameter.setCustomParam("useorgId", getCreateOrg());
		showParameter.setCaption(ResManager.loadKDString("招聘流程", "BizConfigMenu_0", "tsc-tsrbd-formplugin"));
		this.getView().showForm(showParameter);
		// The same hand-off as in copyProcess: createOrg goes into the new page's cache after the
		// form is shown.
		IFormView view = SessionManager.getCurrent().getView(showParameter.getPageId());
		view.getPageCache().put("createOrg", getCreateOrg());
	}
	
	/**
	 * 获取过滤条件中的使用组织ID，取不到时使用页面缓存中的值
	 */
	private String getCreateOrg()
	{
		// Each cached "other" filter collection is read as a pair: the first key-value holds the
		// field name and the second holds the values. For "useorg.id" the first value is taken and
		// re-cached, and a later match overwrites an earlier one. For example, a filter useorg.id
		// = 100 returns "100" and stores "100" under userOrgId.
		FilterContainer fc = this.getControl("filtercontainerap");
		String userOrgId = "";
		if (fc != null)
		{
			// 查询
			FilterKeyValueCollections otherFilterValues = fc.getCachedFilterValues()
					.getOtherFilterValues();
			if (otherFilterValues != null)
			{
				for (FilterKeyValueCollection filterKeyValueCollection : otherFilterValues
						.getFilterValueCollection())
				{
					List<FilterKeyValue> filterKeyValues = filterKeyValueCollection
							.getFilterKeyValues();
					String fieldName = (String) filterKeyValues.get(0).getValue().get(0);
					// 查询使用组织id
					if ("useorg.id".equals(fieldName))
					{
						List<Object> value = filterKeyValues.get(1).getValue();
						userOrgId = value.get(0).toString();
						// 缓存使用组织id
						this.getView().getPageCache().put("userOrgId", userOrgId);
					}
				}
			}
		}
		// The fallback is used when there is no filter container, no cached filter values or no
		// use-organization entry. It returns whatever filterContainerInit or an earlier call
		// stored, which may be null if nothing was ever cached.
		if (HRStringUtils.isEmpty(userOrgId))
		{
			userOrgId = this.getView().getPageCache().get("userOrgId");
		}
		return userOrgId;
	}
}
