/*
 * Extension module that decides which plugin buttons the chat input panel offers for each
 * conversation type. Private chats get one of two plugin sets, chosen by whether the stored
 * "kucool" preference equals "1". Customer-service chats get only the image and sight plugins.
 * Every other type falls through to the default module's list, as do the lifecycle callbacks and
 * emoticon tabs. Each call builds a fresh list with new plugin instances, so no plugin object is
 * shared between calls.
 */
package com.syrevan.xianka.message.plugin;

import com.syrevan.xianka.common.Prefs;

import io.rong.callkit.AudioPlugin;
import io.rong.callkit.VideoPlugin;
import io.rong.imkit.DefaultExtensionModule;
import io.rong.imkit.RongExtension;
import io.rong.imkit.emoticon.IEmoticonTab;
import io.rong.imkit.plugin.CombineLocationPlugin;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.util.ArrayList;
import java.util.List;

public class CustomExtensionModule extends DefaultExtensionModule {

    /**
     * Each lifecycle override here only delegates to the default module and adds no behaviour of
     * its own.
     */
    @Override
    public void onInit(String appKey) {
        super.onInit(appKey);
    }

    @Override
    public void onDisconnect() {
        super.onDisconnect();
    }

    @Override
    public void onConnect(String token) {
        super.onConnect(token);
    }

    @Override
    public void onAttachedToExtension(RongExtension extension) {
        super.onAttachedToExtension(extension);
    }

    @Override
    public void onDetachedFromExtension() {
        super.onDetachedFromExtension();
    }

    @Override
    public void onReceivedMessage(Message message) {
        super.onReceivedMessage(message);
    }

    /**
     * Returns a new list on every call, so callers may add to or reorder the list without touching
     * another panel's plugins.
     */
    @Override
    public List<IPluginModule> getPluginModules(Conversation.ConversationType conversationType) {
        if (conversationType.equals(Conversation.ConversationType.PRIVATE)) {
            List<IPluginModule> pluginModuleList = new ArrayList<>();
            ImagePlugin imagePlugin = new ImagePlugin();
            SightPlugin sightPlugin = new SightPlugin();
            AudioPlugin audioPlugin = new AudioPlugin();
            GiftPlugin giftPlugin = new GiftPlugin();
            VideoPlugin videoPlugin = new VideoPlugin();
            AskPlugin askPlugin = new AskPlugin();
            CombineLocationPlugin combineLocationPlugin = new CombineLocationPlugin();
            // With "kucool" equal to "1" the list order is image, sight, gift, audio, location.
            // Otherwise it is image, audio, gift, video, ask. The order the plugins are added is
            // the order of the returned list.
            if (Prefs.getString("kucool").equals("1")) {
                pluginModuleList.add(imagePlugin);
                pluginModuleList.add(sightPlugin);
                pluginModuleList.add(giftPlugin);
                pluginModuleList.add(audioPlugin);
                pluginModuleList.add(combineLocationPlugin);
            } else {
                pluginModuleList.add(imagePlugin);
                pluginModuleList.add(audioPlugin);
                pluginModuleList.add(giftPlugin);
                pluginModuleList.add(videoPlugin);
                pluginModuleList.add(askPlugin);
            }

            return pluginModuleList;
        } else if (conversationType == Conversation.ConversationType.CUSTOMER_SERVICE) {
            List<IPluginModule> pluginModuleList = new ArrayList<>();
            ImagePlugin imagePlugin = new ImagePlugin();
            SightPlugin sightPlugin = new SightPlugin();

            pluginModuleList.add(imagePlugin);
            pluginModuleList.add(sightPlugin);
            return pluginModuleList;
        }
        // Any other conversation type receives the default module's plugin list unchanged.
        return super.getPluginModules(conversationType);
    }


    /**
     * Emoticon tabs stay at the default module's set for every conversation type.
     */
    @Override
    public List<IEmoticonTab> getEmoticonTabs() {

        return super.getEmoticonTabs();
    }
}
