// Stands in for RongCloud's IM SDK (not served): an emoticon tab (none are shown here).
package io.rong.imkit.emoticon;

public interface IEmoticonTab {
}
