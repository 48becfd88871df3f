// Stands in for RongCloud's IM SDK (IMKit io.rong.imkit.model.UIMessage): the message row a template
// binds; the app reads nothing from it.
package io.rong.imkit.model;

public class UIMessage {
}
