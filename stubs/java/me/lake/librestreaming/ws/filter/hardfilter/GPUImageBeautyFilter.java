// Stand-in for the librestreaming camera wrapper's beauty (skin smoothing) GPUImage filter.
package me.lake.librestreaming.ws.filter.hardfilter;

public class GPUImageBeautyFilter {
}
