// Stands in for RongCloud's IM SDK (IMKit io.rong.imkit.manager.IUnReadMessageObserver): hears the
// unread count of the conversation types it was registered for.
package io.rong.imkit.manager;

public interface IUnReadMessageObserver {
    void onCountChanged(int count);
}
