/*
 * Covers the process configuration page, which embeds the process bill under its own page id
 * followed by "tsrbd_rqmtproc". A modify mutex forces both pages into VIEW, and Next and the
 * config tab both require a recruitment type first. A node click fills the operation and field
 * grids. Row clicks toggle type-prefixed keys in the PAGE_OP_CHANGE_DATA_KEY custom parameter,
 * which save stores per stage and close checks before asking. Hyperlinks in the grids open the
 * linked operation or field read-only.
 */
package kd.tsc.tsrbd.formplugin.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.container.Tab;
import kd.bos.orm.query.QFilter;
import standin.Store;

/** The process configuration page and its operation and field grids. */
public class ProcessConfigTest extends ConsoleTestBase {

    private String currentTab() {
        return ((Tab) view().getControl("tabap")).getCurrentTab();
    }

    private String changes() {
        // String.valueOf gives "null" when the parameter is absent. Otherwise it yields the keys,
        // such as ["operate.601","field.702"].
        return String.valueOf(view().getFormShowParameter().getCustomParam("PAGE_OP_CHANGE_DATA_KEY"));
    }

    private void openCampusProcessConfig() {
        // Opens process 2000000000002 from the list, then moves to the config tab with Next.
        run("open tsrbd_rqmtproclist", "link 2000000000002", "item toolbarap1 next");
    }

    @Test
    public void aProcessUnderAModifyMutexOpensInViewStatus() {
        // Process 2000000000003 is held by a modify mutex, so even an EDIT request opens in VIEW
        // with save hidden.
        run("open tsrbd_processconfig EDIT id=2000000000003");
        assertEquals(OperationStatus.VIEW, view().getFormShowParameter().getStatus());
        assertFalse(visible("save"));
        // The embedded bill is looked up by the config page's id followed by tsrbd_rqmtproc, and
        // it is in VIEW too.
        assertEquals(OperationStatus.VIEW, view().getView(view().getPageId() + "tsrbd_rqmtproc").getFormShowParameter().getStatus());
    }

    @Test
    public void nextAndTheConfigTabNameWhatIsMissing() {
        run("open tsrbd_rqmtproclist", "op addprocess");
        String pageId = view().getPageId();
        // Clears group on the embedded bill, then switches back to the config page. The tip that
        // follows calls this field the recruitment type.
        run("use " + pageId + "tsrbd_rqmtproc", "set group null", "use " + pageId);
        String out = run("item toolbarap1 next");
        assertTrue(out, out.contains("tip: 请先选择“招聘类型”。"));
        out = run("tab tabap configtab");
        assertTrue(out, out.contains("tip: 请先选择“招聘类型”。"));
        // The refused tab switch leaves flexbasic current, just as the refused Next does.
        assertEquals("flexbasic", currentTab());

        // With group 1030 set, Next reaches configtab and swaps the next button for previous.
        // Previous then swaps them back.
        run("use " + pageId + "tsrbd_rqmtproc", "set group 1030", "use " + pageId, "item toolbarap1 next");
        assertEquals("configtab", currentTab());
        assertTrue(visible("previous"));
        assertFalse(visible("next"));
        run("item toolbarap1 previous");
        assertEquals("flexbasic", currentTab());
        assertTrue(visible("next"));
    }

    @Test
    public void aNodeClickFillsTheGridsAndRowClicksToggleChanges() {
        openCampusProcessConfig();
        run("row entryentity 0");
        // Clicking node 0 fills three operation rows and two field rows.
        assertEquals(3, view().getModel().getEntryEntity("opentryentity").size());
        assertEquals(2, view().getModel().getEntryEntity("fieldentryentity").size());
        // 淘汰 is configured for 筛选 in the store
        assertTrue(view().getModel().getEntryEntity("opentryentity").get(1).getBoolean("enable"));

        // Each row click toggles its key. Operation row 2 is clicked twice, so its key is added
        // and removed again, leaving 601 and 702 in click order.
        run("row opentryentity 0", "row fieldentryentity 1", "row opentryentity 2", "row opentryentity 2");
        assertEquals("[\"operate.601\",\"field.702\"]", changes());

        // User 2's click leaves the keys unchanged, so toggling needs edit rights.
        run("user 2", "row opentryentity 1");
        assertEquals("[\"operate.601\",\"field.702\"]", changes());
    }

    @Test
    public void saveStoresTheConfigOfEachStage() {
        openCampusProcessConfig();
        // Both stored configs carry stage 10040 even though node 0 was also clicked. Its row 1 was
        // already enabled, so that click turns it off rather than adding a config.
        run("row entryentity 1", "row opentryentity 0", "row fieldentryentity 0", "row entryentity 0", "row opentryentity 1");
        String out = run("op save");
        assertTrue(out, out.contains("保存成功"));
        List<DynamicObject> configs = Store.query("tsrbd_proccfg", new QFilter("process", "=", 2000000000002L));
        assertEquals(2, configs.size());
        assertEquals(10040L, configs.get(0).getLong("stage"));
        assertEquals(10040L, configs.get(1).getLong("stage"));
        assertEquals("field", configs.get(1).getString("type"));
    }

    @Test
    public void closingAsksFirstOnlyWhenSomethingChanged() {
        openCampusProcessConfig();
        // With nothing changed, close shuts the page at once. After a toggle it asks OKCancel: no
        // keeps the page open, yes closes it.
        String out = run("op close");
        assertTrue(out, out.contains("closed: tsrbd_processconfig"));

        openCampusProcessConfig();
        out = run("row entryentity 0", "row opentryentity 0", "op close");
        assertTrue(out, out.contains("confirm OKCancel id=close"));
        run("confirm no");
        assertFalse(view().isClosed());
        out = run("op close", "confirm yes");
        assertTrue(out, out.contains("closed: tsrbd_processconfig"));
    }

    @Test
    public void hyperlinksOpenOperationsAndFieldsReadOnly() {
        openCampusProcessConfig();
        // Row 1 of the operation grid links to 淘汰 in tsrbd_operate, opened in VIEW.
        run("row entryentity 0", "hyper opentryentity basedatapropfield1 1");
        assertEquals("tsrbd_operate", view().getFormShowParameter().getFormId());
        assertEquals(OperationStatus.VIEW, view().getFormShowParameter().getStatus());
        assertEquals("淘汰", view().getModel().getValue("name"));

        // use 2 returns to the config page before following a field grid link, which opens
        // tsrbd_field.
        run("use 2", "hyper fieldentryentity basedatapropfield2 0");
        assertEquals("tsrbd_field", view().getFormShowParameter().getFormId());
        assertEquals("期望薪资", view().getModel().getValue("name"));
    }
}
