package com.syrevan.xianka.ui.news;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.syrevan.xianka.AppTestCase;
import com.syrevan.xianka.R;
import com.syrevan.xianka.common.Prefs;

import backend.State;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.rong.imkit.RongExtension;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;

/** Logged in as 13 (阿杰); 12 (小鹿) and 14 (新人) are the other users. Chats come up as the app opens them. */
abstract class NewsTestCase extends AppTestCase {
    protected State.User me;
    protected State.User xiaolu;
    protected State.User xinren;
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void loggedInAs13() {
        loggedIn("13800000013", "abc12345", "1");
        me = state.byId("13");
        xiaolu = state.byId("12");
        xinren = state.byId("14");
        // what the start-up load of the own profile leaves (UserInfoPresenter)
        Prefs.putString("nickname", me.nickname);
        Prefs.putString("aevter", me.avatar);
        Prefs.putString("sex", me.sex);
        Prefs.putString("vip", "0");
        Prefs.putString("auth", "0");
        Prefs.putString("Chatstatus", "0");
        // what the login leaves (LoginPresenter)
        Prefs.putString("chattips", new Gson().toJson(state.system.get("Chattips")));
    }

    /** Connected to the IM as the main screen leaves the app. */
    protected void connected() {
        if (RongIM.getInstance().getCurrentConnectionStatus() != RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED) {
            RongIM.connect(Prefs.getString("im_token"), null);
            idleUntil(() -> RongIM.getInstance().getCurrentConnectionStatus()
                    == RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED);
        }
    }

    /** The chat screen the app opens with startPrivateChat (connected), showing its messages. */
    protected ConversationActivity openChat(String targetId, String title) {
        connected();
        RongIM.getInstance().startPrivateChat(app, targetId, title);
        return open(nextRongIntent());
    }

    protected ConversationActivity open(Intent intent) {
        final ConversationActivity chat = screen(ConversationActivity.class, intent);
        idleUntil(() -> list(chat) != null);
        return chat;
    }

    /** A screen started with the intent (null: none), closed again after the test. */
    protected <T extends Activity> T screen(Class<T> type, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(0, screen);
        return screen.get();
    }

    /** Open chats and lists stay told of new messages until they close, so each test closes its own. */
    @After
    public void closeScreens() {
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
    }

    /** The next rong://{package}/conversation/... intent started (an implicit one, the IM's). */
    protected Intent nextRongIntent() {
        Intent[] next = new Intent[1];
        idleUntil(() -> {
            next[0] = shadowOf(app).getNextStartedActivity();
            while (next[0] != null && (next[0].getData() == null || !"rong".equals(next[0].getData().getScheme()))) {
                next[0] = shadowOf(app).getNextStartedActivity();
            }
            return next[0] != null;
        });
        return next[0];
    }

    protected static ListView list(ConversationActivity chat) {
        Fragment f = chat.getSupportFragmentManager().findFragmentById(R.id.rong_content);
        return f == null || f.getView() == null ? null : (ListView) f.getView().findViewById(R.id.rc_list);
    }

    /** The rows of a list as its adapter draws them. */
    protected static List<View> rows(ListView list) {
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(list.getAdapter().getView(i, null, list));
        }
        return rows;
    }

    /** Every text under the view (shown or not), one per line. */
    protected static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        if (v instanceof TextView) {
            sb.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    protected static String texts(ListView list) {
        StringBuilder sb = new StringBuilder();
        for (View row : rows(list)) {
            sb.append(texts(row));
        }
        return sb.toString();
    }

    /** The view under root that shows this text. */
    @SuppressWarnings("unchecked")
    protected static <T extends View> T withText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (T) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A private conversation's messages in u's view, newest first. */
    protected List<State.Msg> history(State.User u, String target) {
        return state.imHistory(u, 1, target, -1, 0);
    }

    /** The newest message of that object name in u's view of the private conversation, or null. */
    protected State.Msg newest(State.User u, String target, String objectname) {
        for (State.Msg m : history(u, target)) {
            if (m.objectname.equals(objectname)) {
                return m;
            }
        }
        return null;
    }

    /** How many messages of that object name u's view of the private conversation holds. */
    protected int count(State.User u, String target, String objectname) {
        int n = 0;
        for (State.Msg m : history(u, target)) {
            if (m.objectname.equals(objectname)) {
                n++;
            }
        }
        return n;
    }

    /** A JSON object of the key/value pairs. */
    protected static String json(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return new Gson().toJson(m);
    }

    /** A message content as the app sends it: its fields plus the sender ("user", added by the IM). */
    protected static String content(State.User from, Object... kv) {
        Object[] all = new Object[kv.length + 2];
        System.arraycopy(kv, 0, all, 0, kv.length);
        all[kv.length] = "user";
        Map<String, String> user = new LinkedHashMap<>();
        user.put("id", from.imId());
        user.put("name", from.nickname);
        user.put("portrait", from.avatar);
        all[kv.length + 1] = user;
        return json(all);
    }

    /** A text from another user, sent through the backend as that user. */
    protected State.Msg textFrom(State.User from, String text) {
        return state.imSend(from, 1, me.imId(), "RC:TxtMsg", content(from, "content", text), null);
    }

    @SuppressWarnings("unchecked")
    protected static Map<String, Object> fields(State.Msg m) {
        return new Gson().fromJson(m.content, Map.class);
    }

    protected static Fragment tab(FragmentActivity activity, Class<?> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f;
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    protected static View row(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The drawn bubble (the provider's view) of the first message of that content type. */
    protected static View bubble(ListView list, Class<?> type) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (type.isInstance(((Message) list.getAdapter().getItem(i)).getContent())) {
                ViewGroup row = (ViewGroup) list.getAdapter().getView(i, null, list);
                return row.getChildAt(row.getChildCount() - 1);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    protected static ViewGroup pluginBar(ConversationActivity chat) {
        RongExtension bar = chat.findViewById(R.id.rc_extension);
        return (ViewGroup) ((HorizontalScrollView) bar.getChildAt(1)).getChildAt(0);
    }
}
