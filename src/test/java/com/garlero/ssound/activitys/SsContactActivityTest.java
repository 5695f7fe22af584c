/*
 * Checks the contacts tab's address-book list, its search, the friends grid adapter and starting a
 * meeting with picked people. Each test empties the shared pick list, installs the fixture's
 * address book and builds SsContactActivity. addressList waits until the pager shows the three-row
 * list, and rows() turns each adapter row into "letter:name" text that the assertions compare as
 * literal strings. pick taps a row and confirms the dialog that follows it.
 */
package com.garlero.ssound.activitys;

import static com.garlero.ssound.activitys.ContactsFixture.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.garlero.ssound.R;
import com.garlero.ssound.adapter.ContactListAdapter;
import com.garlero.ssound.adapter.SsXmppGridViewAdapter;
import com.garlero.ssound.entity.ContactEntity;
import com.garlero.ssound.observer.DataLogic;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SsContactActivityTest {
    private SsContactActivity activity;

    @Before
    public void openTab() throws Exception {
        // The pick list is static, so clearing it keeps picks from earlier tests out of the counts
        // asserted here.
        DataLogic.getAddContactList().clear();
        ContactsFixture.installAddressBook();
        activity = Robolectric.buildActivity(SsContactActivity.class).setup().get();
    }

    private ListView addressList() throws Exception {
        final ViewPager pager = activity.findViewById(R.id.viewpager_contact_lists);
        // Waits until the pager's first child is a ListView whose adapter holds exactly the three
        // address-book entries.
        await(() -> pager.getChildCount() > 0 && pager.getChildAt(0) instanceof ListView
                && ((ListView) pager.getChildAt(0)).getAdapter().getCount() == 3);
        return (ListView) pager.getChildAt(0);
    }

    /** Name and group letter (null when the row has none) of each row. */
    private String rows(ListView list) {
        // Each row is rendered fresh through getView; a visible letter is written as "letter:"
        // before the name and a space follows each row, and trim drops the last one.
        ContactListAdapter adapter = (ContactListAdapter) list.getAdapter();
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            TextView letter = row.findViewById(R.id.tv_first_char_hint);
            TextView name = row.findViewById(R.id.tv_contact_name);
            rows.append(letter.getVisibility() == View.VISIBLE ? letter.getText() + ":" : "")
                    .append(name.getText()).append(' ');
        }
        return rows.toString().trim();
    }

    @Test
    public void listsTheAddressBookUnderPinyinLetters() throws Exception {
        assertEquals("L:李娜 W:王芳 Z:张伟", rows(addressList()));
    }

    private static ArrayList<ContactEntity> people(String... names) {
        ArrayList<ContactEntity> people = new ArrayList<ContactEntity>();
        for (String name : names) {
            ContactEntity contact = new ContactEntity(ContactEntity.TYPE_LOCAL);
            contact.setName(name);
            contact.setPhone(ContactsFixture.newPhone());
            people.add(contact);
        }
        return people;
    }

    /** A name of spaces alone has no pinyin: it goes under "#", and so does the row after it. */
    @Test
    public void aNameWithoutPinyinIsListedUnderHash() throws Exception {
        // Replacing the data replaces the three fixture rows with these two people.
        ListView list = addressList();
        ((ContactListAdapter) list.getAdapter()).setData(people(" ", "1号店"));
        // Trace: row one has letter "#" and name " ", giving "#:" + " " + " "; row two shows no
        // letter, giving "1号店 "; after trim the result is "#:  1号店".
        assertEquals("#:  1号店", rows(list));
    }

    /** The friends grid asks for its first cell twice before the second one, then recycles a cell. */
    @Test
    public void friendsGridGivesEachPositionItsOwnFriend() throws Exception {
        GridView grid = new GridView(activity);
        // The calls copy the order a GridView uses, and the cell from the second call for position
        // 0 is passed back in as the recycled view for position 1.
        SsXmppGridViewAdapter adapter = new SsXmppGridViewAdapter(activity, people("Anna", "Bob"), 0);
        adapter.getView(0, null, grid);
        View recycled = adapter.getView(0, null, grid);
        adapter.getView(1, null, grid);
        View cell = adapter.getView(1, recycled, grid);
        // A recycled cell must show the friend of its new position, read from the AppItem in the
        // view's tag.
        assertEquals("Bob", ((SsXmppGridViewAdapter.AppItem) cell.getTag()).mContactEntity.getName());
    }

    @Test
    public void searchFindsByPinyinAndByDigits() throws Exception {
        ListView list = addressList();
        // The keyboard button shows the search field; each setText filters the list without any
        // other action.
        activity.findViewById(R.id.keyboard_handle_btn).performClick();
        EditText search = activity.findViewById(R.id.et_search_weight_input_keyword);

        search.setText("zw");
        assertEquals("Z:张伟", rows(list));
        search.setText("wang");
        assertEquals("W:王芳", rows(list));
        // Five digits from inside the phone number, characters 3 through 7, must match that
        // contact alone.
        search.setText(ContactsFixture.LI_NA.substring(3, 8));
        assertEquals("L:李娜", rows(list));
    }

    /** Taps the row; a non-friend is picked after the SMS-invite notice is confirmed. */
    private void pick(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_warning_dialog_ok).performClick();
    }

    @Test
    public void twoPickedPeopleAreInvitedAndTheMeetingGoesToTheMeetingScreen() throws Exception {
        ListView list = addressList();
        pick(list, 0);
        pick(list, 2);
        // Two picks add two entries to the pick list and two views to the meeting bar.
        assertEquals(2, DataLogic.getAddContactList().size());
        assertEquals(2, ((android.view.ViewGroup) activity.findViewById(R.id.contact_for_meeting_layout)).getChildCount());

        activity.findViewById(R.id.start_meeting_btn).performClick();
        // neither is a friend yet: both get the SMS invitation before the meeting is created
        assertEquals(ContactsFixture.ZHANG_WEI,
                shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
        // MeetingManager creates and joins the conference, then the meeting screen takes over
        final Intent[] started = new Intent[1];
        await(() -> {
            for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
                if (SsNMeetingActivity.class.getName().equals(next.getComponent().getClassName())) {
                    started[0] = next;
                }
            }
            return started[0] != null;
        });
        Intent meeting = started[0];
        // The meeting intent carries key 1 and the picked numbers joined by a comma in pick order.
        assertEquals(1, meeting.getIntExtra("key", 0));
        assertEquals(ContactsFixture.LI_NA + "," + ContactsFixture.ZHANG_WEI, meeting.getStringExtra("phonelist"));
    }
}
