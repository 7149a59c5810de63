/*
 * Exercises the ad and offer parameter pages by typing console commands. The ad page shows its
 * channel field only while audit is "2", mirrors that choice in the page cache and saves the
 * channels picked. Both pages gate viewing and editing by user: user 1 has full rights, user 2 may
 * only view and user 3 may not open them. The offer page refuses an empty send type and reloads
 * from the store on refresh.
 */
package kd.tsc.tsrbd.formplugin.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import standin.Store;

/** The ad and offer parameter pages. */
public class BizConfigTest extends ConsoleTestBase {

    @Test
    public void adConfigShowsChannelsForAuditTwoAndSavesTheChosenOnes() {
        run("open tsrbd_adconfig", "item toolbarap modify modify", "set audit \"2\"");
        assertTrue(visible("recruchnlnm"));
        // The cache holds the field's visibility as "1" or "0" under a key prefixed
        // bizconfig_visible_. The next case shows it falling back to "0".
        assertEquals("1", view().getPageCache().get("bizconfig_visible_recruchnlnm"));

        String out = run("f7 recruchnlnm");
        assertTrue(out, out.contains("请选择招聘渠道"));
        // the channel not yet approved is left out of the picker
        assertEquals("[801, 802]", listedRows());

        // Returning both offered channels and saving stores them, so the first saved record's
        // channel collection has two rows.
        run("return 801,802", "op save");
        assertEquals(2, Store.query("tsrbd_adconfig").get(0).getDynamicObjectCollection("recruchnlnm").size());
    }

    @Test
    public void adConfigHidesChannelsForOtherAuditModes() {
        // Setting "1" after "2" hides the field again, so visibility follows the latest audit
        // value instead of sticking once shown.
        run("open tsrbd_adconfig", "item toolbarap modify modify", "set audit \"2\"", "set audit \"1\"");
        assertFalse(visible("recruchnlnm"));
        assertEquals("0", view().getPageCache().get("bizconfig_visible_recruchnlnm"));
    }

    @Test
    public void adConfigChecksQueryAndModifyPermissions() {
        // User 2 may open the page but is refused on modify. User 3 is refused already at open,
        // for lack of query rights.
        run("user 2", "open tsrbd_adconfig");
        String out = run("item toolbarap modify modify");
        assertTrue(out, out.contains("修改权限"));

        out = run("user 3", "open tsrbd_adconfig");
        assertTrue(out, out.contains("查询权限"));
    }

    @Test
    public void offerConfigNeedsSendTypeAndReloadsOnRefresh() {
        String out = run("open tsrbd_offerconfig", "set sendtype null", "op save");
        assertTrue(out, out.contains("“Offer发送方式”不能为空。"));
        // The refused save leaves the stored send type at "1".
        assertEquals("1", Store.query("tsrbd_offerconfig").get(0).getString("sendtype"));

        // Refresh reloads from the store, so the "1" cleared on the page comes back.
        run("op refresh");
        assertEquals("1", view().getModel().getValue("sendtype"));

        run("set sendtype \"2\"", "op save");
        assertEquals("2", Store.query("tsrbd_offerconfig").get(0).getString("sendtype"));
    }

    @Test
    public void offerConfigKeepsItsDataFromUsersWithoutEditPermission() {
        String out = run("user 2", "open tsrbd_offerconfig", "op modify");
        assertTrue(out, out.contains("修改权限"));
        // Once modify was refused, a save of the edited validdays is refused as well, and the
        // store keeps 7.
        out = run("set validdays 3", "op save");
        assertTrue(out, out.contains("修改权限"));
        assertEquals(7L, Store.query("tsrbd_offerconfig").get(0).getLong("validdays"));

        out = run("user 3", "open tsrbd_offerconfig");
        assertTrue(out, out.contains("refused: 无\"业务配置\"的查看权限"));
    }
}
