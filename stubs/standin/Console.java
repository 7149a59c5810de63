// Stand-in for the host platform's client (not the real platform): a console that opens forms with their plug-ins
// and fires their events from typed commands, printing what the pages show.
package standin;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.filter.FilterContainer;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.container.Tab;
import kd.bos.form.control.Control;
import kd.bos.form.control.Toolbar;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.RichTextEditor;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.ItemClickListener;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.events.BillListHyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.SessionManager;
import kd.hr.hbp.formplugin.web.HRDataBaseList;

public class Console {
    private static final String HELP = String.join("\n",
            "open <formId> [ADDNEW|EDIT|VIEW] [pk=<id>] [key=value ...]   open a form (\"quoted\" values stay text, numbers become Long)",
            "set <field> <value|null> [row] | click <key> | item <toolbar> <item> [operation] | op <operation> [entry]",
            "text <richtext> <value> (typed in the editor) | row <grid> <row> | sel <grid> <row,...> | hyper <grid> <field> <row> | tab <tab> <page> | f7 <field>",
            "confirm yes|no | return <pk,...> | listsel <pk,...> | link <pk> | filter <field> <value> | close",
            "show | views | use <n|pageId> | user <id> | db <entity> | help | quit");
    private final PrintStream out;
    private final IFormView home;
    private IFormView current;

    public Console(PrintStream out) {
        this.out = out;
        FormShowParameter p = new FormShowParameter();
        p.setFormId("home");
        p.setPageId("root");
        home = IFormView.open(p, null);
        current = home;
    }

