// Stand-in for the host platform's form view (not the real platform): opens forms with their plug-ins, keeps what the
// page shows (values, visibility, enable state, page cache, messages, tips, forms shown) and runs operations.
package kd.bos.form;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.filter.FilterColumn;
import kd.bos.filter.FilterContainer;
import kd.bos.form.container.Tab;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Label;
import kd.bos.form.control.RichTextEditor;
import kd.bos.form.control.Search;
import kd.bos.form.control.Toolbar;
import kd.bos.form.control.Vector;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.MulComboEdit;
import kd.bos.form.field.TextEdit;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.SessionManager;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import standin.Store;

public class IFormView {
    private static int pageNo;
    private FormShowParameter parameter;
    private final IFormView parent;
    private final JSONObject meta;
    private final List<AbstractFormPlugin> plugins = new ArrayList<>();
    private final IPageCache pageCache = new IPageCache();
    private final Map<String, Boolean> visible = new LinkedHashMap<>();
    private final Map<String, Boolean> enable = new LinkedHashMap<>();
    private final Map<String, Control> controls = new LinkedHashMap<>();
    private final Map<String, Object> controlMetas = new LinkedHashMap<>();
    private final List<String> messages = new ArrayList<>();
    private IDataModel model;
    private String cachedParams;
    private ConfirmCallBackListener pendingConfirm;
    private Object returnData;
    private boolean closed;

    private IFormView(FormShowParameter parameter, IFormView parent, JSONObject meta) {
        this.parameter = parameter;
        this.parent = parent;
        this.meta = meta == null ? new JSONObject() : meta;
    }

