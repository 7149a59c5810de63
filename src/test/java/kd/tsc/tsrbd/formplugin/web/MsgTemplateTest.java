/*
 * Drives the message template page from scene choice to save. The push scene decides which
 * interview fields, variables and send type default appear, and the chosen channels decide which
 * body tabs stay visible. Save and send check for nested variables, for the channels a scene
 * requires, for the YZJ channel on the resume delivery scene and for the email theme. Most cases
 * start from the interview invitation template built by newInterviewTemplate.
 */
package kd.tsc.tsrbd.formplugin.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.container.Tab;
import kd.bos.form.control.RichTextEditor;
import standin.Store;

/** Editing and checking a message template. */
public class MsgTemplateTest extends ConsoleTestBase {

    /**
     * Opens a new template for organization 100000 with push scene 1020 and receiver 1011. Under
     * this setup the interview category list shows and send type is hidden.
     */
    private void newInterviewTemplate() {
        run("open tsrbd_msgtemplate ADDNEW useorgId=\"100000\"", "set msgpushscene 1020", "set msgreceiver 1011",
                "set name 面试邀请模板", "set number MT01");
    }

    @Test
    public void interviewTemplateShowsItsVariablesAndSavesTheCombosAsBaseData() {
        newInterviewTemplate();
        assertTrue(visible("intvcategorylist"));
        assertFalse(visible("sendtype"));
        // The variable panel's control metadata carries the email interview time label under scene
        // 1020. Scene 1080 in the next case leaves it out.
        assertTrue(String.valueOf(view().getControlMetas().get("flexpanelap131211")).contains("labelemail_intvtime"));

        // The interview lists take comma-bounded id strings. Clicking a variable label inserts its
        // braced text into the matching body: labelemail_ into the email editor, labelsms_ into
        // the SMS template.
        run("set intvcategorylist \",1010,\"", "set intvmethodlist \",1010,1020,\"", "set emailtheme 邀请",
                "click labelemail_name", "click labelsms_name");
        assertEquals("{候选人姓名}", ((RichTextEditor) view().getControl("emailrichtext")).getText());

        String out = run("op save");
        assertTrue(out, out.contains("save success"));
        DynamicObject saved = Store.query("tsrbd_msgtemplate").get(0);
        assertEquals("{候选人姓名}", saved.getString("smstemplate"));
        // Save turns the id lists into base data collections: two channels, although no channel
        // list was set here, and two interview methods from ",1010,1020,".
        assertEquals(2, saved.getDynamicObjectCollection("msgchannel").size());
        assertEquals(2, saved.getDynamicObjectCollection("intvmethod").size());
    }

    @Test
    public void theOfferSceneDropsTheInterviewPartsAndAChannelLeftOutHidesItsTab() {
        run("open tsrbd_msgtemplate ADDNEW useorgId=\"100000\"", "set msgpushscene 1080", "set msgreceiver 1011");
        assertFalse(visible("intvcategorylist"));
        // Scene 1080 hides the interview category list and fills send type with "1".
        assertEquals("1", view().getModel().getValue("sendtype"));
        assertFalse(String.valueOf(view().getControlMetas().get("flexpanelap131211")).contains("labelemail_intvtime"));

        // Keeping only SMS_CHANNEL_PRIMARY_KEY from MsgTplConstants hides tabpageap and moves the
        // current tab to tabpageap1, so the selection doesn't stay on the hidden tab.
        run("set msgchannellist \",475773159430184960,\"");
        assertFalse(visible("tabpageap"));
        assertEquals("tabpageap1", ((Tab) view().getControl("tabap")).getCurrentTab());
    }

    @Test
    public void previewOpensFromTheTemplate() {
        newInterviewTemplate();
        String out = run("click previewlbl");
        // Preview opens tsrbd_msgtplpreview as its own form, which the console reports as a
        // showForm line.
        assertTrue(out, out.contains("showForm: tsrbd_msgtplpreview"));
    }

    @Test
    public void saveRefusesAVariableInsideAVariable() {
        newInterviewTemplate();
        // A brace pair nested in another fails the save check, and the save is cancelled.
        String out = run("text emailrichtext \"<p>{人才{姓名}}</p>\"", "op save");
        assertTrue(out, out.contains("请不要在变量当中插入变量"));
        assertTrue(out, out.contains("save cancelled"));
    }

    @Test
    public void yunzhijiaIsRefusedForTheResumeDeliveryScene() {
        newInterviewTemplate();
        // Scene 1160 is TALENT_DELIVER_RESUME in CfgMsgScenes, and the channel is
        // YZJ_CHANNEL_PRIMARY_KEY. The field gets a warning tip at once, and the later save is
        // still cancelled, storing nothing.
        String out = run("set msgpushscene 1160", "set msgchannellist \",475774250741836800,\"");
        assertTrue(out, out.contains("fieldTip: msgchannellist Warning 该类型消息模板的消息通知不支持云之家"));
        out = run("op save");
        assertTrue(out, out.contains("save cancelled"));
        assertTrue(Store.query("tsrbd_msgtemplate").isEmpty());
    }

    @Test
    public void sendingAnEmailNeedsItsTheme() {
        newInterviewTemplate();
        // newInterviewTemplate never sets the email theme, so sendmessage stops on that check and
        // is cancelled.
        String out = run("op sendmessage");
        assertTrue(out, out.contains("请填写邮件主题。"));
        assertTrue(out, out.contains("sendmessage cancelled"));
    }

    @Test
    public void saveNeedsTheChannelsTheSceneRequires() {
        newInterviewTemplate();
        // With scene 1020 an empty channel list fails save because email is required there, and
        // nothing is stored.
        String out = run("set msgchannellist \"\"", "op save");
        assertTrue(out, out.contains("“电子邮件”是必选项"));
        assertTrue(Store.query("tsrbd_msgtemplate").isEmpty());
    }

    @Test
    public void savingAgainEncodesTheThemeOnceAndANewSceneDropsTheOldBody() {
        newInterviewTemplate();
        run("set intvcategorylist \",1010,\"", "set intvmethodlist \",1010,\"", "set emailtheme \"a&b\"",
                "text emailrichtext \"<p>body</p>\"", "op save");
        // The theme is HTML-encoded on save, so "&" is stored as "&amp;".
        assertEquals("a&amp;b", Store.query("tsrbd_msgtemplate").get(0).getString("emailtheme"));

        run("set msgpushscene 1030", "set msgreceiver 1011", "op save");
        DynamicObject saved = Store.query("tsrbd_msgtemplate").get(0);
        // The second save keeps "a&amp;b" rather than encoding it again into "a&amp;amp;b".
        assertEquals("a&amp;b", saved.getString("emailtheme"));
        // Moving to scene 1030 and saving clears the stored email body tag to "".
        assertEquals("", saved.getString("emailrichtextfd_tag"));
    }

    @Test
    public void reopeningKeepsTheChosenRecruitmentTypeAndScene() {
        newInterviewTemplate();
        run("set intvcategorylist \",1010,\"", "set intvmethodlist \",1010,\"", "set recrutype 1020",
                "set recruscene 3001", "op save", "close");
        // Reopens the saved record in EDIT by its key. The recruitment type and scene chosen
        // before must come back as the same base data records.
        run("open tsrbd_msgtemplate EDIT pk=" + Store.query("tsrbd_msgtemplate").get(0).getPkValue() + " useorgId=\"100000\"");
        assertEquals(1020L, ((DynamicObject) view().getModel().getValue("recrutype")).getLong("id"));
        assertEquals(3001L, ((DynamicObject) view().getModel().getValue("recruscene")).getLong("id"));
    }
}