    public static void main(String[] args) throws Exception {
        Console console = new Console(new PrintStream(System.out, true, "UTF-8"));
        console.out.println(HELP);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null && !"quit".equals(line.trim()); ) {
            console.out.println("> " + line);
            console.run(line);
        }
    }

    public IFormView getCurrent() { return current; }

    /** Runs one command as one request: custom parameters come back from the host's cache first. */
    public void run(String line) {
        List<String> a = split(line);
        if (a.isEmpty()) {
            return;
        }
        SessionManager.getCurrent().getViews().values().forEach(IFormView::restoreParameter);
        IFormView before = SessionManager.getCurrent().getLastShown();
        try {
            exec(a);
        } catch (RuntimeException e) {
            out.println("error: " + e);
            if (System.getenv("STANDIN_TRACE") != null) e.printStackTrace(out);
        }
        IFormView shown = SessionManager.getCurrent().getLastShown();
        if (shown != before && shown != null && !shown.isClosed()) {
            current = shown;
        }
        while (current.isClosed() && current != home) {
            current = current.getParentView() == null ? home : current.getParentView();
        }
        SessionManager.getCurrent().getLog().forEach(out::println);
        SessionManager.getCurrent().getLog().clear();
        out.println("(current: " + current.getFormShowParameter().getFormId() + " " + current.getPageId() + ")");
    }

    private static List<String> split(String line) {
        List<String> words = new ArrayList<>();
        StringBuilder w = new StringBuilder();
        boolean quoted = false;
        for (char c : line.trim().toCharArray()) {
            if (c == '"') {
                quoted = !quoted;
                w.append(c);
            } else if (c == ' ' && !quoted) {
                if (w.length() > 0) {
                    words.add(w.toString());
                }
                w.setLength(0);
            } else {
                w.append(c);
            }
        }
        if (w.length() > 0) {
            words.add(w.toString());
        }
        return words;
    }

    private static Object typed(String v) {
        if (v.startsWith("\"") && v.endsWith("\"") && v.length() > 1) {
            return v.substring(1, v.length() - 1);
        }
        return v.matches("-?\\d+") ? (Object) Long.valueOf(v) : "null".equals(v) ? null : v;
    }

    private void exec(List<String> a) {
        String cmd = a.get(0);
        switch (cmd) {
            case "open": open(a); break;
            case "set":
                Object value = a.size() > 2 ? typed(a.get(2)) : null;
                if (a.size() > 3) {
                    current.getModel().setValue(a.get(1), value, Integer.parseInt(a.get(3)));
                } else {
                    current.getModel().setValue(a.get(1), value);
                }
                break;
            case "click":
                Control c = current.getControl(a.get(1));
                c.getClickListeners().forEach(l -> l.click(new EventObject(c)));
                break;
            case "item": item(a); break;
            case "text": ((RichTextEditor) current.getControl(a.get(1))).setText(String.valueOf(typed(a.get(2)))); break;
            case "op": current.invokeOperation(a.get(1), a.size() > 2 ? a.get(2) : null); break;
            case "row":
                EntryGrid grid = current.getControl(a.get(1));
                int row = Integer.parseInt(a.get(2));
                grid.selectRows(row);
                grid.getRowClickListeners().forEach(l -> l.entryRowClick(new RowClickEvent(grid, row)));
                break;
            case "sel":
                EntryGrid g = current.getControl(a.get(1));
                g.selectRows(Arrays.stream(a.get(2).split(",")).mapToInt(Integer::parseInt).toArray());
                break;
            case "hyper":
                EntryGrid h = current.getControl(a.get(1));
                HyperLinkClickEvent he = new HyperLinkClickEvent(h, a.get(2), Integer.parseInt(a.get(3)));
                h.getHyperListeners().forEach(l -> l.hyperLinkClick(he));
                break;
            case "tab":
                Tab tab = current.getControl(a.get(1));
                tab.activeTab(a.get(2));
                tab.getTabSelectListeners().forEach(l -> l.tabSelected(new TabSelectEvent(tab, a.get(2))));
                break;
            case "f7": f7(a.get(1)); break;
            case "confirm":
                IFormView asking = SessionManager.getCurrent().getViews().values().stream().filter(IFormView::hasPendingConfirm)
                        .findFirst().orElseThrow(() -> new IllegalStateException("no confirm open"));
                // Every answer except yes or ok reports Cancel, where the platform's client
                // reports No for a No button.
                asking.answerConfirm("yes".equalsIgnoreCase(a.get(1)) || "ok".equalsIgnoreCase(a.get(1)) ? MessageBoxResult.Yes : MessageBoxResult.Cancel);
                break;
            case "return":
                ListSelectedRowCollection rows = new ListSelectedRowCollection();
                if (a.size() > 1) {
                    Arrays.stream(a.get(1).split(",")).forEach(pk -> rows.add(current.listRow(pk)));
                }
                current.returnDataToParent(rows);
                current.close();
                break;
            case "listsel":
                ListSelectedRowCollection sel = new ListSelectedRowCollection();
                Arrays.stream(a.get(1).split(",")).forEach(pk -> sel.add(current.listRow(pk)));
                current.getList().setSelectedRows(sel);
                break;
            case "link": link(a.get(1)); break;
            case "filter":
                FilterContainer fc = current.getControl("filtercontainerap");
                fc.addFilter(a.get(1), typed(a.get(2)));
                break;
            case "close": current.close(); break;
            case "show": show(current); break;
            case "views":
                int i = 0;
                for (IFormView v : SessionManager.getCurrent().getViews().values()) {
                    out.println((i++) + " " + v.getPageId() + " " + v.getFormShowParameter().getFormId() + (v == current ? " *" : ""));
                }
                break;
            case "use":
                List<IFormView> views = new ArrayList<>(SessionManager.getCurrent().getViews().values());
                current = a.get(1).matches("\\d+") ? views.get(Integer.parseInt(a.get(1))) : SessionManager.getCurrent().getView(a.get(1));
                break;
            case "user": RequestContext.get().setCurrUserId(Long.parseLong(a.get(1))); break;
            case "db": Store.query(a.get(1)).forEach(r -> out.println(describe(r))); break;
            case "help": out.println(HELP); break;
            default: out.println("unknown command, try help");
        }
    }

    private void open(List<String> a) {
        boolean hasPk = a.stream().anyMatch(w -> w.startsWith("pk="));
        FormShowParameter p = Store.section("forms").containsKey(a.get(1)) && ((Map<?, ?>) Store.section("forms").get(a.get(1))).containsKey("list")
                ? new ListShowParameter() : hasPk ? new BillShowParameter() : new FormShowParameter();
        p.setFormId(a.get(1));
        for (String w : a.subList(2, a.size())) {
            if (w.matches("ADDNEW|EDIT|VIEW")) {
                p.setStatus(OperationStatus.valueOf(w));
            } else if (w.startsWith("pk=")) {
                ((BillShowParameter) p).setPkId(typed(w.substring(3)));
            } else if (w.contains("=")) {
                p.setCustomParam(w.substring(0, w.indexOf('=')), typed(w.substring(w.indexOf('=') + 1)));
            }
        }
        if (p instanceof ListShowParameter) {
            ((ListShowParameter) p).setRootPageId(home.getPageId());
        }
        current.showForm(p);
    }

    private void item(List<String> a) {
        Toolbar toolbar = current.getToolbar(a.get(1));
        List<ItemClickListener> listeners = toolbar.getItemClickListeners();
        String op = a.size() > 3 ? a.get(3) : null;
        BeforeItemClickEvent before = new BeforeItemClickEvent(toolbar, a.get(2), op == null ? a.get(2) : op);
        listeners.forEach(l -> l.beforeItemClick(before));
        if (before.isCancel()) {
            out.println("item " + a.get(2) + " cancelled");
            return;
        }
        ItemClickEvent click = new ItemClickEvent(toolbar, a.get(2), op);
        listeners.forEach(l -> l.itemClick(click));
        if (op != null) {
            current.invokeOperation(op, a.size() > 4 ? a.get(4) : null);
        }
    }

    /** The host's base data picker: beforeF7Select, then a list whose choice is written into the field. */
    private void f7(String field) {
        IFormView view = current;
        DynamicProperty p = view.getModel().getDataEntity().getDataEntityType().findOwner(field).getProperty(field);
        ListShowParameter lp = ShowFormHelper.createShowListForm(p.getRefEntity(), "mbd".equals(p.getKind()));
        Consumer<Object> writeBack = data -> {
            List<Object> pks = ((ListSelectedRowCollection) data).stream().map(r -> r.getPrimaryKeyValue()).collect(Collectors.toList());
            view.getModel().setValue(field, "mbd".equals(p.getKind()) ? pks.toArray() : pks.isEmpty() ? null : pks.get(0));
        };
        lp.setCloseCallBack(new CloseCallBack(writeBack, field));
        BasedataEdit edit = view.getControl(field);
        BeforeF7SelectEvent event = new BeforeF7SelectEvent(edit, p, lp);
        edit.getBeforeF7SelectListeners().forEach(l -> l.beforeF7Select(event));
        if (!event.isCancel()) {
            view.showForm(lp);
        }
    }

    private void link(String pk) {
        HyperLinkClickArgs args = new HyperLinkClickArgs(new BillListHyperLinkClickEvent(current.getList(), "name", current.listRow(pk)));
        current.getPlugins().stream().filter(HRDataBaseList.class::isInstance).forEach(p -> ((HRDataBaseList) p).billListHyperLinkClick(args));
        if (!args.isCancel()) {
            BillShowParameter p = new BillShowParameter();
            p.setFormId(current.listEntity());
            p.setPkId(args.getHyperLinkClickEvent() instanceof BillListHyperLinkClickEvent
                    ? ((BillListHyperLinkClickEvent) args.getHyperLinkClickEvent()).getCurrentRow().getPrimaryKeyValue() : null);
            p.setStatus(OperationStatus.VIEW);
            current.showForm(p);
        }
    }

    private static String value(Object v) {
        if (v instanceof DynamicObjectCollection) {
            return ((DynamicObjectCollection) v).stream().map(r -> String.valueOf(r.get("fbasedataid"))).collect(Collectors.joining(",", "[", "]"));
        }
        return String.valueOf(v);
    }

    private static String describe(DynamicObject o) {
        StringBuilder sb = new StringBuilder();
        for (DynamicProperty p : o.getDataEntityType().getProperties()) {
            Object v = o.get(p.getName());
            if ("entry".equals(p.getKind())) {
                DynamicObjectCollection rows = (DynamicObjectCollection) v;
                for (int i = 0; i < rows.size(); i++) {
                    sb.append("\n    ").append(p.getName()).append('[').append(i).append("] ").append(describe(rows.get(i)).replace("\n", "\n    "));
                }
            } else if (v != null && !"".equals(v) && !(v instanceof DynamicObjectCollection && ((DynamicObjectCollection) v).isEmpty())) {
                sb.append(p.getName()).append('=').append(value(v)).append(' ');
            }
        }
        return sb.toString().trim();
    }

    /** Prints what the page shows. */
    public void show(IFormView v) {
        FormShowParameter p = v.getFormShowParameter();
        out.println("page " + v.getPageId() + " form " + p.getFormId() + " status " + p.getStatus()
                + (p.getCaption() == null ? "" : " caption " + p.getCaption()));
        out.println("  params " + p.getCustomParams());
        if (v.getModel() != null) {
            out.println("  data " + describe(v.getModel().getDataEntity()).replace("\n", "\n  ") + (v.getModel().getDataChanged() ? " (changed)" : ""));
        }
        if (v.listEntity() != null) {
            ListShowParameter lp = p instanceof ListShowParameter ? (ListShowParameter) p : null;
            if (lp != null) {
                out.println("  list " + lp.getBillFormId() + " preselected " + Arrays.toString(lp.getSelectedRows())
                        + " showApproved " + lp.isShowApproved());
            }
            v.listRows().forEach(r -> out.println("  row " + r.getPkValue() + " " + r.getString("number") + " " + r.getString("name")));
        }
        out.println("  hidden " + keys(v.getVisible(), false) + " shown " + keys(v.getVisible(), true));
        out.println("  disabled " + keys(v.getEnable(), false));
        v.getControls().forEach((k, c) -> {
            if (c.state() != null) {
                out.println("  control " + k + " " + c.state());
            }
        });
        v.getControlMetas().forEach((k, m) -> out.println("  metadata " + k + " " + m));
        out.println("  pageCache " + v.getPageCache());
    }

    private static List<String> keys(Map<String, Boolean> map, boolean value) {
        return map.entrySet().stream().filter(e -> e.getValue() == value).map(Map.Entry::getKey).collect(Collectors.toList());
    }
}
