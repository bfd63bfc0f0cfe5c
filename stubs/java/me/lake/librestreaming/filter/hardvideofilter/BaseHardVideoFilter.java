// Stand-in for librestreaming's BaseHardVideoFilter: a GPU video filter; with no camera nothing is ever drawn through it.
package me.lake.librestreaming.filter.hardvideofilter;

public class BaseHardVideoFilter {
}