    /** Opens a form as the host does: preOpenForm, registerListener, new or loaded data, then binding; null when refused. */
    public static IFormView open(FormShowParameter p, IFormView parent) {
        if (p.getPageId() == null) {
            p.setPageId(p.getFormId() + "-" + (++pageNo));
        }
        IFormView view = new IFormView(p, parent, (JSONObject) Store.section("forms").get(p.getFormId()));
        for (Object cls : view.meta.getJSONArray("plugins") == null ? new ArrayList<>() : view.meta.getJSONArray("plugins")) {
            try {
                AbstractFormPlugin plugin = (AbstractFormPlugin) Class.forName(cls.toString()).getDeclaredConstructor().newInstance();
                plugin.setView(view);
                view.plugins.add(plugin);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        PreOpenFormEventArgs args = new PreOpenFormEventArgs(p);
        view.plugins.forEach(plugin -> plugin.preOpenForm(args));
        if (args.isCancel()) {
            (parent == null ? view : parent).message("refused", args.getCancelMessage());
            return null;
        }
        SessionManager.getCurrent().getViews().put(p.getPageId(), view);
        EventObject event = new EventObject(view);
        view.plugins.forEach(plugin -> plugin.registerListener(event));
        List<FilterColumn> columns = new ArrayList<>();
        JSONObject filters = view.meta.getJSONObject("filters");
        if (filters != null) {
            filters.forEach((k, v) -> columns.add(new FilterColumn(k, new ArrayList<>((List<?>) v))));
        }
        view.plugins.stream().filter(HRDataBaseList.class::isInstance)
                .forEach(plugin -> ((HRDataBaseList) plugin).filterContainerInit(new FilterContainerInitArgs(columns)));
        String entity = view.meta.getString("entity");
        if (entity != null) {
            Object pk = p instanceof BillShowParameter ? ((BillShowParameter) p).getPkId() : null;
            DynamicObject stored = pk == null || p.getStatus() == OperationStatus.ADDNEW ? null : Store.find(entity, pk);
            view.model = new IDataModel(view, stored == null ? new DynamicObject(Store.type(entity)) : stored.copy());
            if (stored == null) {
                view.plugins.forEach(plugin -> plugin.afterCreateNewData(event));
            }
        }
        view.plugins.forEach(plugin -> plugin.beforeBindData(event));
        view.plugins.forEach(plugin -> plugin.afterBindData(event));
        if (view.model != null) {
            view.model.setDataChanged(false);
        }
        view.cacheFormShowParameter();
        return view;
    }

    private void message(String kind, Object text) {
        String line = "[" + getPageId() + "] " + kind + ": " + text;
        messages.add(line);
        SessionManager.getCurrent().getLog().add(line);
    }

    public List<String> getMessages() { return messages; }

    public List<AbstractFormPlugin> getPlugins() { return plugins; }

    public IDataModel getModel() { return model; }

    public IPageCache getPageCache() { return pageCache; }

    public FormShowParameter getFormShowParameter() { return parameter; }

    public String getPageId() { return parameter.getPageId(); }

    public IFormView getParentView() { return parent; }

    /** The host's main page; the console has none. */
    public IFormView getMainView() { return null; }

    public IFormView getView(String pageId) { return SessionManager.getCurrent().getView(pageId); }

    public boolean isClosed() { return closed; }

    public Map<String, Boolean> getVisible() { return visible; }

    public Map<String, Boolean> getEnable() { return enable; }

    public Map<String, Control> getControls() { return controls; }

    public Map<String, Object> getControlMetas() { return controlMetas; }

    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        Control c = controls.get(key);
        if (c != null) {
            return (T) c;
        }
        String spec = meta.getJSONObject("controls") == null ? null : meta.getJSONObject("controls").getString(key);
        DynamicObjectType type = model != null ? model.getDataEntity().getDataEntityType()
                : meta.getString("entity") == null ? null : Store.type(meta.getString("entity"));
        DynamicProperty p = type == null || type.findOwner(key) == null ? null : type.findOwner(key).getProperty(key);
        if (spec != null) {
            c = create(spec.split(":")[0]);
            if (c instanceof Tab) {
                ((Tab) c).activeTab(spec.split(":")[1]);
            }
        } else if (p != null) {
            c = "entry".equals(p.getKind()) ? new EntryGrid() : p.getKind().endsWith("bd") ? new BasedataEdit()
                    : "mc".equals(p.getKind()) ? new MulComboEdit() : "s".equals(p.getKind()) ? new TextEdit() : new FieldEdit();
        } else {
            OnGetControlArgs args = new OnGetControlArgs(key);
            plugins.forEach(plugin -> plugin.onGetControl(args));
            c = args.getControl() == null ? new Control() : args.getControl();
        }
        c.setKey(key);
        c.setView(this);
        controls.put(key, c);
        return (T) c;
    }

    private static Control create(String type) {
        switch (type) {
            case "Tab": return new Tab();
            case "Label": return new Label();
            case "RichTextEditor": return new RichTextEditor();
            case "Search": return new Search();
            case "BillList": return new BillList();
            case "FilterContainer": return new FilterContainer();
            case "Vector": return new Vector();
            default: return new Control();
        }
    }

    public Toolbar getToolbar(String key) {
        if (!(controls.get(key) instanceof Toolbar)) {
            Toolbar toolbar = new Toolbar();
            toolbar.setKey(key);
            toolbar.setView(this);
            controls.put(key, toolbar);
        }
        return (Toolbar) controls.get(key);
    }

    public void setVisible(Boolean value, String... keys) {
        // This stub only records the value in the visible map for later checks; the platform also
        // sends the change to the client page.
        for (String key : keys) {
            visible.put(key, value);
        }
    }

    public void setEnable(Boolean value, String... keys) {
        // This stub only records the value in the enable map; the platform also sends the change
        // to the client page.
        for (String key : keys) {
            enable.put(key, value);
        }
    }

    public void setStatus(OperationStatus status) { parameter.setStatus(status); }

    public void showForm(FormShowParameter p) {
        if (p instanceof ListShowParameter && ((ListShowParameter) p).getRootPageId() == null) {
            ((ListShowParameter) p).setRootPageId(getPageId());
        }
        IFormView child = open(p, this);
        message("showForm", p.getFormId() + (p instanceof ListShowParameter ? "(" + ((ListShowParameter) p).getBillFormId() + ")" : "")
                + " " + p.getStatus() + " " + p.getOpenStyle().getShowType()
                + (child == null ? " refused" : " page=" + child.getPageId()) + (p.getCaption() == null ? "" : " caption=" + p.getCaption()));
        if (child != null && p.getOpenStyle().getShowType() != ShowType.InContainer) {
            SessionManager.getCurrent().setLastShown(child);
        }
    }

    public void showTipNotification(String text) { message("tip", text); }

    public void showErrorNotification(String text) { message("error", text); }

    public void showSuccessNotification(String text) { message("success", text); }

    public void showConfirm(String text, MessageBoxOptions options) { showConfirm(text, options, null); }

    public void showConfirm(String text, MessageBoxOptions options, ConfirmCallBackListener listener) {
        pendingConfirm = listener;
        message("confirm " + options + (listener == null ? "" : " id=" + listener.getCallBackId()), text);
    }

    /** The user's answer to the open confirm box, passed to the plug-in that asked. */
    public void answerConfirm(MessageBoxResult result) {
        ConfirmCallBackListener listener = pendingConfirm;
        pendingConfirm = null;
        if (listener != null && listener.getPlugin() instanceof AbstractFormPlugin) {
            ((AbstractFormPlugin) listener.getPlugin()).confirmCallBack(new MessageBoxClosedEvent(listener.getCallBackId(), result));
        }
    }

    public boolean hasPendingConfirm() { return pendingConfirm != null; }

    public void showOperationResult(OperationResult result) { message("result", result); }

    public void showFieldTip(FieldTip tip) { message("fieldTip", tip); }

    public void updateControlMetadata(String key, Map<String, Object> metadata) { controlMetas.put(key, metadata); }

    /**
     * The body is empty in this stub; on the platform this call pushes the given view's pending
     * updates to the client.
     */
    public void sendFormAction(IFormView view) {
    }

    /** The client side of the page: inserting text into a rich text editor. */
    @SuppressWarnings("unchecked")
    public <T> T getService(Class<T> type) {
        // The requested type is ignored, and this proxy is returned for any class. The proxy
        // handles only insertText on a rich text editor and ignores every other method name,
        // whereas the platform returns the service of the requested type.
        IClientViewProxy proxy = (key, method, args) -> {
            RichTextEditor editor = getControl(key);
            if ("insertText".equals(method)) {
                editor.setText((editor.getText() == null ? "" : editor.getText()) + args[0]);
            }
        };
        return (T) proxy;
    }

    public void cacheFormShowParameter() { cachedParams = JSON.toJSONString(parameter.getCustomParams()); }

    /** Starts a new request: the custom parameters are read back as the host cached them, as JSON. */
    public void restoreParameter() {
        if (cachedParams != null) {
            parameter.setCustomParams(JSON.parseObject(cachedParams));
        }
    }

    public void returnDataToParent(Object data) { returnData = data; }

    public void close() {
        BeforeClosedEvent event = new BeforeClosedEvent();
        plugins.forEach(plugin -> plugin.beforeClosed(event));
        if (event.isCancel() || closed) {
            return;
        }
        closed = true;
        SessionManager.getCurrent().getViews().remove(getPageId());
        // pages embedded in this one close with it
        new ArrayList<>(SessionManager.getCurrent().getViews().values()).stream()
                .filter(v -> v.getParentView() == this && v.getFormShowParameter().getOpenStyle().getShowType() == ShowType.InContainer)
                .forEach(IFormView::close);
        message("closed", parameter.getFormId());
        CloseCallBack callBack = parameter.getCloseCallBack();
        if (callBack != null && callBack.getPlugin() instanceof AbstractFormPlugin) {
            ((AbstractFormPlugin) callBack.getPlugin()).closedCallBack(new ClosedCallBackEvent(callBack.getActionId(), returnData));
        } else if (callBack != null && callBack.getPlugin() instanceof Consumer && returnData != null) {
            ((Consumer<Object>) callBack.getPlugin()).accept(returnData);
        }
    }

    public OperationResult invokeOperation(String key) { return invokeOperation(key, null); }

    /** Runs an operation: beforeDoOperation, the host's own work for the key, then afterDoOperation. */
    public OperationResult invokeOperation(String key, String entryKey) {
        BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(new FormOperate(key));
        plugins.forEach(plugin -> plugin.beforeDoOperation(before));
        if (before.isCancel()) {
            message("operation", key + " cancelled");
            return null;
        }
        OperationResult result = new OperationResult();
        if ("save".equals(key) && meta.getBooleanValue("save")) {
            Store.save(model.getDataEntity());
            model.setDataChanged(false);
            result.setMessage("保存成功");
        } else if ("delete".equals(key) && getList() != null) {
            getList().getSelectedRows().forEach(r -> Store.delete(listEntity(), r.getPrimaryKeyValue()));
        } else if ("deleteentry".equals(key)) {
            EntryGrid grid = getControl(entryKey);
            result.setSuccess(grid.getSelectRows().length > 0 && model.deleteEntryRows(entryKey, grid.getSelectRows()));
        } else if ("close".equals(key)) {
            close();
            return null;
        } else if ("refresh".equals(key)) {
            message("operation", key);
            result = null;
        }
        if (result != null) {
            message("operation", key + " " + result);
        }
        AfterDoOperationEventArgs after = new AfterDoOperationEventArgs(key, result);
        plugins.forEach(plugin -> plugin.afterDoOperation(after));
        return result;
    }

    /** The list control of a list form, or null on other forms. */
    public BillList getList() {
        return Objects.equals(meta.getJSONObject("controls") == null ? null : meta.getJSONObject("controls").getString("billlistap"), "BillList")
                ? getControl("billlistap") : null;
    }

    /** The entity a list page shows. */
    public String listEntity() {
        return parameter instanceof ListShowParameter && ((ListShowParameter) parameter).getBillFormId() != null
                ? ((ListShowParameter) parameter).getBillFormId() : meta.getString("list");
    }

    /** The rows a list page shows under its filters. */
    public List<DynamicObject> listRows() {
        List<QFilter> filters = new ArrayList<>();
        if (parameter instanceof ListShowParameter) {
            filters.addAll(((ListShowParameter) parameter).getListFilterParameter().getQFilters());
            filters.add(((ListShowParameter) parameter).getListFilterParameter().getFilter());
            // with showApproved off the picker leaves out data not yet approved (status other than "C")
            if (!((ListShowParameter) parameter).isShowApproved() && Store.type(listEntity()).getProperty("status") != null) {
                filters.add(new QFilter("status", "=", "C"));
            }
        }
        return Store.query(listEntity(), filters.toArray(new QFilter[0]));
    }

    /** A row chosen on a list page, with its key typed as the store keeps it. */
    public ListSelectedRow listRow(String pk) {
        return listRows().stream().filter(r -> String.valueOf(r.getPkValue()).equals(pk)).findFirst()
                .map(r -> new ListSelectedRow(r.getPkValue())).orElseThrow(() -> new IllegalArgumentException("no row " + pk));
    }
}
