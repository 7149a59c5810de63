/*
 * Checks the process bill's stage entry. A new campus process keeps the hire stage last, and the
 * stage picker lists only the group's stages not yet added. Deletion refuses a required or already
 * used stage, and changing the app asks before clearing stages and group. The through-train app is
 * refused for new processes, and the scene picker follows the group.
 */
package kd.tsc.tsrbd.formplugin.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.stream.Collectors;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.control.Label;

/** The recruitment process bill and its stages. */
public class RecruitmentProcessBillTest extends ConsoleTestBase {

    private String stages() {
        // Joins the rqmtstg ids of the entry rows in row order, giving "" when there are no rows.
        return view().getModel().getEntryEntity("entryentity").stream()
                .map(row -> String.valueOf(row.getLong("rqmtstg.id"))).collect(Collectors.joining(","));
    }

    private String label() {
        return ((Label) view().getControl("lblstagename")).getText();
    }

    @Test
    public void aNewCampusProcessKeepsTheHireStageLast() {
        // A new process in group 1030 starts with stage 10030 alone and app 1020.
        run("open tsrbd_rqmtproc ADDNEW group=1030");
        assertEquals("10030", stages());
        assertEquals(1020L, ((DynamicObject) view().getModel().getValue("applicableapp")).getLong("id"));

        String out = run("item advstage advadd");
        assertTrue(out, out.contains("请选择招聘环节"));
        // stages of the group not yet in the process
        assertEquals("[10010, 10020, 10040]", listedRows());
        // Returned stages go in ahead of 10030, so the order becomes 10020, 10040 and then 10030.
        run("return 10020,10040");
        assertEquals("10020,10040,10030", stages());

        run("row entryentity 1");
        // Clicking row 1, stage 10040, shows its name 笔试 in the label.
        assertEquals("笔试", label());
    }

    @Test
    public void deletingStagesIsCheckedWithErrorResults() {
        run("open tsrbd_rqmtproc EDIT pk=2000000000002");
        // Each delete is checked against the selected row and refused with a FatalError: row 2 is
        // the required hire stage and row 1 is used by an application file. Only the unused row 0
        // goes.
        String out = run("sel entryentity 2", "op deleteentry entryentity");
        assertTrue(out, out.contains("FatalError: “录用”环节为必选环节，不允许删除。"));
        out = run("sel entryentity 1", "op deleteentry entryentity");
        assertTrue(out, out.contains("FatalError: 招聘环节“笔试”已被应聘档案使用，不允许删除。"));
        assertEquals("10010,10040,10030", stages());

        out = run("sel entryentity 0", "op deleteentry entryentity");
        assertTrue(out, out.contains("deleteentry success"));
        assertEquals("10040,10030", stages());
    }

    @Test
    public void changingTheAppAsksFirstAndNoRestoresIt() {
        run("open tsrbd_rqmtproc ADDNEW group=1030", "item advstage advadd", "return 10040");
        // The app change prompts first. No restores app 1020 and leaves group and stages as they
        // were. Yes resets group to 1020 and clears the stages and the label.
        String out = run("set applicableapp 1010");
        assertTrue(out, out.contains("修改“适用应用”会清空招聘环节及状态"));
        run("confirm no");
        assertEquals(1020L, ((DynamicObject) view().getModel().getValue("applicableapp")).getLong("id"));
        assertEquals(1030L, ((DynamicObject) view().getModel().getValue("group")).getLong("id"));
        assertEquals("10040,10030", stages());

        run("set applicableapp 1010", "confirm yes");
        assertEquals(1020L, ((DynamicObject) view().getModel().getValue("group")).getLong("id"));
        assertEquals("", stages());
        assertEquals("", label());
    }

    @Test
    public void theThroughTrainAppIsRefusedForNewProcesses() {
        run("open tsrbd_rqmtproc ADDNEW group=1030");
        // App 1030 is refused for a new process, and the field reverts to 1020.
        String out = run("set applicableapp 1030");
        assertTrue(out, out.contains("暂不支持新增“招聘服务直通车”的流程"));
        assertEquals(1020L, ((DynamicObject) view().getModel().getValue("applicableapp")).getLong("id"));
    }

    @Test
    public void theSceneListShowsOnlyScenesOfTheGroup() {
        // With group 1030 the scene picker lists only scene 3002.
        run("open tsrbd_rqmtproc ADDNEW group=1030", "f7 recruscene");
        assertEquals("[3002]", listedRows());
    }
}
