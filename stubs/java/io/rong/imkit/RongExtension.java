// Stands in for RongCloud's IM SDK (not served): the chat input bar (emoticon toggle, text box, send, plugin buttons).
package io.rong.imkit;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imkit.plugin.IPluginRequestPermissionResultCallback;
import io.rong.imkit.utilities.PermissionCheckUtil;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's build of this bar carries the Dongtu sticker keyboard and a Dongtu text box. Those classes come from
 * the Dongtu stand-in; they are made by name when present, so this bar also builds without them.
 */
public class RongExtension extends LinearLayout {
    private final EditText input;
    private final Object keyboard;
    private final LinearLayout pluginBar;
    private final List<IPluginModule> plugins = new ArrayList<>();
    private Fragment fragment;
    private Conversation.ConversationType conversationType;
    private String targetId;

    public RongExtension(Context context) {
        this(context, null);
    }

    public RongExtension(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        Object edit = make("com.dongtu.store.widget.DTStoreEditView", context);
        input = edit instanceof EditText ? (EditText) edit : new EditText(context);
        keyboard = make("com.dongtu.store.widget.DTStoreKeyboard", context);

        LinearLayout bar = new LinearLayout(context);
        Button emoticon = new Button(context);
        emoticon.setText("\u263a");
        emoticon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fragment instanceof ConversationFragment) {
                    ((ConversationFragment) fragment).onEmoticonToggleClick(v, RongExtension.this);
                }
            }
        });
        Button send = new Button(context);
        send.setText("发送");
        send.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sendText();
            }
        });
        bar.addView(emoticon);
        bar.addView(input, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        bar.addView(send);
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // The plugin buttons sit in an always visible scrolling row, where the SDK's bar keeps
        // them on a board opened by its plus button; this bar has no voice input toggle either.
        pluginBar = new LinearLayout(context);
        HorizontalScrollView scroll = new HorizontalScrollView(context);
        scroll.addView(pluginBar);
        addView(scroll, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private static Object make(String className, Context context) {
        try {
            return Class.forName(className).getConstructor(Context.class).newInstance(context);
        } catch (ReflectiveOperationException | LinkageError e) {
            return null;
        }
    }

    /** Binds the bar to its conversation and shows one button per plugin of the registered modules. */
    public void setFragment(Fragment fragment, Conversation.ConversationType type, String targetId) {
        this.fragment = fragment;
        this.conversationType = type;
        this.targetId = targetId;
        plugins.clear();
        pluginBar.removeAllViews();
        for (IExtensionModule module : RongExtensionManager.getInstance().getExtensionModules()) {
            module.onAttachedToExtension(this);
            List<IPluginModule> list = module.getPluginModules(type);
            if (list != null) {
                plugins.addAll(list);
            }
        }
        for (final IPluginModule plugin : plugins) {
            Button button = new Button(getContext());
            button.setText(plugin.obtainTitle(getContext()));
            Drawable icon = plugin.obtainDrawable(getContext());
            button.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    plugin.onClick(RongExtension.this.fragment, RongExtension.this);
                }
            });
            pluginBar.addView(button);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        for (IExtensionModule module : RongExtensionManager.getInstance().getExtensionModules()) {
            module.onDetachedFromExtension();
        }
    }

    private void sendText() {
        String text = input.getText().toString();
        if (text.trim().isEmpty() || conversationType == null) {
            return;
        }
        input.setText("");
        RongIM.getInstance().sendMessage(Message.obtain(targetId, conversationType, TextMessage.obtain(text)), text, null, null);
    }

    /** The text box (the Dongtu one when that class is present). */
    @SuppressWarnings("unchecked")
    public <T> T getInputEditText() {
        return (T) input;
    }

    /** The Dongtu sticker keyboard, or null without that class. */
    @SuppressWarnings("unchecked")
    public <T> T getDTStoreKeyboard() {
        return (T) keyboard;
    }

    public boolean isKeyBoardActive() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        return imm != null && imm.isActive(input);
    }

    public void hideInputKeyBoard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
        }
        input.clearFocus();
    }

    /** There is no built-in emoticon board to hide or show. */
    public void hideEmoticonBoard() {
    }

    public void isNeedShowEmoticon(boolean need) {
    }

    /** The plugin buttons are always shown, so the bar is never expanded or collapsed. */
    public boolean isExtensionExpanded() {
        return false;
    }

    /**
     * Does nothing here, since no board is ever open; the SDK's bar closes its plugin or emoticon
     * board.
     */
    public void collapseExtension() {
    }

    public String getTargetId() {
        return targetId;
    }

    public Conversation.ConversationType getConversationType() {
        return conversationType;
    }

    /** Started from the fragment; the result comes back to the plugin with its own request code. */
    public void startActivityForPluginResult(Intent intent, int requestCode, IPluginModule plugin) {
        fragment.startActivityForResult(intent, code(requestCode, plugin));
    }

    public void requestPermissionForPluginResult(String[] permissions, int requestCode, IPluginModule plugin) {
        fragment.requestPermissions(permissions, code(requestCode, plugin));
    }

    public void showRequestPermissionFailedAlter(String content) {
        PermissionCheckUtil.showRequestPermissionFailedAlter(getContext(), content);
    }

    /** The plugin's position goes in bits 8-15, its own code (0-255) in bits 0-7. */
    private int code(int requestCode, IPluginModule plugin) {
        // Any code above 255 silently loses its upper bits here, while the SDK's bar throws
        // IllegalArgumentException for it; for example code 3 from the second plugin gives (2 <<
        // 8) + 3 = 515, and 515 & 0xff gives 3 back.
        return ((plugins.indexOf(plugin) + 1) << 8) + (requestCode & 0xff);
    }

    private IPluginModule plugin(int code) {
        int index = (code >> 8) - 1;
        return index >= 0 && index < plugins.size() ? plugins.get(index) : null;
    }

    /** From ConversationFragment.onActivityResult. */
    public void onActivityPluginResult(int requestCode, int resultCode, Intent data) {
        IPluginModule plugin = plugin(requestCode);
        if (plugin != null) {
            plugin.onActivityResult(requestCode & 0xff, resultCode, data);
        }
    }

    /** From ConversationFragment.onRequestPermissionsResult. */
    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        IPluginModule plugin = plugin(requestCode);
        if (plugin instanceof IPluginRequestPermissionResultCallback) {
            ((IPluginRequestPermissionResultCallback) plugin).onRequestPermissionResult(fragment, this, requestCode & 0xff,
                    permissions, grantResults);
        }
    }
}
