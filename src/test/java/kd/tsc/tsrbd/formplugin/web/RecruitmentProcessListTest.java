/*
 * Covers how the process list hands a process to the config page. A link opens it in EDIT with the
 * bill embedded, and the list refreshes when that page closes. Preset, locked or unpermitted
 * processes open in VIEW. Add and copy open a new process, while copying several rows or a
 * through-train process is refused.
 */
package kd.tsc.tsrbd.formplugin.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.form.IFormView;

/** The process list hands every process to the configuration page. */
public class RecruitmentProcessListTest extends ConsoleTestBase {

    private OperationStatus status() {
        return view().getFormShowParameter().getStatus();
    }

    @Test
    public void aLinkOpensTheProcessForEditWithItsBillEmbedded() {
        run("open tsrbd_rqmtproclist");
        // The list hides its tree button panel.
        assertFalse(visible("flexpanel_treebtn"));
        run("link 2000000000002");
        assertEquals("tsrbd_processconfig", view().getFormShowParameter().getFormId());
        assertEquals(OperationStatus.EDIT, status());
        IFormView bill = view().getView(view().getPageId() + "tsrbd_rqmtproc");
        assertNotNull(bill);
        // The embedded bill sits under the config page id followed by tsrbd_rqmtproc and holds the
        // linked process.
        assertEquals("校招流程", bill.getModel().getValue("name"));

        String out = run("close");
        // Closing the config page makes the list run its refresh operation.
        assertTrue(out, out.contains("operation: refresh"));
    }

    @Test
    public void presetLockedOrUnpermittedProcessesOpenReadOnly() {
        // Process 2000000000001 is preset, 2000000000003 is locked and also gets a message
        // parameter, and user 3 lacks rights on 2000000000002. Each of them opens in VIEW.
        run("open tsrbd_rqmtproclist", "link 2000000000001");
        assertEquals(OperationStatus.VIEW, status());

        run("use 1", "link 2000000000003");
        assertEquals(OperationStatus.VIEW, status());
        assertNotNull(view().getFormShowParameter().getCustomParam("message"));

        run("use 1", "user 3", "link 2000000000002");
        assertEquals(OperationStatus.VIEW, status());
    }

    @Test
    public void addAndCopyOpenANewProcessForTheFilteredOrganization() {
        // The organization filtered on, 200000, reaches the new page's cache as createOrg.
        run("open tsrbd_rqmtproclist", "filter useorg.id 200000", "op addprocess");
        assertEquals(OperationStatus.ADDNEW, status());
        assertEquals("200000", view().getPageCache().get("createOrg"));

        // Copying 2000000000002 opens an ADDNEW page carrying its three stages.
        run("use 1", "listsel 2000000000002", "op copyprocess");
        assertEquals(OperationStatus.ADDNEW, status());
        assertEquals(3, view().getModel().getEntryEntity("entryentity").size());
    }

    @Test
    public void copyRefusesSeveralRowsAndTheThroughTrainApp() {
        run("open tsrbd_rqmtproclist", "listsel 2000000000001,2000000000002");
        String out = run("op copyprocess");
        assertTrue(out, out.contains("FatalError: 不支持批量复制，请重新选择数据。"));
        // After both refusals the list page stays current.
        out = run("listsel 2000000000003", "op copyprocess");
        assertTrue(out, out.contains("暂不支持对适用应用为“招聘服务直通车”的流程进行复制。"));
        assertEquals("tsrbd_rqmtproclist", view().getFormShowParameter().getFormId());
    }
}
