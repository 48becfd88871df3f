// Stands in for RongCloud's IM SDK (IMLib io.rong.imlib.model.Conversation): the conversation types
// the app uses (one-to-one chats only).
package io.rong.imlib.model;

public class Conversation {

    public enum ConversationType {
        PRIVATE("private");

        private final String name;

        ConversationType(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}
