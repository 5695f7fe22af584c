package com.garlero.ssound.activitys;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.garlero.ssound.R;
import com.garlero.ssound.data.DbHelper;
import com.garlero.ssound.data.PreferencesConfig;
import com.garlero.ssound.entity.AllCallLogsEntity;
import com.garlero.ssound.entity.CallLogsEntity;
import com.garlero.ssound.observer.DataLogic;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class CallLogActivityTest {
    private final long now = System.currentTimeMillis();

    /** A call as the call screen stores it. */
    private void call(String peer, String type, long hoursAgo) {
        CallLogsEntity call = new CallLogsEntity();
        long date = now - hoursAgo * 3600000;
        call.setId(peer + date);
        call.setUser(peer);
        call.setPhone(peer);
        call.setName(peer);
        call.setType(type);
        call.setDate(String.valueOf(date));
        call.setTime(String.valueOf(date));
        call.setTimelongs("4".equals(type) ? 0 : 30);
        DbHelper.getInstance().putCallLog(call);
    }

    private AllCallLogsEntity summary(String peer) {
        for (AllCallLogsEntity row : DataLogic.getInstance().getCallLogList()) {
            if (peer.equals(row.getUser())) {
                return row;
            }
        }
        return null;
    }

    @Test
    public void showsOneContactsMissedCallsAndDeletesOne() throws Exception {
        PreferencesConfig.putString(PreferencesConfig.CONFIG_USER_ID, ContactsFixture.newPhone());
        String peer = ContactsFixture.newPhone();
        call(peer, "2", 4);
        call(peer, "4", 3);
        call(peer, "4", 2);
        call(peer, "4", 1);
        call(ContactsFixture.newPhone(), "4", 0);

        Intent intent = new Intent().putExtra("type", "1").putExtra("phone", peer).putExtra("uid", peer);
        CallLogActivity activity = Robolectric.buildActivity(CallLogActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.calllog_list);
        assertEquals(3, list.getAdapter().getCount());
        TextView length = list.getAdapter().getView(0, null, list).findViewById(R.id.calllogs_longtime);
        assertEquals("未接通", length.getText().toString());

        // the newest missed call goes; the summary keeps the newest missed call that is left
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, list.getAdapter().getCount());
        AllCallLogsEntity row = summary(peer);
        assertEquals(2, row.getMissedCallLogCount());
        assertEquals(String.valueOf(now - 2 * 3600000), row.getMissedTime());
    }
}
