/*
 * Checks the stage page. Selected statuses are appended as entry rows, and a status still used by
 * an application file can't be removed. A stage without statuses isn't saved, and a preset stage
 * opens in VIEW.
 */
package kd.tsc.tsrbd.formplugin.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObjectCollection;

/** Recruitment stages and their statuses. */
public class RecruitmentStageTest extends ConsoleTestBase {

    private DynamicObjectCollection statuses() {
        return view().getModel().getEntryEntity("statselnewentry");
    }

    @Test
    public void selectedStatusesJoinTheStageAndAStatusInUseStays() {
        run("open tsrbd_recrustgnew pk=10020 EDIT", "item advcontoolbarap select_stat");
        // Returning two statuses closes the list picker. The entry then has four rows, with 506
        // last.
        String out = run("return 501,506");
        assertTrue(out, out.contains("closed: bos_listf7"));
        assertEquals(4, statuses().size());
        assertEquals(506L, statuses().get(3).getLong("stat.id"));

        // 待面试 is still used by an application file
        out = run("sel statselnewentry 0", "item advcontoolbarap deleteentry deleteentry statselnewentry");
        // The refusal names the status by number and name, and all four rows stay.
        assertTrue(out, out.contains("ST04：待面试已被引用，无法移除。"));
        assertEquals(4, statuses().size());

        // Row 3 has no such use, so it is removed.
        run("sel statselnewentry 3", "item advcontoolbarap deleteentry deleteentry statselnewentry");
        assertEquals(3, statuses().size());
    }

    @Test
    public void aStageWithoutStatusesIsNotSaved() {
        String out = run("open tsrbd_recrustgnew ADDNEW", "set name 复试", "set number 10050_S", "op save");
        // An empty status entry cancels the save with the status message.
        assertTrue(out, out.contains("需要关联招聘状态。"));
        assertTrue(out, out.contains("save cancelled"));
    }

    @Test
    public void aPresetStageOpensReadOnly() {
        // Stage 10010 is preset, so an EDIT request opens in VIEW.
        run("open tsrbd_recrustgnew pk=10010 EDIT");
        assertEquals(OperationStatus.VIEW, view().getFormShowParameter().getStatus());
    }
}
