// Stand-in for the librestreaming camera wrapper's StreamAVOption: capture settings.
package me.lake.librestreaming.ws;

public class StreamAVOption {
    public String streamUrl;
}
