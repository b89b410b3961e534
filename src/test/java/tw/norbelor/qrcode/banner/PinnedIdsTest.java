/*
 * Keeps numeric resource ids matched to their names: for each pinned pair, the number must resolve
 * to the named string resource and that string must not be empty. One further number must resolve
 * to the named view id. If resources are added or renamed and the numbers shift, this test fails
 * instead of the result page quietly showing the wrong text.
 */
package tw.norbelor.qrcode.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** QrResultFragment names these resources by number; each must stay the one pinned for it. */
@RunWith(RobolectricTestRunner.class)
public class PinnedIdsTest {

    @Test
    public void numericIdsInTheResultPageNameTheirPinnedResources() {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        // Each entry pairs a number with the string entry name it must resolve to.
        Object[][] pinned = {
                {2131623963, "button_native_ad"}, {2131623967, "button_book_search"},
                {2131623968, "button_ok"}, {2131623969, "button_add_contact"},
                {2131623970, "button_copy"}, {2131623971, "button_compose"},
                {2131623976, "button_open_link"}, {2131623977, "button_sms"},
                {2131623981, "button_show_map"}, {2131623982, "button_dial"},
                {2131623986, "button_web_search"}, {2131623987, "button_share"},
                {2131623989, "button_video"}, {2131623990, "button_wifi"},
                {2131624036, "msg_wifi_password_copied"}, {2131624038, "msg_encode_error"},
                {2131624039, "msg_image_error"}, {2131624048, "msg_no_share_app"}};
        for (Object[] entry : pinned) {
            int id = (Integer) entry[0];
            // Type and entry name are joined as type/name, so a number that now names an id or
            // another string fails with both names in the message.
            assertEquals("string/" + entry[1], res.getResourceTypeName(id) + "/" + res.getResourceEntryName(id));
            assertFalse(res.getString(id).isEmpty());
        }
        // The last number names a view id, not a string, so it is checked apart from the table.
        assertEquals("id/qrlink_toolbar_title", res.getResourceTypeName(2131230982) + "/" + res.getResourceEntryName(2131230982));
    }
}
